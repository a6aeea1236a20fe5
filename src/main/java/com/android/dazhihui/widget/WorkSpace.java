package com.android.dazhihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Paged container: its children are the pages (main menu: 0 grid, 1 web, 2 settings) and only
 * the current one is shown.
 */
public class WorkSpace extends FrameLayout {
	private int curScreen;

	public WorkSpace(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setToScreen(curScreen);
	}

	public void setToScreen(int page) {
		curScreen = page;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(i == page ? VISIBLE : GONE);
		}
	}

	public int getCurScreen() {
		return curScreen;
	}
}
