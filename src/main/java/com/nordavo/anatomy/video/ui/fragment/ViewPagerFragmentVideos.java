/*
 * Hosts one category as three tabs, all videos, favorites and viewed, in a ViewPager with a
 * TabLayout. onCreate reads the category, sets the action bar title and creates the three
 * MainFragment pages before onViewCreated wires them to the pager. Each page reports back through
 * RefreshDataTabPager, so a change in one tab can reload another page or update its favorite flag.
 */
package com.nordavo.anatomy.video.ui.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordavo.anatomy.video.MainActivity;
import com.nordavo.anatomy.video.R;
import com.nordavo.anatomy.video.adapter.TabPagerItem;
import com.nordavo.anatomy.video.adapter.ViewPagerAdapter;
import com.nordavo.anatomy.video.model.CategoryItem;
import com.nordavo.anatomy.video.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerFragmentVideos extends Fragment implements MainFragment.RefreshDataTabPager{
    private Context mContext;
    private CategoryItem category;
    /**
     * Filled in onCreate, before onViewCreated hands it to the pager adapter; the list positions
     * are the index values used by onRefesh.
     */
    private List<TabPagerItem> mTabs = new ArrayList<>();
    private ViewPagerAdapter viewPagerAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = (MainActivity) getActivity();
        ActionBar actionBar = ((MainActivity)mContext).getSupportActionBar();
        category = (CategoryItem) getArguments().getSerializable("category");
        // The word Videos is added unless the description already contains Video. For example,
        // Heart becomes Heart Videos, and Heart Video Lessons stays as it is.
        String description = category.getDescription().contains("Video")? category.getDescription()
                : category.getDescription() + " Videos";
        if (actionBar != null) {
            actionBar.setTitle(description);
        }
        createTabPagerItem();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)mContext).setHomeMenu(1);
    }

    private void createTabPagerItem() {
        // The third argument must equal the tab's position in mTabs, because onRefesh looks up
        // pages by that number.
        MainFragment frament = MainFragment.newInstance(getString(R.string.all_video), category.getId(), 0);
        frament.setRefreshDataTabPager(this);
        mTabs.add(new TabPagerItem(getString(R.string.all_video), frament));

        frament = MainFragment.newInstance(getString(R.string.favorites), category.getId(), 1);
        frament.setRefreshDataTabPager(this);
        mTabs.add(new TabPagerItem(getString(R.string.favorites), frament));

        frament = MainFragment.newInstance(getString(R.string.viewd), category.getId(), 2);
        frament.setRefreshDataTabPager(this);
        mTabs.add(new TabPagerItem(getString(R.string.viewd), frament));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_viewpager, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ViewPager mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // A limit of 3 covers both neighbours of any of the three pages, so no page is torn down
        // while the user switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), mTabs);
        mViewPager.setAdapter(viewPagerAdapter);
        TabLayout mSlidingTabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSlidingTabLayout.setElevation(15);
        }
        mSlidingTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Index is a tab position from 0 to 2, and the matching page loads its data again.
     */
    @Override
    public void onRefesh(int index) {
        MainFragment frament = (MainFragment) viewPagerAdapter.getItem(index);
        frament.refreshData();
    }
    @Override
    public void updateFavorite(VideoItem videoItem) {
        // Favorite changes are always sent to page 0, the all-videos tab, which only redraws on
        // refresh and so needs the flag copied in.
        MainFragment frament = (MainFragment) viewPagerAdapter.getItem(0);
        frament.updateFavorites(videoItem);
    }


}
