/*
 * Subclass of MyNewsActivity that binds views once the layout is set and offers an intent builder
 * to start itself. onCreate sets my_news_activity through the overridden setContentView(int),
 * which then looks up the list view and calls AfterViews. So each time a layout is set by resource
 * id, list is bound before AfterViews runs.
 */
package ru.dorrilor.mynews;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ru.dorrilor.armecolog.R;

/**
 * Start this class rather than MyNewsActivity, through intent(). It binds list and calls
 * AfterViews once the content view is set.
 */
public final class MyNewsActivity_
    extends MyNewsActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_news_activity);
    }

    /**
     * setContentView rebinds list and calls AfterViews again.
     */
    private void afterSetContentView_() {
        // This runs after super.setContentView, so the inflated layout is there to search; the
        // cast requires R.id.list in the layout to be a SelectListView.
        list = ((SelectListView) findViewById(R.id.list));
        AfterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    public static MyNewsActivity_.IntentBuilder_ intent(Context context) {
        return new MyNewsActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            // The intent names MyNewsActivity_ itself, so onCreate above, with its binding, runs
            // when it starts.
            intent_ = new Intent(context, MyNewsActivity_.class);
        }

        public void start() {
            context_.startActivity(intent_);
        }

    }

}
