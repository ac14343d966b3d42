/*
 * Binds VideoItem rows to a list view: title, description, view count, HD badge, thumbnail,
 * favourite and download icons. The caller's list is kept as dataList, and a clone taken at
 * construction is kept as preDataList. filter rebuilds dataList from that clone and sets
 * searchString, which getView uses to colour the first match in each title. Toggling a favourite
 * writes through DataManager, then asks refreshDelegate to refresh the other two of tab indices 0,
 * 1 and 2. On the favourites tab the toggled row is collapsed and removed from both lists.
 */
package com.nordavo.anatomy.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nordavo.anatomy.video.MainActivity;
import com.nordavo.anatomy.video.R;
import com.nordavo.anatomy.video.database.DataManager;
import com.nordavo.anatomy.video.model.VideoItem;
import com.nordavo.anatomy.video.ui.fragment.MainFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class AllVideoAdapter extends ArrayAdapter<VideoItem> {

	private int resource;
	private DisplayImageOptions options;
	/**
	 * Separate list holding the same VideoItem objects, so clearing dataList in filter does not
	 * lose items.
	 */
	private ArrayList<VideoItem> preDataList;
	/**
	 * The same list object given to ArrayAdapter, so clearing or adding here changes what the
	 * adapter shows.
	 */
	private ArrayList<VideoItem> dataList;
	private boolean inSearchMode = false;
	private Context mContext;
	/**
	 * Lowercased current query; empty means no highlighting.
	 */
	private String searchString = "";
	private DataManager dataManager;
	/**
	 * Compared with the favorites string resource to decide whether toggled rows are removed.
	 */
	private String type;
	private MainFragment.RefreshDataTabPager refreshDelegate;
	/**
	 * This list's tab index; the other two of 0, 1 and 2 are refreshed after a favourite toggle.
	 */
	private int indexFragment;

	public AllVideoAdapter(Context _context, int _resource, ArrayList<VideoItem> _items, DataManager dataManager, String type, MainFragment.RefreshDataTabPager refreshDelegate, int indexFragment) {
		super(_context, _resource, _items);
		resource = _resource;
		mContext = _context;
		this.dataManager = dataManager;
		dataList = _items;
		// The clone copies the list, not the items, so a favourite change on an item shows in both
		// lists.
		preDataList = (ArrayList<VideoItem>)dataList.clone();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		this.type = type;
		this.refreshDelegate = refreshDelegate;
		this.indexFragment = indexFragment;
		Log.e("sample.user", type + ":" + indexFragment);
	}

	public void filter(String charText) {
		// Lowercasing both the query and each title with the default locale makes matching
		// case-insensitive, e.g. "Heart" matches "Anatomy of the HEART".
		charText = charText.toLowerCase(Locale.getDefault());
		searchString = charText;
		// dataList is cleared and refilled in place, not replaced, because the adapter shares this
		// list object.
		dataList.clear();
		ArrayList<VideoItem> tmpList = new ArrayList<>();
		// An empty query restores every snapshot item in its original order.
		if (charText.length() == 0) {
			dataList.addAll(preDataList);
		} else {
			for (VideoItem wp : preDataList) {
				if (wp.getTitle().toLowerCase(Locale.getDefault()).contains(charText)) {
					tmpList.add(wp);
				}
			}
			dataList.addAll(tmpList);
		}
		notifyDataSetChanged();
	}

	/**
	 * Binds one row, reusing a recycled view's holder when possible and attaching fresh click
	 * listeners on each call.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View row = convertView;

		final VideoItem item = getItem(position);
		Holder holder;
		// Inflates when there is no recycled view or deleteCell marked its holder, since that view
		// was collapsed to zero height and hidden.
		if (row == null || ((Holder)convertView.getTag()).needInflate) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			row = inflater.inflate(resource, null);
			holder = new Holder();
			holder.name = (TextView)row.findViewById(R.id.videoname);
			holder.description = ((TextView)row.findViewById(R.id.description));
			holder.tag = ((TextView)row.findViewById(R.id.tag));
			holder.imgView = (ImageView) row.findViewById(R.id.userImg);
			holder.time = ((TextView)row.findViewById(R.id.time));
			holder.imgViewFav = (ImageView) row.findViewById(R.id.favoriteIcon);
			holder.txtIsHd = (TextView)row.findViewById(R.id.txtIsHd);
			holder.imgviewDownload = (ImageView) row.findViewById(R.id.downloadicon);


			row.setTag(holder);
		} else {

			holder = (Holder) row.getTag();
		}
		holder.description.setText(item.getDescription());
		holder.tag.setText(item.getView_count());
		holder.time.setVisibility(View.GONE);
		if (item.isHd() == true){
			holder.txtIsHd.setVisibility(View.VISIBLE);
		} else {
			holder.txtIsHd.setVisibility(View.GONE);
		}
		String name = item.getTitle().toLowerCase(Locale.getDefault());

		// Highlight the matched part of the title while searching
		if(!searchString.equals("") && name.contains(searchString)) {
			// Only the first occurrence is coloured. Example: title "Heart Anatomy", query "anat":
			// s = 6 and e = 10, so characters 6 to 9 of the original-case title get the colour.
			int s = name.indexOf(searchString);
			int e = s + searchString.length();
			if (e > name.length()) {
				e = name.length();
			}
			Spannable spanText = Spannable.Factory.getInstance().newSpannable(item.getTitle());
			spanText.setSpan( new ForegroundColorSpan(mContext.getResources().getColor(R.color.nliveo_blue_colorPrimary)), s, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.name.setText(spanText, TextView.BufferType.SPANNABLE );
		} else {
			holder.name.setText(item.getTitle());
		}

		// Final copies let the anonymous listeners below reach this holder and row.
		final Holder holder1 = holder;
		ImageLoader.getInstance().displayImage(item.getUrl_thumb(), holder.imgView, options, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Clears a recycled view's previous thumbnail so it isn't shown while the new one
				// loads.
				holder1.imgView.setImageBitmap(null);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
			}
		},

		new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current,
					int total) {

			}
		});
		if (item.isFavorites()){
			holder.imgViewFav.setImageResource(R.drawable.favorite_active);
		} else {
			holder.imgViewFav.setImageResource(R.drawable.favorite);
		}

		final View row1 = row;
		holder.imgViewFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The branch follows the item's current flag; the icon, item, database row and
				// dataList entry are then all set to the opposite value.
				if (item.isFavorites()){
					// Posted to a Handler made on the main thread, so the update runs after this
					// click callback returns.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							holder1.imgViewFav.setImageResource(R.drawable.favorite);
							item.setFavorites(false);
							dataManager.updateFavorites(item.getId(), false);
							dataList.get(position).setFavorites(false);
							// On the favorites tab the row is collapsed and removed; on other tabs
							// the list is just redrawn.
							if (type.equals(mContext.getResources().getString(R.string.favorites))) {
								deleteCell(row1, item);
							} else {
								notifyDataSetChanged();
							}

							// Refreshes the two tabs other than this one, e.g. from tab 1 it
							// refreshes 0 and 2.
							if (indexFragment == 0){
								refreshDelegate.onRefesh(1);
								refreshDelegate.onRefesh(2);
							} else if (indexFragment == 1){
								refreshDelegate.onRefesh(0);
								refreshDelegate.onRefesh(2);
							} else if (indexFragment == 2){
								refreshDelegate.onRefesh(0);
								refreshDelegate.onRefesh(1);
							}
							// deleteCell removes the item only when its animation ends, so
							// dataList still holds it at this position here.
							refreshDelegate.updateFavorite(dataList.get(position));

						}
					});
				} else {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							holder1.imgViewFav.setImageResource(R.drawable.favorite_active);
							item.setFavorites(true);
							dataList.get(position).setFavorites(true);
							dataManager.updateFavorites(item.getId(), true);

							// On the favorites tab a newly favourited row is likewise collapsed
							// and removed.
							if (type.equals(mContext.getResources().getString(R.string.favorites))) {
								deleteCell(row1, item);
							} else {
								notifyDataSetChanged();
							}
							if (indexFragment == 0){
								refreshDelegate.onRefesh(1);
								refreshDelegate.onRefesh(2);
							} else if (indexFragment == 1){
								refreshDelegate.onRefesh(0);
								refreshDelegate.onRefesh(2);
							} else if (indexFragment == 2){
								refreshDelegate.onRefesh(0);
								refreshDelegate.onRefesh(1);
							}
							refreshDelegate.updateFavorite(dataList.get(position));
						}
					});
				}

			}
		});


		holder.name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.e("sample.user", "sampleuser");
			}
		});

		holder.imgviewDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// If a file for this title already exists its path is shown; otherwise the
				// context, which must be a MainActivity for the cast, starts the download.
				File f= MainActivity.videoFile(item.getTitle());

				if(f.exists()){
					Toast.makeText(mContext, "Video exits at : " + f.getPath(), Toast.LENGTH_LONG).show();
				}else{
					((MainActivity) mContext).showDownloadVideo(item.getId(), item.getTitle(), item.getUrl_video());
				}
			}
		});

		return row;
	}

	/**
	 * Refreshes only tab index 2.
	 */
	public void refreshViewed(){
		refreshDelegate.onRefesh(2);
	}

	public boolean isInSearchMode() {
		return inSearchMode;
	}

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}


	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById; needInflate marks
	 * a row that deleteCell collapsed.
	 */
	private class Holder{
		private TextView name;
		private TextView description;
		private ImageView imgView;
		private ImageView imgViewFav;
		private TextView time;
		private TextView tag;
		public TextView txtIsHd;
		private ImageView imgviewDownload;
		public boolean needInflate;
	}

	public ArrayList<VideoItem> getDataList() {
		return dataList;
	}

	/**
	 * Replaces only this field; ArrayAdapter's list and preDataList stay as they were.
	 */
	public void setDataList(ArrayList<VideoItem> dataList) {
		this.dataList = dataList;
	}


	/**
	 * Collapses the row, then removes the item from dataList and from the snapshot that filter
	 * rebuilds it from, and marks its holder so the view is not recycled.
	 */
	private void deleteCell(final View v, final VideoItem item) {

		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Removing from preDataList as well stops a later filter from bringing the item
				// back.
				dataList.remove(item);
				preDataList.remove(item);
				((Holder)(v.getTag())).needInflate = true;
				// The collapsed view is GONE with zero height, so the flag makes getView inflate a
				// fresh row instead of reusing it.
				notifyDataSetChanged();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationStart(Animation animation) {}
		};

		collapse(v, al);
	}

	private void collapse(final View v, Animation.AnimationListener al) {
		// Height from the last measure pass, the starting point of the shrink.
		final int initialHeight = v.getMeasuredHeight();

		Animation anim = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				// At the end the view is hidden; before that its height shrinks linearly, e.g. a
				// 120 px row is 60 px at time 0.5.
				if (interpolatedTime == 1){
					v.setVisibility(View.GONE);
				}else{
					v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			// Tells the animation framework that the view's bounds change while it runs.
			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};

		if(al!=null){
			anim.setAnimationListener(al);
		}
		// The collapse lasts 200 ms.
		anim.setDuration(200);
		v.startAnimation(anim);
	}

}
