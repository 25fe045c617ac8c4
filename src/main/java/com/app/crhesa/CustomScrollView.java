/*
 * Adds nothing to ScrollView; the second constructor, taking the XML attributes, is the one layout
 * inflation calls.
 */
package com.app.crhesa;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view of the details and enrollment screens, used from their layouts.
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
