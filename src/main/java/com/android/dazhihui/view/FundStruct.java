package com.android.dazhihui.view;

/** 基金结构 (2615): see FundHold. */
public class FundStruct extends FundHold {
}
