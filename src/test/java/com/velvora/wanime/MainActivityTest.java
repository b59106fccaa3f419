/*
 * Tests the drawer actions (rate us, join us, contact us, app info, home, anime list) and starting
 * offline. It also covers when the interstitial ad may show, how the keyboard hides the detail
 * header and banner, and which screen comes back after recreate. select() fires a drawer item as a
 * tap would and idles the main looper, so each check sees the finished result.
 */
package com.velvora.wanime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.velvora.wanime.fragments.AnimeDetailFragment;
import com.velvora.wanime.fragments.AnimeListFragment;
import com.velvora.wanime.fragments.HomeFragment;
import com.velvora.wanime.fragments.VideoPlayerFragment;
import com.velvora.wanime.lists.LatestUpdateFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {
	void select(int itemId) {
		MainActivity.navigationView.getMenu().performIdentifierAction(itemId, 0);
		Host.idle();
	}

	@Test
	public void rateUsOpensTheMarketPageOrElseTheWebPage() {
		start();
		select(R.id.nav_rate_us);
		// Robolectric does not check activities by default, so the market intent counts as started
		// even though nothing handles it.
		assertEquals("market://details?id=com.velvora.wanime", nextStartedActivity().getDataString());

		String web = "http://play.google.com/store/apps/details?id=com.velvora.wanime";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// A browser is registered only for the web page, and checkActivities is turned on. The
		// market intent now throws ActivityNotFoundException, so the next start recorded is the
		// web page.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		select(R.id.nav_rate_us);
		assertEquals(web, nextStartedActivity().getDataString());
	}

	@Test
	public void joinUsContactUsAndAppInfo() {
		start();
		select(R.id.nav_join_us);
		assertEquals("fb://page/100000000000000", nextStartedActivity().getDataString());

		select(R.id.nav_contact_us);
		// The started intent carries the mail intent in EXTRA_INTENT, as a chooser does.
		Intent mail = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[]{activity.getString(R.string.support_mail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(activity.getString(R.string.support_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(activity.getString(R.string.support_mail_body), mail.getStringExtra(Intent.EXTRA_TEXT));

		select(R.id.nav_app_info);
		assertEquals("App Version : 1.0", message(shownDialog()));
	}

	@Test
	public void homeAndAnimeListSwitchTheContentAndTitle() {
		start();
		select(R.id.nav_anime_list);
		assertEquals("Anime list", activity.getSupportActionBar().getTitle());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(AnimeListFragment.listTag).isVisible());
		select(R.id.nav_home);
		assertEquals("Home", activity.getSupportActionBar().getTitle());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.homeTag).isVisible());
	}

	@Test
	public void offlineTheAppSaysSoHidesTheBannerAndStartsNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how these tests make the device offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.idle();

		AlertDialog dialog = shownDialog();
		assertEquals(activity.getString(R.string.no_internet_connection), message(dialog));
		// The offline dialog cannot be cancelled. No service is started, the recent list shows
		// no-data with its loading animation hidden, and OK finishes the activity.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(View.GONE, MainActivity.bannerAdView.getVisibility());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		View recent = LatestUpdateFragment.instance.getView();
		assertEquals(View.VISIBLE, recent.findViewById(R.id.no_data_view).getVisibility());
		assertEquals(View.GONE, recent.findViewById(R.id.card_loading_gif_view).getVisibility());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theInterstitialIsNotShownAfterTheUserLeftTheAppSinceItsLoad() {
		start();
		// The current count is the baseline for the ad checks.
		int shown = MainActivity.interstitialAd.getShownCount();
		// Rate us starts another activity, which counts as leaving the app. So the first
		// anime-list switch after it shows no ad, and the second one shows one.
		select(R.id.nav_rate_us);
		select(R.id.nav_anime_list);
		assertEquals(shown, MainActivity.interstitialAd.getShownCount());
		select(R.id.nav_anime_list);
		assertEquals(shown + 1, MainActivity.interstitialAd.getShownCount());
	}

	@Test
	public void theInterstitialIsNotShownWhileAnUpdateIsPending() throws Exception {
		// Version 0 leaves an update pending, and while one is pending, switching screens shows no
		// ad.
		serveSampleWith("app.anime", "{\"broadcast\": 1, \"version\": 0}");
		start();
		int shown = MainActivity.interstitialAd.getShownCount();
		select(R.id.nav_anime_list);
		assertEquals(shown, MainActivity.interstitialAd.getShownCount());
	}

	@Test
	public void closingTheInterstitialResumesTheVideo() {
		start();
		row(LatestUpdateFragment.instance.getView().findViewById(R.id.latest_update_list), 0).performClick();
		Host.runServices();
		Host.waitFor(() -> ((android.widget.ListView) view(R.id.episode_list)).getCount() == 3);
		row(view(R.id.episode_list), 0).performClick();
		Host.idle();
		// The video is paused by hand. Loading the ad and idling delivers the posted load and
		// close events, and the close event must start the video again.
		VideoPlayerFragment.player.pause();

		MainActivity.loadAdRequest();
		Host.idle();
		assertTrue(VideoPlayerFragment.player.isPlaying());
	}

	@Test
	public void theKeyboardHidesTheDetailHeaderAndTheBannerUntilItGoesDown() {
		start();
		row(LatestUpdateFragment.instance.getView().findViewById(R.id.latest_update_list), 0).performClick();
		Host.runServices();
		View header = view(R.id.anime_detail_header);
		int width = MainActivity.rootView.getWidth(), height = MainActivity.rootView.getHeight();

		// The root is laid out 1000 px taller and the layout listener is called by hand. The
		// header and banner hide, and when the first size is restored they show again.
		MainActivity.rootView.layout(0, 0, width, height + 1000);
		MainActivity.globalLayoutListener.onGlobalLayout();
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(View.GONE, MainActivity.bannerAdView.getVisibility());

		MainActivity.rootView.layout(0, 0, width, height);
		MainActivity.globalLayoutListener.onGlobalLayout();
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals(View.VISIBLE, MainActivity.bannerAdView.getVisibility());
	}

	@Test
	public void recreatingComesBackToTheAnimeListOrElseToHome() {
		ActivityController<MainActivity> controller = Host.start();
		MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_anime_list, 0);
		Host.runServices();
		// After recreate, the anime list comes back when it was showing. When a detail was open,
		// Home comes back with its title.
		controller.recreate();
		Host.runServices();
		activity = controller.get();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(AnimeListFragment.listTag).isVisible());

		select(R.id.nav_home);
		row(LatestUpdateFragment.instance.getView().findViewById(R.id.latest_update_list), 0).performClick();
		Host.runServices();
		controller.recreate();
		Host.runServices();
		activity = controller.get();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomeFragment.homeTag).isVisible());
		assertEquals("Home", activity.getSupportActionBar().getTitle());
	}
}
