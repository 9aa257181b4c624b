/*
 * Shows one filtered list of short news in a grid for one tab of NewsListTabManager, and opens a
 * news item when a cell is tapped. onCreate reads the network status and builds the adapter from
 * it and from the ids of pending edit packages. It then sets the adapter's filter from the filter
 * preferences and the tab's arguments; refreshData repeats the same sequence and rebinds the grid.
 * The instance is retained across configuration changes, so the adapter outlives each view, which
 * onCreateView rebuilds and binds to it. Pull-to-refresh, the refresh button and the subtitle all
 * go through the host, which must be a NewsListTabManager.
 */
package ru.dorrilor.newslist;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.collections.LazyShortNewsExtList;
import ru.dorrilor.extmodels.collections.ShortNewsExt;
import ru.dorrilor.news.NewsActivity_;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class NewsListFragment extends SherlockFragment implements IPullToRefresh, PullToRefreshAttacher.OnRefreshListener {

    /**
     * Rebuilt by newAdapterInstantiate on create and on every refresh; its filter can only be set
     * after it exists.
     */
    NewsAdapterWrapper adapter;
    GridView gv;

    /**
     * First handed over by the host in setPullToRefreshAttacher, then read again from the host in
     * onCreateView.
     */
    private uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher mPullToRefreshAttacher;



    View v;
    /**
     * Online flag read from the host; passed to each new adapter and shown in the host's subtitle.
     */
    private boolean netStatus;
    View listContainer;
    ProgressBar bar;
    /**
     * Survives view rebuilds because the instance is retained; setVisibleList keeps it up to date.
     */
    boolean listIsVisible;

    NewsListTabManager newsListTabManager;


    AdapterView.OnItemClickListener onGridItemClick = new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> parent, View v, int index,
                                long id) {
            // Takes the tapped item by position from the adapter's list; the item goes to the news
            // screen through a static field and only its id through the intent, and request code 1
            // is the one NewsListTabManager answers by restarting on RESULT_OK.
            ShortNewsExt sn = adapter.getElementsList().get(index);
            NewsActivity_.sTransferShortNewsExt = sn;
            NewsActivity_
                    .intent(getActivity()).shortNewsId(sn.getId()).startForResult(1);


        }


    };

    @Override
    public void onAttach(Activity activity) {

        // The cast happens before the rest of setup, so netStatusReadRequest and the refresh path
        // can reach the host; a host of any other type throws ClassCastException here.
        newsListTabManager = (NewsListTabManager) getActivity();
        super.onAttach(activity);
        Log.v(this.toString(), "onDestroy");
    }

    private void netStatusReadRequest() {
        netStatus = ((NewsListTabManager) getActivity()).networkStatusIsOnline();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(this.toString(), "onCreate");
        // With the instance retained, onCreate does not run again on rotation, so the adapter and
        // its filter are built once here and reused by each new view.
        setRetainInstance(true);
        listIsVisible = false;
        // Order matters: the adapter is built with netStatus, and filterAccept edits the adapter's
        // filter.
        netStatusReadRequest();
        newAdapterInstantiate();
        filterAccept(getArguments());
        super.onCreate(savedInstanceState);



    }

    private void newAdapterInstantiate() {
        NewsAdapter newsAdapterSource = new NewsAdapter(getActivity());
        try {
            // If reading the pending ids fails, a toast shows the error and the adapter is still
            // built, only without those ids.
            List<Integer> editPackagesNewsIds = MyApp.getInstance().getDatabase().EDIT_PACKAGES.getIds();
            newsAdapterSource.setEditPackagesIds(editPackagesNewsIds);
        } catch (Exception e) {
            showToast(e.toString(), Toast.LENGTH_SHORT);
        }
        adapter = new NewsAdapterWrapper(getActivity(), newsAdapterSource, netStatus);
    }

    private void filterAccept(Bundle args) {
        // Changes the adapter's own filter object in place rather than a copy.
        LazyShortNewsExtList.Filter f = adapter.getNewsFilter();
        readFilterPrefData(f);
        // Arguments come from the tab and are null for the all-news tab, so there only the
        // preferences apply; onlyMy is checked first, so a bundle holding both keys ignores
        // onlyStatus.
        if (args != null) {
            if (args.containsKey("onlyMy")) {
                f.onleMy = true;
            } else if (args.containsKey("onlyStatus")) {
                f.setStatus(args.getInt("onlyStatus"));
            }
        }
    }

    private void readFilterPrefData(LazyShortNewsExtList.Filter f) {
        f.confirmedType = NewsFilterPreference.getConfirmedIndex();
        f.withArchive = NewsFilterPreference.isArchive();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.v(this.toString(), "onCreateView");
        v = inflater.inflate(R.layout.news_list, container, false);

        gv = (GridView) v.findViewById(R.id.gridView);
        gv.setEmptyView(v.findViewById(android.R.id.empty));
        gv.setOnItemClickListener(onGridItemClick);
        // The adapter may date from before a rotation; it is bound to the new grid here.
        gv.setAdapter(adapter);

        // The host's attacher replaces any set earlier, and the grid becomes the refreshable view
        // with this fragment as its listener.
        mPullToRefreshAttacher = ((NewsListTabManager) getActivity()).getPullToRefreshAttacher();
        mPullToRefreshAttacher.setRefreshableView(gv, this);

        listContainer = v.findViewById(R.id.list_container);
        bar = (ProgressBar) v.findViewById(android.R.id.progress);
        // Needs bar and listContainer to be found first, since setVisibleList uses both.
        setVisibleList(listIsVisible);

        v.findViewById(R.id.refresh).setOnClickListener(onRefreshClick);
        setVisibleList(true);
        // Null only if onAttach did not run; puts the online or offline text into the host's
        // subtitle.
        if (newsListTabManager != null) newsListTabManager.showCurrentNetStatus(netStatus);
        return v;
    }

    View.OnClickListener onRefreshClick = new View.OnClickListener() {


        @Override
        public void onClick(View view) {
            refreshData();
        }


    };

    @Override
    public void onDestroyView() {
        Log.v(this.toString(), "onDestroyview");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Log.v(this.toString(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.v(this.toString(), "onDestroy");
        super.onDetach();
    }

    /**
     * Shows either the progress bar or the list, never both, and records the choice; it may only
     * be called once onCreateView has found both views.
     */
    public void setVisibleList(boolean visibleList) {
        if (visibleList) {
            bar.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            bar.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
        }

        listIsVisible = visibleList;
    }

    private void refreshData() {
        netStatusReadRequest();
        newsListTabManager.showCurrentNetStatus(netStatus);
        // Swaps in a new adapter instead of refreshing the old one, so the network status, the
        // filter preferences and the pending ids are all read afresh; getArguments() is the same
        // tab bundle as at creation.
        newAdapterInstantiate();
        filterAccept(getArguments());
        gv.setAdapter(adapter);
    }

    public void progressBarVisibility(boolean b) {

        // Uses the indeterminate progress feature that the host requests before setting its
        // layout.
        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(b);

    }

    public void showError(String title, String message) {
        adapter.notifyDataSetChanged();
        progressBarVisibility(false);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message).setTitle(title)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog cannot be cancelled, and its only button finishes the
                                // host activity, which closes every tab.
                                getActivity().finish();
                            }


                        });
        builder.create().show();
    }

    public void showToast(String message, int showTime) {
        Toast toast = Toast.makeText(getActivity(), message, showTime);
        toast.show();
    }


    @Override
    public void onRefreshStarted(View view) {
        // Hides the list behind the progress bar while the refresh runs.
        setVisibleList(false);


        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Only waits one second off the main thread; the reload itself happens in
                    // onPostExecute on the main thread.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The screen may have been left during the second: no activity, nothing to refresh.
                if (getActivity() == null)
                    return;
                refreshData();
                // Stops the pull-to-refresh indicator once the new adapter is bound.
                mPullToRefreshAttacher.setRefreshComplete();
                setVisibleList(true);
            }
        }.execute();
    }

    @Override
    public void setPullToRefreshAttacher(uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher attacher) {
        // Called by NewsListTabManager right after it creates the fragment, before any view
        // exists.
        mPullToRefreshAttacher = attacher;
    }



}
