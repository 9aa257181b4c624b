// Stand-in for the ActionBar-PullToRefresh library's ActionBarSherlock extras:
// PullToRefreshAttacher, written from this app's callers. The attacher for an ActionBarSherlock
// activity; the pull itself is the base attacher's.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock;

import android.app.Activity;

public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

	public PullToRefreshAttacher(Activity activity) {
		super(activity);
	}
}
