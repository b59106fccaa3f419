/*
 * Stores favourites as bare anime keys and watched episodes as key and title pairs in a local
 * SQLite file. Only keys are saved, so getFavorites needs AppState.productsByKey filled to turn
 * them back into products. Callers must pass keys in AppState.toKey form, since lookups compare
 * them as exact text.
 */
package com.velvora.wanime.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.AnimeProduct;

import java.util.ArrayList;

/**
 * Keeps the favourite anime by key, and the episodes watched in the player by anime key and
 * episode title.
 */
public class FavoriteDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "favorites.db";
	private static final int DATABASE_VERSION = 1;

	public FavoriteDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The primary key stops a second row for the same anime, and the watched table's pair key
		// does the same per episode.
		db.execSQL("CREATE TABLE favorites (anime_key TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE watched (anime_key TEXT, title TEXT, PRIMARY KEY (anime_key, title))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean isFavorite(String key) {
		return exists("SELECT 1 FROM favorites WHERE anime_key = ?", key);
	}

	public void addFavorite(String key) {
		ContentValues values = new ContentValues();
		values.put("anime_key", key);
		// CONFLICT_IGNORE makes a repeat add a no-op, so the favourite keeps its first position in
		// the rowid order.
		getWritableDatabase().insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void removeFavorite(String key) {
		getWritableDatabase().delete("favorites", "anime_key = ?", new String[]{key});
	}

	/**
	 * The favourites in the order they were added, resolved through AppState.productsByKey. A key
	 * whose anime is not loaded yet is left out.
	 */
	public ArrayList<AnimeProduct> getFavorites() {
		ArrayList<AnimeProduct> favorites = new ArrayList<AnimeProduct>();
		// rowid follows insertion, giving the order favourites were added.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT anime_key FROM favorites ORDER BY rowid", null);
		try {
			while (cursor.moveToNext()) {
				// The stored key must equal the map key exactly; a key in another form is silently
				// skipped.
				AnimeProduct product = AppState.productsByKey.get(cursor.getString(0));
				if (product != null) {
					favorites.add(product);
				}
			}
		} finally {
			cursor.close();
		}
		return favorites;
	}

	public void addWatchedEpisode(String animeKey, String episodeTitle) {
		ContentValues values = new ContentValues();
		values.put("anime_key", animeKey);
		values.put("title", episodeTitle);
		getWritableDatabase().insertWithOnConflict("watched", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * The episode's title when it was watched under that anime, otherwise null.
	 */
	public String findEpisode(String animeKey, String episodeTitle) {
		// Returns the title passed in, not a stored value, when a matching row exists.
		return exists("SELECT 1 FROM watched WHERE anime_key = ? AND title = ?", animeKey, episodeTitle) ? episodeTitle : null;
	}

	public String getWatchedEpisode(String animeKey, String episodeTitle) {
		return findEpisode(animeKey, episodeTitle);
	}

	/**
	 * True when the query yields at least one row; the finally closes the cursor even if reading
	 * throws.
	 */
	private boolean exists(String query, String... args) {
		Cursor cursor = getReadableDatabase().rawQuery(query, args);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
}
