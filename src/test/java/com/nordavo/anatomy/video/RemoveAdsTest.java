/*
 * Checks the remove-ads purchase against PlayBilling, whose static paid flag decides both whether
 * the item is owned and how a purchase ends. A purchase that ends paid marks the app premium,
 * hides the menu item and stops new video lists from making an interstitial. An unpaid purchase
 * leaves the ads in place. A last check shows that the premium, rated and clicked-ads flags share
 * one preferences file.
 */
package com.nordavo.anatomy.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.widget.ListView;

import com.android.vending.billing.PlayBilling;
import com.nordavo.anatomy.video.adapter.ViewPagerAdapter;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoveAdsTest extends AppTest {

    @After
    public void unpaid() {
        // paid is static, so it is put back to false after each test; otherwise a paid test would
        // leave later tests paid.
        ReflectionHelpers.setStaticField(PlayBilling.class, "paid", false);
    }

    private Fragment allVideosPage() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // Page 0 of the pager, the fragment behind tab 0.
        return ((ViewPagerAdapter) pager.getAdapter()).getItem(0);
    }

    /** The tap counter of the list: it moves on an even count only when an interstitial shows. */
    private int taps(Fragment page) {
        return ReflectionHelpers.getField(page, "count");
    }

    @Test
    public void unpaidUpgradeKeepsTheAdsOnEveryOtherTap() {
        // A premium flag left in the preferences does not pass the check at start.
        Constant.setIsPremium(activity);
        // A new MainActivity runs the start-up ownership check, which finds the item not owned and
        // drops the premium flag set just before.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertFalse(Constant.isPremium(activity));

        tapDrawerRow(ANATOMY_ROW);
        shadowOf(activity).clickMenuItem(R.id.menu_remove_ads);
        // The purchase listener receives false, so the app shows the not-completed toast and stays
        // non-premium.
        assertEquals(activity.getString(R.string.purchase_not_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(Constant.isPremium(activity));

        Fragment page = allVideosPage();
        ListView list = tab(0);
        tapRow(list, 0);
        assertEquals(1, taps(page));
        tapRow(list, 1);
        assertEquals(2, taps(page));
        // Reaching 3 after 2 shows that an interstitial was shown at the even count;
        // InterstitialAd counts as loaded as soon as loadAd is called, so it is ready by then.
        tapRow(list, 2);
        assertEquals(3, taps(page));
    }

    @Test
    public void paidUpgradeHidesTheItemAndNewListsMakeNoInterstitial() {
        ReflectionHelpers.setStaticField(PlayBilling.class, "paid", true);
        tapDrawerRow(ANATOMY_ROW);
        // The page built before buying still holds its interstitial.
        assertNotNull(ReflectionHelpers.getField(allVideosPage(), "mInterstitialAd"));
        shadowOf(activity).clickMenuItem(R.id.menu_remove_ads);
        idle();
        assertTrue(Constant.isPremium(activity));
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.menu_remove_ads).isVisible());

        tapDrawerRow(CARDIOLOGY_ROW);
        // A list opened after the purchase makes no interstitial, and its taps leave the counter
        // at 0.
        assertNull(ReflectionHelpers.getField(allVideosPage(), "mInterstitialAd"));
        tapRow(tab(0), 0);
        assertEquals(0, taps(allVideosPage()));
    }

    @Test
    public void flagsShareTheMedicalVideosPreferences() {
        // All three flags live in the medical_videos file under isPremium, isRated and
        // isClickedAds; setting rated or clicked ads leaves premium as it was.
        SharedPreferences preferences = activity.getSharedPreferences("medical_videos", Context.MODE_PRIVATE);
        assertFalse(Constant.isRated(activity));
        assertFalse(Constant.IsClickAds(activity));
        Constant.setIsPremium(activity);
        assertTrue(preferences.getBoolean("isPremium", false));
        Constant.setIsNotPremium(activity);
        assertFalse(Constant.isPremium(activity));
        Constant.setIsRated(activity);
        assertTrue(preferences.getBoolean("isRated", false));
        assertTrue(Constant.isRated(activity));
        Constant.setIsClickAds(activity);
        assertTrue(preferences.getBoolean("isClickedAds", false));
        assertTrue(Constant.IsClickAds(activity));
        assertFalse(Constant.isPremium(activity));
    }
}
