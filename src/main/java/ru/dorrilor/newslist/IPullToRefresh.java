/*
 * Declares how an object is given a PullToRefreshAttacher from the action bar pull-to-refresh
 * library.
 */
package ru.dorrilor.newslist;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshAttacher;

public interface IPullToRefresh {
  void setPullToRefreshAttacher(PullToRefreshAttacher attacher);
}
