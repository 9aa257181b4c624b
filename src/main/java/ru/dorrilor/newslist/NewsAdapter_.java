/*
 * Concrete NewsAdapter subclass built only through getInstance_ that keeps its own context
 * reference, which rebind replaces. findViewById casts that context to Activity, so it works only
 * when the adapter was created with an activity. Both setup hooks have empty bodies.
 */
package ru.dorrilor.newslist;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public final class NewsAdapter_
        extends NewsAdapter {


    private Context context_;

    private NewsAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public void afterSetContentView_() {
        if (context_ instanceof Activity) {
        }
    }

    public View findViewById(int id) {
        return ((Activity) context_).findViewById(id);
    }

    private void init_() {
        if (context_ instanceof Activity) {
        }
    }

    public static NewsAdapter_ getInstance_(Context context) {
        return new NewsAdapter_(context);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
