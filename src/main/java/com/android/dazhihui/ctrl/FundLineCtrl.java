/*
 * setData decodes a reply into parallel date and value arrays, and setRect gives the drawing area.
 * The pointer methods map a touch x to a point index. onDraw scales the points between the lowest
 * and the highest value and draws the line, the extremes, the end dates and the cursor label. Each
 * setter asks for a redraw.
 */
package com.android.dazhihui.ctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.android.dazhihui.Rectangle;
import com.android.dazhihui.http.StructResponse;

import java.math.BigDecimal;

/**
 * 基金净值走势：the fund's net value as a line in its rectangle; a touch shows a cursor with the
 * date and value of the nearest point.
 */
public class FundLineCtrl extends View {
	private Rectangle rect;
	private int[] dates = new int[0];
	private int[] values = new int[0];
	private int decLen;
	private int cursor = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FundLineCtrl(Context context) {
		super(context);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void setRect(Rectangle r) {
		rect = r;
		postInvalidate();
	}

	/**
	 * body is the 2311 reply: short count, then count points of int date (yyyymmdd) and int net
	 * value in units of 10^-decLen, oldest first.
	 */
	public void setData(byte[] body, byte decLen) {
		StructResponse in = new StructResponse(body);
		int n = in.readShort();
		int[] d = new int[n];
		int[] v = new int[n];
		for (int i = 0; i < n; i++) {
			d[i] = in.readInt();
			v[i] = in.readInt();
		}
		// The arrays are replaced only after the whole body is read. The cursor is cleared because
		// its old index may not exist in the new data.
		dates = d;
		values = v;
		this.decLen = decLen;
		cursor = -1;
		postInvalidate();
	}

	public void onPointerPressed(int x, int y) {
		cursor = indexAt(x);
		postInvalidate();
	}

	public void onPointerDragged(int x, int y) {
		// A drag moves the cursor only after a press inside the rectangle has set it; a press
		// outside leaves it at -1.
		if (cursor >= 0) {
			onPointerPressed(x, y);
		}
	}

	/** The cursor stays where the touch left it until the next press. */
	public void onPointerReleased(int x, int y) {
	}

	private int indexAt(int x) {
		int n = values.length;
		if (rect == null || n == 0 || x < rect.x || x >= rect.x + rect.width) {
			return -1;
		}
		// Rounds to the nearest point: with 5 points across a width of 200 starting at x 0, a
		// touch at 130 gives (130·4 + 100) / 200 = 3.
		return n == 1 ? 0 : ((x - rect.x) * (n - 1) + rect.width / 2) / rect.width;
	}

	private String value(int i) {
		// Example: 12345 with decLen 3 reads as 12.345.
		return new BigDecimal(values[i]).movePointLeft(decLen).toPlainString();
	}

	private String date(int i) {
		int d = dates[i];
		return String.format("%d-%02d-%02d", d / 10000, d / 100 % 100, d % 100);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (rect == null) {
			return;
		}
		float line = paint.getFontSpacing();
		// The frame leaves one text line above it for the cursor label and one below it for the
		// end dates.
		float l = rect.x + 2, t = rect.y + line, r = rect.x + rect.width - 2;
		float b = rect.y + rect.getHeight() - line - 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF808080);
		canvas.drawRect(l, t, r, b, paint);
		int n = values.length;
		if (n == 0) {
			paint.setStyle(Paint.Style.FILL);
			canvas.drawText("暂无数据", l + 4, t + line, paint);
			return;
		}
		int max = values[0], min = values[0], hi = 0, lo = 0;
		for (int i = 1; i < n; i++) {
			if (values[i] > max) {
				max = values[hi = i];
			}
			if (values[i] < min) {
				min = values[lo = i];
			}
		}
		float[] xs = new float[n], ys = new float[n];
		for (int i = 0; i < n; i++) {
			xs[i] = n == 1 ? (l + r) / 2 : l + (r - l) * i / (n - 1);
			// A single point or a flat series (max == min) is placed in the middle, so nothing is
			// divided by zero.
			ys[i] = max == min ? (t + b) / 2 : b - (b - t) * (values[i] - min) / (float) (max - min);
		}
		paint.setColor(0xFFFFCC00);
		for (int i = 1; i < n; i++) {
			canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFE04040);
		canvas.drawText(value(hi), l + 4, t + line, paint);
		paint.setColor(0xFF40C040);
		canvas.drawText(value(lo), l + 4, b - 4, paint);
		paint.setColor(0xFFC0C0C0);
		canvas.drawText(date(0), l, b + line, paint);
		String last = date(n - 1);
		canvas.drawText(last, r - paint.measureText(last), b + line, paint);
		if (cursor >= 0 && cursor < n) {
			paint.setColor(0xFFFFFFFF);
			canvas.drawLine(xs[cursor], t, xs[cursor], b, paint);
			canvas.drawCircle(xs[cursor], ys[cursor], 4, paint);
			String s = date(cursor) + " " + value(cursor);
			float w = paint.measureText(s);
			// Centres the label on the cursor but keeps it within the frame's left and right
			// edges.
			canvas.drawText(s, Math.min(Math.max(l, xs[cursor] - w / 2), r - w), t - 4, paint);
		}
	}
}
