/*
 * Shows one anime's detail screen: a header with title and thumbnail, above a tabbed pager holding
 * an episode list, an info tab and an about tab. onCreateView resolves the product from
 * AppState.productsByKey using the static animeKey that the String constructor sets, then binds
 * the views and builds the pager. It then creates a main-looper handler and starts
 * EpisodeListService, but only when the network is up and a product was found. Each message sent
 * through refreshTabs makes the handler tell the three tab fragments to load their data, then sets
 * the static dataLoaded flag. The static instance field holds the fragment whose view was created
 * last.
 */
package com.velvora.wanime.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.velvora.wanime.MainActivity;
import com.velvora.wanime.R;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.AnimeProduct;
import com.velvora.wanime.details.AboutFragment;
import com.velvora.wanime.details.EpisodeListFragment;
import com.velvora.wanime.details.MoreInfoFragment;
import com.velvora.wanime.services.EpisodeListService;
import com.velvora.wanime.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Lint's ValidFragment check is silenced because of the String constructor. That constructor
 * writes a static field rather than fragment arguments, so a fragment recreated through the empty
 * constructor sees whichever key was set last.
 */
@SuppressLint("ValidFragment")
public class AnimeDetailFragment extends Fragment
{
	public View rootView;
	/**
	 * Static, so one key is shared by every instance; onCreateView reads it only while
	 * animeProduct is still null.
	 */
	public static String animeKey = "";

	/**
	 * Stays null when the key has no entry in AppState.productsByKey; then the header and pager
	 * are not filled and no service is started.
	 */
	private AnimeProduct animeProduct;

	private TextView	titleView;
	private ImageView	thumbnailView;
	private ViewPager	viewPager;
	private TabLayout	tabLayout;

	private AboutFragment about;
	private MoreInfoFragment info;
	private EpisodeListFragment episodeListFragment;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions displayOptions;

	public static AnimeDetailFragment instance;

	private LinearLayout headerLayout;

	/**
	 * Fades an image in only the first time its URL finishes loading in this process; later loads
	 * of the same URL appear at once.
	 */
	private static class FadeInImageListener extends SimpleImageLoadingListener
	{

		/**
		 * Static and synchronized, shared across all listeners; it grows by one entry per distinct
		 * URL and is never trimmed.
		 */
		static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				// Example: URL A loads twice, and only the first completion animates for 500 ms
				// and records A. A null bitmap is never recorded.
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(view, 500);
					loadedUrls.add(imageUri);
				}
			}
		}

	}

	private ImageLoadingListener imageListener;

	public AnimeDetailFragment()
	{
	
	}

	public AnimeDetailFragment(String location)
	{
		AnimeDetailFragment.animeKey = AppState.toKey(location);
	}

	/**
	 * Unchecks every drawer item, so no navigation entry looks selected while this screen is
	 * shown.
	 */
	private void clearMenuChecks()
	{
		for (int i = 0; i < MainActivity.navigationView.getMenu().size(); i++)
		{
			MainActivity.navigationView.getMenu().getItem(i).setChecked(false);
		}
	}

	private void setTitle()
	{
		AppState.getActivity().getSupportActionBar().setTitle(AppState.getActivity().getResources().getString(R.string.anime_title));
	}

	private void resetMenuAndTitle()
	{
		clearMenuChecks();
		setTitle();
	}

	private void startEpisodeService()
	{
		// Cleared before the request, so dataLoaded stays false when offline or without a product,
		// since no handler message is then expected.
		dataLoaded = false;
		if (NetworkUtils.isNetworkAvailable() && animeProduct != null)
		{
			Intent intent = new Intent(getActivity(), EpisodeListService.class);
			// The service receives the product's url and location as the "url" and "location"
			// extras.
			intent.putExtra("url", animeProduct.getUrl());
			intent.putExtra("location", animeProduct.getLocation());

			getActivity().startService(intent);
		}
	}

	private Handler handler;

	private void createHandler()
	{
		// Bound to the main looper, so handleMessage runs on the UI thread whichever thread calls
		// refreshTabs. It relies on setupViewPager having created the three tab fragments.
		handler = new Handler(Looper.getMainLooper())
		{

			@Override
			public void handleMessage(Message msg)
			{
				about.loadDescription();
				info.loadInfo();
				episodeListFragment.loadEpisodes();
				// Set only after all three loads have been called, in that order.
				dataLoaded = true;
			}

		};
	}

	/**
	 * Builds fresh tab fragments on every call, from onCreateView and from onResume, so later
	 * handler messages reach the newest instances. Tab order is episodes (0), info (1), about (2).
	 */
	private void setupViewPager(ViewPager viewPager)
	{

		about = new AboutFragment(animeProduct.getLocation(), animeProduct.getTitle());
		
		info = new MoreInfoFragment(animeProduct.getLocation(), animeProduct.getTitle());
		
		episodeListFragment = new EpisodeListFragment(animeProduct.getLocation());

		AnimeDetailsPagerAdapter adapter = new AnimeDetailsPagerAdapter(getChildFragmentManager());
		
		adapter.addFragment(episodeListFragment, getResources().getString(R.string.episodes));
		adapter.addFragment(info, getResources().getString(R.string.info));
		adapter.addFragment(about, getResources().getString(R.string.about_anime));
		viewPager.setAdapter(adapter);
	}

	/**
	 * Keeps fragments and titles as parallel lists filled together by addFragment, so index i in
	 * one matches index i in the other.
	 */
	class AnimeDetailsPagerAdapter extends FragmentStatePagerAdapter
	{
		private final List<Fragment>	fragments	= new ArrayList<Fragment>();
		private final List<String>		titles		= new ArrayList<String>();

		public AnimeDetailsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		public void addFragment(Fragment fragment, String title)
		{
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles.get(position);
		}
	}

	private void bindViews(View view)
	{
		titleView = (TextView) view.findViewById(R.id.anime_details_title);
		thumbnailView = (ImageView) view.findViewById(R.id.anime_detail_thumbanil);

		viewPager = (ViewPager) view.findViewById(R.id.anime_detail_view_pager);
		tabLayout = (TabLayout) view.findViewById(R.id.anime_detail_tabs);

		headerLayout = (LinearLayout) view.findViewById(R.id.anime_detail_header);
	}

	private void showProduct(AnimeProduct p)
	{
		// String concatenation turns a null title into the text "null" instead of throwing.
		titleView.setText("" + p.getTitle());

		// The thumbnail is only requested when broadcast is 1; otherwise the view keeps
		// whatever the layout gives it.
		if (AppState.broadcast == 1)
		{
			// The displayOptions placeholders apply here; the listener passed is the one from
			// AppState.
			imageLoader.displayImage(p.getImageUrl(), thumbnailView, displayOptions, AppState.getImageLoadingListener());
		}

		setupViewPager(viewPager);

		// Runs after the adapter is set, so the tabs are created from getPageTitle.
		tabLayout.setupWithViewPager(viewPager);

	}

	public void showHeader()
	{
		if (headerLayout != null)
		{
			headerLayout.setVisibility(View.VISIBLE);
		}
	}

	public void refreshTabs()
	{
		if (handler != null)
		{
			// The message carries no data; the handler ignores its contents, and each call
			// triggers one full reload of all three tabs.
			handler.obtainMessage().sendToTarget();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.anime_details, container, false);

		// Published before anything else, so other code holding the static reference reaches this
		// fragment's views.
		instance = this;
		resetMenuAndTitle();

		// The launcher drawable is shown while loading, for an empty URI and on failure; images
		// are cached in memory and on disc.
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.launcher).showImageForEmptyUri(R.drawable.launcher).showImageOnFail(R.drawable.launcher).cacheInMemory().cacheOnDisc().build();

		imageListener = new FadeInImageListener();
		bindViews(rootView);
		dataLoaded = false;

		// A product found by an earlier onCreateView on the same object is kept; otherwise it is
		// looked up by the static key.
		if (animeProduct == null)
		{
			animeProduct = AppState.productsByKey.get(animeKey);
		}

		if (animeProduct != null)
		{
			showProduct(animeProduct);
		}

		// Created after showProduct and before the service starts; until then refreshTabs drops
		// its message because handler is null.
		createHandler();
		startEpisodeService();

		return rootView;
	}

	public void hideHeader()
	{
		if (headerLayout != null)
		{
			headerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Static flag: false from view creation or service start until the handler has run the three
	 * loads.
	 */
	public static boolean dataLoaded = false;

	@Override
	public void onResume()
	{
		super.onResume();
		// Each resume swaps in new tab fragment instances, which the next handler message then
		// targets.
		if (viewPager != null && animeProduct != null)
		{
			// Only rebuilt once a view exists and its product was found.
			setupViewPager(viewPager);
		}

		resetMenuAndTitle();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
}
