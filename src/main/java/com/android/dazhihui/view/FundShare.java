package com.android.dazhihui.view;

/** 基金份额 (2614): see FundHold. */
public class FundShare extends FundHold {
}
