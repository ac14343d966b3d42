/*
 * Binds videos to item_popular rows that show a thumbnail, a title, a description and a view
 * count. arr and filteredList are the same list object that is passed to super. Because of this,
 * getCount, getItem and addListItemToAdapter all work on one list, and appended pages appear after
 * notifyDataSetChanged. The five-argument constructor sets flag, which colours titles white when a
 * row is inflated.
 */
package com.nordavo.anatomy.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nordavo.anatomy.video.R;
import com.nordavo.anatomy.video.database.DataManager;
import com.nordavo.anatomy.video.model.VideoItem;
import com.nordavo.anatomy.video.ui.fragment.BaseFragment;

import java.util.ArrayList;

public class PopularAdapter extends ArrayAdapter<VideoItem> implements Filterable {
	DataManager data = null;
	Boolean flag = false;
	Context context;
	private BaseFragment.RefreshData refreshData;
	ArrayList<VideoItem> arr;
	private ArrayList<VideoItem> filteredList;
	LayoutInflater inflter;
	ImageLoader imageLoader;
	DisplayImageOptions options;

	public PopularAdapter(Context context, int resource,
			ArrayList<VideoItem> arr, BaseFragment.RefreshData refreshData) {
		super(context, resource, arr);
		this.context = context;
		this.refreshData = refreshData;
		this.arr = arr;
		// An alias, not a copy: changes made to arr show through filteredList.
		filteredList = arr;
		inflter = (LayoutInflater.from(context));
		imageLoader = ImageLoader.getInstance();
		// Transparent placeholders cover loading, an empty URL and failure, and
		// resetViewBeforeLoading clears a recycled row's old image before the new load.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).resetViewBeforeLoading(true)
				.showImageForEmptyUri(R.color.transparent)
				.showImageOnFail(R.color.transparent).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageOnLoading(R.color.transparent).build();
		data = new DataManager(context);
	}

	public PopularAdapter(Context context, int resource,
			ArrayList<VideoItem> arr, BaseFragment.RefreshData refreshData,Boolean flag) {
		// Delegates to the main constructor, so flag is set after that constructor finishes;
		// getView reads it later.
		this(context, resource, arr, refreshData);
		this.flag = flag;
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public VideoItem getItem(int position) {
		return filteredList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Ids are row positions rather than video ids, so they do not stay with a video if the
		// list order changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {

		VideoItem video = getItem(position);
		ViewHolder v = null;

		if (convertView == null) {
			convertView = inflter.inflate(R.layout.item_popular, null);
			v = new ViewHolder();
			v.imgSingle = (ImageView) convertView.findViewById(R.id.img_popular);
			v.txtAuthor = (TextView) convertView.findViewById(R.id.txtAuthorPopular);
			v.txtDate = (TextView) convertView.findViewById(R.id.txtDatePopular);
			v.txtTitle = (TextView) convertView.findViewById(R.id.txtTitlePopular);

			// The colour is applied once per inflated row and kept when the row is reused.
			if(flag){
				
				v.txtTitle.setTextColor(context.getResources().getColor(R.color.white_00));
			}
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		v.txtAuthor.setText(video.getDescription());
		v.txtTitle.setText(video.getTitle());
		v.txtDate.setText(video.getView_count());
		imageLoader.displayImage(video.getUrl_thumb(), v.imgSingle, options);

		return convertView;
	}

	class ViewHolder {
		TextView txtTitle;
		TextView txtDate;
		ImageView imgAdd;
		ImageView imgSingle;
		TextView txtAuthor;
	}

	
	/**
	 * Appends to arr, which is also filteredList, and then refreshes so the new items are counted.
	 */
	public void addListItemToAdapter(ArrayList<VideoItem> list) {
		//add loaded data to adapter list
		arr.addAll(list);
		//refresh view
		notifyDataSetChanged();
	}


}
