/*
 * Shows one genre row: a name, a value and a checkbox whose starting state comes from the
 * constructor. onCreateView inflates the layout, looks up the views and then applies the checked
 * state and the texts. The checkbox is public so other code can read or change it after the view
 * exists.
 */
package com.velvora.wanime.cards;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velvora.wanime.R;

@SuppressLint("ValidFragment")
public class GenreItemFragment extends Fragment {

	TextView nameView;
	TextView valueView;

	public CheckBox checkBox;

	String name;
	String value;
	boolean checked;

	/**
	 * checked is unboxed into a primitive field, so a null Boolean throws NullPointerException.
	 */
	public GenreItemFragment(String name, String value, Boolean checked) {
		this.name = name;
		this.value = value;
		this.checked = checked;
	}

	private void applyChecked() {
		checkBox.setChecked(checked);
	}

	private void bindText() {
		valueView.setText(value);
		nameView.setText(name);
	}

	private void bindViews(final View rootView) {
		nameView = (TextView) rootView.findViewById(R.id.genre_name);
		valueView = (TextView) rootView.findViewById(R.id.genre_value);
		checkBox = (CheckBox) rootView.findViewById(R.id.genre_checkbox);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.genre_item, container, false);

		// Binding views
		bindViews(rootView);
		// Must follow bindViews, which assigns checkBox and the text views.
		applyChecked();
		bindText();

		return rootView;
	}

	public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return onCreateView(inflater, container, savedInstanceState);
	}

}
