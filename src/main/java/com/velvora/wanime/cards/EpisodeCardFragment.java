/*
 * Builds one episode row from an EpisodeProduct: onCreateView inflates the episode layout, looks
 * up the title, watched icon and coming-soon views, and bindEpisode fills them. The watched icon
 * comes from the favourite database, queried with the anime key held statically by
 * AnimeDetailFragment together with the episode title. That key must be set before episodes are
 * bound. The coming-soon label depends on AppState.broadcast, the episode status and whether a
 * video URL exists. The database opened in bindViews is closed at the end of bindEpisode.
 */
package com.velvora.wanime.cards;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.velvora.wanime.R;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.EpisodeProduct;
import com.velvora.wanime.database.FavoriteDatabase;
import com.velvora.wanime.fragments.AnimeDetailFragment;

@SuppressLint("ValidFragment")
public class EpisodeCardFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept so a thumbnail tap in onClick can be forwarded to the root view.
	 */
	View rootView;

	private ImageView thumbnailView;

	private ImageView watchedIcon;
	private TextView titleView;
	private TextView comingSoonView;

	private String animeKey;
	private EpisodeProduct episode;

	private DisplayImageOptions imageOptions;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private FavoriteDatabase favoriteDb;

	public EpisodeCardFragment(EpisodeProduct episode) {
		this.episode = episode;
	}

	private void setup() {
	}

	private void bindViews(View rootView) {
		thumbnailView = (ImageView) rootView.findViewById(R.id.episode_thumbnail);
		titleView = (TextView) rootView.findViewById(R.id.anime_title);
		watchedIcon = (ImageView) rootView.findViewById(R.id.watched_icon);
		comingSoonView = (TextView) rootView.findViewById(R.id.coming_soon_highlight);

		// Opened for the watched lookup in bindEpisode, which closes it.
		this.favoriteDb = new FavoriteDatabase(AppState.getContext());

		imageLoader.init(ImageLoaderConfiguration.createDefault(AppState.getContext()));
	}

	private void bindEpisode(EpisodeProduct episode) {
		if (titleView != null) {
			titleView.setText(episode.getTitle());
		}

		if (watchedIcon != null) {
			// Reopened only if bindViews left no connection.
			if (this.favoriteDb == null) {
				this.favoriteDb = new FavoriteDatabase(AppState.getContext());
			}

			// The lookup uses AnimeDetailFragment's static key rather than this.animeKey, pairing
			// the anime with the episode title; a non-null result means the episode is recorded as
			// watched.
			if (this.favoriteDb.getWatchedEpisode(AnimeDetailFragment.animeKey, episode.getTitle()) != null) {
				watchedIcon.setVisibility(View.VISIBLE);
			} else {
				watchedIcon.setVisibility(View.GONE);
			}
		}

		// The highlight shows only for episodes that have no video yet.
		if (comingSoonView != null) {
			// Example: broadcast 1, status 1 and an empty video URL show the label. Broadcast 1,
			// status 1 and a URL hide it, as does any other broadcast or status.
			if (AppState.broadcast == 1) {
				if (episode.getStatus() == 1) {
					String videoUrl = episode.getVideoUrl();

					if (videoUrl == null || videoUrl.length() == 0) {
						comingSoonView.setVisibility(View.VISIBLE);
					} else {
						comingSoonView.setVisibility(View.GONE);
					}
				} else {
					comingSoonView.setVisibility(View.GONE);
				}
			} else {
				comingSoonView.setVisibility(View.GONE);
			}
		}

		if (this.favoriteDb != null) {
			this.favoriteDb.close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The key is derived from the episode's video URL, not the anime link.
		this.animeKey = AppState.toKey(episode.getVideoUrl());

		rootView = inflater.inflate(R.layout.episode_item, container, false);

		// The launcher image is used while loading, for an empty URL and on failure; images are
		// cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.launcher).showImageForEmptyUri(R.drawable.launcher)
				.showImageOnFail(R.drawable.launcher).cacheInMemory().cacheOnDisc().build();

		// Binding views

		bindViews(rootView);

		setup();

		// Binding
		bindEpisode(this.episode);

		return rootView;
	}

	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Each click opens its own connection and closes it after the switch.
		this.favoriteDb = new FavoriteDatabase(AppState.getContext());

		switch (view.getId()) {
		// Only the thumbnail id is handled; any other view just opens and closes the database.
		case R.id.thumbnail:
			rootView.performClick();

			break;
		}

		if (this.favoriteDb != null) {
			this.favoriteDb.close();
		}
	}

}
