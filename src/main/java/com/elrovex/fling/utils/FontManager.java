/*
 * Loads typefaces from the app's fonts asset folder and caches them by file name behind weak
 * references. A typeface is reused while something else still holds it, and it is rebuilt from the
 * asset after it has been collected.
 */
package com.elrovex.fling.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class FontManager {

	private static final HashMap<String, WeakReference<Typeface>> cache = new HashMap<>();


	/**
	 * fontName is appended after "fonts/" exactly as given, so it names the asset file including
	 * any extension. A cleared reference is treated like a miss and overwritten.
	 */
	public static Typeface getFont(String fontName, Context context) {
		Typeface font = null;
		WeakReference<Typeface> ref = cache.get(fontName);
		if(ref != null) {
			font = ref.get();
		}

		if(font == null) {
			font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
			cache.put(fontName, new WeakReference<Typeface>(font));
		}

		return font;
	}
}
