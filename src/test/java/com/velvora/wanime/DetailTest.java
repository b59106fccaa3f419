/*
 * Tests the detail screen opened by tapping a recent-updates row: the header, the three tabs, the
 * episode list and its search, playing an episode, and an episode that has no video.
 * openSkywardLanterns is the shared setup. It taps the first recent row, which is Skyward
 * Lanterns, runs services and waits for the three sample episodes. After that, episodes holds the
 * list to check.
 */
package com.velvora.wanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.velvora.wanime.details.AboutFragment;
import com.velvora.wanime.details.MoreInfoFragment;
import com.velvora.wanime.fragments.AnimeDetailFragment;
import com.velvora.wanime.fragments.HomeFragment;
import com.velvora.wanime.fragments.VideoPlayerFragment;
import com.velvora.wanime.lists.LatestUpdateFragment;

import org.junit.Test;

public class DetailTest extends AppTest {
	ListView episodes;

	void openSkywardLanterns() {
		start();
		row(LatestUpdateFragment.instance.getView().findViewById(R.id.latest_update_list), 0).performClick();
		// Every test that opens a detail runs services between the tap and reading the screen.
		Host.runServices();
		episodes = view(R.id.episode_list);
		Host.waitFor(() -> episodes.getCount() == 3);
	}

	/**
	 * Searches the detail fragment's child fragments for the tab's class and reads that fragment's
	 * root view as a TextView. If the tab is not attached, it throws AssertionError.
	 */
	String tabText(Class<? extends Fragment> tab) {
		for (Fragment fragment : AnimeDetailFragment.instance.getChildFragmentManager().getFragments()) {
			if (tab.isInstance(fragment)) return ((TextView) fragment.getView()).getText().toString();
		}
		throw new AssertionError(tab + " not shown");
	}

	@Test
	public void theHeaderAndAllThreeTabsFillWhenTheEpisodeFeedArrives() {
		openSkywardLanterns();
		assertEquals("Skyward Lanterns", ((TextView) view(R.id.anime_details_title)).getText().toString());
		// The thumbnail is loaded in the background, so the test polls until its centre pixel
		// becomes the sample blue.
		Host.waitFor(() -> centerColor(view(R.id.anime_detail_thumbanil)) == HomeTest.SKYWARD_BLUE);
		TabLayout tabs = view(R.id.anime_detail_tabs);
		assertEquals("Episodes", tabs.getTabAt(0).getText());
		assertEquals("Info", tabs.getTabAt(1).getText());
		assertEquals("About", tabs.getTabAt(2).getText());

		assertEquals("Episode 1", text(row(episodes, 0), R.id.anime_title));
		// Episode 1 has no "coming soon" mark, while the second row has one.
		assertEquals(View.GONE, row(episodes, 0).findViewById(R.id.coming_soon_highlight).getVisibility());
		assertEquals(View.VISIBLE, row(episodes, 1).findViewById(R.id.coming_soon_highlight).getVisibility());
		assertEquals("Title: Skyward Lanterns\nStatus: Ongoing\nGenres: Fantasy / Action\nLatest episode: Episode 10", tabText(MoreInfoFragment.class));
		// The About fragment is read only after its tab is selected and the main looper has idled.
		tabs.getTabAt(2).select();
		Host.idle();
		assertTrue(tabText(AboutFragment.class).endsWith("Two couriers fly paper lanterns between floating islands ahead of a storm."));
	}

	@Test
	public void anAnimeWithoutLocationOpensItsDetailEmpty() throws Exception {
		// The only product has no location and an empty image_url. The detail still resumes, with
		// the fallback title "Anime details".
		serveSampleWith("latest_update", "{\"products\": [{\"name\": \"Ember Tide\", \"episode\": \"Episode 7\", \"image_url\": \"\"}]}");
		start();
		row(LatestUpdateFragment.instance.getView().findViewById(R.id.latest_update_list), 0).performClick();
		Host.runServices();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("AnimeDetails").isResumed());
		assertEquals("Anime details", activity.getSupportActionBar().getTitle());
	}

	@Test
	public void theEpisodeSearchFiltersByTitle() {
		openSkywardLanterns();
		((SearchView) view(R.id.episode_search)).setQuery("10", false);
		Host.waitFor(() -> episodes.getCount() == 1);
		assertEquals("Episode 10", text(row(episodes, 0), R.id.anime_title));
	}

	@Test
	public void playingAnEpisodeRecordsItWatchedAndHidesItUntilShowWatched() {
		openSkywardLanterns();
		// Tapping Episode 1 starts the player on the episode's mp4 URL.
		row(episodes, 0).performClick();
		Host.idle();
		assertEquals("https://config.example/video/skyward-lanterns-1.mp4", shadowOf(VideoPlayerFragment.player).getVideoURIString());
		assertTrue(VideoPlayerFragment.player.isPlaying());

		activity.onBackPressed();
		Host.runServices();
		// Back returns to the detail, whose list is looked up again. The watched Episode 1 is now
		// hidden, which leaves 2 rows with Episode 2 first.
		episodes = view(R.id.episode_list);
		Host.waitFor(() -> episodes.getCount() == 2);
		assertEquals("Episode 2", text(row(episodes, 0), R.id.anime_title));
		((CheckBox) view(R.id.show_watched)).setChecked(true);
		Host.waitFor(() -> episodes.getCount() == 3);
		assertEquals(View.VISIBLE, row(episodes, 0).findViewById(R.id.watched_icon).getVisibility());

		// A second back leaves the detail for the home fragment.
		activity.onBackPressed();
		Host.idle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.homeTag).isVisible());
	}

	@Test
	public void anEpisodeNotBroadcastOpensTheWebVideoSearch() {
		openSkywardLanterns();
		// Row 2, Episode 10, opens a web video search for "Episode 10 Anime" instead of the
		// player.
		row(episodes, 2).performClick();
		assertEquals("http://www.google.com/#q=Episode+10+Anime&tbm=vid", nextStartedActivity().getDataString());
	}
}
