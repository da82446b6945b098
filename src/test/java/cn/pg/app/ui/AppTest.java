package cn.pg.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pg.app.common.constant.SystemConfig;
import cn.pg.app.common.util.MD5Check;
import server.StandInServer;
import server.Store;

/**
 * Base of the app's tests: the app runs under Robolectric against the stand-in server on loopback,
 * started once and pointed at through the pg.server setting before SystemConfig is first touched.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static final StandInServer server = startServer();

	private static StandInServer startServer() {
		try {
			StandInServer s = StandInServer.start(0);
			System.setProperty("pg.server", "http://127.0.0.1:" + s.port());
			return s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds: the app's HTTP answers arrive through it. */
	protected static void idleUntil(String what, BooleanSupplier condition) {
		// counted in rounds: Robolectric's clock stands still while the looper is paused
		for (int round = 0;; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (round > 1500) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits until a toast with this text is shown. */
	protected static void awaitToast(String text) {
		idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static AlertDialog awaitDialog() {
		idleUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the app starts the given activity, and returns its intent. */
	protected Intent awaitStarted(Class<? extends Activity> cls) {
		Intent[] next = new Intent[1];
		idleUntil("start of " + cls.getSimpleName(), () -> {
			next[0] = shadowOf(app()).getNextStartedActivity();
			return next[0] != null;
		});
		assertEquals(cls.getName(), next[0].getComponent().getClassName());
		return next[0];
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		if (!v.performClick()) {
			fail("nothing handles a click on " + a.getResources().getResourceEntryName(id));
		}
	}

	/** A member as sign-up leaves it, with its password stored as MD5. */
	protected static Store.Member member(String tel, String name, String password) {
		synchronized (server.store) {
			Store.Member m = new Store.Member();
			m.id = "m" + tel;
			m.tel = tel;
			m.name = name;
			m.password = MD5Check.get32MD5(password);
			server.store.members.put(m.id, m);
			return m;
		}
	}

	/** Logs the app in as this member, as LoginActivity stores it. */
	protected void loggedIn(Store.Member m) {
		SystemConfig.setSharedPreferences(app(), "user_id", m.id);
		SystemConfig.setSharedPreferences(app(), "user_logintel", m.tel);
		SystemConfig.setSharedPreferences(app(), "user_loginname", m.name);
	}
}
