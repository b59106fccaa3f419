/*
 * Shows the user's favourite anime list. It first makes sure AppState.animeList is loaded, either
 * already cached or fetched by a background service after DataUtils.prepare. A main-looper Handler
 * then sets a fresh DatabaseAnimeAdapter and picks the list or the empty text from the number of
 * stored favourites. The list, loading and empty views, the handler, adapter, instance and saved
 * position are all static, so other classes can post a refresh or notify the adapter after a
 * favourite toggle.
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
import com.velvora.wanime.adapter.DatabaseAnimeAdapter;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.database.FavoriteDatabase;
import com.velvora.wanime.services.AnimeListService;
import com.velvora.wanime.utils.AnimatedGifImageView;
import com.velvora.wanime.utils.DataUtils;
import com.velvora.wanime.utils.NetworkUtils;

public class MyFavoriteFragment extends Fragment {
    private View rootView;
    public static ListView listView;
    public static AnimatedGifImageView loadingView;
    public static TextView emptyView;
    public static MyFavoriteFragment instance;
    /**
     * Row to scroll to on redraw; -1 means none.
     */
    public static int selectedPosition = -1;
    public static Handler handler;
    public static DatabaseAnimeAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.my_favorite_list, container, false);
        instance = this;

        // Runs before initHandler, so an immediate refresh goes through whatever handler the
        // static field already holds; onResume calls loadData again afterwards.
        loadData();
        bindViews(this.rootView);
        initHandler();
        showLoading();

        // Gives the static adapter a value before the first message arrives; each handled message
        // replaces it.
        adapter = new DatabaseAnimeAdapter();

        return this.rootView;
    }

    private void showLoading() {
        listView.setDivider(null);
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setAnimatedGif(R.raw.loading, AnimatedGifImageView.ScaleMode.FIT_CENTER);

        emptyView.setVisibility(View.GONE);

        listView.setVisibility(View.GONE);
    }

    // Shows cached data at once, otherwise asks the service to fetch the anime list; offline, the
    // handler shows the favourites it can resolve.
    private void loadData() {
        // The anime list, not the favourites table, decides whether a fetch is needed: any cached
        // entries trigger a redraw straight away.
        if (AppState.animeList.size() > 0) {
            refresh();
        } else if (NetworkUtils.isConnected()) {

            // Called before the service start that requests the list with tag
            // "anime_list_deflate".
            DataUtils.prepare();

            Intent intent = new Intent(this.getActivity(), AnimeListService.class);
            intent.putExtra("tag", "anime_list_deflate");
            this.getActivity().startService(intent);
        } else {
            refresh();
        }
    }

    private void initHandler() {
        // Main looper so view changes run on the UI thread whichever thread posts the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {
                // Opened per message and closed at the end of handleMessage.
                FavoriteDatabase favoriteDb = new FavoriteDatabase(AppState.getContext());

                if (listView != null) {
                    adapter = new DatabaseAnimeAdapter();
                    listView.setAdapter(adapter);

                    // The favourites count, not the adapter, picks what is shown: 0 stored
                    // favourites shows the empty text, 3 shows the list.
                    if (favoriteDb.getFavorites().size() <= 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }

                    if (selectedPosition != -1) {
                        if (listView != null) {
                            listView.setSelection(selectedPosition);
                        }
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

                // Hidden only after a redraw, so the loading animation stays until the first
                // message is handled.
                if (listView != null && loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                if (favoriteDb != null) {
                    favoriteDb.close();
                }
            }
        };
    }

    private void bindViews(final View rootView) {
        listView = (ListView) rootView.findViewById(R.id.my_favorite_list);
        loadingView = (AnimatedGifImageView) rootView.findViewById(R.id.my_favorite_loading_gif_view);
        emptyView = (TextView) rootView.findViewById(R.id.my_fav_no_data_view);
    }

    public void refresh() {
        if (handler != null) {
            // An empty message; the handler rereads the database each time.
            handler.obtainMessage().sendToTarget();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Repeated on each resume, so favourites changed elsewhere are redrawn.
        loadData();
    }
}
