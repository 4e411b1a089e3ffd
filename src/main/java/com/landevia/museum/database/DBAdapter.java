/*
 * Keeps a local SQLite copy of museum data and a user's own stories, and reads it back as the
 * app's data objects. The database file comes ready-made, since the helper creates no tables.
 * Every read and write goes through the static db handle, which each method reopens through open()
 * if it is closed. updateDB and updateNewsDB take server data and pass it through the per-table
 * upsert methods. The story and page methods build a story from its pages, keyed by the sto_id and
 * pag_id values that the database assigns.
 */
package com.landevia.museum.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.landevia.museum.objects.Categories;
import com.landevia.museum.objects.CategoriesItems;
import com.landevia.museum.objects.CategoriesNews;
import com.landevia.museum.objects.CategoriesPages;
import com.landevia.museum.objects.CategoriesStories;
import com.landevia.museum.objects.NewsDetailsData;
import com.landevia.museum.objects.SmDetailsData;
import com.landevia.museum.utils.Debug;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Database adapters
 * 
 */

public class DBAdapter {

	/**
	 * Shared by every DBAdapter instance and null until open() first runs, so the db.isOpen()
	 * checks in the other methods assume open() has already been called once.
	 */
	private static SQLiteDatabase db;

	public static final String DATABASE_NAME = "imc-museum.sqlite";

	/**
	 * onUpgrade runs only when this number is higher than the version stored in the existing
	 * database file.
	 */
	private static final int DATABASE_VERSION = 1;

	private final Context context;
	/**
	 * Owns the connection: close() on this helper also closes the database held in db, and the
	 * next method called on any instance then reopens it.
	 */
	private DatabaseHelper DBHelper;

	public DBAdapter(Context ctx) {
		this.context = ctx;
		DBHelper = new DatabaseHelper(context);
	}

	/**
	 * Opens the database file DATABASE_NAME and creates it on first use if it is absent.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {

		SharedPreferences sharedPreferences;
		private final Context myContext;

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			myContext = context;
			sharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(myContext);
		}

		/**
		 * Left empty, so a new file gets no tables and the queries below only work once the tables
		 * named in them exist.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops only a table named titles and then calls the empty onCreate, so the museum,
			// story, page and other tables are kept across an upgrade.
			db.execSQL("DROP TABLE IF EXISTS titles");
			onCreate(db);
		}
	}

	/**
	 * Returns this so that a call such as new DBAdapter(ctx).open() can be chained, and it stores
	 * the handle in the static field that all instances share.
	 */
	public DBAdapter open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Closes through the helper rather than through db, because the helper is what handed the
	 * connection out.
	 */
	public void close() {
		DBHelper.close();
	}

	/**
	 * clear the tables, then store the categories and museums
	 */
	public boolean updateDB(SmDetailsData smDetailsData) {
		boolean bRet = true;
		// The && chain stops at the first false, so the categories and museums are written only
		// after the clear succeeds. An empty category list returns false from updateCategories,
		// which makes the whole update report false even though nothing failed.
		if (clearDB() && updateCategories(smDetailsData.categories)
				&& updateMuseums(smDetailsData.categoriesItems)) {
			bRet = true;
		} else {
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Its result is simply that of updateNews: false for a null list, an empty list, or a failure
	 * on the last item.
	 */
	public boolean updateNewsDB(NewsDetailsData newDetailsData) {
		boolean bRet = true;
		if (updateNews(newDetailsData.newsitems)) {
			bRet = true;
		} else {
			bRet = false;
		}

		return bRet;
	}

	/**
	 * Empties museum, category and news in that order and stops at the first table that fails,
	 * which leaves the tables after it untouched. updateDB refills only category and museum, so
	 * the news table stays empty until updateNewsDB runs.
	 */
	public boolean clearDB() {
		boolean bRet = false;
		Cursor mCursor = null;
		try {
			if (!db.isOpen()) {
				open();
			}
			// delete museum
			String strSQL = "";
			try {
				strSQL = String.format("DELETE FROM museum");
				// rawQuery only prepares the statement, and an Android cursor runs it when first
				// stepped, so moveToFirst is what actually performs the DELETE.
				mCursor = db.rawQuery(strSQL, null);
				if (mCursor != null) {
					mCursor.moveToFirst();
				}
				mCursor.close();
				bRet = true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// delete category
			try {
				strSQL = String.format("DELETE FROM category");
				mCursor = db.rawQuery(strSQL, null);
				if (mCursor != null) {
					mCursor.moveToFirst();
				}
				mCursor.close();
				bRet = true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			// delete news
			try {
				strSQL = String.format("DELETE FROM news");
				mCursor = db.rawQuery(strSQL, null);
				if (mCursor != null) {
					mCursor.moveToFirst();
				}
				mCursor.close();
				bRet = true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

		} catch (Exception e) {
			// Reached only by failures outside the three inner blocks, such as open() throwing,
			// and bRet then keeps its initial false.
			e.printStackTrace();
		}

		return bRet;
	}

	/**
	 * Upserts each news item by news_id, first checking whether the row exists and then choosing
	 * between UPDATE and INSERT. Each item has its own try, so one bad item does not stop the
	 * loop, but bRet reflects only the last item: with 3 items where the second fails, it returns
	 * true.
	 */
	public boolean updateNews(ArrayList<CategoriesNews> newsitems) {

		boolean bRet = false;
		if (!db.isOpen()) {
			open();
		}

		if (newsitems == null) {
			return bRet;
		}
		Cursor mCursor = null;

		for (int i = 0; i < newsitems.size(); i++) {
			try {
				// The "" + concatenation turns a null field into the text "null", which is then
				// stored as it is.
				String news_id = "" + newsitems.get(i).news_id;
				String news_title = "" + newsitems.get(i).news_title;
				String news_photo = "" + newsitems.get(i).news_photo;
				String news_url = "" + newsitems.get(i).news_url;
				String news_date = "" + newsitems.get(i).news_date;
				String news_state = "" + newsitems.get(i).news_state;
				String tag_title = "" + newsitems.get(i).tag_title;

				String strSQL = "";
				String[] args;
				boolean bExist = false;
				// check whether the news_id exist in db
				try {
					// LIMIT 1 is enough because only the presence of a row matters here, not how
					// many rows match.
					strSQL = "SELECT news_id FROM news WHERE news_id = ? LIMIT 1";
					mCursor = db.rawQuery(strSQL, new String[] { news_id });

					if (mCursor != null && mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						bExist = true;
					} else {
						bExist = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					bExist = false;
				}
				if (mCursor != null) {
					mCursor.close();
				}
				// The UPDATE places news_id last because it binds to the WHERE clause, so the
				// order of args must follow the order of the ? marks in each statement.
				if (bExist) {
					strSQL = "UPDATE news SET news_title = ?, news_photo = ?, news_url = ?, news_date = ?, news_state = ?, tag_title = ? WHERE news_id = ?";
					args = new String[] { news_title, news_photo, news_url,
							news_date, news_state, tag_title, news_id };
				} else {
					strSQL = "INSERT INTO news (news_id,news_title,news_photo,news_url,news_date,news_state,tag_title) VALUES (?,?,?,?,?,?,?)";
					args = new String[] { news_id, news_title, news_photo,
							news_url, news_date, news_state, tag_title };
				}
				// As with the deletes, moveToFirst is the step that makes the INSERT or UPDATE
				// run.
				mCursor = db.rawQuery(strSQL, args);
				if (mCursor != null) {
					mCursor.moveToFirst();
					mCursor.close();
				}
				bRet = true;
			} catch (Exception e) {
				e.printStackTrace();
				bRet = false;
			}
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * Returns at most 50 news rows whose news_state equals 11, newest first by the stored
	 * news_date, and an empty list when none match.
	 */
	public ArrayList<CategoriesNews> getNews() {
		ArrayList<CategoriesNews> getNewsArray = new ArrayList<CategoriesNews>();

		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		Cursor mCursor = null;
		strSQL = String
				.format("SELECT * FROM news WHERE news_state = 11 ORDER BY news_date DESC LIMIT 50");

		mCursor = db.rawQuery(strSQL, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		// The cursor columns are read by position 0 to 6, so they follow the column order of the
		// news table and not the order of the SELECT list.
		if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
			do {
				CategoriesNews newsitems = new CategoriesNews();
				String news_id = mCursor.getString(0);
				String news_title = mCursor.getString(1);
				String news_photo = mCursor.getString(2);
				String news_url = mCursor.getString(3);
				String news_date = mCursor.getString(4);
				String news_state = mCursor.getString(5);
				String tag_title = mCursor.getString(6);

				// Integer.parseInt is not caught here, so a stored news_id or news_state such as
				// "null" makes the whole call throw NumberFormatException.
				newsitems.news_id = Integer.parseInt(news_id);
				newsitems.news_title = news_title;
				newsitems.news_photo = news_photo;
				newsitems.news_url = news_url;
				newsitems.news_date = news_date;
				newsitems.news_state = Integer.parseInt(news_state);
				newsitems.tag_title = tag_title;

				getNewsArray.add(newsitems);
			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return getNewsArray;
	}

	/**
	 * update the categories data
	 */
	public boolean updateCategories(ArrayList<Categories> categories) {
		// Upserts categories by ca_id in the same way as updateNews, with the same rule that only
		// the last item decides the result.
		boolean bRet = false;
		if (!db.isOpen()) {
			open();
		}

		if (categories == null) {
			return bRet;
		}
		Cursor mCursor = null;

		for (int i = 0; i < categories.size(); i++) {
			try {
				// ca_name and ca_image are not converted here, so String.valueOf below turns a
				// null into the stored text "null".
				String ca_image = categories.get(i).ca_image;
				String ca_id = "" + categories.get(i).ca_id;
				String ca_name = categories.get(i).ca_name;

				String strSQL = "";
				String[] args;
				boolean bExist = false;
				// check whether the ca_id exist in db
				try {
					strSQL = "SELECT ca_id FROM category WHERE ca_id = ? LIMIT 1";
					mCursor = db.rawQuery(strSQL, new String[] { ca_id });

					if (mCursor != null && mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						bExist = true;
					} else {
						bExist = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					bExist = false;
				}
				if (mCursor != null) {
					mCursor.close();
				}
				if (bExist) {
					strSQL = "UPDATE category SET ca_name = ?, ca_image = ? WHERE ca_id = ?";
					args = new String[] { String.valueOf(ca_name),
							String.valueOf(ca_image), ca_id };
				} else {
					strSQL = "INSERT INTO category (ca_id,ca_name,ca_image) VALUES (?,?,?)";
					args = new String[] { ca_id, String.valueOf(ca_name),
							String.valueOf(ca_image) };
				}
				mCursor = db.rawQuery(strSQL, args);
				if (mCursor != null) {
					mCursor.moveToFirst();
					mCursor.close();
				}
				bRet = true;
			} catch (Exception e) {
				e.printStackTrace();
				bRet = false;
			}
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * Always inserts a new story row, whatever its name: tid and tag_id are left empty, so
	 * updateStoryTagIDByStoID can fill them in later once the sto_id is known.
	 */
	public boolean updateStoryByStoryName(String sto_name, String ext_uid,
			String rel_tid, String sto_author) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		String tid = "";
		String tag_id = "";
		String sto_theme = "";
		String sto_cover = "";
		// A new local story starts with state "0" and zero hits and likes, unlike the stories that
		// updateUserStories saves from the server, which start with state "1".
		String sto_state = "0";
		String sto_hits = "0";
		String sto_likes = "0";

		try {

			{
				strSQL = "INSERT INTO story (tid,tag_id,sto_name,sto_theme,sto_cover,sto_state,sto_hits,sto_likes,ext_uid,rel_tid,sto_author) VALUES ( ?, ?,?, ?, ?,?, ?, ?,?, ?, ?)";
			}
			Debug.e("", "strSQL:" + strSQL);
			mCursor = db.rawQuery(strSQL, new String[] { tid, tag_id,
					String.valueOf(sto_name), sto_theme, sto_cover,
					sto_state, sto_hits, sto_likes, String.valueOf(ext_uid),
					String.valueOf(rel_tid), String.valueOf(sto_author) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * Returns true even when no page has this pag_id, because an UPDATE that matches nothing is
	 * not an error.
	 */
	public boolean updatePageBriefByPageID(String pag_id, String pag_brief) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = "UPDATE page SET  pag_brief = ?  WHERE pag_id = ? ";
			mCursor = db.rawQuery(strSQL, new String[] {
					String.valueOf(pag_brief), String.valueOf(pag_id) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	public boolean updatePageLevelByPageID(String pag_id, String pag_level) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = "UPDATE page SET  pag_level = ?  WHERE pag_id = ? ";
			mCursor = db.rawQuery(strSQL, new String[] {
					String.valueOf(pag_level), String.valueOf(pag_id) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * Shifts page levels within one story, for example to open or close a gap. With bUp set and
	 * pag_level "3", numeric levels 3, 4, 5 become 4, 5, 6 so a page can take level 3. Without
	 * bUp, every page at level 3 or lower moves down by one.
	 */
	public boolean updatePageLevelByPageID2(String sto_id, String pag_level,
			boolean bUp) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			if (bUp) {
				strSQL = "UPDATE page SET  pag_level = pag_level + 1  WHERE sto_id = ? AND pag_level >= ? ";
			} else {
				strSQL = "UPDATE page SET  pag_level = pag_level - 1  WHERE sto_id = ? AND pag_level <= ? ";
			}
			mCursor = db.rawQuery(strSQL, new String[] {
					String.valueOf(sto_id), String.valueOf(pag_level) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	public boolean updatePageTitleByPageID(String pag_id, String pag_title) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = "UPDATE page SET  pag_title = ?  WHERE pag_id = ? ";
			mCursor = db.rawQuery(strSQL, new String[] {
					String.valueOf(pag_title), String.valueOf(pag_id) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * Picks the highest sto_id for this tid and ext_uid pair, so a repeated insert yields the
	 * newest row. It returns null when no row matches.
	 */
	public String getStoryID(String ext_uid, String tid) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String storyID = null;
		Cursor mCursor = null;

		strSQL = "SELECT sto_id FROM story WHERE tid = ? AND ext_uid = ? ORDER BY sto_id DESC LIMIT 1";
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(tid),
				String.valueOf(ext_uid) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			storyID = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		// A value stored from a null through String.valueOf or "" + concatenation reads back as
		// the text "null", so that text is mapped to "" here; the other getters below follow the
		// same rule.
		if (storyID != null) {
			if (storyID.equalsIgnoreCase("null")) {
				storyID = "";
			}
		}

		return storyID;

	}

	/**
	 * Upserts a user's stories from server data, keyed only by tid, whatever the ext_uid of the
	 * row already stored.
	 */
	public boolean updateUserStories(String uid,
			ArrayList<CategoriesStories> storyitems) {
		boolean bRet = false;
		if (!db.isOpen()) {
			open();
		}

		if (storyitems == null) {
			return bRet;
		}
		Cursor mCursor = null;

		for (int i = 0; i < storyitems.size(); i++) {
			try {
				String tid = "" + storyitems.get(i).tid;
				String tag_id = "" + storyitems.get(i).tag_id;
				// The story name comes from tag_title and the cover from tag_image, while
				// sto_theme is always saved as empty.
				String sto_name = "" + storyitems.get(i).tag_title;
				String sto_theme = "";
				String sto_cover = "" + storyitems.get(i).tag_image;
				// Stories saved here are marked with state "1", in contrast with the "0" that
				// updateStoryByStoryName writes.
				String sto_state = "1";
				String sto_hits = "" + storyitems.get(i).sto_hits;
				String sto_likes = "" + storyitems.get(i).sto_likes;
				String ext_uid = uid;
				String rel_tid = "" + storyitems.get(i).rel_tid;
				String sto_author = "" + storyitems.get(i).sli_author;

				String strSQL = "";
				String[] args;
				boolean bExist = false;
				// check whether the tid exist in db
				try {
					strSQL = "SELECT tid FROM story WHERE tid = ? LIMIT 1";
					mCursor = db.rawQuery(strSQL, new String[] { tid });

					if (mCursor != null && mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						bExist = true;
					} else {
						bExist = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					bExist = false;
				}
				if (mCursor != null) {
					mCursor.close();
				}
				if (bExist) {
					// An existing story gets only its hits and likes refreshed, so a name, cover
					// or author changed locally is kept.
					strSQL = "UPDATE story SET  sto_hits = ?, sto_likes = ? WHERE tid = ?";
					args = new String[] { sto_hits, sto_likes, tid };
				} else {
					strSQL = "INSERT INTO story ( tid,tag_id,sto_name, sto_theme,sto_cover,sto_state,sto_hits,sto_likes,ext_uid, rel_tid ,sto_author) VALUES ( ?, ?,?, ?, ?,?, ?, ?,?, ?, ?)";
					args = new String[] { tid, tag_id, sto_name, sto_theme,
							sto_cover, sto_state, sto_hits, sto_likes,
							String.valueOf(ext_uid), rel_tid, sto_author };
				}
				mCursor = db.rawQuery(strSQL, args);
				if (mCursor != null) {
					mCursor.moveToFirst();
					mCursor.close();
				}
				bRet = true;
			} catch (Exception e) {
				e.printStackTrace();
				bRet = false;
			}
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * Sets tag_id and tid for a story made by updateStoryByStoryName, after which getStoryID can
	 * find it by tid.
	 */
	public boolean updateStoryTagIDByStoID(String sto_id, String tag_id,
			String tid) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = "UPDATE story SET  tag_id = ? ,tid = ?  "
					+ "WHERE sto_id = ? ";
			mCursor = db.rawQuery(strSQL, new String[] {
					String.valueOf(tag_id), String.valueOf(tid),
					String.valueOf(sto_id) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	public boolean updateStoryNameByStoID(String sto_id, String sto_name) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = "UPDATE story SET  sto_name = ?  WHERE sto_id = ? ";
			mCursor = db.rawQuery(strSQL, new String[] {
					String.valueOf(sto_name), String.valueOf(sto_id) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	public boolean updateAuthorNameByStoID(String sto_id, String sto_author) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = "UPDATE story SET  sto_author = ?  WHERE sto_id = ? ";
			mCursor = db.rawQuery(strSQL, new String[] {
					String.valueOf(sto_author), String.valueOf(sto_id) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	public boolean updateStoryCoverByStoID(String sto_id, String sto_cover) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = "UPDATE story SET  sto_cover = ?  WHERE sto_id = ? ";
			mCursor = db.rawQuery(strSQL, new String[] {
					String.valueOf(sto_cover), String.valueOf(sto_id) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	public boolean updatePageImageByPageID(String pag_id, String pag_photo) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = "UPDATE page SET  pag_photo = ?  WHERE pag_id = ? ";
			mCursor = db.rawQuery(strSQL, new String[] {
					String.valueOf(pag_photo), String.valueOf(pag_id) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * Adds a page with an empty title, brief and small photo, stamped with the current local time.
	 * The caller passes pag_level, and this method does not shift the pages already at that level.
	 */
	public boolean insertPageByStoID(String sto_id, String pag_photo,
			String pag_level) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			String pag_title = "";
			String pag_brief = "";
			String pag_photo_small = "";

			// The pattern writes the month, day and hour without leading zeros, so the stored
			// dates are text that does not always sort in time order.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-M-d H:mm");
			Calendar cal = Calendar.getInstance();
			String pag_date = dateFormat.format(cal.getTime());

			strSQL = "INSERT INTO page (sto_id,pag_title,pag_brief,pag_photo,pag_photo_small,pag_level,pag_date) VALUES (?, ?,?, ?,?, ?,?)";
			mCursor = db.rawQuery(strSQL, new String[] {
					String.valueOf(sto_id), pag_title, pag_brief,
					String.valueOf(pag_photo), pag_photo_small,
					String.valueOf(pag_level), pag_date });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * Despite its name, this always INSERTs a new page. pag_date is read as epoch milliseconds and
	 * reformatted to the same pattern as insertPageByStoID.
	 */
	public boolean updatePageByStoID(String sto_id, String pag_photo,
			String pag_level, String pag_title, String pag_brief,
			String pag_date, String pag_photo_small) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy-M-d H:mm");
			Calendar cal = Calendar.getInstance();
			try {
				// If pag_date is null or not a number, the parse fails and cal keeps the current
				// time, so the page is still inserted with today's date.
				cal.setTimeInMillis(Long.parseLong(pag_date));
			} catch (Exception e) {
				e.printStackTrace();
			}

			strSQL = "INSERT INTO page (sto_id,pag_title,pag_brief,pag_photo,pag_photo_small,pag_level,pag_date) VALUES (?, ?,?, ?,?, ?,?)";
			mCursor = db.rawQuery(strSQL, new String[] {
					String.valueOf(sto_id), String.valueOf(pag_title),
					String.valueOf(pag_brief), String.valueOf(pag_photo),
					String.valueOf(pag_photo_small),
					String.valueOf(pag_level),
					dateFormat.format(cal.getTime()) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * Upserts museums by tid, writing every column on update. This works with clearDB in updateDB,
	 * which empties the table first, so in that path each row is normally inserted.
	 */
	public boolean updateMuseums(ArrayList<CategoriesItems> items) {
		boolean bRet = false;
		if (!db.isOpen()) {
			open();
		}

		if (items == null) {
			return bRet;
		}
		Cursor mCursor = null;

		for (int i = 0; i < items.size(); i++) {
			try {
				String tid = "" + items.get(i).tid;
				String tag_id = "" + items.get(i).tag_id;
				String tag_title = "" + items.get(i).tag_title;
				String tag_cover = "" + items.get(i).tag_cover;
				String tag_image = "" + items.get(i).tag_image;
				String tag_brief = "" + items.get(i).tag_brief;
				String tag_addr = "" + items.get(i).tag_addr;
				String tag_city = "" + items.get(i).tag_city;
				String tag_hits = "" + items.get(i).tag_hits;
				String tag_update = "" + items.get(i).tag_update;
				String tag_state = "" + items.get(i).tag_state;
				String ca_id = "" + items.get(i).ca_id;

				String strSQL = "";
				String[] args;
				boolean bExist = false;
				// check whether the tid exist in db
				try {
					// A duplicate tid later in the same list finds the row that was just inserted
					// and overwrites it, so the last occurrence wins.
					strSQL = "SELECT tid FROM museum WHERE tid = ? LIMIT 1";
					mCursor = db.rawQuery(strSQL, new String[] { tid });

					if (mCursor != null && mCursor.getCount() > 0) {
						mCursor.moveToFirst();
						bExist = true;
					} else {
						bExist = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					bExist = false;
				}
				if (mCursor != null) {
					mCursor.close();
				}
				if (bExist) {
					strSQL = "UPDATE museum SET tag_id = ?, tag_title = ?, tag_cover = ?, tag_image = ?, tag_brief = ?, tag_addr = ?, tag_city = ?, tag_hits = ?, tag_update = ?, tag_state = ?, ca_id = ? WHERE tid = ?";
					args = new String[] { tag_id, tag_title, tag_cover,
							tag_image, tag_brief, tag_addr, tag_city,
							tag_hits, tag_update, tag_state, ca_id, tid };
				} else {
					strSQL = "INSERT INTO museum (tid,tag_id,tag_title,tag_cover,tag_image,tag_brief,tag_addr,tag_city,tag_hits,tag_update,tag_state,ca_id) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
					args = new String[] { tid, tag_id, tag_title, tag_cover,
							tag_image, tag_brief, tag_addr, tag_city,
							tag_hits, tag_update, tag_state, ca_id };
				}
				mCursor = db.rawQuery(strSQL, args);
				if (mCursor != null) {
					mCursor.moveToFirst();
					mCursor.close();
				}
				bRet = true;
			} catch (Exception e) {
				e.printStackTrace();
				bRet = false;
			}
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * The highest pag_id of the story, which after insertPageByStoID or updatePageByStoID
	 * identifies the page just added. It returns null when the story has no pages.
	 */
	public String getLastPageID(String sto_id) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String pageID = null;
		Cursor mCursor = null;

		strSQL = "SELECT pag_id FROM page WHERE sto_id = ? ORDER BY  pag_id DESC LIMIT 1";
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(sto_id) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			pageID = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (pageID != null) {
			if (pageID.equalsIgnoreCase("null")) {
				pageID = "";
			}
		}

		return pageID;
	}

	/**
	 * The highest sto_id across all stories, used to find the row that updateStoryByStoryName just
	 * inserted, since that insert does not return its id.
	 */
	public String getLastStoryID() {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String storyID = null;
		Cursor mCursor = null;

		strSQL = String
				.format("SELECT sto_id FROM story ORDER BY sto_id DESC LIMIT 1");
		mCursor = db.rawQuery(strSQL, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			storyID = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (storyID != null) {
			if (storyID.equalsIgnoreCase("null")) {
				storyID = "";
			}
		}

		return storyID;
	}

	/**
	 * getAuthorNameBySto_id
	 * 
	 * @param sto_id
	 *            String
	 * @return String
	 */
	public String getAuthorNameBySto_id(String sto_id) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String authorName = null;
		Cursor mCursor = null;

		strSQL = "SELECT sto_author FROM story WHERE sto_id = ?";
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(sto_id) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			authorName = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		// As in the other getters, null means there is no such story, while "" means the stored
		// value was missing.
		if (authorName != null) {
			if (authorName.equalsIgnoreCase("null")) {
				authorName = "";
			}
		}
		return authorName;
	}

	/**
	 * getStoryTagIDBySto_id
	 * 
	 * @param sto_id
	 *            String
	 * @return String
	 */
	public String getStoryTagIDBySto_id(String sto_id) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String tag_id = null;
		Cursor mCursor = null;

		strSQL = "SELECT tag_id FROM story WHERE sto_id = ?";
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(sto_id) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			tag_id = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}

		if (tag_id != null) {
			if (tag_id.equalsIgnoreCase("null")) {
				tag_id = "";
			}
		}
		return tag_id;

	}

	/**
	 * getStoryNameBySto_id
	 * 
	 * @param sto_id
	 *            String
	 * @return String
	 */
	public String getStoryNameBySto_id(String sto_id) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String storyName = null;
		Cursor mCursor = null;

		strSQL = "SELECT sto_name FROM story WHERE sto_id = ?";
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(sto_id) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			storyName = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (storyName != null) {
			if (storyName.equalsIgnoreCase("null")) {
				storyName = "";
			}
		}

		return storyName;
	}

	public String getPageTitleByPageID(String pag_id) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String pageTitle = null;
		Cursor mCursor = null;

		strSQL = "SELECT pag_title FROM page WHERE pag_id = ?";
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(pag_id) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			pageTitle = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (pageTitle != null) {
			if (pageTitle.equalsIgnoreCase("null")) {
				pageTitle = "";
			}
		}

		return pageTitle;
	}

	/**
	 * 
	 * @param pag_id
	 *            String
	 * @return String
	 */
	public String getPageBriefByPageID(String pag_id) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String pageBrief = null;
		Cursor mCursor = null;

		strSQL = "SELECT pag_brief FROM page WHERE pag_id = ?";
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(pag_id) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			pageBrief = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (pageBrief != null) {
			if (pageBrief.equalsIgnoreCase("null")) {
				pageBrief = "";
			}
		}

		return pageBrief;
	}

	public String getPagePhotoByPageID(String pag_id) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String pagePhoto = null;
		Cursor mCursor = null;

		strSQL = "SELECT pag_photo FROM page WHERE pag_id = ?";
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(pag_id) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			pagePhoto = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (pagePhoto != null) {
			if (pagePhoto.equalsIgnoreCase("null")) {
				pagePhoto = "";
			}
		}

		return pagePhoto;
	}

	/**
	 * 通过sto_id获得该story的封面图片
	 * 
	 * @param sto_id
	 *            String
	 * @return String
	 */
	public String getStoryCoverBySto_id(String sto_id) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String storyCover = null;
		Cursor mCursor = null;

		strSQL = "SELECT sto_cover FROM story WHERE sto_id = ?";
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(sto_id) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			storyCover = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (storyCover != null) {
			if (storyCover.equalsIgnoreCase("null")) {
				storyCover = "";
			}
		}

		return storyCover;
	}

	/**
	 * getMuseumsIcon
	 * 
	 * @param museumTid
	 *            String
	 * @return String
	 */
	public String getMuseumsIcon(String museumTid) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String museum_icon = null;
		Cursor mCursor = null;

		strSQL = "SELECT tag_image FROM museum WHERE tid = ?";
		// The "" + concatenation works like String.valueOf here: a null tid becomes the text
		// "null" and matches no museum.
		mCursor = db.rawQuery(strSQL, new String[] { "" + museumTid });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			museum_icon = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (museum_icon != null) {
			if (museum_icon.equalsIgnoreCase("null")) {
				museum_icon = "";
			}
		}

		return museum_icon;
	}

	/**
	 * get Page count
	 * 
	 * @param sto_id
	 *            String
	 * @return String
	 */
	public String getPageCountByStoryID(String sto_id) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String pageCount = null;
		Cursor mCursor = null;

		// count(*) always returns one row, even when it is 0, so pageCount is filled whenever the
		// query runs.
		strSQL = "SELECT count(*) FROM page WHERE sto_id = ?";
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(sto_id) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			pageCount = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (pageCount != null) {
			if (pageCount.equalsIgnoreCase("null")) {
				pageCount = "0";
			}
		}
		// Guards the case of a null cursor, so callers always receive a number as text, such as
		// "0" or "4".
		if (pageCount == null) {
			pageCount = "0";
		}
		return pageCount;
	}

	/**
	 * getMuseumsName
	 * 
	 * @param museumTid
	 *            String
	 * @return String
	 */
	public String getMuseumsName(String museumTid) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String museum_name = null;
		Cursor mCursor = null;

		strSQL = "SELECT tag_title FROM museum WHERE tid = ?";
		mCursor = db.rawQuery(strSQL,
				new String[] { String.valueOf(museumTid) });
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			museum_name = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (museum_name != null) {
			if (museum_name.equalsIgnoreCase("null")) {
				museum_name = "";
			}
		}

		return museum_name;
	}

	/**
	 * Returns the tag_id of the first map row on this floor, or null when none exists.
	 */
	public String getMapTagByMapfloor(int mapFloor) {
		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		String tag_id = null;
		Cursor mCursor = null;

		// The floor is an int and is formatted straight into the SQL, so no bound arguments are
		// needed.
		strSQL = String.format("SELECT tag_id FROM map WHERE map_floor = %s", ""
				+ mapFloor);
		mCursor = db.rawQuery(strSQL, null);
		if (mCursor != null && mCursor.getCount() > 0) {
			mCursor.moveToFirst();
			tag_id = mCursor.getString(0);
		}
		if (mCursor != null) {
			mCursor.close();
		}
		if (tag_id != null) {
			if (tag_id.equalsIgnoreCase("null")) {
				tag_id = "";
			}
		}

		return tag_id;
	}

	/**
	 * Wraps the one story row with this sto_id in a list, which is empty when the story does not
	 * exist.
	 */
	public ArrayList<CategoriesStories> getLocalStoryBySto_id(String sto_Id) {

		ArrayList<CategoriesStories> getLocalStoryArray = new ArrayList<CategoriesStories>();

		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		Cursor mCursor = null;
		strSQL = "SELECT * FROM story WHERE sto_id = ? ";
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(sto_Id) });
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
			do {
				CategoriesStories storiesItem = new CategoriesStories();
				// Column 0 is sto_id, which the inserts never supply, and the positions 0 to 11
				// must follow the story table's column order. sto_author is stored in the object
				// field sli_author.
				String sto_id = mCursor.getString(0);
				String tid = mCursor.getString(1);
				String tag_id = mCursor.getString(2);
				String sto_name = mCursor.getString(3);
				String sto_theme = mCursor.getString(4);
				String sto_cover = mCursor.getString(5);
				String sto_state = mCursor.getString(6);
				String sto_hits = mCursor.getString(7);
				String sto_likes = mCursor.getString(8);
				String ext_uid = mCursor.getString(9);
				String rel_tid = mCursor.getString(10);
				String sto_author = mCursor.getString(11);

				storiesItem.sto_id = sto_id;
				storiesItem.tid = tid;
				storiesItem.tag_id = tag_id;
				storiesItem.sto_name = sto_name;
				storiesItem.sto_theme = sto_theme;
				storiesItem.sto_cover = sto_cover;
				storiesItem.sto_state = sto_state;
				storiesItem.sto_hits = sto_hits;
				storiesItem.sto_likes = sto_likes;
				storiesItem.ext_uid = ext_uid;
				storiesItem.rel_tid = rel_tid;
				storiesItem.sli_author = sto_author;

				getLocalStoryArray.add(storiesItem);
			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return getLocalStoryArray;
	}

	public ArrayList<CategoriesPages> getLocalPageBySto_id(String sto_Id) {

		// story对应的page列表
		ArrayList<CategoriesPages> getLocalPageListArray = new ArrayList<CategoriesPages>();

		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		Cursor mCursor = null;
		// Sorting by pag_level gives the story's page order, which is the order that
		// updatePageLevelByPageID2 maintains.
		strSQL = "SELECT * FROM page WHERE sto_id = ? ORDER BY pag_level ASC ";
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(sto_Id) });
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
			do {
				CategoriesPages pagItem = new CategoriesPages();
				String pag_id = mCursor.getString(0);
				String sto_id = mCursor.getString(1);
				String pag_title = mCursor.getString(2);
				String pag_brief = mCursor.getString(3);
				String pag_photo = mCursor.getString(4);
				String pag_photo_small = mCursor.getString(5);
				String pag_level = mCursor.getString(6);
				String pag_date = mCursor.getString(7);

				pagItem.pag_id = pag_id;
				pagItem.sto_id = sto_id;
				pagItem.pag_title = pag_title;
				pagItem.pag_brief = pag_brief;
				pagItem.pag_photo = pag_photo;
				pagItem.pag_photo_small = pag_photo_small;
				pagItem.pag_level = pag_level;
				pagItem.pag_date = pag_date;

				getLocalPageListArray.add(pagItem);
			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return getLocalPageListArray;
	}

	public ArrayList<CategoriesStories> getLocalUserStoryListByUserUid(
			String ext_Uid) {

		ArrayList<CategoriesStories> getLocalUserStoryListArray = new ArrayList<CategoriesStories>();

		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		Cursor mCursor = null;
		// Returns every story with this ext_uid, including stories first saved from the server by
		// updateUserStories.
		strSQL = "SELECT * FROM story WHERE ext_uid = ?";
		Debug.e("", "sqlQuery:" + strSQL);
		mCursor = db.rawQuery(strSQL, new String[] { String.valueOf(ext_Uid) });
		if (mCursor != null) {
			mCursor.moveToFirst();
			Debug.e("", "mCursor.getCount():" + mCursor.getCount());
		}
		if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
			do {
				CategoriesStories storiesItem = new CategoriesStories();
				String sto_id = mCursor.getString(0);
				String tid = mCursor.getString(1);
				String tag_id = mCursor.getString(2);
				String sto_name = mCursor.getString(3);
				String sto_theme = mCursor.getString(4);
				String sto_cover = mCursor.getString(5);
				String sto_state = mCursor.getString(6);
				String sto_hits = mCursor.getString(7);
				String sto_likes = mCursor.getString(8);
				String ext_uid = mCursor.getString(9);
				String rel_tid = mCursor.getString(10);
				String sto_author = mCursor.getString(11);

				storiesItem.sto_id = sto_id;
				storiesItem.tid = tid;
				storiesItem.tag_id = tag_id;
				storiesItem.sto_name = sto_name;
				storiesItem.sto_theme = sto_theme;
				storiesItem.sto_cover = sto_cover;
				storiesItem.sto_state = sto_state;
				storiesItem.sto_hits = sto_hits;
				storiesItem.sto_likes = sto_likes;
				storiesItem.ext_uid = ext_uid;
				storiesItem.rel_tid = rel_tid;
				storiesItem.sli_author = sto_author;

				getLocalUserStoryListArray.add(storiesItem);
			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return getLocalUserStoryListArray;

	}

	public ArrayList<Categories> getCategories() {
		ArrayList<Categories> getCategoriesArray = new ArrayList<Categories>();

		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		Cursor mCursor = null;
		strSQL = String
				.format("SELECT ca_id, ca_name, ca_image FROM category");

		mCursor = db.rawQuery(strSQL, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
			do {
				Categories categoriesItem = new Categories();
				String ca_id = mCursor.getString(0);
				String ca_name = mCursor.getString(1);
				String ca_image = mCursor.getString(2);

				// ca_id is parsed as an int, so a stored value such as "null" makes the method
				// throw instead of skipping the row.
				categoriesItem.ca_id = Integer.parseInt(ca_id);
				categoriesItem.ca_name = ca_name;
				categoriesItem.ca_image = ca_image;

				getCategoriesArray.add(categoriesItem);
			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return getCategoriesArray;
	}

	/**
	 * Maps every museum row to an object by column position 0 to 11, the same order that
	 * updateMuseums inserts.
	 */
	public ArrayList<CategoriesItems> getAllMuseums() {
		ArrayList<CategoriesItems> getMuseumsArray = new ArrayList<CategoriesItems>();

		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		Cursor mCursor = null;
		strSQL = String
				.format("SELECT * FROM museum");

		mCursor = db.rawQuery(strSQL, null);
		if (mCursor != null) {
			mCursor.moveToFirst();
		}
		if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
			do {
				CategoriesItems categoriesItem = new CategoriesItems();
				
				String tid = mCursor.getString(0);
				String tag_id = mCursor.getString(1);
				String tag_title = mCursor.getString(2);
				String tag_cover = mCursor.getString(3);
				String tag_image = mCursor.getString(4);
				String tag_brief = mCursor.getString(5);
				String tag_addr = mCursor.getString(6);
				String tag_city = mCursor.getString(7);
				String tag_hits = mCursor.getString(8);
				String tag_update = mCursor.getString(9);
				String tag_state = mCursor.getString(10);
				String ca_id = mCursor.getString(11);
				
				categoriesItem.tid = tid;
				categoriesItem.tag_id = tag_id;
				categoriesItem.tag_title = tag_title;
				categoriesItem.tag_cover = tag_cover;
				categoriesItem.tag_image = tag_image;
				categoriesItem.tag_brief = tag_brief;
				categoriesItem.tag_addr = tag_addr;
				categoriesItem.tag_city = tag_city;
				// tag_hits, tag_update, tag_state and ca_id are parsed as numbers, so a row stored
				// from null fields, which holds "null", makes the whole call throw
				// NumberFormatException.
				categoriesItem.tag_hits = Integer.parseInt(tag_hits);
				categoriesItem.tag_update = Long.parseLong(tag_update);
				categoriesItem.tag_state = Integer.parseInt(tag_state);
				categoriesItem.ca_id = Integer.parseInt(ca_id);
				getMuseumsArray.add(categoriesItem);
			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return getMuseumsArray;

	}

	public ArrayList<CategoriesItems> getCategoriesMuseumsByCatid(int cat_Id) {

		ArrayList<CategoriesItems> getMuseumsArray = new ArrayList<CategoriesItems>();

		if (!db.isOpen()) {
			open();
		}

		String strSQL = "";
		Cursor mCursor = null;
		// The int is formatted as quoted text, so a cat_Id of 3 gives ca_id = '3'.
		strSQL = String.format(
				"SELECT * FROM museum where ca_id = '%s' ", cat_Id);

		mCursor = db.rawQuery(strSQL, null);
		if (mCursor != null && mCursor.getCount() > 0 && mCursor.moveToFirst()) {
			do {
				CategoriesItems categoriesItem = new CategoriesItems();
				String tid = mCursor.getString(0);
				String tag_id = mCursor.getString(1);
				String tag_title = mCursor.getString(2);
				String tag_cover = mCursor.getString(3);
				String tag_image = mCursor.getString(4);
				String tag_brief = mCursor.getString(5);
				String tag_addr = mCursor.getString(6);
				String tag_city = mCursor.getString(7);
				String tag_hits = mCursor.getString(8);
				String tag_update = mCursor.getString(9);
				String tag_state = mCursor.getString(10);
				String ca_id = mCursor.getString(11);
				categoriesItem.tid = tid;
				categoriesItem.tag_id = tag_id;
				categoriesItem.tag_title = tag_title;
				categoriesItem.tag_cover = tag_cover;
				categoriesItem.tag_image = tag_image;
				categoriesItem.tag_brief = tag_brief;
				categoriesItem.tag_addr = tag_addr;
				categoriesItem.tag_city = tag_city;
				categoriesItem.tag_hits = Integer.parseInt(tag_hits);
				categoriesItem.tag_update = Long.parseLong(tag_update);
				categoriesItem.tag_state = Integer.parseInt(tag_state);
				categoriesItem.ca_id = Integer.parseInt(ca_id);

				getMuseumsArray.add(categoriesItem);
			} while (mCursor.moveToNext());
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return getMuseumsArray;
	}

	/**
	 * remove all favorites
	 * 
	 */
	public boolean removeAllFavorites() {
		// Deletes every row from the favorite table and returns true unless the statement throws.
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = String.format("DELETE FROM favorite");
			mCursor = db.rawQuery(strSQL, null);
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * remove the story according to sto_id
	 * 
	 */
	public boolean removeStoryByStoryID(String sto_id) {
		// Deletes only the story row; its pages stay in the page table until removePageByStoryID
		// is called with the same sto_id.
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = "DELETE FROM story WHERE sto_id = ? ";
			mCursor = db.rawQuery(strSQL,
					new String[] { String.valueOf(sto_id) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * 根据 story id, 删除此story对应的所有page
	 * 
	 * @param sto_id
	 *            String
	 * @return boolean
	 */
	public boolean removePageByStoryID(String sto_id) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = "DELETE FROM page WHERE sto_id = ? ";
			mCursor = db.rawQuery(strSQL,
					new String[] { String.valueOf(sto_id) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * Removes one page and leaves a gap in the levels of the pages that remain;
	 * updatePageLevelByPageID2 can close the gap.
	 */
	public boolean removePageByPageID(String pag_id) {
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = "DELETE FROM page WHERE pag_id = ? ";
			mCursor = db.rawQuery(strSQL,
					new String[] { String.valueOf(pag_id) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * remove from favorites according to the tid
	 * 
	 */
	public boolean removeFromFavorites(String tid) {
		// Deletes every favorite row with this tid, so a duplicate is removed as well.
		boolean bRet = false;

		if (!db.isOpen()) {
			open();
		}
		Cursor mCursor = null;
		String strSQL = "";

		try {
			strSQL = "DELETE FROM favorite WHERE tid = ? ";
			mCursor = db.rawQuery(strSQL,
					new String[] { String.valueOf(tid) });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}
		if (mCursor != null) {
			mCursor.close();
		}

		return bRet;
	}

	/**
	 * add to favorites
	 * 
	 */
	public boolean addToFavorites(String tid) {
		// Rejects a null tid, an empty tid and the text "null", so a value made by concatenating a
		// null is never stored.
		boolean bRet = false;
		if (tid == null) {
			return bRet;
		}
		if (tid.length() == 0) {
			return bRet;
		}

		if (tid.equalsIgnoreCase("null")) {
			return bRet;
		}
		try {
			// Deleting first keeps one favorite row per tid, and adding it again only refreshes
			// its date.
			removeFromFavorites(tid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The date is stored in whole seconds since the epoch; for example, 1500 ms would be
		// stored as 1.
		long log_date = System.currentTimeMillis() / 1000L;
		try {
			String query = "INSERT INTO favorite (tid, fav_date) VALUES (?,?)";
			Debug.e("query", query);
			Cursor mCursor = db.rawQuery(query, new String[] { "" + tid,
					"" + log_date });
			if (mCursor != null) {
				mCursor.moveToFirst();
			}
			mCursor.close();
			bRet = true;
		} catch (Exception e) {
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}

}
