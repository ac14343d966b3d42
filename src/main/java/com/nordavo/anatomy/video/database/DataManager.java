/*
 * Reads and updates the video catalogue stored in a bundled SQLite file, and supplies a fixed list
 * of categories built in code. Each read method gets the database, runs one raw SELECT over the
 * videos table with the same ten columns in the same order, and turns every row into a VideoItem
 * by column position. It then closes both the cursor and the database before returning. The two
 * update methods set the favorites or viewd flag of one row by id, and the read methods pick those
 * flags back up, so a favorite set here appears in the next favorites query.
 */
package com.nordavo.anatomy.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import com.nordavo.anatomy.video.model.CategoryItem;
import com.nordavo.anatomy.video.model.VideoItem;

import java.util.ArrayList;

public class DataManager extends SQLiteAssetHelper {
	/**
	 * Version and file name are handed to the superclass in the constructor; both are constants
	 * shared by every instance.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "medical_video_v2.sqlite";

	public DataManager(Context context) { super(context, DATABASE_NAME, null, DATABASE_VERSION); }

	/**
	 * Builds the category list entirely in code without touching the database: 42 entries in
	 * alphabetical order, each made from a display name and a number kept as a string. A new list
	 * is made on every call, and adding a category means adding a block here.
	 */
	public ArrayList<CategoryItem> getAllCategory() {
		ArrayList<CategoryItem> temp = new ArrayList<CategoryItem>();
		// Scratch variables reused by every block; each block overwrites both before constructing
		// its item, so no value carries over between entries.
		String catname, catNumber;

		catname = "anaesthesia";
		catNumber = "64";
		CategoryItem anaesth = new CategoryItem(catname, catNumber);
		temp.add(anaesth);

		catname = "anatomy videos";
		catNumber = "233";
		CategoryItem anatomyVideos = new CategoryItem(catname, catNumber);
		temp.add(anatomyVideos);

		catname = "cardiology";
		catNumber = "286";
		CategoryItem cardiology = new CategoryItem(catname, catNumber);
		temp.add(cardiology);

		catname = "cardiothoracic surgeries";
		catNumber = "87";
		CategoryItem cardiothoracicSurgeries = new CategoryItem(catname, catNumber);
		temp.add(cardiothoracicSurgeries);

		catname = "childbirth videos";
		catNumber = "166";
		CategoryItem childbirthVideos = new CategoryItem(catname, catNumber);
		temp.add(childbirthVideos);

		catname = "clinical skills";
		catNumber = "275";
		CategoryItem clinicalSkills = new CategoryItem(catname, catNumber);
		temp.add(clinicalSkills);

		catname = "dentistry";
		catNumber = "114";
		CategoryItem dentistry = new CategoryItem(catname, catNumber);
		temp.add(dentistry);

		catname = "dermatology";
		catNumber = "150";
		CategoryItem dermatology = new CategoryItem(catname, catNumber);
		temp.add(dermatology);

		catname = "diabetes mellitus";
		catNumber = "34";
		CategoryItem diabetesMellitus = new CategoryItem(catname, catNumber);
		temp.add(diabetesMellitus);

		catname = "diet and food health";
		catNumber = "12";
		CategoryItem dietAndFood = new CategoryItem(catname, catNumber);
		temp.add(dietAndFood);

		catname = "emergency medicine";
		catNumber = "55";
		CategoryItem emergencyMedicine = new CategoryItem(catname, catNumber);
		temp.add(emergencyMedicine);

		catname = "endocrinology";
		catNumber = "69";
		CategoryItem endocrinology = new CategoryItem(catname, catNumber);
		temp.add(endocrinology);

		catname = "ent";
		catNumber = "79";
		CategoryItem ent = new CategoryItem(catname, catNumber);
		temp.add(ent);

		catname = "funny videos";
		catNumber = "37";
		CategoryItem funnyVideos = new CategoryItem(catname, catNumber);
		temp.add(funnyVideos);

		catname = "gastroenterology";
		catNumber = "97";
		CategoryItem gastroenterology = new CategoryItem(catname, catNumber);
		temp.add(gastroenterology);

		catname = "gynecology and stds";
		catNumber = "431";
		CategoryItem gynecologyAndStds = new CategoryItem(catname, catNumber);
		temp.add(gynecologyAndStds);

		catname = "hd medical videos";
		catNumber = "84";
		CategoryItem hdMedicalVideos = new CategoryItem(catname, catNumber);
		temp.add(hdMedicalVideos);

		catname = "health information and news";
		catNumber = "1332";
		CategoryItem healthInformationAndNews = new CategoryItem(catname, catNumber);
		temp.add(healthInformationAndNews);

		catname = "histology and histopathology";
		catNumber = "115";
		CategoryItem histologyAndHistopathology = new CategoryItem(catname, catNumber);
		temp.add(histologyAndHistopathology);

		// No entry is filtered by its number, so this one with "0" is still added like the rest.
		catname = "interventional radiology";
		catNumber = "0";
		CategoryItem interventionalRadiology = new CategoryItem(catname, catNumber);
		temp.add(interventionalRadiology);

		catname = "laparoscopy";
		catNumber = "61";
		CategoryItem laparoscopy = new CategoryItem(catname, catNumber);
		temp.add(laparoscopy);

		catname = "medical examination";
		catNumber = "352";
		CategoryItem medicalExamination = new CategoryItem(catname, catNumber);
		temp.add(medicalExamination);

		catname = "nephrology";
		catNumber = "49";
		CategoryItem nephrology = new CategoryItem(catname, catNumber);
		temp.add(nephrology);

		catname = "neurology";
		catNumber = "90";
		CategoryItem neurology = new CategoryItem(catname, catNumber);
		temp.add(neurology);

		catname = "neurosurgery";
		catNumber = "93";
		CategoryItem neurosurgery = new CategoryItem(catname, catNumber);
		temp.add(neurosurgery);

		catname = "nursing videos";
		catNumber = "115";
		CategoryItem nursingVideos = new CategoryItem(catname, catNumber);
		temp.add(nursingVideos);

		catname = "oncology and cancers";
		catNumber = "70";
		CategoryItem oncologyAndCancers = new CategoryItem(catname, catNumber);
		temp.add(oncologyAndCancers);

		catname = "ophthalmology";
		catNumber = "140";
		CategoryItem ophthalmology = new CategoryItem(catname, catNumber);
		temp.add(ophthalmology);

		catname = "orthopedics";
		catNumber = "220";
		CategoryItem orthopedics = new CategoryItem(catname, catNumber);
		temp.add(orthopedics);

		catname = "osteoporosis";
		catNumber = "12";
		CategoryItem osteoporosis = new CategoryItem(catname, catNumber);
		temp.add(osteoporosis);

		catname = "pediatric surgery";
		catNumber = "30";
		CategoryItem pediatricSurgery = new CategoryItem(catname, catNumber);
		temp.add(pediatricSurgery);

		catname = "pediatrics";
		catNumber = "114";
		CategoryItem pediatrics = new CategoryItem(catname, catNumber);
		temp.add(pediatrics);

		catname = "pharmacology";
		catNumber = "46";
		CategoryItem pharmacology = new CategoryItem(catname, catNumber);
		temp.add(pharmacology);

		catname = "physical medicine";
		catNumber = "12";
		CategoryItem physicalMedicine = new CategoryItem(catname, catNumber);
		temp.add(physicalMedicine);

		catname = "physiology videos";
		catNumber = "25";
		CategoryItem physiologyVideos = new CategoryItem(catname, catNumber);
		temp.add(physiologyVideos);

		catname = "plastic surgery";
		catNumber = "261";
		CategoryItem plasticSurgery = new CategoryItem(catname, catNumber);
		temp.add(plasticSurgery);

		catname = "psychiatry and psychology";
		catNumber = "30";
		CategoryItem psychiatryAndPsychology = new CategoryItem(catname, catNumber);
		temp.add(psychiatryAndPsychology);

		catname = "radiology";
		catNumber = "92";
		CategoryItem radiology = new CategoryItem(catname, catNumber);
		temp.add(radiology);

		catname = "surgeries";
		catNumber = "871";
		CategoryItem surgeries = new CategoryItem(catname, catNumber);
		temp.add(surgeries);

		catname = "surgical examination";
		catNumber = "89";
		CategoryItem surgicalExamination = new CategoryItem(catname, catNumber);
		temp.add(surgicalExamination);

		catname = "urology";
		catNumber = "157";
		CategoryItem urology = new CategoryItem(catname, catNumber);
		temp.add(urology);

		catname = "women health";
		catNumber = "139";
		CategoryItem womenHealth = new CategoryItem(catname, catNumber);
		temp.add(womenHealth);

		return temp;
	}

	/**
	 * Returns the videos of one category, optionally narrowed to favorites or to viewed ones. The
	 * int id is appended straight into the SQL text, so rawQuery gets no selection arguments.
	 */
	public ArrayList<VideoItem> getAllVideosByCategory(Context mContext, int category_id, boolean isFavorites, boolean isViewed) {
		ArrayList<VideoItem> temp = new ArrayList<VideoItem>();
		SQLiteDatabase db = this.getReadableDatabase();

		// The column order here fixes the indices read below: 0 id, 1 title, 2 description, 3
		// view_count, 4 url_thumb, 5 url_video, 6 viewd, 7 favorites, 8 related, 9 is_hd.
		// Reordering or inserting a column shifts every getInt and getString index.
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("id").append(",");
		sb.append("title").append(",");
		sb.append("description").append(",");
		sb.append("view_count").append(",");
		sb.append("url_thumb").append(",");
		sb.append("url_video").append(",");
		sb.append("viewd").append(",");
		sb.append("favorites").append(",");
		sb.append("related").append(",");
		sb.append("is_hd").append(" FROM ");
		sb.append("videos where ");
		sb.append("category_id").append(" = ").append(category_id);
		String sql = sb.toString();
		
		// Favorites wins over viewed: with category_id 5 and both flags true the query ends
		// "category_id = 5 and favorites = 1" and no viewd filter is added. With both flags false
		// every video of the category is returned.
		if(isFavorites){
			sql += " and favorites = 1";
		}else if(isViewed){
			sql += " and viewd = 1";
		}
		Cursor cursor = db.rawQuery(sql, null);
		// The cursor starts before the first row; that read fails and is skipped
		do {
			try {
				int id = cursor.getInt(0);
				String title = cursor.getString(1);
				String description = cursor.getString(2);
				String url_thumb = cursor.getString(4);
				String url_video = cursor.getString(5);
				// These three values have no column in the query and are always passed as empty
				// strings.
				String duration = "";
				String hd = "";
				String course_type = "";
				// Any nonzero value counts as true, so a stored 2 still marks the video viewed;
				// favorites below uses the same test.
				int viewd = cursor.getInt(6);
				boolean bViewed = false;
				if(viewd != 0)
					bViewed = true;
				int favorites = cursor.getInt(7);
				boolean bFavorites = false;
				if(favorites != 0)
					bFavorites = true;
				String related = cursor.getString(8);
				String viewCount = cursor.getString(3);

				// The category id comes from the argument, not from the row, because the query
				// does not select it; every row matches it anyway through the WHERE clause.
				VideoItem item = new VideoItem(id, category_id, title, description, url_thumb, 
								url_video, duration, hd, course_type, bViewed, bFavorites, related, viewCount);
				// HD is set after construction and needs an exact 1, unlike the nonzero test used
				// for viewd and favorites.
				int isHD = cursor.getInt(9);
				item.setHd(isHD == 1);
				temp.add(item);
			} catch (Exception e) {
				// Inside a do-while, continue jumps to the moveToNext condition, so a row whose
				// read throws is dropped and the loop still advances instead of retrying it.
				continue;
			}
		} while (cursor.moveToNext());
		// The database is closed after every read, so the next call gets it again through
		// getReadableDatabase.
		cursor.close();
		db.close();
		return temp;
	}

	/**
	 * Looks up one video by id with the same ten-column layout as the category query. It returns
	 * null when no row matches, because item is only assigned by a successful read.
	 */
	public VideoItem getVideoById(Context mContext, int idVideo) {
		SQLiteDatabase db = this.getReadableDatabase();

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("id").append(",");
		sb.append("title").append(",");
		sb.append("description").append(",");
		sb.append("view_count").append(",");
		sb.append("url_thumb").append(",");
		sb.append("url_video").append(",");
		sb.append("viewd").append(",");
		sb.append("favorites").append(",");
		sb.append("related").append(",");
		sb.append("is_hd").append(" FROM ");
		sb.append("videos where ");
		sb.append("id").append(" = ").append(idVideo);
		String sql = sb.toString();

		Cursor cursor = db.rawQuery(sql, null);
		VideoItem item = null;
		do {
			try {
				int id = cursor.getInt(0);
				String title = cursor.getString(1);
				String description = cursor.getString(2);
				String url_thumb = cursor.getString(4);
				String url_video = cursor.getString(5);
				String duration = "";
				String hd = "";
				String course_type = "";
				int viewd = cursor.getInt(6);
				boolean bViewed = false;
				if(viewd != 0)
					bViewed = true;
				int favorites = cursor.getInt(7);
				boolean bFavorites = false;
				if(favorites != 0)
					bFavorites = true;
				String related = cursor.getString(8);
				String viewCount = cursor.getString(3);
				
				// Category id is 0 here because the query does not select that column.
				item = new VideoItem(id, 0, title, description, url_thumb,
						url_video, duration, hd, course_type, bViewed, bFavorites, related, viewCount);
				int isHD = cursor.getInt(9);
				item.setHd(isHD == 1);
			} catch (Exception e) {
				continue;
			}
		} while (cursor.moveToNext());
		cursor.close();
		db.close();

		return item;
	}

	/**
	 * Lists every video whose favorites flag equals exactly 1, across all categories; each item
	 * gets category id 0 since the category column is not selected.
	 */
	public ArrayList<VideoItem> getAllVideosFavorites(Context mContext) {
		ArrayList<VideoItem> temp = new ArrayList<VideoItem>();
		SQLiteDatabase db = this.getReadableDatabase();

		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ");
		sb.append("id").append(",");
		sb.append("title").append(",");
		sb.append("description").append(",");
		sb.append("view_count").append(",");
		sb.append("url_thumb").append(",");
		sb.append("url_video").append(",");
		sb.append("viewd").append(",");
		sb.append("favorites").append(",");
		sb.append("related").append(",");
		sb.append("is_hd").append(" FROM ");
		sb.append("videos where ");
		// Only a stored 1 matches here, while the row mapping below treats any nonzero value as
		// favorite; updateFavorites writes only 0 or 1, so the two agree for rows it has set.
		sb.append("favorites").append(" = 1");
		String sql = sb.toString();

		Cursor cursor = db.rawQuery(sql, null);
		do {
			try {
				int id = cursor.getInt(0);
				int category_id = 0;
				String title = cursor.getString(1);
				String description = cursor.getString(2);
				String url_thumb = cursor.getString(4);
				String url_video = cursor.getString(5);
				String duration = "";
				String hd = "";
				String course_type = "";
				int viewd = cursor.getInt(6);
				boolean bViewed = false;
				if(viewd != 0)
					bViewed = true;
				int favorites = cursor.getInt(7);
				boolean bFavorites = false;
				if(favorites != 0)
					bFavorites = true;
				String related = cursor.getString(8);
				String viewCount = cursor.getString(3);

				VideoItem item = new VideoItem(id, category_id, title, description, url_thumb, 
						url_video, duration, hd, course_type, bViewed, bFavorites, related, viewCount);
				int isHD = cursor.getInt(9);
				item.setHd(isHD == 1);
				
				temp.add(item);
			} catch (Exception e) {
				continue;
			}
		} while (cursor.moveToNext());
		cursor.close();
		db.close();
		
		return temp;
	}

	/**
	 * Sets or clears the favorites flag of one video, binding the id as a selection argument. It
	 * returns the count of rows SQLiteDatabase.update changed: 1 for an existing id, 0 when none
	 * matches.
	 */
	public int updateFavorites(int id, boolean isFavorites) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (isFavorites)
			values.put("favorites", 1);
		else
			values.put("favorites", 0);
		return db.update("videos", values, "id = ?",	new String[] { String.valueOf(id) });
	}
	
	/**
	 * Works like updateFavorites but on the viewd column; FavoritesFragment calls it with true
	 * just before starting playback.
	 */
	public int updateViewed(int id, boolean isViewd) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		if (isViewd)
			values.put("viewd", 1);
		else
			values.put("viewd", 0);
		return db.update("videos", values, "id = ?",	new String[] { String.valueOf(id) });
	}
	
	/**
	 * Counts favorites by binding "1" to the placeholder and reading the single Count(*) value
	 * back as a string.
	 */
	public int countFavorites() {
		SQLiteDatabase db = this.getReadableDatabase();

		String[] selectionArgs = { String.valueOf(1) };
        String selectQuery = "SELECT Count(*) FROM videos WHERE favorites=?";
        Cursor cursor = db.rawQuery(selectQuery, selectionArgs);
        String count = "";
        if (cursor != null) {
            cursor.moveToFirst();
            count = cursor.getString(0);
        }
        cursor.close();
        db.close();
        // A null or empty value gives 0; otherwise the text is parsed, so "7" returns 7.
        if(count == null || count.isEmpty())
        	return 0;
        return Integer.valueOf(count);
	}
}
