/*
 * Tests rules that the screens depend on: how ProductParser turns episode and anime feeds into
 * products and fills AppState, how the app treats a missing feed and a config without version, and
 * how FavoriteDatabase keeps favourites and watched episodes for each anime key. The parser tests
 * call ProductParser directly on JSON text without starting the activity.
 */
package com.velvora.wanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.AnimeProduct;
import com.velvora.wanime.bean.EpisodeProduct;
import com.velvora.wanime.database.FavoriteDatabase;
import com.velvora.wanime.lists.LatestUpdateFragment;
import com.velvora.wanime.network.ProductParser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class RulesTest extends AppTest {
	@Test
	public void episodeFeedRules() throws Exception {
		ArrayList<EpisodeProduct> episodes = ProductParser.parseEpisodes(new JSONObject("{\"products\": ["
				+ "{\"name\": \"A\", \"default_video_url\": \"http://google.com\", \"broadcast\": 1},"
				+ "{\"name\": \"B\", \"default_video_url\": \"https://x.example/b.mp4\"}]}"));
		assertEquals("", episodes.get(0).getVideoUrl());
		assertEquals(1, episodes.get(0).getPlayMode());
		assertEquals("https://x.example/b.mp4", episodes.get(1).getVideoUrl());
		assertEquals(0, episodes.get(1).getPlayMode());
	}

	@Test
	public void animeFeedRules() throws Exception {
		// The genre field is itself JSON text, escaped a second time inside the string.
		ArrayList<AnimeProduct> products = ProductParser.parseAnimeProducts(new JSONObject("{\"products\": ["
				+ "{\"name\": \"A\", \"episode\": \"1\", \"image_url\": \"\", \"genre\": \"{\\\"location\\\": [\\\"g/action\\\"], \\\"name\\\": [\\\"Action\\\", \\\"Extra\\\"]}\"},"
				+ "{\"name\": \"B\", \"episode\": \"2\", \"image_url\": \"\", \"location\": \"https://x.example/Anime/B\"}]}"));
		// Two names but one location give only "Action", so names without a matching location are
		// dropped.
		assertEquals(Arrays.asList("Action"), products.get(0).getGenres());
		assertEquals("g/action", AppState.genreLocations.get("Action"));
		// Only B has a location, so only B is registered by key. toKey returns a key unchanged
		// when given one.
		assertEquals(1, AppState.productsByKey.size());
		assertSame(products.get(1), AppState.productsByKey.get(products.get(1).getKey()));
		assertEquals(products.get(1).getKey(), AppState.toKey(products.get(1).getKey()));
		// Products sort with A before B.
		Collections.sort(products);
		assertEquals("A", products.get(0).getTitle());
	}

	@Test
	public void aMissingFeedEndsTheLoadingWithTheNoDataText() throws Exception {
		// Deleting the feed file must still end the loading animation and show the no-data text.
		serveSampleWith("latest_update", null);
		start();
		View screen = LatestUpdateFragment.instance.getView();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_view).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.card_loading_gif_view).getVisibility());
	}

	@Test
	public void aConfigWithoutVersionIsRejectedAndItsDefaultsApply() throws Exception {
		// An empty config is rejected with a dialog. broadcast stays 0 and updateUrl keeps its
		// default.
		serveSampleWith("app.anime", "{}");
		start();
		assertNotNull(shownDialog());
		assertEquals(0, AppState.broadcast);
		assertEquals("http://www.app.example/", AppState.updateUrl);
	}

	@Test
	public void favouritesAndWatchedEpisodesAreKeptPerAnime() {
		AnimeProduct loaded = new AnimeProduct();
		loaded.setLocation("https://x.example/anime/loaded");
		AppState.productsByKey.put(loaded.getKey(), loaded);
		FavoriteDatabase db = new FavoriteDatabase(RuntimeEnvironment.getApplication());
		// The key with no loaded product is skipped, and the duplicate add yields one entry, so
		// the list holds only the loaded product.
		db.addFavorite("not_loaded");
		db.addFavorite(loaded.getKey());
		db.addFavorite(loaded.getKey());
		assertEquals(Arrays.asList(loaded), db.getFavorites());

		// Watched episodes are keyed by anime, so "Episode 1" recorded under "a" is not found
		// under "b".
		db.addWatchedEpisode("a", "Episode 1");
		assertEquals("Episode 1", db.findEpisode("a", "Episode 1"));
		assertNull(db.getWatchedEpisode("b", "Episode 1"));
		db.close();
	}
}
