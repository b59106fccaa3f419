package com.velvora.wanime.details;

import android.annotation.SuppressLint;

import com.velvora.wanime.bean.AnimeProduct;

/**
 * The About tab: the anime's title and description.
 */
@SuppressLint("ValidFragment")
public class AboutFragment extends ProductTextFragment {
	// Android restores a tab with this; the pager then shows a new one.
	public AboutFragment() {
	}

	public AboutFragment(String location, String title) {
		super(location, title);
	}

	public void loadDescription() {
		show();
	}

	@Override
	String text(AnimeProduct product) {
		return title + "\n\n" + (product == null || product.getSummary() == null ? "" : product.getSummary());
	}
}
