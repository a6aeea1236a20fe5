package com.android.dazhihui.ctrl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Page marks of the main menu: one dot per tab page, the current one lit.
 */
public class TabArc extends View {
	private final int count, size, gap;
	private int kind, y = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** count dots of diameter size, gap apart. */
	public TabArc(Context context, int count, int size, int gap) {
		super(context);
		this.count = count;
		this.size = size;
		this.gap = gap;
	}

	/** The page shown; a page beyond the dots lights none. */
	public void setKind(int kind) {
		this.kind = kind;
	}

	/** y of the dots' centre, in this view's coordinates. */
	public void setPosition(int y) {
		this.y = y;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (y < 0) {
			return;
		}
		float x = (getWidth() - count * size - (count - 1) * gap) / 2f + size / 2f;
		for (int i = 0; i < count; i++, x += size + gap) {
			paint.setColor(i == kind ? 0xFFFFFFFF : 0xFF606060);
			canvas.drawCircle(x, y, size / 2f, paint);
		}
	}
}
