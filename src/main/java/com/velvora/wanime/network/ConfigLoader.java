/*
 * Downloads the app's JSON configuration and copies the broadcast flag and update URL into
 * AppState. It then checks the config version. The parsed object is dropped if the version is
 * missing, 0, or above 2. Every call that parses successfully posts a message to MainActivity's
 * handler, whether or not the version passed. getConfig caches the outcome of the first load,
 * including a null result from a rejected version.
 */
package com.velvora.wanime.network;

import android.os.Build;

import com.velvora.wanime.MainActivity;
import com.velvora.wanime.app.AppState;
import com.velvora.wanime.utils.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
	/**
	 * Set after the first successful parse, so later getConfig calls return the stored object and
	 * never fetch again.
	 */
	private static boolean configLoaded = false;
	private static JSONObject descriptionObject = null;
	
	public static JSONObject loadConfig() throws IOException, JSONException {			
		boolean versionNotOkay = false;
		String descStr = StreamUtils.readString(openStream("https://config.example/app.anime"));				
		descriptionObject = new JSONObject(descStr);			
		
		if(descriptionObject.has("broadcast")){
			// A missing key gives 0, which turns off thumbnail loading in FavoriteFragment.
			AppState.broadcast = descriptionObject.getInt("broadcast");			
		} else{
			AppState.broadcast = 0;
		}
		
		if(descriptionObject.has("update_url")){
			AppState.updateUrl = descriptionObject.getString("update_url");
		} else{
			AppState.updateUrl = "http://www.app.example/";
		}
		
		if(!configLoaded){		
			configLoaded = true;
		}
		
		if(descriptionObject.has("version")){
			AppState.configVersion = descriptionObject.getInt("version");
			
			// Configs with version 0 or newer than 2 are not supported
			if((0 == AppState.configVersion) || (2 < AppState.configVersion)){			
				versionNotOkay = true;
			}			
		} else{
			versionNotOkay = true;
		}
		
		if(versionNotOkay){			
			descriptionObject = null;		
		}
		
		// This runs even when the version was rejected; an exception from the fetch or the parse
		// skips it.
		MainActivity.messageHandler.obtainMessage().sendToTarget();
				
		return descriptionObject;
	}
	
	public static JSONObject fetchJson(String url) throws IOException, JSONException {
		String json = StreamUtils.readString(openStream(url));				
		return new JSONObject(json);
	}
	
	public static InputStream openStream(String url) throws IOException{
		// Devices newer than Froyo use HttpURLConnection; older ones fall back to the Apache
		// HttpClient path.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ? (new HttpFetcher()).openStream(url) : (new HttpFetcher()).openLegacyStream(url);
	}
	
	public static JSONObject getConfig() throws IOException, JSONException {
		// Returns null without a retry if the first load rejected the version.
		return configLoaded ? descriptionObject : loadConfig();
	}
}
