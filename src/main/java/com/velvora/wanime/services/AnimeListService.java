package com.velvora.wanime.services;

import android.content.Intent;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.fragments.AnimeListFragment;
import com.velvora.wanime.lists.MyFavoriteFragment;
import com.velvora.wanime.network.ProductParser;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fills the anime list and its genres from the anime_list or anime_list_deflate feed, for the anime
 * list screen and for the favourites, which are resolved through the products it registers.
 */
public class AnimeListService extends FeedService {
	public AnimeListService() {
		super("AnimeListService");
	}

	@Override
	void load(Intent intent) throws IOException, JSONException {
		AppState.animeList = ProductParser.parseAnimeProductsWithDesc(fetchFeed(intent));
	}

	@Override
	void refresh() {
		if (AnimeListFragment.instance != null) {
			AnimeListFragment.instance.refreshList();
		}
		if (MyFavoriteFragment.instance != null) {
			MyFavoriteFragment.instance.refresh();
		}
	}
}
