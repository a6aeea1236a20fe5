/*
 * start resets the strip to zero and shows it, setProgress moves the fill, and end hides it. Each
 * of these posts a redraw, and onDraw draws nothing until a rectangle is set.
 */
package com.android.dazhihui.ctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.android.dazhihui.Rectangle;

/**
 * Loading strip: drawn in its rectangle while visible, filled to the progress (0-100).
 */
public class ProgressCtrl extends View {
	public boolean visible;
	private int progress;
	private Rectangle rect;
	private final Paint paint = new Paint();

	public ProgressCtrl(Context context) {
		super(context);
	}

	public void setRect(Rectangle r) {
		rect = r;
		postInvalidate();
	}

	public void start() {
		progress = 0;
		visible = true;
		postInvalidate();
	}

	public void setProgress(int p) {
		progress = p;
		postInvalidate();
	}

	public void end() {
		visible = false;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!visible || rect == null) {
			return;
		}
		int bottom = rect.y + rect.getHeight();
		paint.setColor(0xFF404040);
		canvas.drawRect(rect.x, rect.y, rect.x + rect.width, bottom, paint);
		paint.setColor(0xFF3399FF);
		// The fill is width·progress/100 in integer pixels, so 480 wide at 25 fills 120 px. The
		// value is used as given, so keeping it within 0–100 is up to the caller.
		canvas.drawRect(rect.x, rect.y, rect.x + rect.width * progress / 100, bottom, paint);
	}
}
