/*
 * Turns JSON responses that hold a "products" array into lists of AnimeProduct or EpisodeProduct
 * beans, in array order. The three anime parsers share the same genre and location handling. As a
 * side effect they fill two global AppState maps: genre name to genre location, and location key
 * to product. Screens can then look up products and genres without keeping these lists.
 * parseEpisodes reads only the name, video URL and broadcast fields.
 */
package com.velvora.wanime.network;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.AnimeProduct;
import com.velvora.wanime.bean.EpisodeProduct;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductParser {
	/**
	 * The keys episode, image_url and name are required, and getString throws JSONException if any
	 * is absent; path defaults to an empty string.
	 */
	public static ArrayList<AnimeProduct> parseAnimeProducts(JSONObject data) throws JSONException {
		ArrayList<AnimeProduct> result = new ArrayList<AnimeProduct>();
		JSONArray products = data.getJSONArray("products");
		
		for (int i = 0; i < products.length(); i++) {
			AnimeProduct product = new AnimeProduct();
			JSONObject obj = products.getJSONObject(i);
			
			product.setEpisode(obj.getString("episode"));
			product.setImageUrl(obj.getString("image_url"));
			product.setName(obj.getString("name"));
			product.setPath(obj.has("path") ? obj.getString("path") : "");

			if(obj.has("genre")){
	               // The genre value is itself a JSON string, so it is parsed a second time into
	               // an object that holds parallel location and name arrays.
	               JSONObject genarr = new JSONObject(obj.getString("genre"));
	               JSONArray locarr = genarr.getJSONArray("location");
	               JSONArray namearr = genarr.getJSONArray("name");

	               ArrayList<String> nArr = new ArrayList<String>();
	               ArrayList<String> lArr = new ArrayList<String>();

	       		// The loop is bounded by the location array, so a shorter name array throws
	       		// JSONException and extra names are ignored; for example, 3 locations and 2 names
	       		// fails at j = 2.
	       		for (int j = 0; j < locarr.length(); j++) { 
	               	nArr.add(namearr.getString(j));
	               	// Entries are keyed by genre name across every product, so a later product
	               	// with the same genre name overwrites the stored location.
	               	AppState.genreLocations.put(namearr.getString(j), locarr.getString(j));
	                    lArr.add(locarr.getString(j));
	       		}
	               	
	               product.setGenreLocations(lArr);
	               product.setGenreNames(nArr);
			}
			
			if (obj.has("anime_status")) {
				product.setAnimeStatus(obj.getString("anime_status"));
			}
			
			if(obj.has("location")){
				product.setLocation(obj.getString("location"));
				String key = AppState.toKey(obj.getString("location"));
				// Uses the same key form that FavoriteFragment passes to removeFavorite; when two
				// products share a location, the later one wins.
				AppState.productsByKey.put(key, product);
			} else{
				product.setLocation("");
			}
			
			result.add(product);
		}

		return result;
	}
	
	/**
	 * Reads the same fields and fills the same AppState maps as parseAnimeProducts.
	 */
	public static ArrayList<AnimeProduct> parseAnimeProductsLegacy(JSONObject data) throws JSONException {
		ArrayList<AnimeProduct> result = new ArrayList<AnimeProduct>();
		JSONArray products = data.getJSONArray("products");
		
		for (int i = 0; i < products.length(); i++) {
			AnimeProduct product = new AnimeProduct();
			JSONObject obj = products.getJSONObject(i);
			
			product.setEpisode(obj.getString("episode"));
			product.setImageUrl(obj.getString("image_url"));
			product.setName(obj.getString("name"));
			product.setPath(obj.has("path") ? obj.getString("path") : "");

			if(obj.has("genre")){
	               JSONObject genarr = new JSONObject(obj.getString("genre"));
	               JSONArray locarr = genarr.getJSONArray("location");
	               JSONArray namearr = genarr.getJSONArray("name");

	               ArrayList<String> nArr = new ArrayList<String>();
	               ArrayList<String> lArr = new ArrayList<String>();

	       		for (int j = 0; j < locarr.length(); j++) { 
	               	nArr.add(namearr.getString(j));
	               	AppState.genreLocations.put(namearr.getString(j), locarr.getString(j));
	                    lArr.add(locarr.getString(j));
	       		}
	               	
	               product.setGenreLocations(lArr);
	               product.setGenreNames(nArr);
			}
			
			if (obj.has("anime_status")) {
				product.setAnimeStatus(obj.getString("anime_status"));
			}
			
			if(obj.has("location")){
				product.setLocation(obj.getString("location"));
				String key = AppState.toKey(obj.getString("location"));
				AppState.productsByKey.put(key, product);
			} else{
				product.setLocation("");
			}
			
			result.add(product);
		}

		return result;
	}
	
	/**
	 * This variant requires name, image_url, desc and location, and does not read episode; a
	 * missing location throws at the first getString.
	 */
	public static ArrayList<AnimeProduct> parseAnimeProductsWithDesc(JSONObject data) throws JSONException {
		ArrayList<AnimeProduct> result = new ArrayList<AnimeProduct>();
		JSONArray products = data.getJSONArray("products");
		
		for (int i = 0; i < products.length(); i++) {
			AnimeProduct product = new AnimeProduct();
			JSONObject obj = products.getJSONObject(i);

			product.setName(obj.getString("name"));
			product.setImageUrl(obj.getString("image_url"));
			product.setDescription(obj.getString("desc"));
			product.setLocation(obj.getString("location"));
			product.setPath(obj.has("path") ? obj.getString("path") : "");

			if(obj.has("genre")){
	               JSONObject genarr = new JSONObject(obj.getString("genre"));
	               JSONArray locarr = genarr.getJSONArray("location");
	               JSONArray namearr = genarr.getJSONArray("name");

	               ArrayList<String> nArr = new ArrayList<String>();
	               ArrayList<String> lArr = new ArrayList<String>();

	       		for (int j = 0; j < locarr.length(); j++) { 
	               	nArr.add(namearr.getString(j));
	               	AppState.genreLocations.put(namearr.getString(j), locarr.getString(j));
	                    lArr.add(locarr.getString(j));
	       		}
	               	
	               product.setGenreLocations(lArr);
	               product.setGenreNames(nArr);
			}
			
			if (obj.has("anime_status")) {
				product.setAnimeStatus(obj.getString("anime_status"));
			}
			
			if(obj.has("location")){
				product.setLocation(obj.getString("location"));
				String key = AppState.toKey(obj.getString("location"));
				AppState.productsByKey.put(key, product);
			} else{
				product.setLocation("");
			}
			
			result.add(product);
		}

		return result;
	}
	
	/**
	 * Only name is required; the video URL is set only when its key is present, and broadcast
	 * defaults to 0.
	 */
	public static ArrayList<EpisodeProduct> parseEpisodes(JSONObject data) throws JSONException {
		ArrayList<EpisodeProduct> result = new ArrayList<EpisodeProduct>();
		JSONArray products = data.getJSONArray("products");
		
		for (int i = 0; i < products.length(); i++) {
			EpisodeProduct product = new EpisodeProduct();
			JSONObject obj = products.getJSONObject(i);

			product.setName(obj.getString("name"));
			
			if(obj.has("default_video_url")){
				String url = obj.getString("default_video_url");
				
				// A non-empty URL that equals one fixed address is stored as an empty string; any
				// other value is kept unchanged.
				if(url.length() > 0){
					if("http://google.com".equals(url)){
						url = "";
					}
				}
				
				product.setVideoUrl(url);
			}	
			
			if(obj.has("broadcast")){
				product.setBroadcast(obj.getInt("broadcast"));
			}	else{
				product.setBroadcast(0);
			}
			
			result.add(product);
		}

		return result;
	}
}
