// Stand-in for the ActionBar-PullToRefresh library: PullToRefreshAttacher, written from this app's
// callers. It watches the touches on the one refreshable view (the newest registration wins)
// without taking them, so the view still scrolls and clicks: a gesture that starts while the view
// is scrolled to its top and is let go more than 80 dp lower starts a refresh, unless one is
// running; setRefreshComplete() ends it.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * Nothing is drawn here; the library shows a header with progress over the action bar while
 * pulling and refreshing.
 */
public class PullToRefreshAttacher {

	public interface OnRefreshListener {
		void onRefreshStarted(View view);
	}

	private static final float PULL_DISTANCE_DP = 80;

	private final float pullDistance;
	private View refreshableView;
	private OnRefreshListener refreshListener;
	private boolean refreshing = false;
	private float startY;
	private boolean pullFromTop = false;

	public PullToRefreshAttacher(Activity activity) {
		pullDistance = PULL_DISTANCE_DP * activity.getResources().getDisplayMetrics().density;
	}

	public void setRefreshableView(View view, OnRefreshListener listener) {
		refreshableView = view;
		refreshListener = listener;
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == refreshableView)
					onTouchEvent(v, event);
				return false;
			}
		});
	}

	public void setRefreshComplete() {
		refreshing = false;
	}

	private void onTouchEvent(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = event.getY();
			pullFromTop = !view.canScrollVertically(-1);
			break;
		case MotionEvent.ACTION_UP:
			if (pullFromTop && !refreshing && event.getY() - startY > pullDistance) {
				refreshing = true;
				refreshListener.onRefreshStarted(view);
			}
			pullFromTop = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			pullFromTop = false;
			break;
		}
	}
}
