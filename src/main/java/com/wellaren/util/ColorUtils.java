/*
 * Picks black or white foreground for a given background colour.
 */
package com.wellaren.util;

import android.graphics.Color;

public final class ColorUtils {
	/**
	 * White for a dark colour, black for a light one, by the colour's luminance.
	 */
	public static int getContrast(int color) {
		// For #FFEB3B: (0.299 x 255 + 0.587 x 235 + 0.114 x 59) / 255 is about 0.87, so black;
		// exactly 0.5 also gives black.
		double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return luminance < 0.5 ? Color.WHITE : Color.BLACK;
	}
}
