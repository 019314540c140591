package com.android2014.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose rows can be drawn blurred behind an overlay; the detail screens turn it off.
 */
public class LiveBlurListView extends ListView {

	/**
	 * On by default. It is only stored here.
	 */
	private boolean blurEnable = true;

	public LiveBlurListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBlurEnable(boolean blurEnable) {
		this.blurEnable = blurEnable;
	}
}
