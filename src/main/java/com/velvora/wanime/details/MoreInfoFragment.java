package com.velvora.wanime.details;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.AnimeProduct;
import com.velvora.wanime.bean.EpisodeProduct;

import java.util.ArrayList;

/**
 * The Info tab: the anime's title, status, genres and latest episode.
 */
@SuppressLint("ValidFragment")
public class MoreInfoFragment extends Fragment {
	private String location;
	private String title;
	private TextView infoView;

	// Android restores a tab with this; the pager then shows a new one.
	public MoreInfoFragment() {
	}

	public MoreInfoFragment(String location, String title) {
		this.location = location;
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		infoView = DetailText.create(getActivity());
		loadInfo();
		return infoView;
	}

	/**
	 * Shows what is known of the product under this location; a value it lacks is left out.
	 */
	public void loadInfo() {
		if (infoView == null) {
			return;
		}
		String text = "Title: " + title;
		AnimeProduct product = AppState.productsByKey.get(AppState.toKey(location));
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
		infoView.setText(text);
	}
}
