/*
 * Fetches the feed named by the intent's tag extra through FeedService, replaces
 * AppState.latestUpdateList with the parsed products and refreshes the Recent updates tab if one
 * is registered.
 */
package com.velvora.wanime.services;

import android.content.Intent;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.lists.LatestUpdateFragment;
import com.velvora.wanime.network.ProductParser;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fills the Recent updates tab from the latest_update feed.
 */
public class HomeLatestUpdateService extends FeedService {
	public HomeLatestUpdateService() {
		super("HomeLatestUpdateService");
	}

	@Override
	void load(Intent intent) throws IOException, JSONException {
		// Assigns a new list, so a failed fetch leaves the previous list in place.
		AppState.latestUpdateList = ProductParser.parseAnimeProducts(fetchFeed(intent));
	}

	@Override
	void refresh() {
		// Runs even after a failed fetch; the check skips it when no tab instance exists.
		if (LatestUpdateFragment.instance != null) {
			LatestUpdateFragment.instance.refresh();
		}
	}
}
