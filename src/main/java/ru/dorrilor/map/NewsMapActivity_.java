/*
 * Wraps NewsMapActivity with lifecycle and threading glue. onCreate restores saved state, runs the
 * parent, then sets the layout. The overridden setContentView calls AfterViews right after any
 * layout is set. downloadPointsBackground is moved to BackgroundExecutor, while showMarkers and
 * showError are posted to handler_, so they may be called from any thread. selectedDatePeriodIndex
 * is the only value this class carries across recreation.
 */
package ru.dorrilor.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.collections.MapNewsPointList;

/**
 * Start this class rather than NewsMapActivity, through intent(). It restores
 * selectedDatePeriodIndex, calls AfterViews once the content view is set, runs the download on
 * BackgroundExecutor and posts showMarkers and showError to the main thread.
 */
public final class NewsMapActivity_
    extends NewsMapActivity
{

    /**
     * Built during construction on the main thread, so it posts to the main looper.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The index is restored before super.onCreate, so the parent already sees it.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Goes through the override below, so AfterViews runs once per onCreate.
        setContentView(R.layout.base_map_activity);
    }

    private void init_(Bundle savedInstanceState) {
        restoreSavedInstanceState_(savedInstanceState);
    }

    /**
     * Runs after each setContentView; BaseMapActivity has set up the map by then.
     */
    private void afterSetContentView_() {
        AfterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Parent first: AfterViews must find the new layout in place.
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    public static NewsMapActivity_.IntentBuilder_ intent(Context context) {
        return new NewsMapActivity_.IntentBuilder_(context);
    }

    @Override
    public void showMarkers(final MapNewsPointList pointList) {
        // Posted even from the main thread; a RuntimeException is logged and swallowed. The same
        // holds for showError and, on BackgroundExecutor, for downloadPointsBackground.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // The qualified super call reaches NewsMapActivity's own body; calling
                    // showMarkers here would only post again.
                    NewsMapActivity_.super.showMarkers(pointList);
                } catch (RuntimeException e) {
                    Log.e("NewsMapActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void showError(final String description) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                try {
                    // The parent's version, not this override, so the post is not repeated.
                    NewsMapActivity_.super.showError(description);
                } catch (RuntimeException e) {
                    Log.e("NewsMapActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void downloadPointsBackground() {
        // Returns at once; the parent's download body runs on BackgroundExecutor's thread, not the
        // caller's.
        BackgroundExecutor.execute(new Runnable() {


            @Override
            public void run() {
                try {
                    NewsMapActivity_.super.downloadPointsBackground();
                } catch (RuntimeException e) {
                    Log.e("NewsMapActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }

        }
        );
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The key must match the one read back in restoreSavedInstanceState_.
        bundle.putInt("selectedDatePeriodIndex", selectedDatePeriodIndex);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A fresh start has no bundle and keeps the field's initial value.
        if (savedInstanceState == null) {
            return ;
        }
        // getInt gives 0 when a non-null bundle lacks the key.
        selectedDatePeriodIndex = savedInstanceState.getInt("selectedDatePeriodIndex");
    }

    /**
     * Adds no extras, so start() opens the screen in its default state.
     */
    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, NewsMapActivity_.class);
        }

        public void start() {
            context_.startActivity(intent_);
        }

    }

}
