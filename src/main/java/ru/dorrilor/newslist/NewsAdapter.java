/*
 * Renders short news items into rows and releases main photos that are far from the row being
 * drawn. Rows come from elements, which other classes fill directly (NewsAdapterWrapper appends
 * each fetched page to it). getView binds each item's images, HTML title and date, and shows an
 * update marker for items whose id is in the list given to setEditPackagesIds. Each getView call
 * first frees the main photo of the items saveRange positions above and below the drawn row.
 */
package ru.dorrilor.newslist;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.EBean;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.collections.ShortNewsExt;

@EBean
public class NewsAdapter extends BaseAdapter {

    public static final int PREBUFER_COUNT = 7;
    /**
     * Backing items, read by position in getView, getItem and getCount; callers add to this list
     * directly rather than through a setter.
     */
    List<ShortNewsExt> elements = new ArrayList<ShortNewsExt>();
    /**
     * Ids of news whose rows show the update marker; empty until setEditPackagesIds replaces it.
     */
    List<Integer> editPackagesNewsIds = new ArrayList<Integer>();
    /**
     * Distance in positions at which clearNotUsedBitmap drops an item's main photo.
     */
    int saveRange = 20;
    Context context;
    NewsListFragment fragment;

    public NewsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to it affect rows drawn
     * afterwards.
     */
    public void setEditPackagesIds(List<Integer> news_ids_in_editing_packages) {
        editPackagesNewsIds = news_ids_in_editing_packages;
    }

    public void setFragment(NewsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Runs before binding; only items exactly saveRange away are touched, so the photo of the
        // row being drawn is never the one released.
        clearNotUsedBitmap(position);

        Log.i("SNAdpt getView", String.format("position %s", position));
        View view;
        ViewHolder holder;

        Log.v("NewsAdapter", "getView");

        // A null convertView means there is no row to recycle: inflate one and keep its child
        // views in a ViewHolder tag so recycled rows skip findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false);
            holder = new ViewHolder();
            holder.mainPhotoView = (ImageView) view.findViewById(R.id.image);
            holder.havePoint = (ImageView) view.findViewById(R.id.have_point);
            holder.archived = (ImageView) view.findViewById(R.id.archived);
            holder.confirmedView = (ImageView) view.findViewById(R.id.confirmed);
            holder.departmentLogoView = (ImageView) view.findViewById(R.id.department);
            holder.categoryLogoView = (ImageView) view.findViewById(R.id.category);
            holder.newsTypeLogoView = (ImageView) view.findViewById(R.id.news_type);
            holder.updateView = (ImageView) view.findViewById(R.id.update);
            holder.titleView = (TextView) view.findViewById(R.id.title);
            holder.newsDateView = (TextView) view.findViewById(R.id.news_date);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        ShortNewsExt s = elements.get(position);

        // Every view is set on each call, with both visibility branches, because a recycled row
        // still carries the previous item's state.
        holder.mainPhotoView.setImageBitmap(s.getMainPhotoImage());
        if (s.isArchive()) {
            holder.archived.setVisibility(View.VISIBLE);
        } else {
            holder.archived.setVisibility(View.GONE);
        }
        if (s.hasPoint) {
            holder.havePoint.setVisibility(View.VISIBLE);
        } else {
            holder.havePoint.setVisibility(View.GONE);
        }

        holder.confirmedView.setImageBitmap(s.getConfirmedImage());
        holder.departmentLogoView.setImageBitmap(s.getDepartmentLogoImage());
        holder.categoryLogoView.setImageBitmap(s.getCategoryLogoImage());
        holder.newsTypeLogoView.setImageBitmap(s.getNewsTypeLogoImage());
        // The title may hold HTML markup, which Html.fromHtml turns into styled text.
        holder.titleView.setText(Html.fromHtml(s.getTitle()));
        holder.newsDateView.setText(s.getFormattedNewsDateString());

        // The int id is boxed for contains, so it matches by Integer value.
        if (editPackagesNewsIds.contains(s.getId())) {
            holder.updateView.setVisibility(View.VISIBLE);
        } else {
            holder.updateView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Frees the main photo of the two items saveRange positions from position, skipping a side
     * that falls outside the list. Example with saveRange 20 and 30 items: position 25 frees item
     * 5 only, since 45 is past the end; position 5 frees item 25 only.
     */
    private void clearNotUsedBitmap(int position) {
        int top = position - saveRange;
        int bottom = position + saveRange;
        if (top >= 0) {
            elements.get(top).forgetMainPhotoImage();
        }

        if (bottom < elements.size()) {
            elements.get(bottom).forgetMainPhotoImage();
        }

    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; items are identified by position instead, as getItem does.
        return 0;
    }

    /**
     * Child views of one inflated row, kept in its tag so getView can rebind without searching the
     * layout.
     */
    public static class ViewHolder {
        public ImageView mainPhotoView;
        public ImageView confirmedView;
        public ImageView departmentLogoView;
        public ImageView categoryLogoView;
        public ImageView newsTypeLogoView;
        public ImageView archived;
        public ImageView havePoint;
        public ImageView updateView;
        public TextView titleView;
        public TextView newsDateView;
    }
}
