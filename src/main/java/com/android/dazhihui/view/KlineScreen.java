package com.android.dazhihui.view;

import com.android.dazhihui.WindowsManager;

/** K线 screen: only tested with instanceof (BottomButton); nothing here opens it. */
public abstract class KlineScreen extends WindowsManager {
}
