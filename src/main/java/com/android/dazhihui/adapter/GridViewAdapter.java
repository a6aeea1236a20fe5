/*
 * getCount, getItem and getView all index iconIds and names by the same position, so names needs
 * at least as many entries as iconIds. getView builds a new vertical icon-over-text item on every
 * call and does not reuse convertView.
 */
package com.android.dazhihui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Icons with their names under them. Style 1 is the big icon grid, style 2 the smaller popup
 * menu. Taps go to the GridView's OnItemClickListener.
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	private int style;
	private Integer[] iconIds;
	private String[] names;

	public GridViewAdapter(Context context, int style, Integer[] iconIds, String[] names) {
		this.context = context;
		this.style = style;
		this.iconIds = iconIds;
		this.names = names;
	}

	@Override
	public int getCount() {
		return iconIds.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		float density = context.getResources().getDisplayMetrics().density;
		// Icon side in pixels from dp: 48 for style 1, 32 otherwise. At density 2, style 1 gives
		// 96 px with 12 px of padding above and below.
		int size = (int) ((style == 1 ? 48 : 32) * density);
		LinearLayout item = new LinearLayout(context);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER);
		item.setPadding(0, size / 8, 0, size / 8);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconIds[position]);
		icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		item.addView(icon, new LinearLayout.LayoutParams(size, size));
		TextView name = new TextView(context);
		name.setText(names[position]);
		name.setTextColor(Color.WHITE);
		// Text size is in sp: 14 for style 1, 12 otherwise.
		name.setTextSize(style == 1 ? 14 : 12);
		name.setGravity(Gravity.CENTER);
		item.addView(name);
		return item;
	}
}
