package com.android.dazhihui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.android.dazhihui.trade.Storage;
import com.android.dazhihui.trade.n.TradeHelper;

import server.TradeServer;

/**
 * Base of the app's Robolectric tests. It runs the real TabHost inside ActivityGroup
 * (FundTabHost), which Robolectric's own shadows would not start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppTestBase.RealTabHost.class, AppTestBase.RealTabSpec.class,
		AppTestBase.RealActivityGroup.class })
public abstract class AppTestBase {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	private Object savedFlags;

	@Before
	public void sandboxFlagOff() throws Exception {
		Field f = com.android.sdksandbox.flags.Flags.class.getDeclaredField("FEATURE_FLAGS");
		f.setAccessible(true);
		savedFlags = f.get(null);
		com.android.sdksandbox.flags.FakeFeatureFlagsImpl fake = new com.android.sdksandbox.flags.FakeFeatureFlagsImpl();
		fake.setFlag(com.android.sdksandbox.flags.Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		f.set(null, fake);
	}

	@After
	public void sandboxFlagBack() throws Exception {
		Field f = com.android.sdksandbox.flags.Flags.class.getDeclaredField("FEATURE_FLAGS");
		f.setAccessible(true);
		f.set(null, savedFlags);
	}

	/** Starts the activity that {@code from} started last, as the system would. */
	protected static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// A screen that waits for a server (InitScreen) goes on when the reply or failure is in.
		for (int i = 0; next == null && i < 200; i++) {
			sleep(50);
			next = shadowOf(from).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
		}
		try {
			Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(c, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs what other threads posted to the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits ms, then runs what other threads posted meanwhile. */
	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
		idle();
	}

	/** Runs the main looper, its clock included, until the condition holds (at most 8 s). */
	protected static boolean until(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 400 && !c.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return c.call();
	}

	/** Waits for the dialog that shows this message. */
	protected static void shown(final String message) throws Exception {
		assertTrue(message, until(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
			}
		}));
	}

	/** Waits for the toast with exactly this text, then forgets it. */
	protected static void waitToast(String text) {
		for (int i = 0; i < 200 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
			sleep(50);
		}
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
	}

	/** Waits for the SMS notice that the SMS check shows and gives the password in it. */
	protected static String smsPassword() throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("短信（");
			}
		});
		return ShadowToast.getTextOfLatestToast().replaceAll(".*为", "");
	}

	/** Moves the main looper's clock on by the seconds, running what falls due. */
	protected static void tick(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Restarts the trade stand-in on a free port, clears the trade state and storage, and stores
	 * the mobile account and one broker account (示例公司, 0101, 10001234); gives the storage.
	 */
	protected static Storage freshTradeServer() throws Exception {
		TradeServer.stop();
		Thread.sleep(300); // the app notices the closed connection
		Globe.serTradePort = TradeServer.start(0, "stubs/trade-data.txt");
		Globe.ViewContainer.clear();
		TradeHelper.clear();
		Storage store = new Storage(RuntimeEnvironment.getApplication());
		store.reset();
		Storage.MOBILE_ACCOUNT_QUANSHANG = new String[] { "13800000000", "123456" };
		Storage.ENTRUST_ACCOUNTS = new String[][] { { "示例公司", "0101", "10001234", "0", "0101", "资金帐户" } };
		Storage.ENTRUST_NAME = "示例公司";
		store.save(40);
		store.save(39);
		return store;
	}
}
