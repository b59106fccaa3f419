/*
 * Shows the latest-update anime list from AppState.latestUpdateList, starting a background service
 * to fetch it when the list is empty and the network is up. A main-looper Handler draws the list:
 * each message rebuilds the adapter from the shared list and switches between list, empty text and
 * loading animation. The handler, adapter, instance and saved position are static, so other
 * classes can post a refresh or notify the adapter; the card fragments do this after a favourite
 * toggle.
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
import com.velvora.wanime.services.HomeLatestUpdateService;
import com.velvora.wanime.utils.AnimatedGifImageView;
import com.velvora.wanime.utils.NetworkUtils;

public class LatestUpdateFragment extends Fragment {

    private View rootView;
    private ListView listView;
    private AnimatedGifImageView loadingView;
    private TextView emptyView;
    /**
     * Passed to each adapter the handler builds.
     */
    public static LatestUpdateFragment instance;
    /**
     * Row to scroll to when the list is redrawn; -1 means none.
     */
    public static int selectedPosition = -1;
    public static Handler handler;
    public static AnimeFragmentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.less_card_info_list, container, false);
        instance = this;

        // loadData runs before initHandler here, so its refresh goes through whatever the static
        // handler already holds. onResume calls loadData again once this instance's handler is
        // installed.
        loadData();
        bindViews(this.rootView);
        initHandler();
        // onCreateView runs on the main thread, so a message queued to the main-looper handler is
        // handled after this. Handling it hides the loading animation.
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
        // Example: with 20 cached items a refresh is posted at once. With none and a connection,
        // the service is started with tag "latest_update".
        if (AppState.latestUpdateList.size() > 0) {
            refresh();
        } else if (NetworkUtils.isConnected()) {

            Intent intent = new Intent(this.getActivity(), HomeLatestUpdateService.class);
            intent.putExtra("tag", "latest_update");
            this.getActivity().startService(intent);
        } else {
            refresh();
        }
    }

    private void initHandler() {
        // Bound to the main looper so view changes run on the UI thread whichever thread sends the
        // message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                if (AppState.latestUpdateList != null) {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    // A new adapter per message, so the rows always reflect the current shared
                    // list.
                    adapter = new AnimeFragmentAdapter(AppState.latestUpdateList, instance);
                    listView.setAdapter(adapter);

                    // An empty list, e.g. size 0 after an offline start, swaps the list for the
                    // empty text.
                    if (AppState.latestUpdateList.size() <= 0) {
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
            // The message carries no data; its arrival alone triggers a redraw.
            handler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so cached data is redrawn and an empty list triggers another fetch.
        loadData();
    }
}
