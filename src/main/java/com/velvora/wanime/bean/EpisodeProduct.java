/*
 * One episode with a title, a video address and one broadcast number that getStatus and
 * getPlayMode both return. It is parceled so a screen can pass it on, as the player does under
 * "singleProduct".
 */
package com.velvora.wanime.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One episode of an anime's episode feed. Its broadcast value is both its status and its play mode:
 * 1 allows in-app playback.
 */
public class EpisodeProduct implements Parcelable {
	private String name;
	private String videoUrl;
	private int broadcast;

	public EpisodeProduct() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setBroadcast(int broadcast) {
		this.broadcast = broadcast;
	}

	public String getTitle() {
		return name;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * Same value as getPlayMode; changing one meaning changes both.
	 */
	public int getStatus() {
		return broadcast;
	}

	public int getPlayMode() {
		return broadcast;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(name);
		out.writeString(videoUrl);
		out.writeInt(broadcast);
	}

	public static final Creator<EpisodeProduct> CREATOR = new Creator<EpisodeProduct>() {
		@Override
		public EpisodeProduct createFromParcel(Parcel in) {
			EpisodeProduct episode = new EpisodeProduct();
			episode.name = in.readString();
			episode.videoUrl = in.readString();
			episode.broadcast = in.readInt();
			return episode;
		}

		@Override
		public EpisodeProduct[] newArray(int size) {
			return new EpisodeProduct[size];
		}
	};
}
