/*
 * Builds one anime card view from an AnimeProduct. onCreateView derives the favourite key from the
 * product link, inflates the card layout and looks up its views. It then caches the two
 * favourite-icon bitmaps in AppState and fills the views. The subtitle comes from the latest
 * episode, the genres or the summary, and the icon reflects the favourite database. Tapping the
 * icon toggles the favourite and asks every live list adapter to redraw; tapping the thumbnail is
 * passed to the card's root view.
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
 * The lint check is suppressed because the product arrives through a constructor argument rather
 * than an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class AnimeCardFragment extends Fragment implements View.OnClickListener {

	/**
	 * Kept so onClick can forward thumbnail taps to the whole card.
	 */
	View rootView;

	private ImageView thumbnailView;

	private TextView titleView;
	private TextView episodeView;
	private ImageView favoriteIcon;

	/**
	 * Key under which this anime's favourite state is stored; set in onCreateView before
	 * bindProduct or onClick read it.
	 */
	private String animeKey;

	private DisplayImageOptions imageOptions;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	private FavoriteDatabase favoriteDb;

	private AnimeProduct product;

	public AnimeCardFragment(AnimeProduct product) {
		this.product = product;
	}

	// The icon's drawable is the favorite state; the other state is derived from it once.
	private void cacheFavoriteBitmaps() {
		// Both bitmaps are assigned together, so checking one is enough and only the first card
		// built reads the drawable. This must run after bindViews has set favoriteIcon and before
		// bindProduct paints with these bitmaps. The cast requires the layout's icon drawable to
		// be a BitmapDrawable.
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

		// Opened here so bindProduct can query the favourite state; bindProduct closes it when it
		// finishes.
		this.favoriteDb = new FavoriteDatabase(AppState.getContext());

		// Configures the shared loader singleton with defaults before bindProduct calls
		// displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(AppState.getContext()));
	}

	private void bindProduct(AnimeProduct product) {
		if (thumbnailView != null) {
			// The thumbnail is requested only in broadcast 1; in any other mode the view keeps
			// its layout image.
			if (AppState.broadcast == 1) {

				imageLoader.displayImage(product.getThumbnailUrl(), thumbnailView, imageOptions, AppState.getImageLoadingListener());
			}

			// Routes thumbnail taps to onClick, which hands them to the root view.
			thumbnailView.setOnClickListener(this);
		}

		if (titleView != null) {
			titleView.setText(product.getTitle());
		}

		if (episodeView != null) {
			// Subtitle priority: a non-empty latest episode wins. Otherwise genres ["Action",
			// "Drama"] become "Action / Drama", and with no genres the summary is shown.
			if (product.getLatestEpisode() != null && product.getLatestEpisode().length() != 0) {
				episodeView.setText(product.getLatestEpisode());
			} else {
				if (product.getGenres() != null && product.getGenres().size() > 0) {
					String genreText = "";
					// Used as a first-item flag, so the separator goes before every genre except
					// the first.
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
				} else {
					episodeView.setText(product.getSummary());
				}
			}
		}

		if (favoriteIcon != null) {
			// Normally already set by bindViews; a new connection is opened only if the field is
			// null.
			if (this.favoriteDb == null) {
				this.favoriteDb = new FavoriteDatabase(AppState.getContext());
			}

			// A stored key shows the full-colour bitmap; any other key shows the inactive copy
			// made in cacheFavoriteBitmaps.
			if (this.favoriteDb.isFavorite(this.animeKey)) {
				favoriteIcon.setImageBitmap(AppState.favoriteBitmap);
			} else {
				favoriteIcon.setImageBitmap(AppState.notFavoriteBitmap);
			}

			favoriteIcon.setOnClickListener(this);
		}

		// Closed after binding; onClick opens its own connection for each tap.
		if (this.favoriteDb != null) {
			this.favoriteDb.close();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Computed first because bindProduct and onClick both look up favourites by this key.
		this.animeKey = AppState.toKey(product.getLink());

		rootView = inflater.inflate(R.layout.card_latest_item, container, false);

		// The launcher image stands in while loading, for an empty URL and on failure; results are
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
	 * Lets callers obtain the card view by running onCreateView directly.
	 */
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// A fresh connection is needed because bindProduct closed the earlier one.
		this.favoriteDb = new FavoriteDatabase(AppState.getContext());

		switch (view.getId()) {
		case R.id.thumbnail:
			// Hands the tap to the root view's own click handling.
			rootView.performClick();

			break;

		case R.id.card_item_favorite_icon:

			// Toggles the favourite: a stored key is removed, a missing one is added.
			if (this.favoriteDb.isFavorite(this.animeKey)) {
				this.favoriteDb.removeFavorite(this.animeKey);
			} else {
				this.favoriteDb.addFavorite(this.animeKey);
			}

			// Each static adapter is non-null only once its list has built one; notifying it
			// redraws its rows with the new state, since this card's own icon is not repainted
			// here.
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
