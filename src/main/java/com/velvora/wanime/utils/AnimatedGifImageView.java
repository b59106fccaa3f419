/*
 * Sets a raw resource's decoded image on the view, with a scale mode mapped by name onto
 * ImageView's scale types.
 */
package com.velvora.wanime.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows a GIF from res/raw.
 */
public class AnimatedGifImageView extends ImageView {
	public enum ScaleMode {
		FIT_CENTER
	}

	public AnimatedGifImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAnimatedGif(int rawResource, ScaleMode scaleMode) {
		// valueOf needs a ScaleType of the same name; a new ScaleMode constant without one throws
		// IllegalArgumentException.
		setScaleType(ScaleType.valueOf(scaleMode.name()));
		setImageBitmap(BitmapFactory.decodeStream(getResources().openRawResource(rawResource)));
	}
}
