/*
 * Loads the app's regular, bold and light fonts from the assets folder once, so screens can share
 * them without reading the files again.
 */
package com.lanlerio.schematicmind.display;

import android.content.Context;
import android.graphics.Typeface;

public class DisplayUtils {

	public Typeface normal;
	public Typeface bold;
	public Typeface small;
	
	public DisplayUtils(Context context) {
		normal = Typeface.createFromAsset(context.getAssets(), "fonts/font_regular.ttf");
		bold = Typeface.createFromAsset(context.getAssets(), "fonts/font_bold.ttf");
		small = Typeface.createFromAsset(context.getAssets(), "fonts/font_light.ttf");
	}
	
}
