/*
 * Scales text size and applies the bundled Lato typefaces to text views, following two app
 * preferences read when the singleton is built. applyTo scales the size first. It then picks a
 * typeface through loadTypeface from the view's bold and italic style and the light flag.
 * loadTypeface loads each asset at most once into static fields that all instances share. reset
 * builds a new instance, so changed preferences apply to views styled after the reset; typefaces
 * already loaded are kept.
 */
package com.albevex.base.ui.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import com.albevex.core.util.AppPreferences;

import java.util.HashMap;

/**
 * Applies the bundled fonts and the font size to text views, unless system
 * fonts are selected in AppPreferences.
 */
public final class FontManager {
	public static FontManager instance = new FontManager();

	private final static HashMap<String, Float> fontScales = new HashMap<String, Float>();
	static {
		fontScales.put("Tiny", 0.8f);
		fontScales.put("Small", 0.9f);
		fontScales.put("Normal", 1f);
		fontScales.put("Large", 1.1f);
		fontScales.put("Huge", 1.2f);
	}

	static private Typeface regularTypeface = null;
	static private Typeface boldTypeface = null;
	static private Typeface lightTypeface = null;
	static private Typeface italicTypeface = null;
	static private Typeface boldItalicTypeface = null;
	static private Typeface lightItalicTypeface = null;

	public boolean useSystemFonts = false;

	public String fontSize = "Normal";

	private FontManager() {
		// Both preferences are read only here, so later changes need reset.
		useSystemFonts = AppPreferences.getInstance().getBoolean("USE_SYSTEM_FONTS");
		fontSize = AppPreferences.getInstance().getString("FONT_SIZE");
	}

	public static void reset() {
		instance = new FontManager();
	}

	/**
	 * set font for a textview
	 * 
	 * @param context
	 */
	public final void applyTo(Context context, boolean useLightFont, final TextView textView) {
		if (textView != null) {
			float fontScale = 1f;
			try {
				// A size name that is missing from the map, or null, makes the unboxing throw; the
				// catch leaves the scale at 1.
				fontScale = fontScales.get(fontSize);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (fontScale != 1f) {
				// getTextSize is in pixels, so the scaled size is set in pixels: "Large" turns
				// 20px text into 22px.
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontScale * textView.getTextSize());
			}

			Typeface typeface = textView.getTypeface();
			// A null typeface counts as style 0, plain.
			int style = (typeface != null) ? typeface.getStyle() : 0;

			// With system fonts, views without the light flag keep their typeface, and light ones
			// have their current typeface set back.
			if (useSystemFonts) {
				// ONLY apply for secondary label text
				if (!useLightFont) {
					return;
				}

				textView.setTypeface(typeface);

			} else {
				Typeface assetFont = loadTypeface(context, style, useLightFont);
				if (assetFont != null) {
					textView.setTypeface(assetFont);
				}
			}

		}

	}

	/**
	 * Load the correct typeface from assets.
	 * 
	 * @param context
	 *            context
	 * @param fontStyle
	 *            typeface style
	 * @return the typeface for the specified key or null if the asset is not
	 *         found
	 */
	private static Typeface loadTypeface(Context context, int fontStyle, boolean useLightFont) {
		Typeface ret = null;
		try {
			// Bold takes priority over light: a bold italic style has both bits set and loads
			// Lato-BolIta whatever the light flag says.
			boolean isBold = (fontStyle & Typeface.BOLD) != 0;
			boolean isItalic = (fontStyle & Typeface.ITALIC) != 0;

			if (isBold) {
				if (isItalic) {
					if (boldItalicTypeface == null) {
						boldItalicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-BolIta.otf");
					}
					ret = boldItalicTypeface;
				} else {
					if (boldTypeface == null) {
						boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bol.otf");

					}
					ret = boldTypeface;
				}
			} else if (useLightFont) {
				// light font
				if (isItalic) {
					if (lightItalicTypeface == null) {
						lightItalicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-LigIta.otf");
					}
					ret = lightItalicTypeface;
				} else {
					if (lightTypeface == null) {
						lightTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Lig.otf");

					}
					ret = lightTypeface;
				}
			} else {
				// regular font
				if (isItalic) {
					if (italicTypeface == null) {
						italicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-RegIta.otf");
					}
					ret = italicTypeface;
				} else {
					// Normal
					if (regularTypeface == null) {
						regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Reg.otf");

					}
					ret = regularTypeface;
				}
			}

		} catch (Exception e) {
			// If an asset fails to load, ret stays null and applyTo keeps the view's existing
			// typeface.
			e.printStackTrace();
		}

		return ret;
	}

	/** Return typeface to be used for regular text */
	public final Typeface loadRegularTypeface(Resources res) {
		Typeface ret = null;
		// With system fonts this returns null, so the caller keeps its own typeface.
		if (!useSystemFonts) {
			try {
				// Uses the same static cache as loadTypeface, so whichever path runs first loads
				// the file.
				if (regularTypeface == null) {
					AssetManager assets = res.getAssets();
					regularTypeface = Typeface.createFromAsset(assets, "fonts/Lato-Reg.otf");
				}
				ret = regularTypeface;
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return ret;
	}

}
