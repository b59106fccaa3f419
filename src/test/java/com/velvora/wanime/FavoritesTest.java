/*
 * Tests favourites: the star icon on recent-update rows, the My faves list that the star fills,
 * deleting from that list, and favourites kept across a new process. The star's state is checked
 * by identity, so the icon's bitmap must be the very object AppState.favoriteBitmap or
 * AppState.notFavoriteBitmap.
 */
package com.velvora.wanime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.lists.LatestUpdateFragment;
import com.velvora.wanime.lists.MyFavoriteFragment;

import org.junit.Test;

public class FavoritesTest extends AppTest {
	ListView recent() {
		return LatestUpdateFragment.instance.getView().findViewById(R.id.latest_update_list);
	}

	void star(int position) {
		row(recent(), position).findViewById(R.id.card_item_favorite_icon).performClick();
		// Idling lets both lists redraw with the new state before the test checks them.
		Host.idle();
	}

	static Object icon(View row) {
		// Assumes the icon's drawable is a BitmapDrawable; any other kind throws
		// ClassCastException.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.card_item_favorite_icon)).getDrawable()).getBitmap();
	}

	@Test
	public void theStarAddsAFavouriteAndTakesItAwayAgain() {
		start();
		assertSame(AppState.notFavoriteBitmap, icon(row(recent(), 0)));

		star(0);
		assertSame(AppState.favoriteBitmap, icon(row(recent(), 0)));
		assertEquals(1, MyFavoriteFragment.listView.getCount());

		star(0);
		assertSame(AppState.notFavoriteBitmap, icon(row(recent(), 0)));
		assertEquals(View.VISIBLE, MyFavoriteFragment.emptyView.getVisibility());
	}

	@Test
	public void myFavesListsTheFavouritesAndDeleteRemovesThem() {
		start();
		assertEquals(View.VISIBLE, MyFavoriteFragment.emptyView.getVisibility());
		star(0);
		// Starring rows 0 and 2 gives Skyward Lanterns and then Paper Moon Courier in My faves.
		star(2);

		ListView faves = MyFavoriteFragment.listView;
		assertEquals(View.VISIBLE, faves.getVisibility());
		assertEquals(2, faves.getCount());
		assertEquals("Skyward Lanterns", text(row(faves, 0), R.id.fav_title));
		assertEquals("Paper Moon Courier", text(row(faves, 1), R.id.fav_title));

		row(faves, 0).findViewById(R.id.fav_delete).performClick();
		assertEquals(1, faves.getCount());
		assertEquals("Paper Moon Courier", text(row(faves, 0), R.id.fav_title));
		// Deleting from My faves also turns the star on the matching recent row back off.
		assertSame(AppState.notFavoriteBitmap, icon(row(recent(), 0)));
	}

	@Test
	public void tappingAFavouriteOpensItsDetail() {
		start();
		star(1);
		row(MyFavoriteFragment.listView, 0).performClick();
		Host.runServices();

		View detail = activity.getSupportFragmentManager().findFragmentByTag("AnimeDetails").getView();
		assertEquals("Ember Tide", text(detail, R.id.anime_details_title));
	}

	@Test
	public void favouritesLastAcrossARestart() throws Exception {
		start();
		star(1);
		activity.finish();

		// After finish and a new process, only what the app stored survives, and it is enough to
		// rebuild the list with Ember Tide.
		Host.newProcess();
		start();
		assertEquals(1, MyFavoriteFragment.listView.getCount());
		assertEquals("Ember Tide", text(row(MyFavoriteFragment.listView, 0), R.id.fav_title));
	}
}
