package com.android.dazhihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 工具栏：the strip between a screen's content and its bottom buttons. Screens read its height
 * (Globe.mTaskHeight), so it always keeps one.
 */
public class TaskBar extends LinearLayout {

	public TaskBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinimumHeight((int) (24 * getResources().getDisplayMetrics().density));
	}

	/** Id of the left end button, -1 for none; this bar holds no end buttons. */
	public void setLeftId(int id) {
	}

	/** Id of the right end button, -1 for none; this bar holds no end buttons. */
	public void setRightId(int id) {
	}
}
