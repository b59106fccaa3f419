/*
 * One anime as a feed describes it, held for the lists, the detail tabs and the favourites, and
 * carried between screens as a Parcelable. Setters fill it field by field, and several getter
 * pairs return the same field under two names. getKey turns the location into the AppState key
 * that productsByKey, episodesByKey and the favourites table all use. Lists of products sort by
 * name, ignoring case.
 */
package com.velvora.wanime.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.velvora.wanime.app.AppState;

import java.util.ArrayList;
import java.util.List;

/**
 * One anime as ProductParser reads it from a feed. Sorted by title.
 */
public class AnimeProduct implements Parcelable, Comparable<AnimeProduct> {
	private String name;
	private String episode;
	private String imageUrl;
	// The anime's episode feed.
	private String path;
	private String location;
	private String description;
	private String animeStatus;
	private ArrayList<String> genreNames;
	private ArrayList<String> genreLocations;

	public AnimeProduct() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setEpisode(String episode) {
		this.episode = episode;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAnimeStatus(String animeStatus) {
		this.animeStatus = animeStatus;
	}

	public void setGenreNames(ArrayList<String> genreNames) {
		this.genreNames = genreNames;
	}

	public void setGenreLocations(ArrayList<String> genreLocations) {
		this.genreLocations = genreLocations;
	}

	public String getTitle() {
		return name;
	}

	public String getName() {
		return name;
	}

	public String getThumbnailUrl() {
		return imageUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * getLink and getLocation both return this field, so either yields the same key source.
	 */
	public String getLink() {
		return location;
	}

	public String getLocation() {
		return location;
	}

	public String getKey() {
		return AppState.toKey(location);
	}

	/**
	 * Returns path, the episode feed, not the location.
	 */
	public String getUrl() {
		return path;
	}

	public String getLatestEpisode() {
		return episode;
	}

	public String getSummary() {
		return description;
	}

	public String getAnimeStatus() {
		return animeStatus;
	}

	public List<String> getGenres() {
		return genreNames;
	}

	@Override
	public int compareTo(AnimeProduct other) {
		// String.valueOf turns a null name into "null", so a nameless product sorts as if titled
		// "null" instead of throwing.
		return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(episode);
		out.writeString(imageUrl);
		out.writeString(path);
		out.writeString(location);
		out.writeString(description);
		out.writeString(animeStatus);
		out.writeStringList(genreNames);
		out.writeStringList(genreLocations);
	}

	public static final Creator<AnimeProduct> CREATOR = new Creator<AnimeProduct>() {
		@Override
		public AnimeProduct createFromParcel(Parcel in) {
			AnimeProduct product = new AnimeProduct();
			product.name = in.readString();
			product.episode = in.readString();
			product.imageUrl = in.readString();
			product.path = in.readString();
			product.location = in.readString();
			product.description = in.readString();
			product.animeStatus = in.readString();
			// A list written as null comes back null, not empty.
			product.genreNames = in.createStringArrayList();
			product.genreLocations = in.createStringArrayList();
			return product;
		}

		@Override
		public AnimeProduct[] newArray(int size) {
			return new AnimeProduct[size];
		}
	};
}
