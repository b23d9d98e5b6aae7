package com.talsaren.android.utils;

import android.content.Context;

/** Looks the SDK's resources up by name (there is no R class); 0 when a name is unknown. */
public class TalsaRenRhelper {

	private static int get(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutResIDByName(Context context, String name) {
		return get(context, name, "layout");
	}

	public static int getIdResIDByName(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getStringResIDByName(Context context, String name) {
		return get(context, name, "string");
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return get(context, name, "drawable");
	}

	/** The id of a style (a dialog theme). */
	public static int getStyleableResIDByName(Context context, String name) {
		return get(context, name, "style");
	}
}
