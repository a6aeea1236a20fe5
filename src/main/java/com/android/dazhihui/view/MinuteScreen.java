package com.android.dazhihui.view;

import com.android.dazhihui.WindowsManager;

/** 分时 screen: only tested with instanceof (BottomButton); nothing here opens it. */
public abstract class MinuteScreen extends WindowsManager {
}
