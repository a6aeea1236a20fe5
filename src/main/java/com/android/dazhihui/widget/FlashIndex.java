/*
 * Shows one row of an index ticker with a name, price, change and amount, read from the shared
 * tables Globe.mFlash_words and Globe.mFlash_color. setLength allocates those tables, and setData
 * formats one index's values into row id. setId followed by update chooses which row the four
 * TextViews show. The tables are static on Globe, so every instance reads and writes the same
 * rows, and setLength throws away all earlier rows. The layout is inflated through the hosting
 * WindowsManager, so the Context must be one.
 */
package com.android.dazhihui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.util.Drawer;
import com.debangzq.dzh.R;

/**
 * 指数闪动 自定义控件
 */
public class FlashIndex extends LinearLayout {

	private TextView tv_name;
	private TextView tv_prise;
	private TextView tv_range;
	private TextView tv_amount;
	private String name;
	private int iLen;
	private int newPrice;
	private int lastPrice;
	private int amount;
	private int newId = 0;
	private int oldId = -1;

	public FlashIndex(Context context) {
		this(context, null);
	}

	public FlashIndex(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout hostView = (LinearLayout) ((WindowsManager) context).getLayoutView(
				R.layout.flashele_layout);
		addView(hostView);
		tv_name = (TextView) hostView.findViewById(R.id.flashindex_tv1);
		tv_prise = (TextView) hostView.findViewById(R.id.flashindex_tv2);
		tv_range = (TextView) hostView.findViewById(R.id.flashindex_tv3);
		tv_amount = (TextView) hostView.findViewById(R.id.flashindex_tv4);

		tv_name.setTextSize(Globe.subMenuFontWidth);
		tv_prise.setTextSize(Globe.subMenuFontWidth);
		tv_range.setTextSize(Globe.subMenuFontWidth);
		tv_amount.setTextSize(Globe.subMenuFontWidth);
		// If rows already exist, row newId, which is 0 at construction, is shown at once without
		// waiting for update.
		if (Globe.mFlash_words != null && Globe.mFlash_words.length > 0) {
			tv_name.setText(Globe.mFlash_words[newId][0]);
			tv_prise.setText(Globe.mFlash_words[newId][1]);
			tv_prise.setTextColor(Globe.mFlash_color[newId][1]);

			tv_range.setText(Globe.mFlash_words[newId][2]);
			tv_range.setTextColor(Globe.mFlash_color[newId][2]);

			tv_amount.setText(Globe.mFlash_words[newId][3]);
			tv_amount.setTextColor(Globe.mFlash_color[newId][3]);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View view = getChildAt(0);
		if (view.getVisibility() != GONE) {
			int width = getWidth();
			int height = getHeight();
			view.layout(0, 0, width, height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View view = getChildAt(0);
		view.measure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 初始化数据
	 */
	public void setLength(int length) {
		// Each row has four cells in this order: name, price, change and amount, with a matching
		// colour for each cell.
		Globe.mFlash_words = new String[length][4];
		Globe.mFlash_color = new int[length][4];
	}

	/**
	 * 获取请求的数据
	 */
	public void setData(String name, int iLen, int newPrice, int lastPrice,
			int amount, int id) {
		this.name = name;
		this.iLen = iLen;
		this.newPrice = newPrice;
		this.lastPrice = lastPrice;
		// A zero new price means no quote, and lastPrice is zeroed along with it.
		if (this.newPrice == 0)
			this.lastPrice = 0;
		this.amount = amount;
		processData(id);
		oldId = -1;
	}

	/**
	 * 进行数据转化
	 */
	public void processData(int i) {
		// i must be a row that setLength has allocated.
		Globe.mFlash_words[i][0] = name;
		Globe.mFlash_color[i][0] = Color.YELLOW;
		if (newPrice != 0) {
			// The price is an integer whose last iLen digits are dropped, so 12345 with iLen 2
			// gives "123".
			Globe.mFlash_words[i][1] = String.valueOf(newPrice);
			Globe.mFlash_words[i][1] = Globe.mFlash_words[i][1].substring(0,
					Globe.mFlash_words[i][1].length() - iLen);
			Globe.mFlash_color[i][1] = Drawer.getColor(newPrice,	lastPrice);
			Globe.mFlash_words[i][2] = String.valueOf(newPrice - lastPrice);
			Globe.mFlash_words[i][2] = Drawer.format(newPrice - lastPrice,
					iLen);
			// The change text uses the same colour as the price.
			Globe.mFlash_color[i][2] = Globe.mFlash_color[i][1];
		} else {
			// Without a quote, price and change both show a dash in cyan.
			Globe.mFlash_words[i][1] = "-";
			Globe.mFlash_words[i][2] = "-";
			Globe.mFlash_color[i][1] = Color.CYAN;
			Globe.mFlash_color[i][2] = Globe.mFlash_color[i][1];
		}
		if (amount == 0) {
			Globe.mFlash_words[i][3] = "-";
			Globe.mFlash_color[i][3] = Color.CYAN;
		} else {
			// Shown in 亿 after dropping 4 digits: 123456 gives "12亿". Four digits or fewer are
			// padded to four decimals: 1234 gives "0.1234亿" and 56 gives "0.0056亿".
			Globe.mFlash_words[i][3] = String.valueOf(amount);
			Globe.mFlash_color[i][3] = Color.CYAN;
			if (Globe.mFlash_words[i][3].length() <= 4) {
				StringBuffer sb = new StringBuffer();
				sb.append("0.").append("0000".substring(Globe.mFlash_words[i][3].length()))
						.append(Globe.mFlash_words[i][3]);
				Globe.mFlash_words[i][3] = sb.toString();
			} else {
				Globe.mFlash_words[i][3] = Globe.mFlash_words[i][3].substring(
						0, Globe.mFlash_words[i][3].length() - 4);
			}
			if(!Globe.mFlash_words[i][3].equals("-"))
				Globe.mFlash_words[i][3] += "亿";
		}
	}

	/**
	 * 获取显示窗口的名称
	 */
	public String getName() {
		// This reads the shared table for row newId, not the name field stored by setData, and
		// needs setLength to have run.
		return Globe.mFlash_words[newId][0];
	}

	/**
	 * 获取flashString的长度
	 */
	public int getLength() {
		return Globe.mFlash_words == null ? 0 : Globe.mFlash_words.length;
	}

	public void setId(int i) {
		// This only chooses the row to show. Nothing is redrawn until update is called.
		newId = i;
	}

	/**
	 * 数据更新
	 */
	public void update() {
		// This does nothing before setLength or when newId is past the last row.
		if (Globe.mFlash_words != null && newId < Globe.mFlash_words.length) {
			// oldId starts at -1 and setData sets it back, so the first update and the first one
			// after new data always draw. Otherwise redraws happen only when the id changes.
			if (newId != oldId) {
				tv_name.setText(Globe.mFlash_words[newId][0]);
				tv_prise.setText(Globe.mFlash_words[newId][1]);
				tv_prise.setTextColor(Globe.mFlash_color[newId][1]);

				tv_range.setText(Globe.mFlash_words[newId][2]);
				tv_range.setTextColor(Globe.mFlash_color[newId][2]);

				tv_amount.setText(Globe.mFlash_words[newId][3]);
				tv_amount.setTextColor(Globe.mFlash_color[newId][3]);
				oldId = newId;
				postInvalidate();
			}
		}
	}
}
