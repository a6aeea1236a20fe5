package com.android.dazhihui.ctrl;

/**
 * 翻页控件：FundTrend only declares a field of this type.
 */
public class FlipperCtrl {
}
