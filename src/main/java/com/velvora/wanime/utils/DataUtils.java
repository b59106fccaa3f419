package com.velvora.wanime.utils;

import com.velvora.wanime.app.AppState;

public class DataUtils {
	/**
	 * Empties the anime list and its genres before a new anime list is fetched, so the genre
	 * options come from that list alone.
	 */
	public static void prepare() {
		AppState.animeList.clear();
		AppState.genreLocations.clear();
	}
}
