/*
 * Extends NewsListActivity so that its screen-updating methods run on the main thread and its news
 * operations run off it. Each override wraps the inherited call in a Runnable that logs and drops
 * any RuntimeException. onCreate first restores confirmedSelect from the saved state, then lets
 * the parent create itself, then sets the layout. Every setContentView variant then binds
 * empty_view and gv and calls afterViews, so the parent's views exist before afterViews uses them.
 * IntentBuilder_ builds the Intent that opens this class.
 */
package ru.dorrilor.newslist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.collections.LazyShortNewsExtList;

public final class NewsListActivity_
    extends NewsListActivity
{

    /**
     * Built with the activity on the main thread, so it posts to the main looper; every UI
     * override goes through it, which also defers the work when the caller is already on the main
     * thread.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so confirmedSelect already holds its saved value while the
        // parent creates itself.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the override below, which binds the views and calls afterViews.
        setContentView(R.layout.news_list_activity);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Looks the views up in whatever layout was just set; an id missing from that layout leaves
     * the field null when afterViews runs.
     */
    private void afterSetContentView_() {
        empty_view = ((TextView) findViewById(R.id.empty_view));
        gv = ((GridView) findViewById(R.id.gridView));
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    /**
     * Example: NewsListActivity_.intent(ctx).flags(f).start() opens this screen, while get()
     * returns the Intent without starting anything.
     */
    public static NewsListActivity_.IntentBuilder_ intent(Context context) {
        return new NewsListActivity_.IntentBuilder_(context);
    }

    @Override
    public void showToastAfterFinishTask(final String message) {
        // Posted rather than run directly, so it may be called from any thread; an exception
        // inside the parent method is logged and goes no further.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    NewsListActivity_.super.showToastAfterFinishTask(message);
                } catch (RuntimeException e) {
                    Log.e("NewsListActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void refreshGrid(final LazyShortNewsExtList list, final boolean allowDownloadNextNews) {
        // Runs the parent's grid refresh on the main thread with the same list and flag, whichever
        // thread calls it.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    NewsListActivity_.super.refreshGrid(list, allowDownloadNextNews);
                } catch (RuntimeException e) {
                    Log.e("NewsListActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void showError(final String errorMessage) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    NewsListActivity_.super.showError(errorMessage);
                } catch (RuntimeException e) {
                    Log.e("NewsListActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void confirmNews(final int id, final Boolean confirm, final String comment) {
        // Runs the parent's confirmation off the main thread; the caller returns at once and gets
        // neither a result nor an exception back, because failures are only logged.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    NewsListActivity_.super.confirmNews(id, confirm, comment);
                } catch (RuntimeException e) {
                    Log.e("NewsListActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void deleteNews(final int id) {
        // Same background hand-off as confirmNews, here for deletion by id.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    NewsListActivity_.super.deleteNews(id);
                } catch (RuntimeException e) {
                    Log.e("NewsListActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void archiveNews(final int id) {
        // Same background hand-off, for archiving by id.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    NewsListActivity_.super.archiveNews(id);
                } catch (RuntimeException e) {
                    Log.e("NewsListActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void bgDownloadNextNews(final LazyShortNewsExtList list) {
        // Loads further news for the given list off the main thread; any failure is only logged.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    NewsListActivity_.super.bgDownloadNextNews(list);
                } catch (RuntimeException e) {
                    Log.e("NewsListActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a Serializable, so a null confirmedSelect is kept as well;
        // restoreSavedInstanceState_ reads it back under the same key.
        outState.putSerializable("confirmedSelect", confirmedSelect);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a first start, which leaves confirmedSelect at its field default; on a restart
        // the cast to Integer matches what onSaveInstanceState wrote.
        if (savedInstanceState!= null) {
            confirmedSelect = (Integer) savedInstanceState.getSerializable("confirmedSelect");
        }
    }

    /**
     * Holds an Intent aimed at NewsListActivity_ together with the Context that will start it.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, NewsListActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces any flags set earlier rather than adding to them; returns this for
         * chaining.
         */
        public NewsListActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // Only an Activity can receive a result; from any other Context the screen still
            // opens, but requestCode is ignored and no result comes back.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

    }

}
