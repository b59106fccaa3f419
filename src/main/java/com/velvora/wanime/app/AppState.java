package com.velvora.wanime.app;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velvora.wanime.MainActivity;
import com.velvora.wanime.bean.AnimeProduct;
import com.velvora.wanime.bean.EpisodeProduct;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's shared state: the current activity, the downloaded lists and the values of the remote
 * config. The services fill it on their worker threads and the screens read it on the main thread.
 */
public class AppState {
	private static MainActivity currentActivity;

	public static ArrayList<AnimeProduct> animeList = new ArrayList<AnimeProduct>();
	public static ArrayList<AnimeProduct> latestUpdateList = new ArrayList<AnimeProduct>();
	public static ArrayList<AnimeProduct> mostViewedList = new ArrayList<AnimeProduct>();
	// Every parsed product under toKey(location), whichever feed it came from.
	public static Map<String, AnimeProduct> productsByKey = new ConcurrentHashMap<String, AnimeProduct>();
	// Genre name to genre location.
	public static Map<String, String> genreLocations = new ConcurrentHashMap<String, String>();
	// The episodes of each anime under toKey(location), filled by EpisodeListService.
	public static Map<String, ArrayList<EpisodeProduct>> episodesByKey = new ConcurrentHashMap<String, ArrayList<EpisodeProduct>>();

	public static Bitmap favoriteBitmap;
	public static Bitmap notFavoriteBitmap;

	// The config's broadcast value; 1 turns on thumbnails, in-app playback and the join us item.
	public static int broadcast = 0;
	public static int configVersion = 0;
	public static String updateUrl;
	public static boolean updateRequired = false;
	public static boolean advancedSearchShown = false;

	// Nothing in the app buys or grants the ad-free state.
	static boolean adFree = false;

	public static void setCurrentActivity(MainActivity activity) {
		currentActivity = activity;
	}

	public static MainActivity getCurrentActivity() {
		return currentActivity;
	}

	public static MainActivity getContext() {
		return currentActivity;
	}

	public static MainActivity getMainActivity() {
		return currentActivity;
	}

	public static MainActivity getActivity() {
		return currentActivity;
	}

	public static ImageLoadingListener getImageLoadingListener() {
		return currentActivity;
	}

	public static boolean isAdFree() {
		return adFree;
	}

	/**
	 * Lowercases and turns every run of other characters than letters and digits into one '_', so
	 * a key given again comes back unchanged. null gives "".
	 */
	public static String toKey(String link) {
		return link == null ? "" : link.toLowerCase().replaceAll("[^a-z0-9]+", "_");
	}
}
