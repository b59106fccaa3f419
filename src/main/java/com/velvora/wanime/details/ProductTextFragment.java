package com.velvora.wanime.details;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvora.wanime.app.AppState;
import com.velvora.wanime.bean.AnimeProduct;

/**
 * A detail tab that shows a text about the product under its location.
 */
abstract class ProductTextFragment extends Fragment {
	String location;
	String title;
	private TextView textView;

	ProductTextFragment() {
	}

	ProductTextFragment(String location, String title) {
		this.location = location;
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		textView = new TextView(getActivity());
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);
		show();
		return textView;
	}

	/**
	 * Shows the text for the product as AppState has it now; does nothing before the view exists.
	 */
	void show() {
		if (textView != null) {
			textView.setText(text(AppState.productsByKey.get(AppState.toKey(location))));
		}
	}

	/** The text to show; the product is null when it is not loaded. */
	abstract String text(AnimeProduct product);
}
