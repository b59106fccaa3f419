package com.velvora.wanime.details;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.AnimeProduct;
import com.velvora.wanime.bean.EpisodeProduct;

import java.util.ArrayList;

/**
 * The Info tab: the anime's title, status, genres and latest episode; a value it lacks is left
 * out.
 */
@SuppressLint("ValidFragment")
public class MoreInfoFragment extends ProductTextFragment {
	// Android restores a tab with this; the pager then shows a new one.
	public MoreInfoFragment() {
	}

	public MoreInfoFragment(String location, String title) {
		super(location, title);
	}

	public void loadInfo() {
		show();
	}

	@Override
	String text(AnimeProduct product) {
		String text = "Title: " + title;
		if (product != null) {
			if (product.getAnimeStatus() != null) {
				text += "\nStatus: " + product.getAnimeStatus();
			}
			if (product.getGenres() != null && product.getGenres().size() > 0) {
				text += "\nGenres: " + TextUtils.join(" / ", product.getGenres());
			}
		}
		String latestEpisode = product == null ? null : product.getLatestEpisode();
		ArrayList<EpisodeProduct> episodes = AppState.episodesByKey.get(AppState.toKey(location));
		if ((latestEpisode == null || latestEpisode.length() == 0) && episodes != null && episodes.size() > 0) {
			// A feed without the episode field: the episode feed's last one is the latest.
			latestEpisode = episodes.get(episodes.size() - 1).getTitle();
		}
		if (latestEpisode != null && latestEpisode.length() > 0) {
			text += "\nLatest episode: " + latestEpisode;
		}
		return text;
	}
}
