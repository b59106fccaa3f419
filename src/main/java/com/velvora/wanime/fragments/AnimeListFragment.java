/*
 * Shows a searchable list of anime from AppState.animeList, with a genre list that can be toggled
 * for advanced filtering. onCreateView creates a static main-looper handler, then either queues a
 * refresh at once, when data is cached or the device is offline, or starts AnimeListService. It
 * then binds the views and sets them to a loading state. When refreshList posts a message, the
 * handler builds fresh adapters, chooses between the list and the empty view, restores
 * selectedPosition and hides the loading animation. Changes to the query text and to the genre
 * selection both rerun the adapter's filter using the checked genres and the current query.
 */
package com.velvora.wanime.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.velvora.wanime.MainActivity;
import com.velvora.wanime.R;
import com.velvora.wanime.adapter.AnimeListAdapter;
import com.velvora.wanime.adapter.GenreCheckAdapter;
import com.velvora.wanime.adapter.SelectionListener;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.details.EpisodeListFragment;
import com.velvora.wanime.services.AnimeListService;
import com.velvora.wanime.utils.AnimatedGifImageView;
import com.velvora.wanime.utils.NetworkUtils;

import java.util.HashMap;

public class AnimeListFragment extends Fragment implements View.OnClickListener, SearchView.OnQueryTextListener, SelectionListener
{
	private LinearLayout		listContainer;

	private AnimatedGifImageView	loadingView;
	private TextView			emptyView;

	private SearchView			searchView;

	private ListView			advancedOptionsList;
	public TextView				advancedToggle;

	private ListView			animeListView;
	/**
	 * Index of this screen both in the drawer menu and in MainActivity.navTitles.
	 */
	private int menuIndex = 1;

	private void checkMenuItem()
	{
		MainActivity.navigationView.getMenu().getItem(menuIndex).setChecked(true);
	}

	private void showTitle()
	{
		AppState.getActivity().getSupportActionBar().setTitle(MainActivity.navTitles[menuIndex]);
	}

	private void updateMenuAndTitle()
	{
		checkMenuItem();
		showTitle();
	}

	private void loadAnimeList()
	{
		// With cached data, or offline, no request is made; the handler message is queued on the
		// main looper, so it is handled after bindViews and setupViews below.
		if (AppState.animeList.size() > 0)
		{
			refreshList();
		}
		else
		{
			if (NetworkUtils.isNetworkAvailable())
			{
				// Online with no cached data, the list is fetched by AnimeListService with the tag
				// "anime_list". The loading animation stays visible until a refresh message
				// arrives.
				Intent intent = new Intent(getActivity(), AnimeListService.class);
				intent.putExtra("tag", "anime_list");
				getActivity().startService(intent);
			}
			else
			{
				refreshList();
			}
		}
	}

	/**
	 * Starts in the loading state, with container and empty view hidden and the gif shown; the
	 * handler reverses this.
	 */
	private void setupViews()
	{
		animeListView.setDivider(null);

		listContainer.setVisibility(View.GONE);

		emptyView.setVisibility(View.GONE);

		loadingView.setVisibility(View.VISIBLE);
		loadingView.setAnimatedGif(R.raw.loading, AnimatedGifImageView.ScaleMode.FIT_CENTER);

		searchView.setOnQueryTextListener(this);
		advancedToggle.setOnClickListener(this);
	}

	public static AnimeListAdapter animeAdapter;
	public static GenreCheckAdapter advancedAdapter;

	public static Handler handler;

	private void createHandler()
	{
		// Static and replaced on each onCreateView, so refreshList always reaches the handler of
		// the fragment whose view was created last.
		handler = new Handler(Looper.getMainLooper())
		{

			@Override
			public void handleMessage(Message msg)
			{
				if (AppState.animeList != null)
				{
					emptyView.setVisibility(View.GONE);
					listContainer.setVisibility(View.VISIBLE);

					// Both adapters are rebuilt on every message, so animeAdapter and
					// advancedAdapter are always set together.
					animeAdapter = new AnimeListAdapter();
					animeListView.setAdapter(animeAdapter);
					
					// Receives the static instance, which is the fragment whose view was created
					// last.
					advancedAdapter = new GenreCheckAdapter(instance);
					advancedOptionsList.setAdapter(advancedAdapter);

					// The container is made visible first and hidden again for an empty list; for
					// example, size 0 shows only the empty view.
					if (AppState.animeList.size() <= 0)
					{
						listContainer.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}

					// Restore the previously selected row when it is still in range
					if(selectedPosition != -1)
					{
						if(animeListView != null)
						{
							// Example: selectedPosition 12 with 10 rows is skipped, and the list
							// keeps its default position.
							if(animeListView.getCount() > selectedPosition)
							{
								animeListView.setSelection(selectedPosition);
							}
						}
					}
				}
				else
				{
					// With a null list only the empty view is shown; the container keeps its
					// current visibility.
					emptyView.setVisibility(View.VISIBLE);
				}

				if (animeListView != null && loadingView != null)
				{
					// The loading animation is hidden on every handled message, whichever branch
					// ran above.
					loadingView.setVisibility(View.GONE);
				}
			}

		};
	}

	private void bindViews(View view)
	{
		animeListView = (ListView) view.findViewById(R.id.anime_list);
		loadingView = (AnimatedGifImageView) view.findViewById(R.id.more_card_loading_gif_view);

		emptyView = (TextView) view.findViewById(R.id.more_no_data_view);

		searchView = (SearchView) view.findViewById(R.id.search_toolbar);

		advancedToggle = (TextView) view.findViewById(R.id.advanced_searchToggle);
		advancedOptionsList = (ListView) view.findViewById(R.id.advanced_options);

		listContainer = (LinearLayout) view.findViewById(R.id.anime_list_container);

	}

	public static AnimeListFragment instance;

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.more_card_info_list, container, false);

		instance = this;

		// The handler must exist before loadAnimeList, because refreshList silently drops the
		// message while handler is null.
		createHandler();
		loadAnimeList();

		bindViews(rootView);
		setupViews();

		return rootView;
	}

	public void refreshList()
	{
		if (handler != null)
		{
			handler.obtainMessage().sendToTarget();
		}
	}

	public static String listTag = "anime-list";

	@Override
	public void onSelectionChanged(HashMap<String, String> selectedItems)
	{
		// The selectedItems argument is ignored; the filter reads advancedAdapter.checkedGenres
		// and the current query text instead.
		onQueryTextChange(searchView.getQuery().toString());
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.advanced_searchToggle:
			{
				// When the genre adapter has no genres, both the toggle and the list are hidden
				// and the click ends here.
				if (AnimeListFragment.advancedAdapter != null && AnimeListFragment.advancedAdapter.genres.size() <= 0)
				{
					advancedToggle.setText(getResources().getText(R.string.show_advanced));

					advancedToggle.setVisibility(View.GONE);
					advancedOptionsList.setVisibility(View.GONE);

					AppState.advancedSearchShown = false;
					break;
				}
				else
				{
					advancedToggle.setVisibility(View.VISIBLE);

					AppState.advancedSearchShown = false;
				}

				// Otherwise the click flips the list. Example: the list is GONE, so it is shown,
				// the label becomes "hide", advancedSearchShown becomes true and the soft keyboard
				// is dismissed.
				if (advancedOptionsList.getVisibility() == View.GONE)
				{
					advancedToggle.setText(getResources().getText(R.string.hide_advanced));
					advancedOptionsList.setVisibility(View.VISIBLE);

					AppState.advancedSearchShown = true;

					InputMethodManager inputManager = (InputMethodManager) AppState.getActivity()
					        .getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
				}
				else
				{
					advancedToggle.setText(getResources().getText(R.string.show_advanced));
					advancedOptionsList.setVisibility(View.GONE);

					AppState.advancedSearchShown = false;
				}
			}
		}
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Filters only once the handler has built the adapters and the list is non-empty;
		// advancedAdapter is set in the same handler pass as animeAdapter.
		if (animeAdapter != null && AppState.animeList != null && AppState.animeList.size() != 0)
		{
			animeAdapter.setTagFilter(advancedAdapter.checkedGenres);
			animeAdapter.getFilter().filter(newText);
		}

		// Returning true marks the query change as handled.
		return true;
	}

	/**
	 * -1 means no row to restore; any other value is applied by the handler only when it is below
	 * the row count.
	 */
	public static int selectedPosition = -1;

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Submitting closes an open genre list by running onClick's hide branch, then dismisses
		// the keyboard.
		if (advancedOptionsList != null && advancedOptionsList.getVisibility() == View.VISIBLE)
		{
			advancedToggle.performClick();
		}
		InputMethodManager inputManager = (InputMethodManager) AppState.getActivity()
		        .getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

		return true;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		updateMenuAndTitle();

		// Collapses the search view each time the screen resumes.
		searchView.setIconified(true);
		
		// Clears the episode list's static selection whenever this screen resumes.
		EpisodeListFragment.selectedPosition = -1;
	}
}
