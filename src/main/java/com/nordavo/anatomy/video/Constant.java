/*
 * Stores three boolean flags (premium, rated, ads clicked) in the private "medical_videos"
 * SharedPreferences file. Setters write synchronously with commit and getters read with a default
 * of false. Every method opens the file by the same name, so the flags persist across launches and
 * are shared by all callers.
 */
package com.nordavo.anatomy.video;

import android.content.Context;
import android.content.SharedPreferences;

public class Constant {
	public static final boolean isShowAd = true;

	/**
	 * commit writes the change before returning, so an isPremium call made right after sees true.
	 */
	public static void setIsPremium(Context mContext){
		SharedPreferences sharedPref = mContext.getSharedPreferences("medical_videos", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("isPremium", true);
		editor.commit();
	}
	public static void setIsNotPremium(Context mContext){
		SharedPreferences sharedPref = mContext.getSharedPreferences("medical_videos", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("isPremium", false);
		editor.commit();
	}
	/**
	 * False until setIsPremium is called, and again after setIsNotPremium.
	 */
	public static boolean isPremium(Context mContext){
		SharedPreferences sharedPref = mContext.getSharedPreferences("medical_videos", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("isPremium", false);
	}

	/**
	 * No method here sets isRated back to false, so once set it stays true.
	 */
	public static void setIsRated(Context mContext){
		SharedPreferences sharedPref = mContext.getSharedPreferences("medical_videos", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("isRated", true);
		editor.commit();
	}

	public static boolean isRated(Context mContext){
		SharedPreferences sharedPref = mContext.getSharedPreferences("medical_videos", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("isRated", false);
	}

	public static void setIsClickAds(Context mContext){
		SharedPreferences sharedPref = mContext.getSharedPreferences("medical_videos", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putBoolean("isClickedAds", true);
		editor.commit();
	}

	/**
	 * Reads "isClickedAds", the key setIsClickAds writes; false if it was never set.
	 */
	public static boolean IsClickAds(Context mContext){
		SharedPreferences sharedPref = mContext.getSharedPreferences("medical_videos", Context.MODE_PRIVATE);
		return sharedPref.getBoolean("isClickedAds", false);
	}

}
