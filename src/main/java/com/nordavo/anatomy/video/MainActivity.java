/*
 * The start of the app. It sets up the image loader, asks billing whether ads are removed,
 * schedules the daily reminder and builds the navigation drawer: Favorite videos with its count,
 * a Categories header, then every category with its number of videos. A row tap replaces the
 * content with the favourites list or the category's tabs; the app opens on Favorite videos.
 */
package com.nordavo.anatomy.video;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.PlayBilling;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nordavo.anatomy.video.database.DataManager;
import com.nordavo.anatomy.video.model.CategoryItem;
import com.nordavo.anatomy.video.service.AlarmTask;
import com.nordavo.anatomy.video.ui.fragment.FavoritesFragment;
import com.nordavo.anatomy.video.ui.fragment.ViewPagerFragmentVideos;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import br.liveo.adapter.NavigationLiveoItemAdapter;
import br.liveo.interfaces.OnItemClickListener;
import br.liveo.interfaces.OnPrepareOptionsMenuLiveo;

public class MainActivity extends AppCompatActivity implements OnItemClickListener, OnPrepareOptionsMenuLiveo {

	/** The in-app item that removes the ads. */
	private static final String SKU_PREMIUM = "premium";
	private static final int POSITION_FAVORITES = 0;
	/** Row 1 is the Categories header, so the categories start at row 2. */
	private static final int FIRST_CATEGORY = 2;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	private final ArrayList<NavigationLiveoItemAdapter> mNavItems = new ArrayList<>();
	private NavigationAdapter mNavAdapter;
	private ArrayList<CategoryItem> lstCategory;
	private DataManager dataManager;
	private PlayBilling billing;
	/** The drawer row of the category whose tabs were opened last. */
	private int mCategoryPosition = FIRST_CATEGORY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if (!ImageLoader.getInstance().isInited())
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

		billing = new PlayBilling(this);
		if (billing.isOwned(SKU_PREMIUM))
			Constant.setIsPremium(this);
		else
			Constant.setIsNotPremium(this);

		// The first reminder comes a day after this start; a later start replaces the alarm.
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DAY_OF_MONTH, 1);
		new AlarmTask(this, date).run();

		dataManager = new DataManager(this);
		mNavItems.add(new NavigationLiveoItemAdapter(getString(R.string.favorite_videos), 0, false, dataManager.countFavorites()));
		mNavItems.add(new NavigationLiveoItemAdapter(getString(R.string.categories), 0, true, 0));
		lstCategory = dataManager.getAllCategory();
		for (int i = 0; i < lstCategory.size(); i++) {
			CategoryItem category = lstCategory.get(i);
			category.setId(i + 1);
			mNavItems.add(new NavigationLiveoItemAdapter(category.getDescription(), 0, false, Integer.parseInt(category.getNumber())));
		}

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.list_drawer);
		mNavAdapter = new NavigationAdapter(this, mNavItems);
		mDrawerList.setAdapter(mNavAdapter);
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MainActivity.this.onItemClick(position);
				mDrawerLayout.closeDrawer(mDrawerList);
			}
		});
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open_drawer, R.string.close_drawer) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				mNavItems.get(POSITION_FAVORITES).counter = dataManager.countFavorites();
				mNavAdapter.notifyDataSetChanged();
			}
		};
		mDrawerLayout.addDrawerListener(mDrawerToggle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		if (savedInstanceState == null)
			onItemClick(POSITION_FAVORITES);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	@Override
	public void onItemClick(int position) {
		if (mNavItems.get(position).isHeader)
			return;
		Fragment fragment;
		if (position == POSITION_FAVORITES) {
			fragment = FavoritesFragment.newInstance(getString(R.string.favorite_videos));
		} else {
			mCategoryPosition = position;
			fragment = new ViewPagerFragmentVideos();
			Bundle args = new Bundle();
			args.putSerializable("category", lstCategory.get(position - FIRST_CATEGORY));
			fragment.setArguments(args);
		}
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
	}

	/**
	 * Called by the screen that is shown: 0 for Favorite videos, 1 for a category's tabs. The
	 * drawer's checked row follows it.
	 */
	public void setHomeMenu(int menu) {
		mDrawerList.setItemChecked(menu == 0 ? POSITION_FAVORITES : mCategoryPosition, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		onPrepareOptionsMenu(menu, mDrawerList.getCheckedItemPosition(), mDrawerLayout.isDrawerOpen(mDrawerList));
		return super.onPrepareOptionsMenu(menu);
	}

	/** A premium user has no ads to remove, so the item hides. */
	@Override
	public void onPrepareOptionsMenu(Menu menu, int position, boolean isInAllowedCloseList) {
		MenuItem removeAds = menu.findItem(R.id.menu_remove_ads);
		if (removeAds != null)
			removeAds.setVisible(!Constant.isPremium(this));
	}

	public void onUpgradeAppButtonClicked() {
		billing.purchase(this, SKU_PREMIUM, new PlayBilling.OnPurchaseFinishedListener() {
			@Override
			public void onPurchaseFinished(String sku, boolean purchased) {
				if (purchased) {
					Constant.setIsPremium(MainActivity.this);
					supportInvalidateOptionsMenu();
					Toast.makeText(MainActivity.this, R.string.purchase_completed, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(MainActivity.this, R.string.purchase_not_completed, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Where a video is downloaded to and looked up: MedicaVideo/<title with spaces as _>.mp4 on
	 * external storage.
	 */
	public static File videoFile(String title) {
		return new File(Environment.getExternalStorageDirectory() + "/MedicaVideo/", title.replace(" ", "_") + ".mp4");
	}

	/** Asks to confirm, then downloads url to the title's videoFile. */
	public void showDownloadVideo(int id, final String title, final String url) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.download_title)
				.setMessage(getString(R.string.download_message, title))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						File file = videoFile(title);
						file.getParentFile().mkdirs();
						DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
						request.setTitle(title);
						request.setDestinationUri(Uri.fromFile(file));
						((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dataManager.close();
	}

	/** Drawer rows: a title with its counter; a header row shows no counter and takes no tap. */
	private static class NavigationAdapter extends ArrayAdapter<NavigationLiveoItemAdapter> {

		NavigationAdapter(Context context, List<NavigationLiveoItemAdapter> items) {
			super(context, R.layout.navigation_item, items);
		}

		@Override
		public boolean isEnabled(int position) {
			return !getItem(position).isHeader;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null)
				row = View.inflate(getContext(), R.layout.navigation_item, null);
			NavigationLiveoItemAdapter item = getItem(position);
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView counter = (TextView) row.findViewById(R.id.counter);
			title.setText(item.title);
			title.setTypeface(null, item.isHeader ? Typeface.BOLD : Typeface.NORMAL);
			counter.setText(String.valueOf(item.counter));
			counter.setVisibility(item.isHeader ? View.GONE : View.VISIBLE);
			return row;
		}
	}
}
