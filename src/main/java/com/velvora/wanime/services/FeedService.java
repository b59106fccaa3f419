package com.velvora.wanime.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.velvora.wanime.network.ConfigLoader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Runs one request of a screen on the service's worker thread: the remote config first, then the
 * feed, then the screen's refresh. A failed fetch still refreshes, so the screen stops loading.
 */
public abstract class FeedService extends IntentService {
	// Each feed sits on the config's host under its tag.
	static final String FEED_HOST = "https://config.example/";

	FeedService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			ConfigLoader.getConfig();
			load(intent);
		} catch (IOException e) {
			Log.w(getClass().getSimpleName(), "Feed not loaded", e);
		} catch (JSONException e) {
			Log.w(getClass().getSimpleName(), "Feed not understood", e);
		}
		refresh();
	}

	static JSONObject fetchFeed(Intent intent) throws IOException, JSONException {
		return ConfigLoader.fetchJson(FEED_HOST + intent.getStringExtra("tag"));
	}

	abstract void load(Intent intent) throws IOException, JSONException;

	abstract void refresh();
}
