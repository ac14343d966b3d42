/*
 * Shows the user's favorite videos from DataManager in a searchable list and starts playback in
 * PlayYoutubeServiceControl when one is tapped. onCreate builds the view once and starts LoadData
 * to read favorites off the main thread. For non-premium users it also prepares an interstitial
 * ad. LoadData's result fills lstVideo, which the click handler later indexes by position. Every
 * tap marks the video viewed before the service starts, and every other tap may show the ad.
 */
package com.nordavo.anatomy.video.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nordavo.anatomy.video.Constant;
import com.nordavo.anatomy.video.MainActivity;
import com.nordavo.anatomy.video.R;
import com.nordavo.anatomy.video.adapter.FavoritesVideoAdapter;
import com.nordavo.anatomy.video.database.DataManager;
import com.nordavo.anatomy.video.model.VideoItem;
import com.nordavo.anatomy.video.playvideo.PlayYoutubeServiceControl;

import java.util.ArrayList;

public class FavoritesFragment extends BaseFragment {

	static final int ANIMATION_DURATION = 200;
	private ListView mListView;
	private ProgressBar progressLoading;
	private Context mContext;
	private ArrayList<VideoItem> lstVideo;
	private TextView txtNovideo;
	private boolean mSearchCheck;
	private FavoritesVideoAdapter adapter;
	private DataManager dataManager;
	/**
	 * The running load, which onDestroy cancels.
	 */
	private LoadData loadData;
	private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
	private InterstitialAd mInterstitialAd;
	/**
	 * Tap counter that paces the interstitial: it is even when the next tap should try to show an
	 * ad.
	 */
	private int count = 0;
	private Intent serviceIntent;
	boolean mIsPremium = false;
	
	/**
	 * Creates the fragment with the given text stored in its arguments under TEXT_FRAGMENT.
	 */
	public static FavoritesFragment newInstance(String text) {

		FavoritesFragment mFragment = new FavoritesFragment();
		Bundle mBundle = new Bundle();
		mBundle.putString(TEXT_FRAGMENT, text);
		mFragment.setArguments(mBundle);

		return mFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be MainActivity, or the cast throws ClassCastException; onResume and the
		// menu handler rely on the same cast.
		mContext = (MainActivity)getActivity();
		dataManager = new DataManager(mContext);
		mIsPremium = Constant.isPremium(mContext);
		// Builds the view and its listeners only while the inherited containerView is still empty,
		// so this setup, including the data load, runs at most once per containerView.
		if (containerView == null) {
			containerView = inflater.inflate(R.layout.fragment_main, null);
			mListView = (ListView) containerView.findViewById(R.id.listview);
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Trace from count 0: tap 1 shows a loaded ad and count becomes 1; tap 2 shows
					// none and count becomes 2; tap 3 tries again. If no ad is ready on an even
					// tap, count stays even and the next tap tries again.
					if (count % 2 == 0) {
						if (mInterstitialAd != null && mInterstitialAd.isLoaded() && !mIsPremium) {
							mInterstitialAd.show();
							count++;
						}
					} else {
						count++;
					}
					final VideoItem item = lstVideo.get(position);
					// The video is marked viewed in the database synchronously on the main thread,
					// before playback is requested.
					dataManager.updateViewed(item.getId(), true);
					serviceIntent = new Intent(mContext, PlayYoutubeServiceControl.class);
					serviceIntent.setAction(PlayYoutubeServiceControl.ACTION_PLAY);
					serviceIntent.putExtra("videoItem", item);
	                mContext.startService(serviceIntent);
				}
			});

			txtNovideo = (TextView) containerView.findViewById(R.id.txtNovideo);
			progressLoading = (ProgressBar) containerView.findViewById(R.id.progressBar1);
			containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// The load starts before the ad is created; the ad setup does not depend on the list.
			new LoadData().execute();

			if (!mIsPremium) {
				mInterstitialAd = new InterstitialAd(mContext);
				mInterstitialAd.setAdUnitId(mContext.getResources().getString(R.string.full_ad_unit_id));
				requestNewInterstitial();
				// After a shown ad is closed, a new one is requested so one can be ready for the
				// next even tap.
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
						requestNewInterstitial();
					}

					@Override
					public void onAdLoaded() {
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
					}
				});
			}
		}
	}

	/**
	 * Needs mInterstitialAd to exist, which holds only on the non-premium path where it is
	 * created.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		super.onResume();

		// set toolbar title
		ActionBar mActionBar = ((MainActivity) mContext).getSupportActionBar();
		// The title is set on every resume, so it is restored when the user returns to this
		// fragment.
		mActionBar.setTitle(getString(R.string.favorite_videos));
		((MainActivity) mContext).setHomeMenu(0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// React to menu item presses
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu, menu);
		MenuItem menuItem = menu.findItem(R.id.menu_search);
		menuItem.setVisible(true);
		SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setQueryHint(getString(R.string.search));
		EditText searchEdit = (EditText) searchView.findViewById(R.id.search_src_text);
		searchEdit.setHintTextColor(getResources().getColor(R.color.nliveo_white));
		searchView.setOnQueryTextListener(onQuerySearchView);
		menu.findItem(R.id.menu_add).setVisible(false);
		// Reset on each menu build, so typed text does not filter until the search item is
		// selected again; submitting a query always filters.
		mSearchCheck = false;
	}

	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			if (query != null && adapter != null) {
				adapter.filter(query);
			}
			// Returning false leaves the SearchView's default handling in place.
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			if (mSearchCheck) {
				if (newText != null && adapter != null) {
					adapter.filter(newText);
				}
			}
			return false;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_search:
			mSearchCheck = true;
			break;
		case R.id.menu_remove_ads:
			((MainActivity)mContext).onUpgradeAppButtonClicked();
			break;
		default:
			break;
		}
		// Every item, including unknown ones, is reported as handled.
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the helper created in onCreate: a load that has not started never runs, and one
		// that is running closes it when it ends.
		if (dataManager != null && (loadData == null || !loadData.cancel(false))) {
			dataManager.close();
		}
	}

	/**
	 * Shows the spinner, reads favorites on a worker thread, then shows either the list or the
	 * empty-state text. doInBackground also assigns lstVideo, the list that the adapter and the
	 * click handler use.
	 */
	private class LoadData extends AsyncTask<Void, Void, ArrayList<VideoItem>> {

		@Override
		protected void onPreExecute() {
			loadData = this;
			progressLoading.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.INVISIBLE);
			txtNovideo.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

		@Override
		protected ArrayList<VideoItem> doInBackground(Void... params) {
			lstVideo = dataManager.getAllVideosFavorites(mContext);
			return lstVideo;
		}

		@Override
		protected void onPostExecute(ArrayList<VideoItem> result) {
			super.onPostExecute(result);
			int size = 0;
			// A null result is treated like an empty one and shows the no-video text.
			if (result != null)
				size = result.size();
			if (size > 0) {
				adapter = new FavoritesVideoAdapter(mContext, R.layout.main_item, lstVideo, dataManager);
				mListView.setAdapter(adapter);
				progressLoading.setVisibility(View.INVISIBLE);
				mListView.setVisibility(View.VISIBLE);
				txtNovideo.setVisibility(View.INVISIBLE);
			} else {
				progressLoading.setVisibility(View.INVISIBLE);
				mListView.setVisibility(View.INVISIBLE);
				txtNovideo.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onCancelled() {
			dataManager.close();
		}
	}

}
