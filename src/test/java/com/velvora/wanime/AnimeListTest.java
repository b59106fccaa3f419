/*
 * Drives the anime list screen through the drawer and checks its rows, its title search, its genre
 * panel, the back key and the detail it opens. Each test starts the app through AppTest,
 * navigates, then lets queued services and UI work settle before reading views. Filtering is
 * checked by waiting for a row count, because list filters finish asynchronously. Some tests swap
 * in their own feeds with serveSampleWith before opening the list.
 */
package com.velvora.wanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.velvora.wanime.fragments.AnimeListFragment;
import com.velvora.wanime.fragments.HomeFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AnimeListTest extends AppTest {
	void openFromDrawer() {
		start();
		MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_anime_list, 0);
		// Runs the services the navigation queued, so the list is filled before any row is read.
		Host.runServices();
	}

	List<String> titles() {
		ListView list = view(R.id.anime_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			titles.add(text(row(list, i), R.id.card_latest_item_title));
		}
		return titles;
	}

	void search(String text, int expectedCount) {
		((SearchView) view(R.id.search_toolbar)).setQuery(text, false);
		// Waits instead of asserting at once, since the adapter's Filter publishes its results
		// later.
		Host.waitFor(() -> ((ListView) view(R.id.anime_list)).getCount() == expectedCount);
	}

	@Test
	public void theListShowsEveryAnimeByTitleAndSearchPutsPrefixMatchesFirst() {
		openFromDrawer();
		assertEquals("Anime list", activity.getSupportActionBar().getTitle());
		// Alphabetical order comes from AnimeProduct.compareTo, which ignores case.
		assertEquals(Arrays.asList("Clockwork Orchard", "Ember Tide", "Hinata", "Naruto", "Paper Moon Courier", "Skyward Lanterns"), titles());
		// Row 3 is Naruto in that order; its second line shows its genres joined with " / ".
		assertEquals("Action / Comedy", text(row(view(R.id.anime_list), 3), R.id.latest_episode));

		search("NA", 2);
		// Both titles contain "na", but Naruto starts with it and so comes first.
		assertEquals(Arrays.asList("Naruto", "Hinata"), titles());
		// An empty query brings back all six rows.
		search("", 6);
	}

	@Test
	public void checkedGenresKeepOnlyTheAnimeCarryingAllOfThem() {
		openFromDrawer();
		TextView toggle = view(R.id.advanced_searchToggle);
		toggle.performClick();
		ListView genres = view(R.id.advanced_options);
		assertEquals(View.VISIBLE, genres.getVisibility());
		assertEquals("Hide genres", toggle.getText().toString());
		assertEquals("Action", text(row(genres, 0), R.id.genre_name));
		assertEquals("Comedy", text(row(genres, 1), R.id.genre_name));

		row(genres, 0).performClick();
		// Checking Action alone leaves three anime.
		Host.waitFor(() -> ((ListView) view(R.id.anime_list)).getCount() == 3);
		row(genres, 1).performClick();
		// Adding Comedy narrows to one, so a row must carry every checked genre, not any.
		Host.waitFor(() -> ((ListView) view(R.id.anime_list)).getCount() == 1);
		assertEquals(Arrays.asList("Naruto"), titles());
		// The title search applies on top of the genre filter, leaving nothing.
		search("lantern", 0);
	}

	@Test
	public void backClosesTheOpenGenrePanelBeforeLeavingTheList() {
		openFromDrawer();
		((TextView) view(R.id.advanced_searchToggle)).performClick();

		// The first back only closes the panel and resets the toggle text; the list stays visible.
		activity.onBackPressed();
		assertEquals(View.GONE, ((View) view(R.id.advanced_options)).getVisibility());
		assertEquals("Show genres", ((TextView) view(R.id.advanced_searchToggle)).getText().toString());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(AnimeListFragment.listTag).isVisible());

		activity.onBackPressed();
		// Lets the fragment transaction from the second back finish before checking the home
		// screen.
		Host.idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.homeTag).isVisible());
	}

	@Test
	public void withoutGenresTheToggleHidesItself() throws Exception {
		String noGenres = "{\"products\": [{\"name\": \"Naruto\", \"image_url\": \"\", \"desc\": \"A ninja.\", \"location\": \"https://config.example/anime/naruto\"}]}";
		serveSampleWith("anime_list", noGenres, "anime_list_deflate", noGenres, "latest_update", "{\"products\": []}");
		openFromDrawer();

		((TextView) view(R.id.advanced_searchToggle)).performClick();
		// With no genres in the feed, clicking the toggle hides it instead of opening an empty
		// panel.
		assertEquals(View.GONE, ((View) view(R.id.advanced_searchToggle)).getVisibility());
		// Without genres the row's second line falls back to the description.
		assertEquals("A ninja.", text(row(view(R.id.anime_list), 0), R.id.latest_episode));
	}

	@Test
	public void aCheckedGenrePassesOverAnimeWithoutGenres() throws Exception {
		// The genre field is itself a JSON string holding parallel location and name arrays, hence
		// the double escaping.
		String feed = "{\"products\": [{\"name\": \"Naruto\", \"image_url\": \"\", \"desc\": \"A ninja.\", \"location\": \"https://config.example/anime/naruto\", "
				+ "\"genre\": \"{\\\"location\\\":[\\\"https://config.example/genre/action\\\"],\\\"name\\\":[\\\"Action\\\"]}\"}, "
				+ "{\"name\": \"Hinata\", \"image_url\": \"\", \"desc\": \"A shy girl.\", \"location\": \"https://config.example/anime/hinata\"}]}";
		serveSampleWith("anime_list", feed, "anime_list_deflate", feed);
		openFromDrawer();

		((TextView) view(R.id.advanced_searchToggle)).performClick();
		row(view(R.id.advanced_options), 0).performClick();
		Host.waitFor(() -> ((ListView) view(R.id.anime_list)).getCount() == 1);
		// Hinata has no genres, so it drops out once Action is checked.
		assertEquals(Arrays.asList("Naruto"), titles());
	}

	@Test
	public void openingFromTheDrawerShowsAnInterstitial() {
		start();
		// Taking the count first makes the check independent of interstitials shown during start.
		int shown = MainActivity.interstitialAd.getShownCount();
		MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_anime_list, 0);
		Host.idle();
		assertEquals(shown + 1, MainActivity.interstitialAd.getShownCount());
	}

	@Test
	public void tappingACardOpensThatAnimesDetail() {
		openFromDrawer();
		// Row 3 is Naruto, as the sorted list shows.
		row(view(R.id.anime_list), 3).performClick();
		Host.runServices();

		View detail = activity.getSupportFragmentManager().findFragmentByTag("AnimeDetails").getView();
		assertEquals("Naruto", text(detail, R.id.anime_details_title));
	}
}
