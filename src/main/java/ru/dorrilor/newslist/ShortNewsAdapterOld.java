/*
 * Supplies the rows of a news list, binding each ShortNewsExt's images, HTML title and formatted
 * date into a recycled row layout. getView both draws rows and drives paging. When the row being
 * drawn is within PREBUFER_COUNT of the end and no request is pending, it asks the owning
 * NewsListActivity for the next batch. The activity must then call allowDownloadNextNews once that
 * batch is in, so that a later request can fire. Each getView call also drops the main photo of
 * the items saveRange positions away on either side.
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

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.collections.ShortNewsExt;

public class ShortNewsAdapterOld extends BaseAdapter {
	public static final int PREBUFER_COUNT = 7;
	List<ShortNewsExt> elements = new ArrayList<ShortNewsExt>();
	Context context;
	NewsListActivity newsListActivity;
	/**
	 * Starts true, so no download fires until allowDownloadNextNews is first called. It is set
	 * back to true as soon as a request is issued, so drawing several rows near the end requests
	 * only once.
	 */
	private boolean bgDownloadingIsRequested = true;

	public ShortNewsAdapterOld(NewsListActivity newsListActivity) {
		this.newsListActivity = newsListActivity;
		this.context = newsListActivity;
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Runs for every row drawn, before binding; for example, drawing position 30 forgets the
		// photos at 10 and 50.
		clearNotUsedBitmap(position);

		ViewHolder holder;
		
		Log.i("SNAdpt getView", String.format("position %s",position));
		

		// Example: with 40 elements, position 33 gives 40 > 40, which is false, while position 34
		// gives 41 > 40, so the request fires when six or fewer rows remain after this one.
		if (!bgDownloadingIsRequested && position + PREBUFER_COUNT > elements.size()) {
			bgDownloadingIsRequested = true;
			newsListActivity.downloadNextNews();
		}
		// Rows are inflated only when none is recycled; the ViewHolder stored as the tag saves
		// repeating the findViewById lookups when a row is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false);
			holder = new ViewHolder();
			holder.mainPhotoView = (ImageView) convertView.findViewById(R.id.image);
			holder.havePoint = (ImageView) convertView.findViewById(R.id.have_point);
			holder.confirmedView = (ImageView) convertView.findViewById(R.id.confirmed);
			holder.departmentLogoView = (ImageView) convertView.findViewById(R.id.department);
			holder.categoryLogoView = (ImageView) convertView.findViewById(R.id.category);
			holder.newsTypeLogoView = (ImageView) convertView.findViewById(R.id.news_type);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.newsDateView = (TextView) convertView.findViewById(R.id.news_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every view is overwritten on each call, because a recycled row still shows the previous
		// item's content.
		ShortNewsExt s = elements.get(position);
		holder.mainPhotoView.setImageBitmap(s.getMainPhotoImage());
		holder.havePoint.setImageBitmap(s.getHavePointImage());
		holder.confirmedView.setImageBitmap(s.getConfirmedImage());
		holder.departmentLogoView.setImageBitmap(s.getDepartmentLogoImage());
		holder.categoryLogoView.setImageBitmap(s.getCategoryLogoImage());
		holder.newsTypeLogoView.setImageBitmap(s.getNewsTypeLogoImage());
		// The title is parsed as HTML, so its tags are rendered rather than shown as text.
		holder.titleView.setText(Html.fromHtml(s.getTitle()));
		holder.newsDateView.setText(s.getFormattedNewsDateString());



		return convertView;
	}

	public void allowDownloadNextNews(){
		bgDownloadingIsRequested = false;
	}

	/**
	 * Only the two items exactly this far away are cleared per call; scrolling one row at a time
	 * passes each distance in turn.
	 */
	int 	saveRange=20;

	private void clearNotUsedBitmap(int position) {
		int top = position-saveRange;
		int bottom = position+saveRange;
		// top is negative for the first 20 positions and bottom runs past the end near the tail;
		// these checks skip the neighbour that doesn't exist.
		if(top>=0) {
			elements.get(top).forgetMainPhotoImage();
		}

		if(bottom<elements.size()) {
			elements.get(bottom).forgetMainPhotoImage();
		}
	}



	public static class ViewHolder {
		public ImageView mainPhotoView;
		public ImageView havePoint;
		public ImageView confirmedView;
		public ImageView departmentLogoView;
		public ImageView categoryLogoView;
		public ImageView newsTypeLogoView;
		public TextView titleView;
		public TextView newsDateView;
	}

}
