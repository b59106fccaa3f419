package com.velvora.wanime.details;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.AnimeProduct;

/**
 * The About tab: the anime's title and description.
 */
@SuppressLint("ValidFragment")
public class AboutFragment extends Fragment {
	private String location;
	private String title;
	private TextView descriptionView;

	// Android restores a tab with this; the pager then shows a new one.
	public AboutFragment() {
	}

	public AboutFragment(String location, String title) {
		this.location = location;
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		descriptionView = DetailText.create(getActivity());
		loadDescription();
		return descriptionView;
	}

	/**
	 * Shows the description of the product under this location; does nothing before the view
	 * exists.
	 */
	public void loadDescription() {
		if (descriptionView == null) {
			return;
		}
		AnimeProduct product = AppState.productsByKey.get(AppState.toKey(location));
		String summary = product == null || product.getSummary() == null ? "" : product.getSummary();
		descriptionView.setText(title + "\n\n" + summary);
	}
}
