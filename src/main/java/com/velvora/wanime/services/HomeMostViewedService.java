/*
 * Fetches the feed named by the intent's tag extra, replaces AppState.mostViewedList with the
 * parsed products and refreshes the Most viewed tab when it is registered.
 */
package com.velvora.wanime.services;

import android.content.Intent;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.lists.MostViewedFragment;
import com.velvora.wanime.network.ProductParser;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fills the Most viewed tab from the most_viewed feed.
 */
public class HomeMostViewedService extends FeedService {
	public HomeMostViewedService() {
		super("HomeMostViewedService");
	}

	@Override
	void load(Intent intent) throws IOException, JSONException {
		// On an exception this assignment never happens and the old list stays.
		AppState.mostViewedList = ProductParser.parseAnimeProducts(fetchFeed(intent));
	}

	@Override
	void refresh() {
		// Called after failures too, so the tab stops loading either way.
		if (MostViewedFragment.instance != null) {
			MostViewedFragment.instance.refresh();
		}
	}
}
