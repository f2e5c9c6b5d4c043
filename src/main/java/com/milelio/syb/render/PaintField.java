/*
 * Shared drawing constants: heading text sizes falling by 4 from h1 (34) to h6 (14), a default
 * size equal to the h6 size, bold and italic typefaces built from the default typeface, and
 * integer color values.
 */
package com.milelio.syb.render;

import android.graphics.Typeface;

public class PaintField {
	// h1-h6字体大小 默认大小
	public static final float H1_SIZE = 34.0f;
	public static final float H2_SIZE = 30.0f;
	public static final float H3_SIZE = 26.0f;
	public static final float H4_SIZE = 22.0f;
	public static final float H5_SIZE = 18.0f;
	public static final float H6_SIZE = 14.0f;

	public static final float DEF_SIZE = 14.0f;

	public static final Typeface BOLD = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
	public static final Typeface ITALIC = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
	public static final int HYPER_COLOR = 255;
	public static final int DEFAULT_COLOR = 0;
	public static final int BACK_COLOR = 16777215;
	
}
