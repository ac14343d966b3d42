/*
 * Shows favourite videos as list rows with a thumbnail, a title whose search match is coloured, a
 * description, a view count, a favourite toggle and a download button. filter() narrows the shown
 * list by title against the preDataList snapshot, and getView highlights the same search text.
 * Tapping the favourite icon writes the new state through DataManager and then runs deleteCell.
 * deleteCell collapses the row over 200 ms and only afterwards removes the item from both lists.
 * Collapsed rows are flagged through their Holder so that getView inflates a fresh row instead of
 * reusing one.
 */
package com.nordavo.anatomy.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FavoritesVideoAdapter extends ArrayAdapter<VideoItem> {
	private Context mContext;

	private int resource;

	private boolean inSearchMode = false;
	/**
	 * Lowercased query from the last filter() call; while it is empty, getView sets plain titles
	 * with no highlighting.
	 */
	private String searchString = "";
	private DataManager dataManager;
	/**
	 * @return the inSearchMode
	 */
	public boolean isInSearchMode() {
		return inSearchMode;
	}

	/**
	 * @param inSearchMode
	 *            the inSearchMode to set
	 */
	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}

	/**
	 * @return the dataList
	 */
	public ArrayList<VideoItem> getDataList() {
		return dataList;
	}

	/**
	 * @param dataList
	 *            the dataList to set
	 */
	public void setDataList(ArrayList<VideoItem> dataList) {
		this.dataList = dataList;
	}

	private ArrayList<VideoItem> dataList;
	/**
	 * Snapshot of the list taken at construction. filter() rebuilds dataList from it, so deleteCell
	 * removes a row from both lists.
	 */
	private ArrayList<VideoItem> preDataList;

	private DisplayImageOptions options;

	public FavoritesVideoAdapter(Context context, int resource,
			ArrayList<VideoItem> items,DataManager dataManager) {
		super(context, resource, items);
		this.resource = resource;
		mContext = context;
		this.dataManager = dataManager;
		// dataList is the same list handed to super, so clearing or refilling it changes what the
		// adapter's count and getItem return.
		dataList = items;
		// Shallow copy: the two lists are separate but share the same VideoItem objects, so a
		// removal has to be made on both.
		preDataList = (ArrayList<VideoItem>) items.clone();
		// RGB_565 uses two bytes per pixel instead of four, which halves thumbnail memory; decoded
		// images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Lowercases the query with the default locale and keeps titles that contain it anywhere, so
	 * "arm" keeps "Upper Arm Muscles"; an empty query restores every snapshot item, and a null
	 * query throws on toLowerCase.
	 */
	public void filter(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());
		searchString = charText;
		// Cleared in place rather than replaced, so the adapter keeps working on the same list
		// object.
		dataList.clear();
		ArrayList<VideoItem> list = new ArrayList<VideoItem>();
		if (charText.length() != 0) {
			for (VideoItem postDetail : preDataList) {
				String title = postDetail.getTitle()
						.toLowerCase(Locale.getDefault());
				if (title.contains(charText)) {
					list.add(postDetail);
				}
			}
			dataList.addAll(list);
		} else {
			dataList.addAll(preDataList);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;

		VideoItem item = getItem(position);
		Holder holder;

		// A recycled row that deleteCell collapsed is GONE with a shrunken height, so needInflate
		// forces a new inflation instead of reuse; whenever row is non-null here it is
		// convertView.
		if (row == null || ((Holder) convertView.getTag()).needInflate) {
			row = LayoutInflater.from(getContext()).inflate(resource, null);

			holder = new Holder();

			holder.name = (TextView) row.findViewById(R.id.videoname);
			holder.description = (TextView) row.findViewById(R.id.description);
			holder.tag = (TextView) row.findViewById(R.id.tag);
			holder.imgView = (ImageView) row.findViewById(R.id.userImg);
			holder.time = (TextView) row.findViewById(R.id.time);
			holder.imgViewFav = (ImageView) row.findViewById(R.id.favoriteIcon);
			holder.imgviewDownload = (ImageView) row.findViewById(R.id.downloadicon);
			row.setTag(holder);

		} else {
			holder = (Holder) row.getTag();
		}
		holder.description.setText(item.getDescription());
		holder.tag.setText(item.getView_count());
		holder.time.setVisibility(View.GONE);
		String title = item.getTitle().toLowerCase(Locale.getDefault());
		if (!searchString.equals("")) {

			if (title.contains(searchString)) {
				// Only the first match is coloured: with title "Upper Arm" and search "arm", the
				// lowercased title gives index 6 and end 9, and the span covers "Arm" in the
				// original-case title.
				int indexofString = title.indexOf(searchString);
				int endindex = indexofString + searchString.length();
				// The clamp keeps the span end within the length of the lowercased title.
				if (endindex > title.length()) {
					endindex = title.length();
				}

				Spannable spanText = Spannable.Factory.getInstance()
						.newSpannable(item.getTitle());
				spanText.setSpan(
						new ForegroundColorSpan(mContext.getResources()
								.getColor(R.color.nliveo_blue_colorPrimary)),
						indexofString, endindex,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.name.setText(spanText, TextView.BufferType.SPANNABLE);

			} else {
				holder.name.setText(item.getTitle());
			}

		} else {
			holder.name.setText(item.getTitle());
		}
		// A final copy, so that the image listener and the click handlers can reach this row's
		// views.
		final Holder cellHolder = holder;
		ImageLoader.getInstance().displayImage(item.getUrl_thumb(),
				cellHolder.imgView, options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

						// Clears the previous thumbnail so a recycled row does not show another
						// video's image while the new one loads.
						cellHolder.imgView.setImageBitmap(null);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {

					}
				});

		if (item.isFavorites()) {
			holder.imgViewFav.setImageResource(R.drawable.favorite_active);

		} else {
			holder.imgViewFav.setImageResource(R.drawable.favorite);
		}
		final View row1 = row;
		// Both branches flip the flag, persist it and then collapse and remove the row, so any tap
		// on the icon removes the video from this list.
		holder.imgViewFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (item.isFavorites()) {
					// Posting to a Handler created on the UI thread defers the update until the
					// click has been handled.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							cellHolder.imgViewFav.setImageResource(R.drawable.favorite);
							item.setFavorites(false);
							dataManager
									.updateFavorites(item.getId(), false);
							deleteCell(row1, item);
						}
					});

				} else {
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							cellHolder.imgViewFav
									.setImageResource(R.drawable.favorite_active);
							item.setFavorites(true);

							dataManager.updateFavorites(item.getId(),
									true);
							deleteCell(row1, item);
						}
					});

				}
			}

		});
		holder.imgviewDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An existing local file only produces a toast with its path; otherwise the
				// download starts through the hosting activity, so mContext must be a MainActivity
				// or the cast throws.
				File file = MainActivity.videoFile(item.getTitle());
				if (file.exists()) {

					Toast.makeText(mContext,
							"Video exits at : " + file.getPath(),
							Toast.LENGTH_LONG).show();
				} else {
					((MainActivity) mContext).showDownloadVideo(item.getId(),
							item.getTitle(), item.getUrl_video());
				}
			}
		});
		return row;
	}

	private class Holder {

		private TextView name;
		private TextView description;
		private TextView tag;
		private TextView time;
		private ImageView imgView;
		private ImageView imgViewFav;
		private ImageView imgviewDownload;

		/**
		 * Set by deleteCell after the collapse so that getView will not reuse this row.
		 */
		public boolean needInflate;
	}

	/**
	 * Animates the row shut and then removes the item from dataList and preDataList and refreshes.
	 * The removal waits for the animation end, so the row stays in the list while it collapses.
	 */
	private void deleteCell(final View v, final VideoItem item) {

		Animation.AnimationListener al = new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation arg0) {
				dataList.remove(item);
				preDataList.remove(item);
				// The collapsed row view can come back as convertView, so it is marked for
				// re-inflation before the refresh.
				Holder viewHolder = (Holder) v.getTag();
				viewHolder.needInflate = true;
				notifyDataSetChanged();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		};
		collapse(v, al);
	}

	private void collapse(final View v, Animation.AnimationListener al) {
		// Height is captured before the animation starts, and each frame sets a shrinking fraction
		// of it.
		final int intialHeight = v.getMeasuredHeight();

		Animation anim = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				if (interpolatedTime == 1) {
					v.setVisibility(View.GONE);
				} else {
					// Linear shrink: with an initial height of 120 px at interpolatedTime 0.25,
					// the height becomes 120 - 30 = 90; on the final frame the view is hidden
					// instead of being set to 0.
					v.getLayoutParams().height = intialHeight
							- (int) (intialHeight * interpolatedTime);
					v.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds() {
				// Tells the animation framework that the view's layout bounds change during the
				// animation.
				return true;
			}
		};

		if (al != null) {
			anim.setAnimationListener(al);
		}
		anim.setDuration(200);
		v.startAnimation(anim);
	}

}
