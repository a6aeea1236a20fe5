package com.android.dazhihui;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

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
}
