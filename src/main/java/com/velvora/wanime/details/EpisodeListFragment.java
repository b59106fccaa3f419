package com.velvora.wanime.details;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SearchView;

import com.velvora.wanime.R;
import com.velvora.wanime.adapter.EpisodeListAdapter;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.EpisodeProduct;

import java.util.ArrayList;

/**
 * The Episodes tab: the episodes EpisodeListService keeps for this location, with a title search
 * and a "show watched" box; watched episodes are hidden while the box is unchecked.
 */
@SuppressLint("ValidFragment")
public class EpisodeListFragment extends Fragment implements SearchView.OnQueryTextListener, CompoundButton.OnCheckedChangeListener {
	// The row last opened, restored when the list is filled again; -1 means none.
	public static int selectedPosition = -1;

	private String location;
	private SearchView searchView;
	private CheckBox showWatched;
	private ListView listView;
	private EpisodeListAdapter adapter;

	// Android restores a tab with this; the pager then shows a new one.
	public EpisodeListFragment() {
	}

	public EpisodeListFragment(String location) {
		this.location = location;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.episode_list, container, false);
		searchView = (SearchView) rootView.findViewById(R.id.episode_search);
		showWatched = (CheckBox) rootView.findViewById(R.id.show_watched);
		listView = (ListView) rootView.findViewById(R.id.episode_list);

		searchView.setOnQueryTextListener(this);
		showWatched.setOnCheckedChangeListener(this);
		loadEpisodes();
		return rootView;
	}

	/**
	 * Fills the list from AppState; does nothing before the view exists or the episodes arrived.
	 */
	public void loadEpisodes() {
		ArrayList<EpisodeProduct> episodes = AppState.episodesByKey.get(AppState.toKey(location));
		if (listView == null || episodes == null) {
			return;
		}
		adapter = new EpisodeListAdapter(episodes);
		adapter.setIncludeHidden(showWatched.isChecked());
		listView.setAdapter(adapter);
		filter();
		if (selectedPosition != -1 && selectedPosition < episodes.size()) {
			listView.setSelection(selectedPosition);
		}
	}

	private void filter() {
		if (adapter != null) {
			adapter.getFilter().filter(searchView.getQuery());
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (adapter != null) {
			adapter.setIncludeHidden(isChecked);
		}
		filter();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		filter();
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		filter();
		return true;
	}
}
