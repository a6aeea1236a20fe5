package com.android.dazhihui;

import com.debangzq.dzh.R;

/**
 * The "more" popup menu: icons and names in the order the screens' popWinItemSelected reads them.
 */
public class GameConst {
	public static Integer[] popupWin_Table_Ids = { R.drawable.smallicon02, R.drawable.submenu_1_4,
			R.drawable.smallicon03, R.drawable.submenu_1_3, R.drawable.smallicon05,
			R.drawable.smallicon06, R.drawable.smallicon07, R.drawable.smallicon13 };
	public static String[] popupWin_Table_Names = { "最新浏览", "分类", "五分钟涨速", "期货", "基金",
			"全球指数", "港股", "债券" };
	/** The same popup without 分类, for the screens whose popWinItemSelected maps seven entries. */
	public static Integer[] popupWin_Market_Ids = { R.drawable.smallicon02, R.drawable.smallicon03,
			R.drawable.submenu_1_3, R.drawable.smallicon05, R.drawable.smallicon06, R.drawable.smallicon07,
			R.drawable.smallicon13 };
	public static String[] popupWin_Market_Names = { "最新浏览", "五分钟涨速", "期货", "基金", "全球指数",
			"港股", "债券" };
}
