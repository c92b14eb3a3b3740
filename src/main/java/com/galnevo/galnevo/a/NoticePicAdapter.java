/*
 * Supplies full-size images for a list or gallery of notice pictures, one ImageView per notice,
 * loaded through Universal Image Loader with one placeholder for loading, empty and failed URLs.
 * When infinite scroll is on, getCount reports a huge count and toRealPosition folds each position
 * back onto the notice list, so the images repeat. Tapping an image opens WebViewActivity with
 * that notice's link and description.
 */
package com.galnevo.galnevo.a;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galnevo.galnevo.R;
import com.galnevo.galnevo.activity.WebViewActivity;
import com.galnevo.galnevo.bean.GET_NOTICE_PIC;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NoticePicAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Set once in the constructor and stays 0 for a null list; later changes to the list's size do
	 * not change the wrap-around.
	 */
	private int realCount;
	private boolean infiniteScroll;

	private static class ImageViewHolder {
		ImageView imageView;
	}

	private List<GET_NOTICE_PIC> notices;

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	private GET_NOTICE_PIC currentNotice;

	private List<String> pictureUrls;
	private List<String> pictureTitles;

	public NoticePicAdapter(Context context, List<GET_NOTICE_PIC> notices) {
		this.context = context;
		this.notices = notices;
		if (notices != null)
			this.realCount = notices.size();
		this.infiniteScroll = false;

		imageLoader = ImageLoader.getInstance();
		// The loader is configured with defaults before any displayImage call, and the options
		// built below are reused for every row.
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nophoto) 
				.showImageForEmptyUri(R.drawable.nophoto) 
				.showImageOnFail(R.drawable.nophoto) 
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE lets the host keep scrolling, and toRealPosition maps each position
		// back to a notice; an empty list has no position to wrap to.
		return infiniteScroll && realCount > 0 ? Integer.MAX_VALUE : notices.size();
	}

	private int toRealPosition(int position) {
		// Wraps by the stored count: with 3 notices, position 7 maps to 7 % 3 = 1.
		return infiniteScroll ?
				(position % realCount) : position;
	}

	public boolean isInfiniteScroll() {
		return infiniteScroll;
	}

	/**
	 * Returns this so the call can be chained onto the constructor.
	 */
	public NoticePicAdapter setInfiniteScroll(boolean infiniteScroll) {
		this.infiniteScroll = infiniteScroll;
		return this;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder;
	if (convertView == null) {
			holder = new ImageViewHolder();
			// A new row is a bare ImageView that fills its slot and is stretched with FIT_XY; the
			// holder is stored as the tag so recycled views skip this setup.
			convertView = holder.imageView = new ImageView(context);
			holder.imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}

		currentNotice = notices.get(toRealPosition(position));
		if(currentNotice!=null){
			imageLoader.displayImage(currentNotice.imgurl, holder.imageView,
					this.displayOptions); 
			// Copied to a final local because the currentNotice field is overwritten on every
			// bind, and the listener must keep this row's notice.
			final GET_NOTICE_PIC notice = currentNotice;
			holder.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The web screen receives the link as url, the description as depict, and a
					// fixed title.
					Bundle bundle = new Bundle();
					bundle.putString("url", notice.getLink());
					bundle.putString("depict", notice.getDepict());
					bundle.putString("title", "示例平台");
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	@Override
	public Object getItem(int position) {
		return position >= 0 ?
				(notices != null ? notices.get(toRealPosition(position)) : null) :
				position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
