/*
 * Builds one anime card like the plain card, with a constructor flag that makes the subtitle show
 * the genres instead of the latest episode. onCreateView derives the favourite key from the
 * product link, inflates the shared card layout, looks up the views and caches the favourite-icon
 * bitmaps in AppState. It then binds the product. Tapping the icon toggles the favourite in the
 * database and asks each live list adapter to redraw. Each bind and each click opens the database
 * and closes it again.
 */
package com.velvora.wanime.cards;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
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
import com.velvora.wanime.bean.AnimeProduct;
import com.velvora.wanime.database.FavoriteDatabase;
import com.velvora.wanime.fragments.AnimeListFragment;
import com.velvora.wanime.lists.LatestUpdateFragment;
import com.velvora.wanime.lists.MostViewedFragment;
import com.velvora.wanime.lists.MyFavoriteFragment;
import com.velvora.wanime.utils.BitmapUtils;

/**
 * The lint check is suppressed because data arrives through constructor arguments rather than an
 * arguments bundle.
 */
@SuppressLint("ValidFragment")
public class AnimeSummaryCardFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept so onClick can forward thumbnail taps to the whole card.
	 */
	private View rootView;

	private ImageView thumbnailView;

	private TextView titleView;
	private TextView episodeView;
	private ImageView favoriteIcon;

	/**
	 * Favourite key derived from the product link in onCreateView; bindProduct and onClick depend
	 * on it being set.
	 */
	private String animeKey;

	private DisplayImageOptions imageOptions;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private FavoriteDatabase favoriteDb;

	private AnimeProduct product;
	/**
	 * When true and the product has a genre list, the subtitle lists the genres instead of the
	 * latest episode.
	 */
	private boolean showGenres;

	public AnimeSummaryCardFragment(AnimeProduct product, boolean showGenres) {
		this.product = product;
		this.showGenres = showGenres;
	}

	// The icon's drawable is the favorite state; the other state is derived from it once.
	private void cacheFavoriteBitmaps() {
		// Only the first card reads the layout's drawable, which must be a BitmapDrawable. This
		// must run after bindViews and before bindProduct uses the bitmaps.
		if (AppState.notFavoriteBitmap == null) {
			AppState.favoriteBitmap = ((BitmapDrawable) favoriteIcon.getDrawable()).getBitmap();

			AppState.notFavoriteBitmap = BitmapUtils.createInactiveBitmap(AppState.favoriteBitmap);
		}
	}

	private void bindViews(View rootView) {
		thumbnailView = (ImageView) rootView.findViewById(R.id.thumbnail);
		titleView = (TextView) rootView.findViewById(R.id.card_latest_item_title);
		episodeView = (TextView) rootView.findViewById(R.id.latest_episode);
		favoriteIcon = (ImageView) rootView.findViewById(R.id.card_item_favorite_icon);

		// Opened for bindProduct's favourite lookup and closed at its end.
		this.favoriteDb = new FavoriteDatabase(AppState.getContext());

		// Configures the shared loader singleton before bindProduct requests the thumbnail.
		imageLoader.init(ImageLoaderConfiguration.createDefault(AppState.getContext()));
	}

	private void bindProduct(AnimeProduct product) {
		if (thumbnailView != null) {
			// Thumbnails load only in broadcast 1.
			if (AppState.broadcast == 1) {
				imageLoader.displayImage(product.getThumbnailUrl(), thumbnailView, imageOptions, AppState.getImageLoadingListener());
			}

			// Thumbnail taps go to onClick, which forwards them to the root view.
			thumbnailView.setOnClickListener(this);
		}

		if (titleView != null) {
			titleView.setText(product.getTitle());
		}

		if (episodeView != null) {
			// Without showGenres, or without a genre list, the latest episode is shown as is, even
			// when empty.
			if (!this.showGenres || product.getGenres() == null) {
				episodeView.setText(product.getLatestEpisode());
			} else {
				// An empty list gives an empty text, and ["Action", "Drama"] gives "Action / Drama".
				String genreText = "";
				// First-item flag: the separator is added before every genre except the first.
				int index = 0;

				for (String genreName : product.getGenres()) {
					if (index != 0) {
						genreText += " / ";
					} else {
						index = 1;
					}

					genreText += genreName;
				}

				episodeView.setText(genreText);
			}
		}

		if (favoriteIcon != null) {
			// Reopened only if bindViews did not leave a connection.
			if (this.favoriteDb == null) {
				this.favoriteDb = new FavoriteDatabase(AppState.getContext());
			}

			// A stored key shows the full bitmap; otherwise the inactive copy is shown.
			if (this.favoriteDb.isFavorite(this.animeKey)) {
				favoriteIcon.setImageBitmap(AppState.favoriteBitmap);
			} else {
				favoriteIcon.setImageBitmap(AppState.notFavoriteBitmap);
			}

			favoriteIcon.setOnClickListener(this);
		}

		// Closed once binding ends; onClick opens its own connection per tap.
		if (this.favoriteDb != null) {
			this.favoriteDb.close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Set before binding because the favourite lookups use it.
		this.animeKey = AppState.toKey(product.getLink());

		rootView = inflater.inflate(R.layout.card_latest_item, container, false);

		// The launcher image is shown while loading, for an empty URL and on failure; images are
		// cached in memory and on disk.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.launcher).showImageForEmptyUri(R.drawable.launcher)
				.showImageOnFail(R.drawable.launcher).cacheInMemory().cacheOnDisc().build();

		bindViews(rootView);

		cacheFavoriteBitmaps();

		// Binding
		bindProduct(this.product);

		return rootView;
	}

	/**
	 * Lets callers get the card view by running onCreateView directly.
	 */
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// Fresh connection, since the one from binding was closed.
		this.favoriteDb = new FavoriteDatabase(AppState.getContext());

		switch (view.getId()) {
		case R.id.thumbnail:
			// Passes the tap to the root view's click handling.
			rootView.performClick();

			break;

		case R.id.card_item_favorite_icon:

			// A stored key is removed and a missing one added, so each tap flips the state.
			if (this.favoriteDb.isFavorite(this.animeKey)) {
				this.favoriteDb.removeFavorite(this.animeKey);
			} else {
				this.favoriteDb.addFavorite(this.animeKey);
			}

			// Only adapters that exist are notified; this card's own icon is not repainted here.
			if (MostViewedFragment.adapter != null) {
				MostViewedFragment.adapter.notifyDataSetChanged();
			}

			if (LatestUpdateFragment.adapter != null) {
				LatestUpdateFragment.adapter.notifyDataSetChanged();
			}

			if (MyFavoriteFragment.adapter != null) {
				MyFavoriteFragment.adapter.notifyDataSetChanged();
			}

			if (AnimeListFragment.animeAdapter != null) {
				AnimeListFragment.animeAdapter.notifyDataSetChanged();
			}

			break;
		}

		if (this.favoriteDb != null) {
			this.favoriteDb.close();
		}
	}

}
