package com.android.dazhihui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.http.StructRequest;
import com.android.dazhihui.http.StructResponse;
import com.android.dazhihui.view.StockListScreen;

/**
 * 工具栏：the strip between a screen's content and its bottom buttons. Screens read its height
 * (Globe.mTaskHeight), so it always keeps one. It shows the index ticker (FlashIndex), one index
 * at a time. While the newest screen refreshes quotes (its auto request), its bar asks the quote
 * server for the index quotes (0x0b8d) at the list rate; the reply fills the rows that every
 * bar's ticker shares.
 */
public class TaskBar extends LinearLayout {
	private static TaskBar asker;
	private final FlashIndex flash;
	private int tick;
	private final Runnable ticker = new Runnable() {
		public void run() {
			WindowsManager wm = (WindowsManager) getContext();
			Request r = wm.autoRequest;
			if (tick % Globe.TIME_RANK == 0 && r != null && !r.isTrade() && !Globe.ViewContainer.isEmpty()
					&& wm == Globe.ViewContainer.lastElement()) {
				asker = TaskBar.this;
				wm.sendRequest(new Request(new StructRequest(0x0b8d), wm.screenId), false);
			}
			if (tick++ % 3 == 0 && flash.getLength() > 0) {
				flash.setId(tick / 3 % flash.getLength());
				flash.update();
			}
			postDelayed(this, 1000);
		}
	};

	public TaskBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinimumHeight((int) (24 * getResources().getDisplayMetrics().density));
		flash = new FlashIndex(context);
		addView(flash, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		postDelayed(ticker, 1000);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}

	/** Takes the index quotes (0x0b8b layout) from a 0x0b8d reply into the ticker's rows. */
	public static void feed(Response resp) {
		byte[] tmp = resp.getData(0x0b8d);
		if (tmp == null || asker == null) {
			return;
		}
		StructResponse in = new StructResponse(tmp);
		in.readShort();
		in.readShort();
		in.readShort();
		int count = in.readShort();
		asker.flash.setLength(count);
		for (int i = 0; i < count; i++) {
			in.readString();
			String name = in.readString();
			int[] row = StockListScreen.readRow(in);
			asker.flash.setData(name, row[0], row[2], row[1], row[3], i);
		}
		asker.flash.update();
	}

	/** Id of the left end button, -1 for none; this bar holds no end buttons. */
	public void setLeftId(int id) {
	}

	/** Id of the right end button, -1 for none; this bar holds no end buttons. */
	public void setRightId(int id) {
	}
}
