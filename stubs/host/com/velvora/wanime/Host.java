// Stand-in for the Android host around the app (not rebuilt here): under Robolectric it starts
// MainActivity, runs each service the app starts as Android would, and has the content server
// stand-in answer for the app's fixed hosts.
package com.velvora.wanime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.details.EpisodeListFragment;
import com.velvora.wanime.fragments.AnimeDetailFragment;
import com.velvora.wanime.fragments.AnimeListFragment;
import com.velvora.wanime.fragments.HomeFragment;
import com.velvora.wanime.fragments.VideoPlayerFragment;
import com.velvora.wanime.lists.LatestUpdateFragment;
import com.velvora.wanime.lists.MostViewedFragment;
import com.velvora.wanime.lists.MyFavoriteFragment;
import com.velvora.wanime.network.ConfigLoader;
import com.velvora.wanime.utils.AdUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

public class Host {
	private static ContentServer server;

	/** The sample folder of the content server stand-in. */
	public static Path sample() {
		return Paths.get(System.getProperty("stub.sample"));
	}

	/** Has the content server answer from this folder from now on. */
	public static void serve(Path root) throws Exception {
		if (server == null) {
			server = new ContentServer(root);
		} else {
			server.setRoot(root);
		}
	}

	/**
	 * A process starts with the app's static state as its classes declare it; Robolectric keeps the
	 * app's classes between tests, so this puts that state back.
	 */
	public static void newProcess() throws Exception {
		AppState.animeList = new ArrayList<>();
		AppState.latestUpdateList = new ArrayList<>();
		AppState.mostViewedList = new ArrayList<>();
		AppState.productsByKey.clear();
		AppState.genreLocations.clear();
		AppState.episodesByKey.clear();
		AppState.favoriteBitmap = AppState.notFavoriteBitmap = null;
		AppState.broadcast = AppState.configVersion = 0;
		AppState.updateUrl = null;
		AppState.updateRequired = AppState.advancedSearchShown = false;
		Field configLoaded = ConfigLoader.class.getDeclaredField("configLoaded");
		configLoaded.setAccessible(true);
		configLoaded.set(null, false);
		HomeFragment.lastSelectedTab = -1;
		LatestUpdateFragment.selectedPosition = MostViewedFragment.selectedPosition = MyFavoriteFragment.selectedPosition = -1;
		AnimeListFragment.selectedPosition = EpisodeListFragment.selectedPosition = -1;
		LatestUpdateFragment.adapter = MostViewedFragment.adapter = null;
		MyFavoriteFragment.adapter = null;
		AnimeListFragment.animeAdapter = null;
		AnimeDetailFragment.instance = null;
		AnimeDetailFragment.animeKey = "";
		VideoPlayerFragment.player = null;
		AdUtils.adManager = null;
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Starts the app as its launcher does and runs what it asks for until it settles. */
	public static ActivityController<MainActivity> start() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		runServices();
		return controller;
	}

	/**
	 * Runs every service the app has started, as Android would, each until it stops itself, and
	 * then the main thread's work, until no service is left.
	 */
	public static void runServices() {
		idle();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			final ServiceController<? extends Service> service = Robolectric.buildService(serviceClass(intent), intent)
					.create().startCommand(0, 1);
			waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
			idle();
		}
	}

	private static Class<? extends Service> serviceClass(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main thread's work that is due. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Lets the main thread and the app's worker threads run until the condition holds, for ten
	 * seconds at most.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(10);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
