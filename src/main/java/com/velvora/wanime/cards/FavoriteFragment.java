/*
 * Renders one favourite anime entry as a card and removes that favourite when its delete icon is
 * tapped. onCreateView derives the favourite key from the product location, inflates the layout,
 * builds image options, then runs bindViews, init and bindProduct in that order. bindProduct
 * closes the database that bindViews opened, so onClick opens a new one for each click and closes
 * it afterwards. After a removal it refreshes the static list adapters so other screens drop the
 * entry.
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
import com.velvora.wanime.bean.AnimeProduct;
import com.velvora.wanime.database.FavoriteDatabase;
import com.velvora.wanime.fragments.AnimeListFragment;
import com.velvora.wanime.lists.LatestUpdateFragment;
import com.velvora.wanime.lists.MostViewedFragment;
import com.velvora.wanime.lists.MyFavoriteFragment;

/**
 * Silences the lint warning about a fragment constructor that takes an argument.
 */
@SuppressLint("ValidFragment")
public class FavoriteFragment extends Fragment implements View.OnClickListener{

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private ImageView thumbnail;
	private TextView titleView;
	private ImageView deleteButton;
	private AnimeProduct product;
	private FavoriteDatabase favoriteDb;
	private String favoriteKey;
	View rootView;
	
	/**
	 * The product must be non-null, because onCreateView reads its location and name without
	 * checks.
	 */
	public FavoriteFragment(AnimeProduct product) {
		this.product = product;
	}

	private void init() {
				
	}

	/**
	 * Each inflate also re-initialises the shared ImageLoader singleton with a default
	 * configuration.
	 */
	private void bindViews(View view) {		
		
		thumbnail = (ImageView)view.findViewById(R.id.fav_thumbnail);
		titleView = (TextView)view.findViewById(R.id.fav_title);
		deleteButton = (ImageView)view.findViewById(R.id.fav_delete);
		favoriteDb = new FavoriteDatabase(AppState.getContext());
		imageLoader.init(ImageLoaderConfiguration.createDefault(AppState.getContext()));
		
	}

	/**
	 * The thumbnail is loaded only when AppState.broadcast equals 1, so a config value of 0 leaves
	 * the layout's own image in place.
	 */
	private void bindProduct(AnimeProduct product) {		
		
		if (thumbnail != null) {
			if (AppState.broadcast == 1) {
				imageLoader.displayImage(product.getImageUrl(), thumbnail, displayOptions, AppState.getImageLoadingListener());
			}
		}

		if (titleView != null) {
			titleView.setText(product.getName());
		}
		
		if (deleteButton != null) {           
            deleteButton.setOnClickListener(this);
        }     
		
		// The database opened in bindViews is not needed for binding, so it is closed here and
		// onClick opens its own.
		if (favoriteDb != null) {
			favoriteDb.close();
		}
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The key is computed once per view creation and is the same AppState.toKey form that
		// ProductParser uses to index products by location.
		favoriteKey = AppState.toKey(product.getLocation());
		rootView = inflater.inflate(R.layout.my_favorite_item, container, false);
		    	
        // The options must exist before bindProduct runs, because they are passed to displayImage
        // there.
        displayOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.launcher)
        .showImageForEmptyUri(R.drawable.launcher)
        .showImageOnFail(R.drawable.launcher)
        .cacheInMemory()
        .cacheOnDisc()
        .build();
        
        bindViews(rootView);
		init();
		bindProduct(product);
		
		return rootView;
	}

	/**
	 * Lets callers outside the fragment lifecycle build the card directly, running the same steps
	 * as onCreateView.
	 */
	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {            
        return onCreateView(inflater, container, savedInstanceState);
    }

	@Override
	public void onClick(View view) {
		// A new instance is needed because the one from bindViews was closed in bindProduct.
		favoriteDb = new FavoriteDatabase(AppState.getContext());
		
		switch (view.getId()) {
		case R.id.fav_thumbnail:
			// Passes the tap on to whatever click listener the card's root view has.
			rootView.performClick();
			break;
		case R.id.fav_delete:
			favoriteDb.removeFavorite(favoriteKey);
			// Each of these lists may show favourite state; the null checks cover lists whose
			// adapters have not been created yet.
			if (MostViewedFragment.adapter != null)MostViewedFragment.adapter.notifyDataSetChanged();
	    	if (LatestUpdateFragment.adapter != null)LatestUpdateFragment.adapter.notifyDataSetChanged();
	    	if (MyFavoriteFragment.adapter != null)MyFavoriteFragment.adapter.notifyDataSetChanged();
	    	if (AnimeListFragment.animeAdapter != null)AnimeListFragment.animeAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		
		if (favoriteDb != null) {
			favoriteDb.close();
		}
	}

}
