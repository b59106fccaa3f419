/*
 * Tests the home screen: the title, the three tabs, the drawer menu, the banner, the
 * recent-updates feed with thumbnails, and Most viewed with genres. It also shows how the served
 * config changes the app. Broadcast 0 stops thumbnails and keeps Join us hidden, and version 3
 * brings an update dialog on each resume. Several tests replace one sample file with
 * serveSampleWith before start() to reach a case.
 */
package com.velvora.wanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.velvora.wanime.lists.LatestUpdateFragment;
import com.velvora.wanime.lists.MostViewedFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTest {
	/**
	 * An opaque ARGB colour that the tests expect at the centre of the drawn Skyward Lanterns
	 * thumbnail.
	 */
	static final int SKYWARD_BLUE = 0xFF468CDC;

	@Test
	public void startShowsHomeWithItsTabsDrawerAndBanner() {
		// Builds the activity through Robolectric rather than Host.start. Right after setup and
		// idle, Join us is still hidden, unlike after Host.start in the next test.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle();

		assertEquals("Home", activity.getSupportActionBar().getTitle());
		TabLayout tabs = view(R.id.tabs);
		assertEquals(3, tabs.getTabCount());
		assertEquals("Recent updates", tabs.getTabAt(0).getText());
		assertEquals("My faves", tabs.getTabAt(1).getText());
		assertEquals("Most viewed", tabs.getTabAt(2).getText());
		Menu menu = MainActivity.navigationView.getMenu();
		assertEquals(6, menu.size());
		assertEquals(R.id.nav_home, menu.getItem(0).getItemId());
		assertEquals(R.id.nav_anime_list, menu.getItem(1).getItemId());
		assertTrue(menu.getItem(0).isChecked());
		assertFalse(menu.findItem(R.id.nav_join_us).isVisible());
		assertNotNull(MainActivity.headerView.findViewById(R.id.img_header_bg));
		assertEquals(View.VISIBLE, MainActivity.bannerAdView.getVisibility());
	}

	@Test
	public void recentUpdatesListsTheFeedWithThumbnailsAndJoinUs() {
		start();
		ListView list = LatestUpdateFragment.instance.getView().findViewById(R.id.latest_update_list);

		assertEquals(3, list.getCount());
		View first = row(list, 0);
		assertEquals("Skyward Lanterns", text(first, R.id.card_latest_item_title));
		assertEquals("Episode 12", text(first, R.id.latest_episode));
		// The thumbnail arrives in the background, so the test polls until it is drawn.
		Host.waitFor(() -> centerColor(first.findViewById(R.id.thumbnail)) == SKYWARD_BLUE);
		assertTrue(MainActivity.navigationView.getMenu().findItem(R.id.nav_join_us).isVisible());
	}

	@Test
	public void broadcastZeroLoadsNoThumbnailsAndKeepsJoinUsHidden() throws Exception {
		serveSampleWith("app.anime", "{\"broadcast\": 0, \"version\": 1}");
		start();
		View first = row(LatestUpdateFragment.instance.getView().findViewById(R.id.latest_update_list), 0);

		// A fixed pause followed by idle gives any thumbnail load time to land before the test
		// checks that the centre is not the sample blue.
		Thread.sleep(300);
		Host.idle();
		assertNotEquals(SKYWARD_BLUE, centerColor(first.findViewById(R.id.thumbnail)));
		assertFalse(MainActivity.navigationView.getMenu().findItem(R.id.nav_join_us).isVisible());
	}

	@Test
	public void mostViewedShowsEachAnimesGenres() {
		start();
		((TabLayout) view(R.id.tabs)).getTabAt(2).select();
		// Selecting Most viewed loads its feed, which is why services are run before the list is
		// read.
		Host.runServices();

		// Most viewed reuses the recent list's layout ids. The second text shows the genres joined
		// with " / ".
		ListView list = MostViewedFragment.instance.getView().findViewById(R.id.latest_update_list);
		assertEquals(3, list.getCount());
		assertEquals("Clockwork Orchard", text(row(list, 0), R.id.card_latest_item_title));
		assertEquals("Comedy / Fantasy", text(row(list, 0), R.id.latest_episode));
	}

	@Test
	public void theChosenTabIsKeptWhenTheAppComesBack() {
		ActivityController<MainActivity> controller = Host.start();
		activity = controller.get();
		TabLayout tabs = view(R.id.tabs);
		tabs.getTabAt(2).select();
		Host.runServices();

		// Pause and resume in place must leave tab 2 selected.
		controller.pause().resume();
		Host.idle();
		assertEquals(2, tabs.getSelectedTabPosition());
	}

	@Test
	public void aMostViewedAnimeWithoutGenresShowsItsLatestEpisode() throws Exception {
		// Here the product has no genre, so the second text falls back to its episode.
		serveSampleWith("most_viewed", "{\"products\": [{\"name\": \"Ember Tide\", \"episode\": \"Episode 7\", \"image_url\": \"\"}]}");
		start();
		((TabLayout) view(R.id.tabs)).getTabAt(2).select();
		Host.runServices();

		ListView list = MostViewedFragment.instance.getView().findViewById(R.id.latest_update_list);
		assertEquals("Episode 7", text(row(list, 0), R.id.latest_episode));
	}

	@Test
	public void anEmptyFeedShowsTheNoDataText() throws Exception {
		serveSampleWith("latest_update", "{\"products\": []}");
		start();
		View screen = LatestUpdateFragment.instance.getView();

		// An empty product array shows the no-data text and hides the list.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.no_data_view).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.latest_update_list).getVisibility());
	}

	@Test
	public void tappingACardOpensThatAnimesDetail() {
		start();
		row(LatestUpdateFragment.instance.getView().findViewById(R.id.latest_update_list), 1).performClick();
		Host.runServices();

		View detail = activity.getSupportFragmentManager().findFragmentByTag("AnimeDetails").getView();
		assertEquals("Ember Tide", text(detail, R.id.anime_details_title));
	}

	@Test
	public void anUnsupportedConfigAsksForTheUpdateOnEveryResumeAndOkOpensIt() throws Exception {
		// Version 3 counts as unsupported. A dialog opens on start, and a new one opens on each
		// resume, which is why the two are compared as different objects.
		serveSampleWith("app.anime", "{\"broadcast\": 1, \"version\": 3, \"update_url\": \"http://www.app.example/update\"}");
		ActivityController<MainActivity> controller = Host.start();
		activity = controller.get();
		AlertDialog first = shownDialog();
		assertTrue(message(first).startsWith("Kindly update this application"));
		assertFalse(MainActivity.navigationView.getMenu().findItem(R.id.nav_join_us).isVisible());

		controller.pause().resume();
		Host.idle();
		AlertDialog again = shownDialog();
		assertNotSame(first, again);

		// OK opens update_url with ACTION_VIEW and finishes the activity.
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent opened = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://www.app.example/update", opened.getDataString());
		assertTrue(activity.isFinishing());
	}
}
