/*
 * Hosts five fund screens as icon-only tabs. Each tab starts its child screen with a "screenId"
 * extra (2611 to 2615) and an "isStock" flag. On each window focus change, the tab strip is
 * measured and its size is stored in static fields. The shared fund drawing rectangle is then
 * rebuilt from the screen height left over. Child screens read sTabWidget_H to size their content,
 * so it stays zero until the first focus change.
 */
package com.android.dazhihui.view;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.android.dazhihui.Globe;
import com.android.dazhihui.Rectangle;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

/**
 *	类说明：基金tabhost
 */
public class FundTabHost extends ActivityGroup {
	Intent mIntent;
	TabHost mTabHost;
	/**
	 * tabhost的宽度
	 */
	public static int sTabWidget_W = 0;
	/**
	 * tabhost的高度
	 */
	public static int sTabWidget_H = 0;
	private boolean isStock;
	private TabWidget mTabWidget;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fundtabhost_layout);

		mTabHost = (TabHost) this.findViewById(R.id.tabhost);
		mTabWidget= (TabWidget) findViewById(android.R.id.tabs);
		// Binds the tab host to this group's local activity manager. TabHost needs this before any
		// tab whose content is an Intent can be added.
		mTabHost.setup(getLocalActivityManager());

		CustomTitle upbar = (CustomTitle) findViewById(R.id.table2_upbar);
		upbar.setTitle(Globe.stockName);

		// Every tag is the empty string, so tabs can only be told apart by their position in the
		// add order below.
		TabHost.TabSpec trendspec = mTabHost.newTabSpec("");
		TabHost.TabSpec textspec = mTabHost.newTabSpec("");
		TabHost.TabSpec holdspec = mTabHost.newTabSpec("");
		TabHost.TabSpec sharespec = mTabHost.newTabSpec("");
		TabHost.TabSpec stuctspec = mTabHost.newTabSpec("");


		trendspec.setIndicator(null, getBaseContext().getResources().getDrawable(R.drawable.zs));
		textspec.setIndicator(null, getBaseContext().getResources().getDrawable(R.drawable.gsgk));
		holdspec.setIndicator(null, getBaseContext().getResources().getDrawable(R.drawable.cg));
		sharespec.setIndicator(null, getBaseContext().getResources().getDrawable(R.drawable.fe));
		stuctspec.setIndicator(null, getBaseContext().getResources().getDrawable(R.drawable.jg));


		Intent trendIntent = new Intent(FundTabHost.this, FundTrend.class);
		trendIntent.putExtra("screenId", 2611);
		trendIntent.putExtra("isStock", true);
		trendspec.setContent(trendIntent);

		Intent textIntent = new Intent(FundTabHost.this, FundTextScreen.class);
		textIntent.putExtra("screenId", 2612);
		// The text tab is the only one flagged false. FundTextScreen reads this flag to choose
		// which option-menu groups to show.
		textIntent.putExtra("isStock", false);
		textspec.setContent(textIntent);

		Intent holdIntent = new Intent(FundTabHost.this, FundHold.class);
		holdIntent.putExtra("screenId", 2613);
		holdIntent.putExtra("isStock", true);
		holdspec.setContent(holdIntent);

		Intent shareIntent = new Intent(FundTabHost.this, FundShare.class);
		shareIntent.putExtra("screenId", 2614);
		shareIntent.putExtra("isStock", true);
		sharespec.setContent(shareIntent);

		Intent stuctIntent = new Intent(FundTabHost.this, FundStruct.class);
		stuctIntent.putExtra("screenId", 2615);
		stuctIntent.putExtra("isStock", true);
		stuctspec.setContent(stuctIntent);


		// Tabs appear in the order they are added, so the trend screen is the first one shown.
		mTabHost.addTab(trendspec); // 添加第一个标签页
		mTabHost.addTab(textspec); // 添加第二个标签页
		mTabHost.addTab(holdspec); // 添加第三个标签页
		mTabHost.addTab(sharespec); // 添加第四个标签页
		mTabHost.addTab(stuctspec); // 添加第五个标签页
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Sizes are read here rather than in onCreate because views have no size until layout has
		// run. For example, a full height of 800 with title 50, tab strip 60, task bar 40 and
		// bottom button 50 leaves a fund area 600 high.
		sTabWidget_W = mTabWidget.getWidth();
		sTabWidget_H = mTabWidget.getHeight();		
		Globe.rec_fund = new Rectangle(0, 0, Globe.fullScreenWidth, Globe.fullScreenHeight-Globe.Title_H-sTabWidget_H-Globe.mTaskHeight-Globe.BottomButton_H);
		super.onWindowFocusChanged(hasFocus);
	}
}
