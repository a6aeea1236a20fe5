package com.android.dazhihui.trade;

/**
 * 资金流水: HistoryQuiry's cash-flow query (11150) under the name HistoryMenu opens.
 */
public class MoneyListTable extends HistoryQuiry {
}
