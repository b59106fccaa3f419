package com.velvora.wanime.services;

import android.content.Intent;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.fragments.AnimeDetailFragment;
import com.velvora.wanime.network.ConfigLoader;
import com.velvora.wanime.network.ProductParser;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fetches the episode feed at the extra url and keeps its episodes under the key of the extra
 * location, then refreshes the detail screen's tabs.
 */
public class EpisodeListService extends FeedService {
	public EpisodeListService() {
		super("EpisodeListService");
	}

	@Override
	void load(Intent intent) throws IOException, JSONException {
		AppState.episodesByKey.put(AppState.toKey(intent.getStringExtra("location")),
				ProductParser.parseEpisodes(ConfigLoader.fetchJson(intent.getStringExtra("url"))));
	}

	@Override
	void refresh() {
		if (AnimeDetailFragment.instance != null) {
			AnimeDetailFragment.instance.refreshTabs();
		}
	}
}
