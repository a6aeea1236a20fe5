/*
 * Shows today's orders in a paged trade table. init sets up the title and columns and sends a
 * 11134 query that starts at new_beginID and asks for number rows. httpCompleted turns the reply
 * into string rows and hands them to the table, together with the total length and the starting
 * id. sendTable moves that window back or forward by 10 rows and re-sends, and the table's scroll
 * is nudged when the start id changes. A failed send is recorded by httpException through the
 * sendException and catchException flags, and update reports it as a timeout toast.
 */
package com.android.dazhihui.trade;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.widget.FrameLayout;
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

/**
 * 当日委托
 */
public class EntrustTable_today extends WindowsManager
{
    private FrameLayout m_FrameLayout = null;
    private CustomTitle mCustomTitle = null;
    private TableLayoutTrade mTableLayout = null;
    /**
     * Rows asked for per query; starts at Globe.Table_Number and becomes 10 once the user pages.
     */
    private int number = Globe.Table_Number;
    /**
     * new_beginID is the start id of the query being sent; old_beginID is the start id of the last
     * shown reply, which httpCompleted compares against to pick a scroll direction.
     */
    private int new_beginID = 0, old_beginID = 0;
    private byte turn = 1;
    private String[] headers;
    private String[] fields;
    int keyCode;

    /**
     * DataHolder of the last non-empty reply, kept after its rows are copied into data.
     */
    protected DataHolder holder;
    protected boolean showHeader = true;// 是否显示数据表头
    protected int count = 0;// 数据行数
    protected int startIndex = 0;// 初始显示行
    /**
     * Total row count reported by the server in field 1289, given to the table as its full length.
     */
    protected int totalCount = 0;
    public String[][] data = null;// 数据
    public int[][] colors = null;// 前景色
    /**
     * sendException is set once a query is sent and cleared by a handled reply; httpException
     * turns it into catchException only while it is set, so update shows one timeout toast per
     * failed query.
     */
    private boolean catchException = false;
    private boolean sendException = false;

    private String sdate, edate;
    private int totalPage, curPage, totalNumber;
    private int type;

    public EntrustTable_today()
    {
        // Titles and field ids are paired by index, so fields[c] fills column headers[c]; the
        // built-in lists apply only when TradeLogin1 supplies none, and any column without a
        // matching field reads as "-".
        headers = TradeLogin1.Headers11135 == null ? new String[]
                { "股票名称", "委托状态", "委托数量", "委托价格", "买卖类别", "申报时间", "成交数量", "成交价格", "股票代码", "合同号" }
                : TradeLogin1.Headers11135;
        fields = TradeLogin1.fields11135 == null ? new String[]
                { "1037", "1043", "1040", "1041", "1026", "1039", "1047", "1048", "1036", "1042" }
                : TradeLogin1.fields11135;
    }

    @Override
    public void init()
    {
        // Screen id is passed into each Request built by sendEntrust.
        screenId = 3055;
        setContentView(R.layout.entrustable_taday);
        mCustomTitle = (CustomTitle) findViewById(R.id.mainmenu_upbar);
        mCustomTitle.setTitle("当日委托");
        mTableLayout = (TableLayoutTrade) findViewById(R.id.entrustable_tableLayout);
        mTableLayout.setHeaders(headers);
        mTableLayout.setCanClick(null);
        mTableLayout.setStockName(headers[0]);
        mTableLayout.setHasTwoRow(false);
        // First query uses the current new_beginID, which is 0 unless setBeginID changed it.
        sendEntrust(false);
    }

    public void sendEntrust(boolean isBack)
    {
        // Field 1206 carries the start id and 1277 the row count, with 1036 and 1026 sent empty.
        DataHolder dh = TradeHelper.getDataHolder("11134").setInt("1206", new_beginID).setInt("1277", number)
                .setString("1036", "").setString("1026", "");
        TradePack[] packs = new TradePack[] { new TradePack(dh.getData()) };
        Request request = new Request(packs, 21000, screenId);
        // Passes 2 as the last argument; httpCompleted fills the table only for replies whose
        // request id is 2 or 3.
        sendRequest(isBack, request, 2);
        // Marks a query as outstanding so that a following httpException is reported by update.
        sendException = true;
    }

    @Override
    public void sendTable(int op)
    {

        // op 2 pages back and does nothing at start id 0; otherwise the new start is 10 rows
        // before the table's first id, floored at 0, e.g. beginId 25 gives 15 and beginId 8 gives
        // 0.
        if (op == 2)
        {
            if (new_beginID != 0)
            {
                // The pending auto request is removed before the page query is sent.
                delAutoRequest(autoRequest);
                number = 10;
                new_beginID = (mTableLayout.getBeginId() - number) > 0 ? mTableLayout.getBeginId() - number : 0;
                sendEntrust(false);
            }
        }
        else if (op == 3)
        {
            // op 3 pages forward only when the table holds data and reports more rows; the next
            // query starts just past the last id shown, e.g. endId 19 gives 20.
            Vector<String[]> data = mTableLayout.getData();
            if (data != null && mTableLayout.hasMoreInfo())
            {
                delAutoRequest(autoRequest);
                new_beginID = mTableLayout.getEndId() + 1;
                number = 10;
                sendEntrust(false);
            }
        }
    }

    /**
     * Sets the start id for the next sendEntrust without sending anything.
     */
    public void setBeginID(int _beginID)
    {
        new_beginID = _beginID;
    }

    @Override
    public void httpCompleted(Response resp)
    {
        // Cleared on every reply, including failed and ignored ones.
        mTableLayout.setMoreInfo(false);
        TradePack[] packs = resp.getTradePack();

        // Apart from the setMoreInfo above, replies with id -1369 are ignored, and sendException
        // stays set.
        if (resp.getTradeRuestId() != -1369)
        {
            if (packs == null)
            {
                Toast to = Toast.makeText(this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
                to.setGravity(Gravity.CENTER, 0, 0);
                to.show();
                return;
            }
            // Only request ids 2 or 3 reach the table; replies with other ids just clear
            // sendException below.
            if (resp.getTradeRuestId() == 2 || resp.getTradeRuestId() == 3)
            {
                if (packs == null)
                {
                    Toast to = Toast.makeText(this, "　　连接失败，请重试!", Toast.LENGTH_SHORT);
                    to.setGravity(Gravity.CENTER, 0, 0);
                    to.show();
                    return;
                }

                // The first pack carries the whole answer; a failed status shows the server's
                // message and leaves the current table as it was.
                DataHolder dh = DataHolder.getFrom(packs[0].getData());
                if (!dh.isOK())
                {
                    Toast to = Toast.makeText(this, dh.getMessage(), Toast.LENGTH_SHORT);
                    to.setGravity(Gravity.CENTER, 0, 0);
                    to.show();
                    return;
                }
                count = dh.getRowCount();
                // An empty page shows the no-data toast and returns before data, colors and holder
                // are replaced, leaving sendException set.
                if (count == 0)
                {
                    showToast(2);
                    return;
                }

                //数据表格
                data = new String[count][headers.length];
                // Filled by setValue over the same row and column bounds as data.
                colors = new int[count][headers.length];
                // 数据
                if (count > 0)
                {
                    totalCount = dh.getInt("1289");
                    data = new String[count][headers.length];
                    for (int i = 0; i < count; i++)
                    {
                        for (int c = 0; c < headers.length; c++)
                        {
                            try
                            {
                                // A missing field, or a null value whose trim throws, becomes "-"
                                // in that cell instead of aborting the reply.
                                data[i][c] = dh.getString(i, fields[c]).trim();
                            }
                            catch (Exception e)
                            {
                                data[i][c] = "-";
                            }
                        }
                    }
                    holder = dh;
                    setValue(dh);

                    // The table receives the server total and the start id this page was requested
                    // with before it receives the rows.
                    mTableLayout.setAllLength(totalCount);
                    mTableLayout.setSendId(new_beginID);
                    mTableLayout.setFields(fields);
                    mTableLayout.setData(1, data, colors);//返回的数据
                    mTableLayout.forceSend(false);

                    // When the start id changed: paging forward calls moveUpOneItem only once the
                    // table holds 50 or more rows, and paging back always calls moveDownOneItem;
                    // e.g. going from 0 to 10 with 40 rows held moves nothing.
                    if (new_beginID != old_beginID)
                    {
                        if (new_beginID > old_beginID)
                        {
                            if (mTableLayout.getDataLen() >= 50)
                            {
                                mTableLayout.moveUpOneItem();
                            }
                        }
                        else
                        {
                            mTableLayout.moveDownOneItem();
                        }
                    }
                    // Remembered so the next reply can tell which way it paged.
                    old_beginID = new_beginID;
                }
            }
            // Reached after a handled reply with rows and after replies with other ids; the early
            // returns above skip it.
            sendException = false;
        }
    }

    /**
     * Gives each cell the color TradeHelper returns for its row and column, so colors depend only
     * on position.
     */
    protected void setValue(DataHolder dh)
    {
        for (int i = 0; i < count; i++)
        {
            colors[i][0] = TradeHelper.getCellColor(i, 0);
            for (int j = 1; j < headers.length; j++)
            {

                colors[i][j] = TradeHelper.getCellColor(i, j);
            }
        }
    }

    @Override
    public boolean clickSpecItem()
    {
        return false;
    }

    @Override
    public void goToMinute()
    {
        // Does nothing before a non-empty reply, or when the selection lies outside the rows the
        // table holds.
        if (count == 0)
        {
            return;
        }
        int i = mTableLayout.getSelection();
        int len = mTableLayout.getDataLen();
        if (i < 0 || i >= len)
        {
            return;
        }
        Vector<String[]> codes = mTableLayout.getData();
        String[] row = codes.get(i);
        StringBuffer info = new StringBuffer();
        String str = null;
        // Each cell becomes a line "title: value", with null cells shown as "-"; the text goes to
        // Cancel under the key "str".
        for (int j = 0; j < row.length; j++)
        {
            str = row[j];
            str = (str == null) ? "-" : str;
            info.append("\n").append(headers[j]).append(": ").append(str);
        }
        Bundle b = new Bundle();
        b.putString("str", info.toString());
        changeTo(Cancel.class, b);
    }

    /**
     * type 0 is waiting, 1 is timeout and 2 is no data; other values show nothing.
     */
    public void showToast(int type)
    {
        if (type == 0)
        {
            Toast to = Toast.makeText(this, "正在查询请等待......", Toast.LENGTH_SHORT);
            to.setGravity(Gravity.CENTER, 0, 0);
            to.show();
        }
        if (type == 1)
        {
            Toast to = Toast.makeText(this, "  网络连接超时请重试......", Toast.LENGTH_SHORT);
            to.setGravity(Gravity.CENTER, 0, 0);
            to.show();
        }
        if (type == 2)
        {
            Toast to = Toast.makeText(this, "没有取到数据 ", Toast.LENGTH_SHORT);
            to.setGravity(Gravity.CENTER, 0, 0);
            to.show();
        }
    }

    @Override
    public void LongPressControl(MotionEvent event)
    {
    }

    @Override
    public void onCreateOptionMenu(Menu menu)
    {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        // The search key opens SearchStockScreen, and the event still goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            changeTo(SearchStockScreen.class);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {

        // Touches are not consumed here.
        return false;
    }

    @Override
    public void onOptionMenuSelect(int type)
    {
        switch (type)
        {
            // This menu item shows the selected row's details.
            case R.id.tradetable_menuitem1:
                goToMinute();
                break;
        }
    }

    @Override
    public void update()
    {
        // Shows the timeout toast once per failed query, then repaints the table if init has
        // created it.
        if (catchException)
        {
            showToast(1);
            catchException = false;
        }
        if (mTableLayout != null)
        {
            mTableLayout.postInvalidate();
        }
    }

    @Override
    public void clean()
    {
    }

    @Override
    public void destroy()
    {
    }

    @Override
    public void httpException(Exception e)
    {
        // A failure is recorded only while a query is outstanding; the flag is reset so that later
        // exceptions are ignored until the next send.
        if (sendException)
        {
            catchException = true;
            sendException = false;
        }
    }

}
