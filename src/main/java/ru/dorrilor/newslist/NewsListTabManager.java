/*
 * Hosts the news lists as action-bar tabs: one for all news, one for each status read from the
 * database for the account's server, and one for the user's own news. Each tab is a
 * NewsListFragment configured by a Bundle. Selecting a tab creates its fragment on first use and
 * from then on only attaches and detaches it, using TabInfo entries in mTabs keyed by tab name.
 * One pull-to-refresh attacher is shared by all the fragments. The menu opens the filter
 * preferences or uploads pending edit packages, and a positive result from the filter screen or a
 * news screen restarts this activity so every list is rebuilt.
 */
package ru.dorrilor.newslist;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.jobjects.receivable.collections.JStatus;
import ru.dorrilor.jobjects.transmittable.JEditPackage;
import ru.dorrilor.tables.TStatuses;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

public class NewsListTabManager extends SherlockFragmentActivity implements ActionBar.TabListener {

    /**
     * Read by each fragment in onCreateView; null until onCreate has run.
     */
    PullToRefreshAttacher getPullToRefreshAttacher() {
        return mPullToRefreshAttacher;
    }

    private PullToRefreshAttacher mPullToRefreshAttacher;



    /**
     * Produces an empty View with zero minimum width and height for any tag.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Per-tab record of the tag, fragment class and arguments needed to create the fragment later;
     * the fragment stays null until the tab is first selected, unless one was found by tag.
     */
    static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;
        private Fragment fragment;

        TabInfo(String _tag, Class<?> _class, Bundle _args) {
            tag = _tag;
            clss = _class;
            args = _args;
        }
    }

    /**
     * Keyed by tab name, which also serves as tab tag and fragment tag, so two statuses with the
     * same name share the later entry.
     */
    private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();

    /**
     * Bundle key for the selected tab index across recreation.
     */
    private static final String KEY_SELECTED_ITEM = "selected_item";

    private int mContainerId;

    /** The upload's dialog. A rotation destroys this screen while the upload runs on. */
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, since window features cannot be requested once
        // content is set; the indicator then starts hidden.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setSupportProgressBarIndeterminateVisibility(false);
        setContentView(R.layout.news_list_tabs);
        // Created before any tab is added, because selecting a tab creates a fragment and hands it
        // this attacher.
        mPullToRefreshAttacher = new PullToRefreshAttacher(this);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        // The view into which onTabSelected adds each fragment.
        mContainerId = R.id.container;
        initialTabs(savedInstanceState);
    }

    public boolean networkStatusIsOnline() {
        return MyApp.getInstance().networkStateIsOnline();
    }

    public void showCurrentNetStatus(boolean netStatus) {
        // Example: false gives the subtitle "Оффлайн".
        getSupportActionBar().setSubtitle(getSubTitleStatus(netStatus));


    }

    private void initialTabs(Bundle savedInstanceState) {
        initialTabs();


        // Tab order is "Все", then the statuses in database order, then "Мои". Index 2 is
        // therefore the second status, or "Мои" when there is only one status; with no status
        // there are two tabs and "Мои" is index 1.
        int selectedItemIndex = Math.min(2, getSupportActionBar().getTabCount() - 1);
        // A restored index replaces the default; it points to the same tab only if the statuses
        // read this time match those read before.
        if (savedInstanceState != null)
            selectedItemIndex = savedInstanceState.getInt(KEY_SELECTED_ITEM);
        getSupportActionBar().setSelectedNavigationItem(selectedItemIndex);
    }

    private void initialTabs() {
        TStatuses s = MyApp.getInstance().getDatabase().STATUSES;
        // Statuses are read for the current account's server URL, so the status tabs belong to
        // that server.
        String base = MyApp.getInstance().getAccount().getServerURL();
        List<JStatus> statuses = s.getAll(base);
        addTab("Все", NewsListFragment.class, null);

        for (JStatus status : statuses) {
            // Each status tab passes its status id under onlyStatus, which the fragment puts into
            // its filter.
            addTab(status.getName(), NewsListFragment.class, "onlyStatus", status.getId());
        }
        Bundle args = new Bundle();
        args.putBoolean("onlyMy", true);
        addTab("Мои", NewsListFragment.class, args);

    }

    private void addTab(String tabName, Class<NewsListFragment> classNewsListFragment,
                        String argKey, int argValue) {
        // Wraps a single int argument in a new Bundle for the general addTab.
        Bundle args = new Bundle();
        args.putInt(argKey, argValue);
        addTab(tabName, classNewsListFragment, args);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Tags are set by addTab, so an unknown tag leaves the transaction untouched.
        TabInfo newTab = mTabs.get(tab.getTag());
        if (newTab != null) {
            if (newTab.fragment == null) {

                // Created with the tab's arguments and given the shared attacher; every tab class
                // must implement IPullToRefresh, or this cast throws.
                newTab.fragment = Fragment.instantiate(this,
                        newTab.clss.getName(), newTab.args);
                ((IPullToRefresh)newTab.fragment).setPullToRefreshAttacher(mPullToRefreshAttacher);
                ft.add(mContainerId, newTab.fragment, newTab.tag);
            } else {
                // An existing fragment, including one found again by tag after recreation, is only
                // reattached, so its retained state is kept.
                ft.attach(newTab.fragment);
            }
        }
    }

    public void addTab(String tabName, Class<?> classFragment, Bundle args) {
        String tabTAG = tabName;
        final TabInfo tabInfo = new TabInfo(tabTAG, classFragment, args);
        // After recreation the fragment manager already holds fragments under these tags, and
        // reusing them keeps their retained adapters.
        tabInfo.fragment = getSupportFragmentManager().findFragmentByTag(
                tabTAG);
        // Detaching each restored fragment that is still attached leaves the attaching to
        // onTabSelected, so lists of unselected tabs do not stay in the container.
        if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
            FragmentTransaction ft = getSupportFragmentManager()
                    .beginTransaction();
            ft.detach(tabInfo.fragment);
            // Committed on its own, apart from the transactions passed to the tab callbacks.
            ft.commit();
        }

        mTabs.put(tabTAG, tabInfo);

        ActionBar.Tab tab = getSupportActionBar().newTab();
        tab.setText(tabName);
        tab.setTabListener(this);
        tab.setTag(tabTAG);

        getSupportActionBar().addTab(tab);

    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        TabInfo tabInfo = mTabs.get(tab.getTag());
        if (tabInfo != null && tabInfo.fragment != null) {
            // Detached rather than removed, so the fragment and its adapter survive until the tab
            // is selected again.
            ft.detach(tabInfo.fragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written before the super call and read back in initialTabs.
        outState.putInt(KEY_SELECTED_ITEM, getSupportActionBar()
                .getSelectedNavigationIndex());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(
            com.actionbarsherlock.view.Menu supportMenu) {
        getSupportMenuInflater().inflate(R.menu.news_list_tab, supportMenu);
        supportMenu.findItem(R.id.filter).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Both actions are pinned to the action bar, and the upload action also shows its text.
        supportMenu.findItem(R.id.update_upload).setShowAsAction(
                MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return super.onCreateOptionsMenu(supportMenu);
    }

    @Override
    public boolean onOptionsItemSelected(
            com.actionbarsherlock.view.MenuItem menuItem) {
        boolean ok = false;
        switch (menuItem.getItemId()) {
            // Up in the action bar simply closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.update_upload:
                tryUpload();
                break;
            case R.id.filter:
                Intent filterIntent = new Intent(NewsListTabManager.this,
                        NewsFilterPreference.class);
                // Request code 0 marks the filter screen for onActivityResult.
                startActivityForResult(filterIntent, 0);
                break;
            default:
                ok = super.onOptionsItemSelected(menuItem);
                break;
        }
        return ok;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 0 is the filter screen and 1 the news screen opened from a list fragment; both
        // restart this screen on RESULT_OK, and any other result is ignored.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    reloadData();
                }
                break;
            case 1:
                if (resultCode == RESULT_OK) {
                    reloadData();
                }
                break;
        }
    }

    private void reloadData() {
        // Finishing and starting the same intent yields a new instance whose fragments read the
        // filter preferences and data again from scratch.
        finish();
        Intent intent = getIntent();

        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog left open by an upload still running, and clears the field that the
        // upload checks before using this screen.
        if (pd != null)
            pd.dismiss();
        pd = null;
        super.onDestroy();
    }

    private String getSubTitleStatus(boolean netStatus) {
        String onOff;
        String waitCount;
        String status;

        // Only the online flag picks the word: true gives "Онлайн", false "Оффлайн".
        onOff = "Онлайн";
        if (!netStatus) {
            onOff = "Оффлайн";
        }
        waitCount = "";
        if (!waitCount.equals("")) {
            waitCount = String.format(" [%s]", waitCount);
        }
        status = onOff + waitCount;
        return status;
    }

    public android.content.Context getContext() {
        // Lets anonymous classes such as the upload task reach this activity as a Context.
        return this;
    }

    void showDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setTitle(title)
                .setPositiveButton("Ok", null);
        builder.create().show();
    }

    private void tryUpload() {
        // Checked on the main thread before anything is read; when offline only a dialog is shown.
        if (MyApp.getInstance().networkStateIsOnline()) {
            // The ids are read once, and the task uploads exactly these, so packages queued after
            // this point wait for the next upload.
            final List<Integer> pendingIds = MyApp.getInstance().getDatabase().EDIT_PACKAGES
                    .getIds();
            if (!pendingIds.isEmpty()) {

                new AsyncTask<Void, Void, Exception>() {

                    @Override
                    protected void onPreExecute() {
                        // Runs on the main thread before doInBackground, so pd is set by the
                        // time onPostExecute dismisses it, unless onDestroy has dismissed it.
                        pd = new ProgressDialog(NewsListTabManager.this);


                        // Example: three pending ids show "[3]".
                        pd.setMessage(String.format("Выполняется обновление [%s]",
                                pendingIds.size()));
                        pd.setCancelable(false);
                        pd.setIndeterminate(true);
                        pd.show();
                    }

                    // Initialised when the task object is built on the calling thread, then passed
                    // to each package's upload.
                    Handler handler = MyApp.getInstance().UpdateUiHandler;

                    @Override
                    protected Exception doInBackground(Void... params) {

                        try {
                            Observer ob = new Observer() {
                                @Override
                                public void update(Observable observable, Object data) {

                                }

                            };
                            // Packages are sent one at a time in the order of the ids, and each is
                            // marked as sent and saved only after it uploaded without error text.
                            for (Integer nid : pendingIds) {
                                JEditPackage pendingUpdateNews = MyApp.getInstance()
                                        .getDatabase().EDIT_PACKAGES
                                        .get(nid);
                                pendingUpdateNews
                                        .fillDataFromServer(ob, handler);
                                // The first package with error text ends the loop: earlier
                                // packages stay saved as sent, while this one and later ones keep
                                // their need_send value.
                                if (pendingUpdateNews.getUploadErrorsText() != null)
                                    return new Exception(pendingUpdateNews
                                            .getUploadErrorsText());
                                pendingUpdateNews.need_send = false;
                                pendingUpdateNews.saveToDb();
                            }
                            return null;
                        } catch (Exception e) {
                            // Any exception from loading or uploading ends the loop the same way,
                            // and is reported in the dialog instead of being thrown.
                            return e;
                        }
                    }

                    @Override
                    protected void onPostExecute(Exception result) {
                        // The screen was destroyed meanwhile, and its dialog with it.
                        if (pd == null)
                            return;
                        pd.dismiss();
                        if (result != null)
                            showDialog("Произошла ошибка", result.toString());
                        else {
                            // RESULT_OK tells the caller of this screen that the upload finished,
                            // and the screen then closes.
                            setResult(RESULT_OK);
                            Toast.makeText(getContext(),
                                    "Обновление выполнено", Toast.LENGTH_SHORT)
                                    .show();
                            finish();
                        }
                    }

                }.execute();
            } else {
                Toast.makeText(getContext(), "Отложенные обновления отсутствуют",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            showDialog("Сеть недоступна",
                    "Отсутствует интернет соединение для отправки отложенных обновлений");
        }
    }

}
