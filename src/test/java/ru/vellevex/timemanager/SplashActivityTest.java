/*
 * Drives SplashActivity under Robolectric, checking its Work, Rest and Sleep counters, their
 * switches, the stored preferences, the reset and info buttons and the help screen it opens. Every
 * test starts the activity through launch, which cancels the timer, so a counter only advances
 * when tick() runs a fresh TextUpdater and drains the main looper. Elapsed time is simulated by
 * moving lastTimeDate or a stored stamp backwards instead of waiting. The line patterns therefore
 * allow a second or a few of slack for real clock movement during the test. Preferences are read
 * back from the same file to confirm what each action persisted.
 */
package ru.vellevex.timemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static ru.vellevex.timemanager.SplashActivity.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Date;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	SplashActivity a;

	// The timer's first tick runs during setup; later ticks are run by tick(), so none races a test.
	void launch(Intent intent) {
		a = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		a.timer.cancel();
	}

	void tick() {
		// The updater runs on the test thread, and idling the main looper then runs anything
		// queued there, so the views are current before assertions.
		a.new TextUpdater().run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	void goBack(int seconds) {
		// Moving the start stamp back makes the next tick or tap see that many extra seconds; the
		// long multiply keeps large spans from overflowing int.
		a.lastTimeDate = new Date(a.lastTimeDate.getTime() - seconds * 1000L);
	}

	static String stamp(int secondsAgo) {
		// A fresh, unlaunched instance is used only for formatDate, so seeded stamps match the
		// activity's own format exactly.
		return new SplashActivity().formatDate(new Date(System.currentTimeMillis() - secondsAgo * 1000L));
	}

	SharedPreferences prefs() {
		// Tests seed values in this file before launch and inspect it after each action.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SplashActivity", Context.MODE_PRIVATE);
	}

	// Each pattern is matched against the Work, Rest and Sleep lines in turn.
	void assertLines(String... patterns) {
		TextView[] lines = {a.tv1, a.tv2, a.tv3};
		for (int i = 0; i < 3; i++) {
			String text = lines[i].getText().toString();
			assertTrue(text, text.matches(patterns[i]));
		}
	}

	void assertOn(boolean... on) {
		ExtendedSwitch[] switches = {a.sw1, a.sw2, a.sw3};
		for (int i = 0; i < 3; i++) {
			ExtendedSwitch sw = switches[i];
			assertEquals(on[i], sw.isOn);
			// The bitmap for the current state must exist and must be the very object shown, so a
			// stale picture fails.
			assertNotNull(on[i] ? sw.bmpOn : sw.bmpOff);
			assertSame(on[i] ? sw.bmpOn : sw.bmpOff, ((BitmapDrawable) sw.getDrawable()).getBitmap());
		}
	}

	static void assertMenu(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		// Both activities must return true and inflate a menu holding the settings item.
		assertNotNull(menu.findItem(R.id.action_settings));
	}

	@Test
	public void launcherOpensZeroCountersWithSwitchesOff() {
		Context c = RuntimeEnvironment.getApplication();
		Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		launch(intent);
		// With nothing stored, every counter shows hours:minutes:seconds without padding.
		assertLines("Work 0:0:0", "Rest 0:0:0", "Sleep 0:0:0");
		assertOn(false, false, false);
		assertTrue(a.resetBtn.isShown() && a.infoBtn.isShown());
		assertMenu(a);
	}

	@Test
	public void restoreShowsStoredSwitchAndCounters() {
		prefs().edit().putInt(SELECTED, REST_SELECTED).putInt(TIME_WORK, 61).putInt(TIME_REST, 3600)
				.putInt(TIME_SLEEP, 7200).putString(LAST_TIME, stamp(0)).commit();
		launch(null);
		assertOn(false, true, false);
		// 61 seconds shows as 0:1:1 and 7200 as 2:0:0; Rest runs from a stamp of now, so its
		// seconds may already have moved.
		assertLines("Work 0:1:1", "Rest 1:0:\\d", "Sleep 2:0:0");
	}

	@Test
	public void tappingSwitchStartsItAndStoresSelection() {
		launch(null);
		a.sw2.performClick();
		assertOn(false, true, false);
		assertEquals(REST_SELECTED, prefs().getInt(SELECTED, 0));
		assertEquals(a.formatDate(a.lastTimeDate), prefs().getString(LAST_TIME, ""));
	}

	@Test
	public void tickAddsElapsedSecondsToRunningCounter() {
		launch(null);
		a.sw1.performClick();
		goBack(3725);
		tick();
		// 3725 seconds is 1 hour, 2 minutes, 5 seconds; the 6 allows one second passing since the
		// click.
		assertLines("Work 1:2:[56]", "Rest 0:0:0", "Sleep 0:0:0");
	}

	@Test
	public void tappingAnotherSwitchCreditsRunningCounterAndMovesOn() {
		launch(null);
		a.sw1.performClick();
		goBack(10);
		a.sw3.performClick();
		assertOn(false, false, true);
		// A delta of one second covers the real clock moving between the two clicks.
		assertEquals(10, a.timeWork, 1);
		assertEquals(a.timeWork, prefs().getInt(TIME_WORK, 0));
		assertEquals(SLEEP_SELECTED, prefs().getInt(SELECTED, 0));
	}

	@Test
	public void tappingRunningSwitchCreditsItsTimeAndStops() {
		launch(null);
		a.sw2.performClick();
		goBack(10);
		a.sw2.performClick();
		assertOn(false, false, false);
		assertLines("Work 0:0:0", "Rest 0:0:1[01]", "Sleep 0:0:0");
		assertEquals(a.timeRest, prefs().getInt(TIME_REST, 0));
		// A stopped state is stored as selection 0.
		assertEquals(0, prefs().getInt(SELECTED, -1));
	}

	@Test
	public void counterStoredAsRunningCountsTimeTheAppWasClosed() {
		prefs().edit().putInt(SELECTED, WORK_SELECTED).putString(LAST_TIME, stamp(3725)).commit();
		launch(null);
		tick();
		assertOn(true, false, false);
		// The stamp is 3725 seconds old, i.e. 1:2:5, and up to 9 covers time spent launching and
		// ticking.
		assertLines("Work 1:2:[5-9]", "Rest 0:0:0", "Sleep 0:0:0");
	}

	@Test
	public void unreadableLastTimeCountsFromStart() {
		prefs().edit().putInt(SELECTED, WORK_SELECTED).putString(LAST_TIME, "never").commit();
		launch(null);
		tick();
		// An unparsable stamp is expected to count from launch, so only a few seconds accrue.
		assertLines("Work 0:0:[0-4]", "Rest 0:0:0", "Sleep 0:0:0");
	}

	@Test
	public void rotationStopsOldTimerAndForgetsOldSwitches() {
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		SplashActivity old = controller.get();
		a = controller.recreate().get();
		a.timer.cancel();
		// A cancelled java.util.Timer rejects new tasks with IllegalStateException, proving the
		// destroyed instance's timer was stopped.
		assertThrows(IllegalStateException.class, () -> old.timer.schedule(new TimerTask() { public void run() {} }, 0));
		// Recreation must drop the old switches from the shared static list and register the new
		// ones.
		assertFalse(ExtendedSwitch.allSwitches.contains(old.sw1) || ExtendedSwitch.allSwitches.contains(old.sw2) || ExtendedSwitch.allSwitches.contains(old.sw3));
		assertTrue(ExtendedSwitch.allSwitches.containsAll(Arrays.asList(a.sw1, a.sw2, a.sw3)));
	}

	@Test
	public void resetZeroesCountersAndStoredValues() {
		prefs().edit().putInt(SELECTED, REST_SELECTED).putInt(TIME_WORK, 100).putInt(TIME_REST, 200)
				.putString(LAST_TIME, stamp(0)).commit();
		launch(null);
		a.resetBtn.performClick();
		assertOn(false, false, false);
		assertLines("Work 0:0:0", "Rest 0:0:0", "Sleep 0:0:0");
		assertEquals(0, prefs().getInt(TIME_REST, -1));
		assertEquals(0, prefs().getInt(SELECTED, -1));
		// LAST_TIME must be stored as an empty string, not removed, or the null default would come
		// back.
		assertEquals("", prefs().getString(LAST_TIME, null));
	}

	@Test
	public void infoOpensHelpWhoseButtonClosesIt() {
		launch(null);
		a.infoBtn.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
		// The captured intent is replayed into a real HelpActivity so its texts, menu and close
		// button are checked end to end.
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
		assertEquals(help.getString(R.string.HelpHeader), ((TextView) help.findViewById(R.id.textView1)).getText().toString());
		assertEquals(help.getString(R.string.HelpText), ((TextView) help.findViewById(R.id.textView2)).getText().toString());
		assertMenu(help);
		help.findViewById(R.id.button1).performClick();
		assertTrue(help.isFinishing());
	}
}
