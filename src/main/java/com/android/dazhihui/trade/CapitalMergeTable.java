/*
 * Shows a detail table of the user's accounts, using the same query code that CapitalMerge sends
 * for its bank-account list. init sets up the table headers and sends the query as request 2.
 * httpCompleted copies each reply row into data, assigns colors and hands both to
 * TableLayoutTrade, scrolling by one row when the begin ID changed. A failed send is reported as a
 * timeout toast the next time update runs. goToMinute turns the selected row into text and opens
 * the Cancel screen with it.
 */
package com.android.dazhihui.trade;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.Toast;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.debangzq.dzh.R;

import java.util.Vector;

//资金明细
public class CapitalMergeTable extends WindowsManager{

	private CustomTitle mCustomTitle;

	private int number = Globe.Table_Number;
	private int totalPage; //总页数
	private int curPage; //当前页面
	private int totalNumber; //查询总数
	int keyCode;
	/**
	 * setBeginID writes new_beginID; after each reply it is compared with old_beginID to decide a
	 * one-row scroll.
	 */
	private int new_beginID = 0;
	private int old_beginID = 0;
	private byte turn =1;
	private String headers[]=TradeLogin1.Headers12093;
	private String fields[]=TradeLogin1.fields12093;
	private TableLayoutTrade mTableLayout;
	protected DataHolder holder;
	protected boolean showHeader = true;
	protected int count = 0;
	protected int startIndex = 0;
	protected int totalCount = 0;
	public String[][] data = null;
	public int[][] colors = null;
	/**
	 * sendException is true while a request is pending; httpException turns it into
	 * catchException, which update reports once.
	 */
	private boolean catchException = false;
	private boolean sendException = false;	
	@Override
    public void init() {
        // Set before the request is built, so the Request carries this screen id.
        screenId = 0x0bf0;
		setContentView(R.layout.entrustable_taday);
		mCustomTitle = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		mCustomTitle.setTitle("资金账号明细");
		mTableLayout = (TableLayoutTrade) findViewById(R.id.entrustable_tableLayout);
		mTableLayout.setHeaders(headers);
		mTableLayout.setCanClick(null);
		mTableLayout.setStockName(headers[0]);
		mTableLayout.setHasTwoRow(false);
		sendBargainTable();
    }
	
	public void sendBargainTable() {
			
		DataHolder dh = TradeHelper.getDataHolder("12092");
		TradePack[] packs = new TradePack[] { new TradePack(dh.getData()) };
		Request request = new Request(packs, 0x5208, screenId);
		// Id 2 matches the only branch of httpCompleted that fills the table.
		sendRequest(request, 2);
		sendException = true;
	}
	
	public void setBeginID(int _beginID) {
		new_beginID = _beginID;
	}
	@Override
    public void httpCompleted(Response resp) {
		// The more-info indicator is cleared on every reply, including ones dropped below.
		mTableLayout.setMoreInfo(false);
		TradePack[] packs = resp.getTradePack();
		// A reply with request id -1369 is dropped before any other check.
		if (resp.getTradeRuestId() == -1369) {
			return;
		}		
		if (packs == null)
		{
			Toast toast = Toast.makeText(CapitalMergeTable.this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}
		if (resp.getTradeRuestId() ==  2)
		{
			if (packs == null)
			{
				Toast toast = Toast.makeText(CapitalMergeTable.this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			TradePack pack = packs[0];
			DataHolder dh = DataHolder.getFrom(pack.getData());
			if (!dh.isOK()) {
				Toast toast = Toast.makeText(CapitalMergeTable.this, dh.getMessage(), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}else
			{
				count = dh.getRowCount();
				// An empty result shows the no-data toast and leaves the current table as it is.
				if(count == 0) {
					showToast(2);
					return;
				}
				data = new String[count][headers.length];
				colors = new int[count][headers.length];
            if (count > 0) {
            	
            	// Total row count from field "1289", used as the table's full length; it can
            	// exceed the rows in this reply.
            	totalCount = dh.getInt("1289");
                data = new String[count][headers.length];
                for (int i = 0; i < count; ++i) {
                    for (int c = 0; c < headers.length; ++c) {
                    	try{
                        	// A cell whose field lookup or trim throws is shown as "-".
                        	data[i][c] = dh.getString(i, fields[c]).trim();
                    	}catch(Exception e)
                    	{
                    		data[i][c] ="-";
                    	}                    	
                    }
                }
                holder = dh;
                setValue(dh);
                mTableLayout.setAllLength(totalCount);
                mTableLayout.setSendId(new_beginID);
                mTableLayout.setFields(fields);
                mTableLayout.setData(1, data, colors);
                mTableLayout.forceSend(false);

                // After a begin ID change, the table scrolls one row: forward only once at least
                // 50 rows are loaded, backward always. For example, new 10 and old 0 with 60 rows
                // loaded moves up one item.
                if (new_beginID != old_beginID) { // 滚一条
                    if (new_beginID > old_beginID) {
                        if (mTableLayout.getDataLen() >= 50) {
                            mTableLayout.moveUpOneItem();
                        }
                    } else {
                        mTableLayout.moveDownOneItem();
                    }
                }
                // Stored so the next reply scrolls only if the begin ID moves again.
                old_beginID = new_beginID;
            }}
		}
		sendException = false;
	}

	/**
	 * Each cell's color comes from TradeHelper.getCellColor by row and column and is written into
	 * colors, which the table reads.
	 */
	protected void setValue(DataHolder dh) {
        for (int i = 0; i < count; ++i) {
            colors[i][0] = TradeHelper.getCellColor(i, 0);
            for (int j = 1; j < headers.length; j++) {
                colors[i][j] = TradeHelper.getCellColor(i, j);
            }
        }
    }
	@Override
	public boolean clickSpecItem(){
		return false;		
	}

	// 查看详情
	@Override
	public void goToMinute() {
		// Does nothing when no rows have loaded or the selection is outside the loaded data.
		if (count == 0) {
			return;
		}
		int index = mTableLayout.getSelection();
		int len = mTableLayout.getDataLen();
		if (index < 0 || index >= len) {
			return;
		}
		Vector<String[]> codes = mTableLayout.getData();
		String[] row = codes.get(index);
		StringBuffer info = new StringBuffer();
		// Builds one "header: value" line per column, with nulls shown as "-". The text is passed
		// to Cancel under the key "str".
		for (int i = 0; i < row.length; i++) {
			String str = row[i];
			if (str == null) {
				str = "-";
			}
			info.append("\n").append(headers[i]).append(": ").append(str);
		}
		Bundle bundle = new Bundle();
    	bundle.putString("str", info.toString());  
		changeTo(Cancel.class, bundle);
	}

	/**
	 * Type 0 shows the waiting notice, 1 the timeout notice and 2 the no-data notice; any other
	 * type shows nothing.
	 */
	public void showToast(int type) {
		if (type == 0) {
			Toast toast = Toast.makeText(CapitalMergeTable.this, "正在查询请等待......", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		if (type == 1) {
			Toast toast = Toast.makeText(CapitalMergeTable.this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
		if (type ==2)
		{
			Toast toast = Toast.makeText(CapitalMergeTable.this, "没有取到数据 ", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}

	@Override
	public void update() {
		// The timeout toast appears once per failed request because the flag is reset right after
		// showing it.
		if(catchException){ 
			showToast(1);
			catchException = false; 
		}
		if (mTableLayout != null) {
			// postInvalidate can be called off the UI thread to request a redraw.
			mTableLayout.postInvalidate();
		}	
	}

	@Override
	public void clean() {
		
	}

	@Override
	public void destroy() {
	}
	@Override
	public void httpException(Exception e){
		// Only the first exception after a send is flagged; later ones are ignored until the next
		// send.
		if (sendException) {
			catchException = true;
			sendException = false;
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The search key opens stock search, and the event still passes to super.
    	if (keyCode == KeyEvent.KEYCODE_SEARCH) {
        	changeTo(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onCreateOptionMenu(Menu menu) {
		
	}

	@Override
	public void onOptionMenuSelect(int id) {
		switch (id) {
		// Only this menu item is handled; it opens the detail of the selected row.
		case R.id.bargaintableh_menuitem1:
			goToMinute();
			break;
		}
		
	}
	 @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
			return super.onKeyUp(keyCode, event);
	    }
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false, so touches on the screen itself are not consumed here.
		return false;
	}

	@Override
	public void LongPressControl(MotionEvent e) {
		
	}
}
