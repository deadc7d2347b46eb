package com.htc.rosiewidgets.quickrecord;

import android.text.TextPaint;

/**
 * Measures text for TimeKeeper's fitting of the record time.
 */
public class TextSizeAdjuster {

	/**
	 * Gets the length.
	 *
	 * @param text the text
	 * @param paint the paint it is drawn with
	 * @return the width the paint draws the text at, in pixels
	 */
	public static float getLength(String text, TextPaint paint) {
		return paint.measureText(text);
	}
}
