/*
 * Fills PointMapActivity's fields from the launch intent and offers a builder for that intent.
 * onCreate first copies the point and launchForView extras into the inherited fields, then runs
 * the parent and sets the map layout. IntentBuilder_ writes the same two keys, so the keys in its
 * methods and in injectExtras_ must stay identical. startForResult chooses a result-returning
 * start or a plain one by the kind of context.
 */
package ru.dorrilor.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import ru.dorrilor.armecolog.R;

/**
 * Start this class rather than PointMapActivity, through intent(). It fills point and
 * launchForView from the intent extras of the same names.
 */
public final class PointMapActivity_
    extends PointMapActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are injected before super.onCreate: setting the content view sets up the map, and
        // afterMapInitialazing then reads point and launchForView.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_map_activity);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
    }

    public static PointMapActivity_.IntentBuilder_ intent(Context context) {
        return new PointMapActivity_.IntentBuilder_(context);
    }

    /**
     * The cast is unchecked inside this method. A type mismatch surfaces as a ClassCastException
     * at the assignment in injectExtras_, where it is caught.
     */
    @SuppressWarnings("unchecked")
    private<T >T cast_(Object object) {
        return ((T) object);
    }

    /**
     * A missing key leaves the field as it was. A value of the wrong type is logged and also
     * leaves the field as it was. A null "point" extra sets point to null.
     */
    private void injectExtras_() {
        Intent intent_ = getIntent();
        // Null when the intent carries no extras at all; then both fields keep their initial
        // values.
        Bundle extras_ = intent_.getExtras();
        if (extras_ != null) {
            if (extras_.containsKey("point")) {
                try {
                    point = cast_(extras_.get("point"));
                } catch (ClassCastException e) {
                    Log.e("PointMapActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
            if (extras_.containsKey("launchForView")) {
                try {
                    // The explicit Boolean cast throws here on a wrong type, and the catch keeps
                    // the old value.
                    launchForView = ((Boolean) extras_.get("launchForView"));
                } catch (ClassCastException e) {
                    Log.e("PointMapActivity_", "Could not cast extra to expected type, the field is left to its default value", e);
                }
            }
        }
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context, PointMapActivity_.class);
        }

        /**
         * A non-Activity context cannot receive a result, so the activity is simply started.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

        public PointMapActivity_.IntentBuilder_ point(LatLng point) {
            // LatLng is Parcelable, so it travels as a Parcelable extra and comes back through
            // extras_.get.
            intent_.putExtra("point", point);
            // Returns the builder so calls chain, e.g.
            // intent(ctx).point(p).launchForView(true).startForResult(code).
            return this;
        }

        public PointMapActivity_.IntentBuilder_ launchForView(boolean launchForView) {
            // Stored as a boolean extra and read back boxed as a Boolean in injectExtras_.
            intent_.putExtra("launchForView", launchForView);
            return this;
        }

    }

}
