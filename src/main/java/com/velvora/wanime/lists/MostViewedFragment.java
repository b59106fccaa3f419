/*
 * Shows the most-viewed anime list from AppState.mostViewedList, starting a background service to
 * fetch it when the list is empty and the network is up. A static main-looper Handler redraws the
 * list each time it receives a message. The static adapter, instance and saved position let other
 * classes post a refresh or notify the adapter, as the card fragments do after a favourite toggle.
 */
package com.velvora.wanime.lists;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velvora.wanime.R;
import com.velvora.wanime.adapter.AnimeFragmentAdapter;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.services.HomeMostViewedService;
import com.velvora.wanime.utils.AnimatedGifImageView;
import com.velvora.wanime.utils.NetworkUtils;

public class MostViewedFragment extends Fragment {

	private View rootView;
	private ListView listView;
	private AnimatedGifImageView loadingView;
	private TextView emptyView;
	public static MostViewedFragment instance;
	/**
	 * Row to restore on redraw; -1 means none.
	 */
	public static int selectedPosition = -1;
	public static Handler handler;
	public static AnimeFragmentAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.less_card_info_list, container, false);
		instance = this;

		// At this point the static handler may still belong to an earlier instance or be null;
		// onResume repeats loadData after initHandler has run.
		loadData();
		bindViews(this.rootView);
		initHandler();
		// The handler's message is processed after this main-thread call, so the loading animation
		// shows until the first redraw.
		showLoading();

		return this.rootView;
	}

	private void showLoading() {
		listView.setDivider(null);
		listView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.setAnimatedGif(R.raw.loading, AnimatedGifImageView.ScaleMode.FIT_CENTER);
	}

	// Shows cached data at once, otherwise asks the service to fetch it; offline, the handler
	// shows the empty text.
	private void loadData() {
		// Example: a non-empty cache redraws at once. An empty one online starts the service with
		// tag "most_viewed", and offline it draws the empty state.
		if (AppState.mostViewedList.size() > 0) {
			refresh();
		} else if (NetworkUtils.isConnected()) {

			Intent intent = new Intent(this.getActivity(), HomeMostViewedService.class);
			intent.putExtra("tag", "most_viewed");
			this.getActivity().startService(intent);
		} else {
			refresh();
		}
	}

	private void initHandler() {
		// Main looper so the view changes run on the UI thread.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message inputMessage) {
				if (listView != null) {
					emptyView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);

					// Rebuilt each message from the shared list so the rows match its current
					// content.
					adapter = new AnimeFragmentAdapter(AppState.mostViewedList, instance);
					listView.setAdapter(adapter);

					// A list of size 0 hides the list view and shows the empty text.
					if (AppState.mostViewedList.size() <= 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}

					if (selectedPosition != -1) {
						if (listView != null) {
							listView.setSelection(selectedPosition);
						}
					}
				} else {
					emptyView.setVisibility(View.VISIBLE);
				}

				if (listView != null && loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
			}
		};
	}

	private void bindViews(final View rootView) {
		listView = (ListView) rootView.findViewById(R.id.latest_update_list);
		loadingView = (AnimatedGifImageView) rootView.findViewById(R.id.card_loading_gif_view);
		emptyView = (TextView) rootView.findViewById(R.id.no_data_view);
	}

	public void refresh() {
		if (handler != null) {
			// An empty message; only its arrival matters.
			handler.obtainMessage().sendToTarget();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Repeated on resume so cached data is redrawn or fetched again.
		loadData();
	}
}
