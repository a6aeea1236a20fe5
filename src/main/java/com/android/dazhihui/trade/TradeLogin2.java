package com.android.dazhihui.trade;

import com.android.dazhihui.WindowsManager;

/** Second login screen: only tested with instanceof (BottomButton); nothing here opens it. */
public abstract class TradeLogin2 extends WindowsManager {
}
