package com.android.dazhihui.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Vector;

/**
 * 行情表格：the trade table's rows, paging and selection, with each quote row's stock code.
 */
public class TableLayout extends TableLayoutTrade {

	public TableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** code[i] is the stock code of row i. */
	public void setData(int turn, String[][] d, int[][] c, String[] code) {
		setRows(d, c, code);
	}

	public Vector<String> getCode() {
		return codes;
	}
}
