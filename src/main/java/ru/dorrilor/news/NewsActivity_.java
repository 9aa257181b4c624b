/*
 * Extends NewsActivity with view binding, intent-extra injection and thread routing. onCreate
 * reads the extras into fields before the parent's onCreate runs. Then setContentView binds every
 * view field by id and calls afterViews, so afterViews can rely on the fields being set. Methods
 * that touch the UI are posted to the main thread through a Handler. Methods that load or send
 * data run on BackgroundExecutor. In both cases the call returns at once, and a RuntimeException
 * thrown by the parent's code is logged rather than rethrown. IntentBuilder_ builds the launching
 * Intent with the same extra keys that are read back here.
 */
package ru.dorrilor.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;

import java.util.List;

import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.collections.ShortNewsExt;
import ru.dorrilor.jobjects.receivable.collections.JComment;
import ru.dorrilor.mymodels.MediaItem;

public final class NewsActivity_
    extends NewsActivity
{

    /**
     * A no-argument Handler is tied to the looper of the thread that creates it; a
     * framework-created activity is created on the main thread, so posted work runs there.
     */
    private Handler handler_ = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are injected before super.onCreate so that the parent's onCreate already sees
        // shortNewsJsonString and shortNewsId.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_activity);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    /**
     * Binds each view field to its id in the current layout; findViewById gives null for an id the
     * layout lacks. afterViews is called last, after every field is assigned.
     */
    private void afterSetContentView_() {
        department_title = ((TextView) findViewById(R.id.department_title));
        status_edit_spinner = ((Spinner) findViewById(R.id.status_edit_spinner));
        status = ((TextView) findViewById(R.id.status));
        category = ((TextView) findViewById(R.id.category));
        my_comment = ((EditText) findViewById(R.id.my_comment));
        assigned_dep = ((TextView) findViewById(R.id.assigned_dep));
        news_date = ((TextView) findViewById(R.id.news_date));
        progress_bar = ((ProgressBar) findViewById(R.id.progress_bar));
        address = ((TextView) findViewById(R.id.address));
        archive = ((TextView) findViewById(R.id.archive));
        location_container = ((LinearLayout) findViewById(R.id.location_container));
        no_comments = ((TextView) findViewById(R.id.no_comments));
        main_photo = ((ImageView) findViewById(R.id.main_photo));
        comments_container = ((LinearLayout) findViewById(R.id.comments_container));
        dynamical_fields = ((LinearLayout) findViewById(R.id.dynamical_fields));
        author = ((TextView) findViewById(R.id.author));
        location_empty = ((TextView) findViewById(R.id.location_empty));
        category_icon = ((ImageView) findViewById(R.id.category_icon));
        archive_icon = ((ImageView) findViewById(R.id.archive_icon));
        send_comment = ((Button) findViewById(R.id.send_comment));
        gallery_progress = ((ProgressBar) findViewById(R.id.gallery_progress));
        department_icon = ((ImageView) findViewById(R.id.department_icon));
        location = ((TextView) findViewById(R.id.location));
        confirmed = ((TextView) findViewById(R.id.confirmed));
        comments = ((LinearLayout) findViewById(R.id.comments));
        news_type = ((TextView) findViewById(R.id.news_type));
        offline_date = ((TextView) findViewById(R.id.offline_date));
        title = ((TextView) findViewById(R.id.title));
        gallery = ((Gallery) findViewById(R.id.gallery));
        news_type_icon = ((ImageView) findViewById(R.id.news_type_icon));
        status_icon = ((ImageView) findViewById(R.id.status_icon));
        confirmed_icon = ((ImageView) findViewById(R.id.confirmed_icon));
        assigned_user = ((TextView) findViewById(R.id.assigned_user));
        description = ((TextView) findViewById(R.id.description));
        afterViews();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    /**
     * Each setContentView overload re-binds the views and runs afterViews again, so calling
     * setContentView twice repeats afterViews.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view,params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    /**
     * The unchecked cast does no check itself; the real type check happens where the result is
     * assigned to a typed field.
     */
    private<T >T cast_(Object object) {
        return ((T) object);
    }

    /**
     * Without extras, or without a given key, the field keeps whatever value it already had.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        Bundle extras_ = intent_.getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("shortNewsJsonString")) {
                try {
                    // The ClassCastException for a wrong extra type is raised at this assignment,
                    // inside the try, so it is logged and the field is left unchanged.
                    shortNewsJsonString = cast_(extras_.get("shortNewsJsonString"));
                } catch (ClassCastException e) {
                    Log.e("NewsActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("shortNewsId")) {
                try {
                    shortNewsId = ((Integer) extras_.get("shortNewsId"));
                } catch (ClassCastException e) {
                    Log.e("NewsActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras whenever a new Intent is set; keys missing from the new Intent leave
        // the old field values in place.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void fillWithNewsContent() {
        // The UI work runs later on the main thread, not during this call, so the caller must not
        // expect the views to be updated when it returns.
        handler_.post(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.fillWithNewsContent();
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void showError(final String message) {
        // message is final so the posted Runnable can capture it.
        handler_.post(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.showError(message);
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void buildCommentsView(final List<JComment> items) {
        // The list reference itself is captured, so changes made to the list before the Runnable
        // runs are what gets drawn.
        handler_.post(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.buildCommentsView(items);
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void completeSendComment() {
        // Posted like the other UI methods, so it can safely be called from background code.
        handler_.post(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.completeSendComment();
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void showDialog(final String title, final String message) {
        // title and message are captured and shown once the main thread reaches this Runnable.
        handler_.post(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.showDialog(title, message);
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void setOffileDate(final long cacheTime) {
        // cacheTime is captured as a primitive value at call time.
        handler_.post(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.setOffileDate(cacheTime);
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void statusSpinnerFill(final int currentStatusId) {
        // currentStatusId is captured at call time; a later call with another id queues a separate
        // fill that runs after this one.
        handler_.post(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.statusSpinnerFill(currentStatusId);
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void fillWithMediaContent(final List<MediaItem> list) {
        // The media list is captured by reference, in the same way as the comments list.
        handler_.post(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.fillWithMediaContent(list);
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void geocodeComplete(final String result) {
        // The geocoding result text is handed to the main thread here; this is where work started
        // by geocoder() can reach the UI.
        handler_.post(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.geocodeComplete(result);
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void loadEditPackageFinish() {
        // Queued behind any earlier posts, so it runs after UI updates that were posted before it.
        handler_.post(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.loadEditPackageFinish();
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void loadData(final ShortNewsExt shortNewsExt) {
        // The parent's loadData runs on a background thread, so it may block; the posting
        // overrides above are the ones that move work back to the main thread.
        BackgroundExecutor.execute(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.loadData(shortNewsExt);
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void sendComment(final ru.dorrilor.jobjects.transmittable.JComment comment) {
        // Sending runs in the background, and the caller returns before the comment is sent.
        BackgroundExecutor.execute(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.sendComment(comment);
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void geocoder(final double latitude, final double longitude) {
        // Reverse geocoding can block on the network, so it is kept off the main thread;
        // geocodeComplete above posts the answer back.
        BackgroundExecutor.execute(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.geocoder(latitude, longitude);
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    @Override
    public void downloadNewsComments(final int id) {
        // id is captured and the comment download runs in the background.
        BackgroundExecutor.execute(new Runnable() { 

            @Override
            public void run() {
                try {
                    NewsActivity_.super.downloadNewsComments(id);
                } catch (RuntimeException e) {
                    Log.e("NewsActivity_", "A runtime exception was thrown while executing code in a runnable", e);
                }
            }
        }
        );
    }

    public static class IntentBuilder_ {

        /**
         * A single Intent is built once and changed by each setter, so the setters can be chained
         * in any order before get(), start() or startForResult().
         */
        private final Intent intent_;
        private Context context_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, NewsActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        /**
         * setFlags replaces all existing flags rather than adding to them.
         */
        public ru.dorrilor.news.NewsActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        public void startForResult(int requestCode) {
            // If the context is not an Activity, it falls back to a plain start; requestCode is
            // then ignored and no result comes back.
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        /**
         * The key must match the one read in injectExtras_, otherwise the field is never filled.
         */
        public ru.dorrilor.news.NewsActivity_.IntentBuilder_ shortNewsJsonString(String shortNewsJsonString) {
            intent_.putExtra("shortNewsJsonString", shortNewsJsonString);
            return this;
        }

        /**
         * Stored as an int extra, which Bundle.get returns boxed as an Integer, matching the cast
         * in injectExtras_.
         */
        public ru.dorrilor.news.NewsActivity_.IntentBuilder_ shortNewsId(int shortNewsId) {
            intent_.putExtra("shortNewsId", shortNewsId);
            return this;
        }
    }

}
