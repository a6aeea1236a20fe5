/*
 * Adds a date range to the paged transfer query: the inherited table sends its page requests
 * through the overridden send, which adds the start and end dates, and the query button reruns
 * refresh after checking the dates.
 */
package com.android.dazhihui.trade;

import android.view.View;
import android.widget.EditText;

import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.debangzq.dzh.R;

/**
 * 转账查询: the bank transfer records (function 12086) between two dates (1022, 1023), by default
 * the last month. CapitalTransferTableH is the same with the allocation records.
 */
public class TransferTable extends TradeTable {
	private EditText mStartDateExt, mEndDateExt;

	public TransferTable() {
		this("12086", "转账查询", new String[] { "日期", "时间", "业务", "银行名称", "金额", "流水号" },
				new String[] { "1022", "1039", "1080", "1187", "1192", "1042" });
	}

	protected TransferTable(String func, String title, String[] headers, String[] fields) {
		super(func, title, headers, fields);
	}

	@Override
	public void init() {
		super.init();
		findViewById(R.id.history_select).setVisibility(View.VISIBLE);
		mStartDateExt = (EditText) findViewById(R.id.startdate_et);
		mEndDateExt = (EditText) findViewById(R.id.enddate_et);
		mStartDateExt.setFocusableInTouchMode(true);
		mEndDateExt.setFocusableInTouchMode(true);
		mStartDateExt.setText(TradeHelper.getBeginDate());
		mEndDateExt.setText(TradeHelper.getEndDate());
		findViewById(R.id.query_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String s = mStartDateExt.getText().toString(), e = mEndDateExt.getText().toString();
				// Both dates must have eight characters; compared as text, two 8-digit numbers
				// order as their values, so a later start is refused.
				if (s.length() != 8 || e.length() != 8) {
					toast("　　起始日期、结束日期未填写完整。");
				} else if (s.compareTo(e) > 0) {
					toast("　　起始日期,不能比结束日期晚。");
				} else {
					refresh();
				}
			}
		});
	}

	@Override
	protected void send(DataHolder dh, int id) {
		// super.init() already sends the first page before the date fields are found, so that
		// request falls back to TradeHelper's default range; later requests use the typed text.
		super.send(dh.setString("1022", mStartDateExt == null ? TradeHelper.getBeginDate() : mStartDateExt.getText().toString())
				.setString("1023", mEndDateExt == null ? TradeHelper.getEndDate() : mEndDateExt.getText().toString()), id);
	}
}
