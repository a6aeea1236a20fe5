/*
 * Starts InitScreen on a fresh install with no server running, and checks that the first two hops
 * reach the bulletin and then SMS verification of the mobile account.
 */
package com.android.dazhihui;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;

import com.android.dazhihui.trade.InitVerifedBySmsPwd;
import com.android.dazhihui.view.BulletScreen;
import com.android.dazhihui.view.InitScreen;

/** A fresh install started from the launcher, with no server running. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartAsksForTheMobileAccount() {
		Activity init = Robolectric.buildActivity(InitScreen.class).setup().get();
		Activity bullet = follow(init);
		assertTrue(bullet instanceof BulletScreen);
		assertTrue(follow(bullet) instanceof InitVerifedBySmsPwd);
	}
}
