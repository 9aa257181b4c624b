/*
 * Shows short news in a grid, either loaded page by page from the server in the background or
 * taken from a list handed over through a static field. Without a handed-over list, an action bar
 * drop-down picks the confirmed-status filter. Each pick makes a new LazyShortNewsExtList, clears
 * the grid and starts a download whose page refreshGrid adds on the UI thread. Admin accounts get
 * a context menu whose confirm, archive and delete actions run in the background and then reload
 * the current filter. Any error opens a dialog that closes the screen when dismissed.
 */
package ru.dorrilor.newslist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.collections.LazyShortNewsExtList;
import ru.dorrilor.extmodels.collections.ShortNewsExt;
import ru.dorrilor.jobjects.transmittable.JArchiveNews;
import ru.dorrilor.jobjects.transmittable.JConfirmNews;
import ru.dorrilor.jobjects.transmittable.JDeleteNews;
import ru.dorrilor.news.NewsActivity_;

@EActivity(R.layout.news_list_activity)
public class NewsListActivity extends SherlockActivity implements ActionBar.OnNavigationListener {
    /**
     * Handoff slot filled before this screen starts; afterViews takes its value once and clears
     * it.
     */
    public static List<ShortNewsExt> sFilteredNewsFromMap = null;
    /**
     * The handed-over list in use, returned by onRetainNonConfigurationInstance so a recreated
     * instance keeps it.
     */
    public static List<ShortNewsExt> filteredNewsFromMap = null;
    ShortNewsAdapterOld adapter;
    @ViewById
    TextView empty_view;

    @ViewById(R.id.gridView)
    GridView gv;

    /**
     * Current paging source, replaced on each filter pick; refreshGrid compares incoming lists
     * against it.
     */
    LazyShortNewsExtList lazyShortNewsViewList;

    AdapterView.OnItemClickListener onGridItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           // Passes the item itself through a static field and its id as an intent extra to the
           // detail screen.
           ShortNewsExt shortNewsExt = adapter.elements.get(position);
            NewsActivity_.sTransferShortNewsExt = shortNewsExt;
            NewsActivity_.intent(NewsListActivity.this)
                    .shortNewsId(shortNewsExt.getId())
                    .start();
        }
    };

    /**
     * Position captured when the context menu opens; the menu actions read it later through
     * getSelectedNewsId.
     */
    int selectedPosition = -1;

    MenuItem.OnMenuItemClickListener confirmItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            final NewsListActivity activity = NewsListActivity.this;
            AlertDialog.Builder builder = new AlertDialog.Builder(NewsListActivity.this);
            // The comment typed here is sent with either choice ("approved" or "not approved");
            // the neutral cancel button closes the dialog without sending.
            final EditText et = new EditText(NewsListActivity.this);
            builder.setTitle("Введите комментарий")
                    .setView(et)
                    .setPositiveButton("Утверждено", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Progress stays visible until the reload ends in refreshGrid or
                            // showError hides it.
                            setSupportProgressBarIndeterminateVisibility(true);
                            confirmNews(getSelectedNewsId(), true, et.getText().toString());
                        }
                    })
                    .setNegativeButton("Не утверждено", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            setSupportProgressBarIndeterminateVisibility(true);
                            confirmNews(getSelectedNewsId(), false, et.getText().toString());
                        }
                    })
                    .setNeutralButton("Отмена", null);
            builder.create().show();
            return true;
        }

    };

    MenuItem.OnMenuItemClickListener archiveItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            setSupportProgressBarIndeterminateVisibility(true);
            archiveNews(getSelectedNewsId());
            return false;
        }
    };

    MenuItem.OnMenuItemClickListener deleteItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            setSupportProgressBarIndeterminateVisibility(true);
            deleteNews(getSelectedNewsId());
            return false;
        }
    };


    /**
     * Chosen filter value, kept across recreation; null means none chosen yet, so afterViews uses
     * the account's default.
     */
    @InstanceState
    Integer confirmedSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this happens in onCreate
        // rather than after views are bound.
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only the handed-over list survives a configuration change; a server-loaded grid is
        // fetched again through the drop-down.
        return filteredNewsFromMap;
    }

    @AfterViews
    protected void afterViews() {
        setSupportProgressBarIndeterminateVisibility(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        gv.setEmptyView(findViewById(R.id.empty_view));
        gv.setOnItemClickListener(onGridItemClick);
        // Only admins get the context menu, so only they reach the confirm, archive and delete
        // actions.
        if (MyApp.getInstance().getAccount().isAdmin()) {
            registerForContextMenu(gv);
        }
        adapter = new ShortNewsAdapterOld(NewsListActivity.this);
        gv.setAdapter(adapter);
        // A list retained from a previous instance wins over the static handoff; the static slot
        // is cleared when read so a later opening does not reuse it.
        Object savedNewsFromMap = getLastNonConfigurationInstance();
        if (savedNewsFromMap != null) {
            filteredNewsFromMap = (List<ShortNewsExt>) savedNewsFromMap;
        } else {
            filteredNewsFromMap = sFilteredNewsFromMap;
            sFilteredNewsFromMap = null;
        }

        // With no handed-over list, show the filter drop-down. Drop-down positions are filter
        // values shifted by one: value -1 is position 0 and value 1 is position 2.
        if (filteredNewsFromMap == null) {
            ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
                    R.array.confirmed_types, R.layout.sherlock_spinner_item);
            list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
            getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            getSupportActionBar().setListNavigationCallbacks(list, this);

            // Without a saved choice, the account's default filter is used and stored in
            // confirmedSelect.
            if (confirmedSelect == null) {
                confirmedSelect = MyApp.getInstance().getDefaultNewsListConfirmedType();
                getSupportActionBar().setSelectedNavigationItem(confirmedSelect + 1);
            } else {
                getSupportActionBar().setSelectedNavigationItem(confirmedSelect + 1);
            }
        } else {
            // The handed-over list is shown as it is, with no drop-down and no paging; a subtitle
            // marks it as filtered.
            adapter.elements.addAll(filteredNewsFromMap);
            adapter.notifyDataSetChanged();
            getSupportActionBar().setSubtitle(getResources().getString(R.string.map_filtered_news));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Records which cell was pressed, because the menu listeners run later and need it.
        selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        menu.setHeaderTitle("Выберите действие");
        // All three items share group, id and order; only their listeners tell them apart.
        menu.add(0, v.getId(), 0, "Одобрить/не одобрить").setOnMenuItemClickListener(confirmItemClickListener);
        menu.add(0, v.getId(), 0, "В архив").setOnMenuItemClickListener(archiveItemClickListener);
        menu.add(0, v.getId(), 0, "Удалить").setOnMenuItemClickListener(deleteItemClickListener);
    }

    private int getSelectedNewsId() {
        // getItemAtPosition goes through the adapter, so the position must still match the item
        // pressed when the menu opened.
        ShortNewsExt sn = (ShortNewsExt) gv.getItemAtPosition(selectedPosition);
        return sn.getId();
    }

    /**
     * Runs off the UI thread: sends the decision and comment, then on success reloads and shows
     * the new status, and on any exception opens the error dialog.
     */
    @Background
    void confirmNews(int newsId, Boolean confirmed, String comment) {
        try {
            JConfirmNews jConfirmNews = new JConfirmNews(newsId, confirmed, comment);
            jConfirmNews.fillDataFromServer();
            showToastAfterFinishTask(confirmed ? "Статус: Одобрено" : "Статус: Не одобрено");
        } catch (Exception e) {
            showError(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Same flow as confirmNews, for archiving one news item.
     */
    @Background
    void archiveNews(int newsId) {
        try {
            JArchiveNews jArchiveNews = new JArchiveNews(newsId);
            jArchiveNews.fillDataFromServer();
            showToastAfterFinishTask("Отправлено в архив");
        } catch (Exception e) {
            showError(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Same flow as confirmNews, for deleting one news item.
     */
    @Background
    void deleteNews(int newsId) {
        try {
            JDeleteNews jDeleteNews = new JDeleteNews(newsId);
            jDeleteNews.fillDataFromServer();
            showToastAfterFinishTask("Удалено");
        } catch (Exception e) {
            showError(e.toString());
            e.printStackTrace();
        }
    }

    @UiThread
    void showToastAfterFinishTask(String text) {
        refreshGvData();
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Hands the current list instance to the background step so its result can later be matched
     * against lazyShortNewsViewList.
     */
    public void downloadNextNews() {
        setSupportProgressBarIndeterminateVisibility(true);
        bgDownloadNextNews(lazyShortNewsViewList);

    }

    @Background
    void bgDownloadNextNews(LazyShortNewsExtList list) {
        try {
            list.getNextNews();
            List<ShortNewsExt> page = list.getLastDownloadedItems();
            // An empty page marks the end: refreshGrid gets false and shows the final count
            // instead of allowing more downloads.
            if (page.size() == 0) {
                refreshGrid(list, false);
            } else {
                refreshGrid(list, true);
            }
        } catch (IOException ex) {
            // A missing network shows up here as UnknownHostException and gets a fixed message
            // that the object list cannot be loaded without internet; other errors show their own
            // text.
            if (ex instanceof UnknownHostException) {
                showError("Отсутствует подключение к интернету. Загрузка списка объектов невозможна. ");
            } else {
                showError(ex.toString());
            }
        } catch (Exception ex) {
            showError(ex.toString());
        }
    }

    @UiThread
    void showError(String message) {
        // Redraws the cells and hides the progress spinner before the dialog appears.
        gv.invalidateViews();
        setSupportProgressBarIndeterminateVisibility(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(NewsListActivity.this);
        builder.setMessage(message).setTitle("Ошибка")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.create().show();
    }

    /**
     * Adds the page of list to the grid on the UI thread; a page of a list that a later selection
     * or refresh has replaced is dropped.
     */
    @UiThread
    void refreshGrid(LazyShortNewsExtList list, boolean allowDownloadNextNews) {
        if (list != lazyShortNewsViewList)
            return;
        adapter.elements.addAll(list.getLastDownloadedItems());
        setSupportProgressBarIndeterminateVisibility(false);
        if (allowDownloadNextNews) {
            adapter.allowDownloadNextNews();
        } else {
            Toast.makeText(
                    this, String.format("Список новостей загружен. Количество: %s", adapter.elements.size()), Toast.LENGTH_LONG).show();
        }
        adapter.notifyDataSetChanged();
        // The busy text is replaced only when a load finishes with no items; while items exist,
        // the grid hides its empty view anyway.
        if (adapter.elements.size() == 0) {
            empty_view.setText(R.string.list_is_empty);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The filter value is the position minus one, so position 0 gives -1 and position 3 gives
        // 2.
        confirmedSelect = itemPosition - 1;
        // A fresh list each time restarts paging from the first page with the new filter value.
        lazyShortNewsViewList = new LazyShortNewsExtList(true);
        lazyShortNewsViewList.getFilter().confirmedType = confirmedSelect;
        adapter.elements.clear();
        // The busy text is shown through the empty view while the cleared grid waits for its first
        // page.
        empty_view.setText(R.string.list_is_bysy);
        downloadNextNews();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getSupportMenuInflater().inflate(R.menu.news_list_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.refresh:
                // Reloads the current filter from its first page.
                refreshGvData();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }

    private void refreshGvData() {
       // Adding 1 undoes the subtraction in onNavigationItemSelected, so the same filter reloads
       // from its first page. The map's list has chosen none yet and reloads the first entry.
       onNavigationItemSelected(confirmedSelect == null ? 0 : confirmedSelect+1, -1);
    }
}
