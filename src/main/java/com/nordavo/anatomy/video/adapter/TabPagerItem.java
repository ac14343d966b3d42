/*
 * Holds an immutable pair of a tab title and the fragment shown for it, and exposes both through
 * getters for a tab pager.
 */
package com.nordavo.anatomy.video.adapter;

import android.support.v4.app.Fragment;

public class TabPagerItem {

    private final CharSequence mTitle;
    private final Fragment mFragment;

    public TabPagerItem(CharSequence title, Fragment fragment) {
        mTitle = title;
        mFragment = fragment;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public CharSequence getTitle() {
        return mTitle;
    }
}
