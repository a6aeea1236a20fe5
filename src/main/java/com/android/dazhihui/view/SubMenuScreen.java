/*
 * Builds a four-column grid menu from one row of four parallel tables, chosen by the intent's
 * screenId. Tapping an entry opens that entry's screen class, with its own screen id, through
 * StockListScreen.open.
 */
package com.android.dazhihui.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.adapter.GridViewAdapter;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 * 子菜单：screenId 1002 (全球市场) lists the world, Hong Kong, futures and bond screens; 1001,
 * 1003, 1004 and 1005 (A股行情) list the A-share screens.
 */
public class SubMenuScreen extends WindowsManager {
	/**
	 * NAMES, ICONS, SCREENS and IDS are indexed alike, by row kind and then grid position, so an
	 * entry added to one row must go at the same index in all four.
	 */
	private static final String[][] NAMES = { { "全球指数", "港股", "期货", "债券" },
			{ "大盘指数", "涨跌排行", "五分钟涨速", "板块监测", "阶段统计" } };
	private static final Integer[][] ICONS = {
			{ R.drawable.smallicon06, R.drawable.smallicon07, R.drawable.submenu_1_3, R.drawable.smallicon13 },
			{ R.drawable.smallicon04, R.drawable.smallicon03, R.drawable.smallicon03, R.drawable.submenu_1_4, R.drawable.submenu_1_3 } };
	private static final Class<?>[][] SCREENS = {
			{ WorldMarketScreen.class, HKMarketScreen.class, FutruesScreen.class, BondScreen.class },
			{ StockListScreen.class, CashRankingScreen.class, FiveMinuteListScreen.class, StockRegionListScreen.class, PartstaticScreen.class } };
	/**
	 * For example, a tap on position 1 of the A-share row opens CashRankingScreen with id 4002.
	 */
	private static final int[][] IDS = { { 5002, 4300, 4100, 4007 }, { 1200, 4002, 4052, 4500, 4601 } };
	private int kind;

	@Override
	public void init() {
		screenId = getIntent().getIntExtra("screenId", 1002);
		// Any id other than 1002, including one not listed, picks the A-share row; without the
		// extra, the default 1002 picks the global row.
		kind = screenId == 1002 ? 0 : 1;
		setContentView(R.layout.trademenunew_layout);
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle(kind == 0 ? "全球市场" : "A股行情");
		GridView grid = (GridView) findViewById(R.id.mainmenu_gridall);
		grid.setNumColumns(4);
		grid.setAdapter(new GridViewAdapter(this, 1, ICONS[kind], NAMES[kind]));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				StockListScreen.open(SubMenuScreen.this, SCREENS[kind][position], IDS[kind][position]);
			}
		});
	}
}
