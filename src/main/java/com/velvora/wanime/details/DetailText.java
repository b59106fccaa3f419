package com.velvora.wanime.details;

import android.content.Context;
import android.widget.TextView;

/**
 * The text view of the About and Info tabs.
 */
class DetailText {
	static TextView create(Context context) {
		TextView view = new TextView(context);
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		return view;
	}
}
