/*
 * Shows one category's videos for a single tab: all, favorites or viewed, chosen by the text
 * argument. onResume or refreshData starts a LoadData task that reads the list from DataManager
 * off the main thread, and the task hands the list to an AllVideoAdapter. Tapping a row may show
 * an interstitial ad, marks the video viewed and starts the playback service with it. The search
 * box filters the adapter, and the owning pager calls refreshData and updateFavorites to keep the
 * tabs in step.
 */
package com.nordavo.anatomy.video.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.nordavo.anatomy.video.adapter.AllVideoAdapter;
import com.nordavo.anatomy.video.database.DataManager;
import com.nordavo.anatomy.video.model.VideoItem;
import com.nordavo.anatomy.video.playvideo.PlayYoutubeServiceControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MainFragment extends BaseFragment {
    private ListView mListView;
    private Context mContext;

    /**
     * Opened in onCreate and closed in onDestroy, or by a load still running then once it ends;
     * the adapter is given the same instance, so it must not be used after onDestroy.
     */
    private DataManager dataManager;
    /**
     * The last load started; onDestroy cancels it.
     */
    private LoadData loadData;
    private int category_id;
    private Intent serviceIntent;
    private int index;
    private RefreshDataTabPager refreshDelegate;
    private String type;
    private TextView txtNovideo;
    private ProgressBar progressLoading;

    private boolean mSearchCheck;
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";

    /**
     * Replaced by each LoadData run; row clicks index into it by list position, so it has to be
     * the list the adapter shows.
     */
    private ArrayList<VideoItem> lstVideo;
    /**
     * Stays null until a load returns at least one video; onResume and refreshData use null to
     * mean the data must still be loaded.
     */
    private AllVideoAdapter adapter = null;
    /**
     * Counts row taps for the ad rule in the click listener.
     */
    private int count = 0;
    // Интерфейс AdMob
    private InterstitialAd mInterstitialAd;
    /**
     * Read once in onCreate; when true, no interstitial is created or shown.
     */
    boolean mIsPremium = false;


    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            if (query != null && adapter != null) {
                adapter.filter(query);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing filters only after the search item has been selected; onCreateOptionsMenu
            // clears the flag each time the menu is built.
            if (mSearchCheck) {
                if (newText != null && adapter != null)
                    adapter.filter(newText);
            }
            return false;
        }
    };

    /**
     * The same keys are read back in onCreate; index is the tab position that is passed on to the
     * adapter and used by the pager's onRefesh.
     */
    public static MainFragment newInstance(String text, int category_id, int index) {
        MainFragment mFragment = new MainFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(TEXT_FRAGMENT, text);
        mBundle.putInt("category_id", category_id);
        mBundle.putInt("index", index);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    public void setRefreshDataTabPager(RefreshDataTabPager mListenner) {
        this.refreshDelegate = mListenner;
    }

    public interface RefreshDataTabPager {
        public void onRefesh(int index);

        public void updateFavorite(VideoItem videoItem);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (MainActivity) getActivity();
        dataManager = new DataManager(mContext);
        Bundle bundle1 = getArguments();
        category_id = bundle1.getInt("category_id");
        type = getArguments().getString(TEXT_FRAGMENT);
        index = bundle1.getInt("index");

        mIsPremium = Constant.isPremium(mContext);

        // The view tree and listeners are built only once, while containerView is still unset.
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_main, null);
            mListView = (ListView) containerView.findViewById(R.id.listview);
            txtNovideo = (TextView) containerView.findViewById(R.id.txtNovideo);
            progressLoading = (ProgressBar) containerView.findViewById(R.id.progressBar1);
            containerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Ads appear at most every other tap. On an even count the ad is shown only if
                    // it is loaded and the user is not premium, and only then does count rise.
                    // Example: count 0 with an ad loaded shows the ad, so count becomes 1; the
                    // next tap only raises count to 2. If the ad was not ready, count stays even
                    // and the next tap tries again.
                    if (count % 2 == 0) {
                        if (mInterstitialAd != null && mInterstitialAd.isLoaded() && !mIsPremium) {
                            mInterstitialAd.show();
                            count++;
                        }
                    } else
                        count++;


                    // The position is used directly on lstVideo, so this assumes the adapter's
                    // rows follow lstVideo's order.
                    VideoItem item = lstVideo.get(position);
                    dataManager.updateViewed(item.getId(), true);
                    // Lets the adapter pick up the viewed flag that was just written to the
                    // database.
                    adapter.refreshViewed();

                    serviceIntent = new Intent(mContext, PlayYoutubeServiceControl.class);
                    serviceIntent.setAction(PlayYoutubeServiceControl.ACTION_PLAY);
                    serviceIntent.putExtra("videoItem", item);
                    mContext.startService(serviceIntent);
                }
            });

            if (!mIsPremium) {
                // Создание интерстициального объекта.
                mInterstitialAd = new InterstitialAd(mContext);
                mInterstitialAd.setAdUnitId(mContext.getResources().getString(R.string.full_ad_unit_id));
                requestNewInterstitial();
                // Closing an ad at once requests the next one, so a later even-count tap can find
                // one loaded.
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
     * Called only where mInterstitialAd was created, which happens only for non-premium users.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads the data. Later resumes only redraw, so changes made while away,
        // such as favorites, are shown without querying again.
        if (adapter == null) {
            new LoadData(type).execute();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshData() {
        if (adapter == null) {
            new LoadData(type).execute();
        } else {
            // The favorites and viewed tabs are queried again because their contents depend on
            // database flags. The all-videos tab is only redrawn, since reloading it would also
            // reshuffle the order.
            if (!type.equals(getString(R.string.all_video))) {
                new LoadData(type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

            } else
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches on id and stops at the first match, copying only the favorite flag onto the row this
     * tab already holds.
     */
    public void updateFavorites(VideoItem videoItem) {
        for (int i = 0; i < lstVideo.size(); i++) {
            if (lstVideo.get(i).getId() == videoItem.getId()) {
                lstVideo.get(i).setFavorites(videoItem.isFavorites());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
        EditText searchEditText = (EditText)searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        MenuItem menu_item2 = menu.findItem(R.id.menu_add);
        menu_item2.setVisible(false);
        // Each new menu starts with typed text ignored until the search item is tapped.
        mSearchCheck = false;
    }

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
        // Returns true for every item, so no menu selection is passed on to other handlers.
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load that has not started never runs; one that is running closes the database itself.
        if (dataManager != null && (loadData == null || !loadData.cancel(false)))
            dataManager.close();
    }

    /**
     * The loading task. It hides the list and the empty message while it works, and afterwards
     * shows either the filled list or the empty message.
     */
    private class LoadData extends AsyncTask<Void, Void, ArrayList<VideoItem>> {

        private String type;

        public LoadData(String type) {
            this.type = type;
        }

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
            // Type is compared with the localized tab titles, so it has to be one of the three
            // strings used to build the tabs. The two boolean arguments choose the favorites
            // filter and the viewed filter.
            if (type.equals(getString(R.string.all_video))) {
                lstVideo = dataManager.getAllVideosByCategory(mContext, category_id, false, false);
                // перемешиваем видео
                Collections.shuffle(lstVideo, new Random(System.currentTimeMillis()));
            }
            else if (type.equals(getString(R.string.favorites))) {
                lstVideo = dataManager.getAllVideosByCategory(mContext, category_id, true, false);
            }
            else if (type.equals(getString(R.string.viewd))) {
                lstVideo = dataManager.getAllVideosByCategory(mContext, category_id, false, true);
            }

            // The list is also written to the field from the background thread. If type matches no
            // branch, the previous lstVideo is returned, which may be null.
            return lstVideo;
        }

        @Override
        protected void onPostExecute( ArrayList<VideoItem> result) {
            super.onPostExecute(result);
            // A null or empty result leaves adapter unchanged, which stays null on a first load,
            // and shows the no-video text instead.
            if (result != null && result.size() > 0) {
                adapter = new AllVideoAdapter(mContext, R.layout.main_item, lstVideo, dataManager, type, refreshDelegate, index);
                mListView.setAdapter(adapter);
                progressLoading.setVisibility(View.INVISIBLE);
                mListView.setVisibility(View.VISIBLE);
                txtNovideo.setVisibility(View.INVISIBLE);
            }
            else {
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
