package com.velvora.wanime.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.velvora.wanime.bean.EpisodeProduct;
import com.velvora.wanime.database.FavoriteDatabase;

/**
 * Plays the "singleProduct" episode's video and records the episode as watched under the anime
 * open in AnimeDetailFragment. An episode without a video URL plays nothing.
 */
public class VideoPlayerFragment extends Fragment {
	// The player on screen, null while none is.
	public static VideoView player;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		EpisodeProduct episode = getArguments().getParcelable("singleProduct");
		player = new VideoView(getActivity());
		String videoUrl = episode.getVideoUrl();
		if (videoUrl != null && videoUrl.length() > 0) {
			player.setVideoURI(Uri.parse(videoUrl));
			player.start();

			FavoriteDatabase favoriteDb = new FavoriteDatabase(getActivity());
			favoriteDb.addWatchedEpisode(AnimeDetailFragment.animeKey, episode.getTitle());
			favoriteDb.close();
		}
		return player;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		player = null;
	}
}
