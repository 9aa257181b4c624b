/*
 * Adds endless paging to the news adapter: at the end of the list a loading row is shown while a
 * background step fetches more items. That step either asks LazyShortNewsExtList for the next
 * server page or, with netStatus false, fills it from the local database. appendCachedData then
 * copies the last fetched page into the wrapped NewsAdapter's elements. Failures show a toast and
 * defer to the base adapter.
 */
package ru.dorrilor.newslist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.commonsware.cwac.endless.EndlessAdapter;

import java.net.UnknownHostException;
import java.util.List;

import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.collections.LazyShortNewsExtList;
import ru.dorrilor.extmodels.collections.ShortNewsExt;

public class NewsAdapterWrapper extends EndlessAdapter {
    private View pendingView = null;
    boolean netStatus;
    /**
     * Holds the filter and fetched pages; created in the constructor with the same network flag.
     */
    LazyShortNewsExtList lazyShortNewsExtList;

    public NewsAdapterWrapper(Context context, ListAdapter wrapped, boolean netStatus) {
        super(context, wrapped, -1);
        lazyShortNewsExtList = new LazyShortNewsExtList(netStatus);
        this.netStatus = netStatus;
    }

    /**
     * Exposes the paging list's filter so callers can set what the next fetch asks for.
     */
    public LazyShortNewsExtList.Filter getNewsFilter() {
        return lazyShortNewsExtList.getFilter();
    }

    /**
     * Casts the wrapped adapter, so it must be a NewsAdapter; the returned list is its elements
     * field itself.
     */
    public List<ShortNewsExt> getElementsList() {
        return ((NewsAdapter) getWrappedAdapter()).elements;
    }

    @Override
    protected View getPendingView(ViewGroup parent) {
        Log.v("NewsAdapterWrapper", "getPendingView");
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_list_item, null);
        // The loading row reuses the item layout with its overlay text made visible.
        pendingView = row.findViewById(R.id.overlap_text);
        pendingView.setVisibility(View.VISIBLE);
        return (row);
    }


    @Override
    protected boolean cacheInBackground() throws Exception {
        boolean have_loaded = false;
        // Online, true is returned only when the page just fetched is not empty, which keeps the
        // adapter asking for more; an empty page ends paging.
        if (netStatus) {
            lazyShortNewsExtList.getNextNews();
            int loaded_count = lazyShortNewsExtList.getLastDownloadedItems().size();
            have_loaded = loaded_count != 0;
        } else {
            // Offline, data comes from the database and false is returned, so no further pages are
            // requested.
            lazyShortNewsExtList.fillDataFromDb();
        }

        return have_loaded;
    }

    @Override
    protected boolean onException(View pendingView, Exception e) {
        Log.e("Endless adapter", e.toString());
        // UnknownHostException gets a fixed message saying there is no internet connection; other
        // errors show their own text.
        if (e instanceof UnknownHostException) {
            Toast.makeText(getContext(), "Отсутствует подключение к интернету", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
        return (super.onException(pendingView, e));
    }

    @Override
    protected void appendCachedData() {
        // Takes the page stored by the preceding cacheInBackground step, which runs before this
        // one.
        List<ShortNewsExt> page = lazyShortNewsExtList.getLastDownloadedItems();
        ((NewsAdapter) getWrappedAdapter()).elements.addAll(page);
    }


}
