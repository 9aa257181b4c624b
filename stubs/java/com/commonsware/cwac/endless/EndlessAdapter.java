// Stand-in for the CWAC EndlessAdapter library: EndlessAdapter, written from this app's callers. It
// shows the wrapped adapter's rows and, while more may come, one pending row after them. Showing
// the pending row loads once at a time: cacheInBackground() off the UI thread (an AsyncTask), then
// on the UI thread appendCachedData() and a refresh; its answer says whether more may come. If it
// throws, onException(pendingView, e) answers that instead (the base answers no). The pending row
// has a view type of its own and is not an item: disabled, no data, id -1.
package com.commonsware.cwac.endless;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {

	private final Context context;
	private final ListAdapter wrapped;
	private final int pendingResource;
	private View pendingView;
	private boolean keepOnAppending = true;
	private boolean loading = false;

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
	}

	/** Fetches the next part off the UI thread; true while more may follow. */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Adds what cacheInBackground() fetched to the wrapped adapter, on the UI thread. */
	protected abstract void appendCachedData();

	protected View getPendingView(ViewGroup parent) {
		return LayoutInflater.from(context).inflate(pendingResource, parent, false);
	}

	/** Called on the UI thread when cacheInBackground() threw; true keeps on loading. */
	protected boolean onException(View pendingView, Exception e) {
		return false;
	}

	protected Context getContext() {
		return context;
	}

	public ListAdapter getWrappedAdapter() {
		return wrapped;
	}

	private boolean isPending(int position) {
		return keepOnAppending && position == wrapped.getCount();
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return isPending(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPending(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isPending(position) ? wrapped.getViewTypeCount() : wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPending(position) && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPending(position))
			return wrapped.getView(position, convertView, parent);
		// A recycled view of the pending type can only be an earlier pending view.
		pendingView = convertView != null ? convertView : getPendingView(parent);
		if (!loading) {
			loading = true;
			// execute() runs the load on the default serial executor, queued behind every other
			// AsyncTask of the app; the library's adapter uses the thread pool executor on
			// Honeycomb and later.
			new AppendTask().execute();
		}
		return pendingView;
	}

	private class AppendTask extends AsyncTask<Void, Void, Boolean> {

		private Exception error;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return cacheInBackground();
			} catch (Exception e) {
				error = e;
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean more) {
			if (error == null) {
				appendCachedData();
				keepOnAppending = more;
			} else {
				keepOnAppending = onException(pendingView, error);
			}
			loading = false;
			notifyDataSetChanged();
		}
	}
}
