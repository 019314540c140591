/*
 * A horizontal row of equal-width text tabs, built by setTabNames. A tap goes through
 * setSelectedState, which highlights the tab and calls the listener. The portrait and landscape
 * setters store the theme, show or hide the first tab and highlight, but they never call the
 * listener. The highlight colour is read from the theme at each selection.
 */
package com.android2014.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android2014.tubeclientpro.R;

/**
 * A bar of tabs; selecting one tells the OnItemChangedListener.
 */
public class SelectedBar extends LinearLayout {

	public interface OnItemChangedListener {
		void onItemChanged(int currentTab);
	}

	private OnItemChangedListener listener;
	/**
	 * Anything other than "dark", null included, gives the light selected colour.
	 */
	private String theme;

	public SelectedBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setTabNames(String... names) {
		// Old tabs and their click handlers go, so calling this again rebuilds the bar from
		// scratch.
		removeAllViews();
		for (int i = 0; i < names.length; i++) {
			// The copy holds this tab's index for the click handler; the loop variable itself
			// cannot be captured.
			final int tab = i;
			TextView tabView = new TextView(getContext());
			tabView.setText(names[i]);
			tabView.setGravity(Gravity.CENTER);
			tabView.setTextColor(getResources().getColor(R.color.text_dark));
			tabView.setPadding(0, 16, 0, 16);
			tabView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelectedState(tab);
				}
			});
			// Width 0 with weight 1 splits the bar equally; three tabs each take a third.
			addView(tabView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setOnItemChangedListener(OnItemChangedListener listener) {
		this.listener = listener;
	}

	/** Selects tab i and tells the listener. */
	public void setSelectedState(int tab) {
		showSelected(tab);
		if (listener != null) {
			listener.onItemChanged(tab);
		}
	}

	/** All tabs shown, tab selected, in the theme's colours. */
	public void setPortraitState(int tab, String theme) {
		this.theme = theme;
		// Tab 0 must exist, so setTabNames has to run first, or getChildAt returns null and the
		// call throws.
		getChildAt(0).setVisibility(View.VISIBLE);
		showSelected(tab);
	}

	/** The synopsis tab hidden (the side panel shows it), tab selected. */
	public void setLandscapeState(int tab, String theme) {
		this.theme = theme;
		// Only the first tab is hidden; asking to select tab 0 here still marks that hidden tab
		// selected.
		getChildAt(0).setVisibility(View.GONE);
		showSelected(tab);
	}

	private void showSelected(int tab) {
		int selectedColor = getResources().getColor("dark".equals(theme) ? R.color.tab_selected_dark : R.color.tab_selected_light);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == tab);
			// An index with no tab, such as -1, clears every highlight; unselected tabs get a
			// transparent background (colour 0).
			getChildAt(i).setBackgroundColor(i == tab ? selectedColor : 0);
		}
	}
}
