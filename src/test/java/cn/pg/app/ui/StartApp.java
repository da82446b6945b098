/*
 * Replays the app's start-up as a chain of screens and prints each screen reached. A deque holds
 * the intents still to launch; each screen is built and set up, then started() idles the main
 * looper while it polls for the activities that screen starts, and those are queued in turn. The
 * run ends when a screen starts nothing more within the waits.
 */
package cn.pg.app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its users do: the server stand-in on loopback (AppTest), then the manifest's launcher
 * under Robolectric, launching each screen it starts in turn and printing it with its visible texts.
 * The host's part only: launch, start what is started, grant what a device grants at install. With no
 * stored user it goes FirstActivity, WelcomeActivity (its 5 s timer), LoginActivity, and stops there.
 * Run it with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTest {

	@Test
	public void start() throws Exception {
		// Permissions are granted first, so that screens which check them at start take the same
		// path they would on an installed device.
		grantInstallPermissions(app());
		System.out.println("[stand-in server] on " + System.getProperty("pg.server"));
		Deque<Intent> toStart = new ArrayDeque<Intent>();
		toStart.add(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
		while (!toStart.isEmpty()) {
			Intent intent = toStart.poll();
			// The class is loaded by name from the intent's component, so the intent must name a
			// class; an implicit intent would fail here.
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// its server answers come meanwhile; a screen that starts another does so within its timer's 5 s
			for (Intent next = started(6000); next != null; next = started(500)) {
				toStart.add(next);
			}
			List<String> texts = shownTexts(screen.getWindow().getDecorView());
			System.out.println("[screen] " + screen.getClass().getSimpleName() + ": "
					+ (texts.isEmpty() ? "(no text)" : String.join(" | ", texts)));
		}
	}

	/** The next activity the app starts within this many milliseconds, or null. */
	private Intent started(long millis) throws InterruptedException {
		// Polls every 20 ms until the deadline. Each pass runs the main looper's queued work,
		// because server answers and timers post there.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		return null;
	}
}
