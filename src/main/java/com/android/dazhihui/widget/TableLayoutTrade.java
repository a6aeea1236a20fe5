package com.android.dazhihui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.dazhihui.WindowsManager;

import java.util.Vector;

/**
 * 交易表格：表头、带颜色的数据行、选中行和翻页。
 * Holds at most MAX rows, numbered from beginId on the server's side. A reply's rows are placed
 * at the begin id given by setSendId: next to or over the rows held they are merged, anywhere
 * else they replace them. Moving past the first or last row asks the owning screen for the
 * previous (sendTable(2)) or next (sendTable(3)) page; a tapped row goes to its goToMinute().
 */
public class TableLayoutTrade extends View {
	private static final int MAX = 50;
	private String[] headers = new String[0];
	protected Vector<String[]> data = new Vector<String[]>();
	private Vector<int[]> colors = new Vector<int[]>();
	protected Vector<String> codes = new Vector<String>();
	private int beginId, sendId, allLength, selection, top, colStart, fixedCol;
	private boolean moreInfo, sending;
	private float downX, downY;
	private boolean dragged;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int rowH;

	public TableLayoutTrade(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		paint.setTextSize(16 * density);
		rowH = (int) (28 * density);
		setFocusable(true);
		setMinimumHeight(rowH * 4);
	}

	public void setHeaders(String[] h) {
		headers = h;
		fixedCol = 0;
		colStart = 0;
	}

	/** The column headed by this name stays at the left while the others scroll. */
	public void setStockName(String name) {
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].equals(name)) {
				fixedCol = i;
			}
		}
	}

	/** Every row can be tapped; the screens pass null. */
	public void setCanClick(Object o) {
	}

	/** Each record takes one line; the screens pass false. */
	public void setHasTwoRow(boolean b) {
	}

	/** The screens keep their own fields; the table shows cells by column. */
	public void setFields(String[] f) {
	}

	public void setAllLength(int len) {
		allLength = len;
	}

	public void setSendId(int id) {
		sendId = id;
	}

	/** Every reply starts with setMoreInfo, which also ends the wait for a page. */
	public void setMoreInfo(boolean b) {
		moreInfo = b;
		sending = false;
	}

	public boolean hasMoreInfo() {
		return moreInfo;
	}

	public void forceSend(boolean b) {
		sending = b;
	}

	/** turn is not needed: the begin id from setSendId places the rows. */
	public void setData(int turn, String[][] d, int[][] c) {
		setRows(d, c, null);
	}

	protected void setRows(String[][] d, int[][] c, String[] code) {
		int n = d.length;
		int end = beginId + data.size();
		if (data.isEmpty() || sendId > end || sendId + n < beginId) {
			data.clear();
			colors.clear();
			codes.clear();
			beginId = sendId;
			selection = 0;
			top = 0;
		}
		boolean forward = sendId > beginId;
		for (; beginId > sendId; beginId--, selection++, top++) {
			data.insertElementAt(null, 0);
			colors.insertElementAt(null, 0);
			codes.insertElementAt(null, 0);
		}
		for (int i = 0; i < n; i++) {
			int k = sendId - beginId + i;
			if (k == data.size()) {
				data.add(null);
				colors.add(null);
				codes.add(null);
			}
			data.set(k, d[i]);
			colors.set(k, c == null || i >= c.length ? null : c[i]);
			codes.set(k, code == null || i >= code.length ? null : code[i]);
		}
		while (data.size() > MAX) {
			int k = forward ? 0 : data.size() - 1;
			data.remove(k);
			colors.remove(k);
			codes.remove(k);
			if (forward) {
				beginId++;
				selection--;
				top--;
			}
		}
		selection = Math.max(0, Math.min(selection, data.size() - 1));
		top = Math.max(0, top);
		moreInfo = getEndId() + 1 < allLength;
		postInvalidate();
	}

	public void removeData() {
		data.clear();
		colors.clear();
		codes.clear();
		beginId = selection = top = 0;
		moreInfo = sending = false;
		postInvalidate();
	}

	public Vector<String[]> getData() {
		return data;
	}

	public int getDataLen() {
		return data.size();
	}

	public int getBeginId() {
		return beginId;
	}

	public int getEndId() {
		return beginId + data.size() - 1;
	}

	public int getSelection() {
		return selection;
	}

	/** After a page forward: the selection goes on to the next row. */
	public void moveUpOneItem() {
		select(selection + 1);
	}

	/** After a page back: the selection goes back to the row above. */
	public void moveDownOneItem() {
		select(selection - 1);
	}

	private void select(int i) {
		if (i < 0 || i >= data.size()) {
			return;
		}
		selection = i;
		int rows = visibleRows();
		if (selection < top) {
			top = selection;
		} else if (selection >= top + rows) {
			top = selection - rows + 1;
		}
		postInvalidate();
	}

	private int visibleRows() {
		return Math.max(1, getHeight() / rowH - 1);
	}

	/** 2 asks for the previous page, 3 for the next, each once until the reply comes. */
	private void page(int op) {
		if (sending || !(getContext() instanceof WindowsManager)
				|| (op == 2 ? beginId <= 0 : !moreInfo)) {
			return;
		}
		sending = true;
		((WindowsManager) getContext()).sendTable(op);
	}

	private void open() {
		WindowsManager wm = (WindowsManager) getContext();
		if (!wm.clickSpecItem()) {
			wm.goToMinute();
		}
	}

	private void step(int d) {
		int i = selection + d;
		if (i < 0) {
			page(2);
		} else if (i >= data.size()) {
			page(3);
		} else {
			select(i);
		}
	}

	private void shiftColumns(int d) {
		colStart = Math.max(0, Math.min(colStart + d, headers.length - 2));
		postInvalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			step(-1);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			step(1);
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			shiftColumns(-1);
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			shiftColumns(1);
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			if (!data.isEmpty()) {
				open();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			dragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int rows = (int) ((downY - y) / rowH);
			int cols = (int) ((downX - x) / (getWidth() / 4 + 1));
			if (Math.abs(rows) > 0 && Math.abs(downY - y) > Math.abs(downX - x)) {
				dragged = true;
				downY = y;
				int t = top + rows;
				if (t < 0) {
					page(2);
				} else if (t + visibleRows() > data.size()) {
					page(3);
				}
				top = Math.max(0, Math.min(t, data.size() - visibleRows()));
				select(Math.max(top, Math.min(selection, top + visibleRows() - 1)));
			} else if (cols != 0) {
				dragged = true;
				downX = x;
				shiftColumns(cols);
			}
			break;
		case MotionEvent.ACTION_UP:
			int i = top + (int) (y / rowH) - 1;
			if (!dragged && y >= rowH && i < data.size()) {
				select(i);
				open();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		int w = getWidth();
		int cw = w / 4;
		float base = (rowH - paint.ascent() - paint.descent()) / 2;
		paint.setColor(0xFF303048);
		canvas.drawRect(0, 0, w, rowH, paint);
		int rows = visibleRows();
		for (int r = -1; r < rows && top + r < data.size(); r++) {
			int y = (r + 1) * rowH;
			String[] row = r < 0 ? headers : data.elementAt(top + r);
			int[] c = r < 0 ? null : colors.elementAt(top + r);
			if (r >= 0 && top + r == selection) {
				paint.setColor(0xFF1E4E8C);
				canvas.drawRect(0, y, w, y + rowH, paint);
			}
			int x = 0, j = 0;
			for (int k = -1; k < headers.length && x < w; k++) {
				int col = k < 0 ? fixedCol : k;
				if (k == fixedCol || k >= 0 && j++ < colStart) {
					continue;
				}
				String s = row == null || col >= row.length || row[col] == null ? "-" : row[col];
				paint.setColor(r < 0 ? Color.LTGRAY : c == null || col >= c.length ? Color.WHITE
						: c[col] | 0xFF000000);
				canvas.save();
				canvas.clipRect(x, y, x + cw - 4, y + rowH);
				canvas.drawText(s, x + 4, y + base, paint);
				canvas.restore();
				x += cw;
			}
		}
	}
}
