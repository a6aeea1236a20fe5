/*
 * Shows a fixed list of history query titles and, when a row is tapped, opens a query screen with
 * the matching ID stored in a Bundle under "screenId". Rows 0, 1 and 3 open HistoryQuiry, which
 * reads that extra back to choose its table columns and request function, and row 2 opens
 * MoneyListTable. The lifecycle, menu and HTTP callbacks are all empty, so this screen sends no
 * requests of its own.
 */
package com.android.dazhihui.trade;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.widget.CustomTitle;
import com.debangzq.dzh.R;

public class HistoryMenu extends WindowsManager {
	/** 历史委托 */
	public final static int ID_ENTRUST = 11136;
	/** 历史成交 */
	public final static int ID_CLINCH = 11142;
	/** 新股配号 */
	public final static int ID_NEW_STOCK_WITH_NO = 11148;
	/** 资金流水 */
	public final static int ID_CASH_FLOW = 11150;
	/** 交割单 */
	public final static int ID_DELIVERY_DOC = 11152;
	/** 新股中签*/
	public final static int ID_NEW_STOCK_SUCCESSFUL = 12024;

	private CustomTitle mCustomTitle;
	/**
	 * Row labels in display order; the click handler switches on the list position, so reordering
	 * this array means reordering the cases in HisItemClick too.
	 */
	private String[] lscxlistName = new String[] { "历史委托", "历史成交", "资金流水",
			"新股配号", };
	@Override
	public void init() {
		setContentView(R.layout.trademenu_layout);
		mCustomTitle = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		mCustomTitle.setTitle("历史查询");
		ListView listView = (ListView) findViewById(R.id.TradeMenu_ListView);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, lscxlistName));
		// Taps are routed to HisItemClick, which maps the tapped position to a screen ID.
		listView.setOnItemClickListener(new HisItemClick());
	}

	@Override
	public void update() {
		
	}

	@Override
	public void clean() {
		
	}

	@Override
	public void destroy() {
		
	}

	
	@Override
	public void onCreateOptionMenu(Menu menu) {
		
	}

	@Override
	public void onOptionMenuSelect(int id) {
		
	}

	class HisItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Each case puts a screen ID under "screenId", which HistoryQuiry also sends as its
			// request function number, e.g. row 1 passes ID_CLINCH 11142 and the request is sent
			// with "11142".
			switch (position) {
			case 0:
				Bundle bd = new Bundle();
				bd.putInt("screenId", ID_ENTRUST);
				changeTo(HistoryQuiry.class, bd);
				break;

			case 1:
				bd = new Bundle();
				bd.putInt("screenId", ID_CLINCH);
				changeTo(HistoryQuiry.class, bd);
				break;

			// Cash flow opens MoneyListTable rather than HistoryQuiry, still passing ID_CASH_FLOW.
			case 2:
				bd = new Bundle();
				bd.putInt("screenId", ID_CASH_FLOW);
				changeTo(MoneyListTable.class, bd);
				break;

			case 3:
				bd = new Bundle();
				bd.putInt("screenId", ID_NEW_STOCK_WITH_NO);
				changeTo(HistoryQuiry.class, bd);
				break;
			case 4:
				bd = new Bundle();
				bd.putInt("screenId", ID_NEW_STOCK_SUCCESSFUL);
				changeTo(HistoryQuiry.class, bd);
				break;
			case 5:
				bd = new Bundle();
				bd.putInt("screenId", ID_DELIVERY_DOC);
				changeTo(HistoryQuiry.class, bd);
				break;
			}
		}

	}

	@Override
	public void httpCompleted(Response resp) {
		
	}

	@Override
	public void httpException(Exception e) {
		
	}

}
