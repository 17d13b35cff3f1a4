/*
 * Tests when the rate dialog appears on the settings screen, counting each settings creation as a
 * launch. Elapsed time is faked by moving the stored first-launch time back a day. The prompt
 * needs both four launches and a day since the first. Its buttons decide whether it comes back,
 * and the rate item in the list opens it at once.
 */
package com.brivetro.screenspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RaterTest {

	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(ScreenSpeaker.PREFERENCES, 0);
	}

	/** Moves the stored first launch a day back, as if a day had passed since. */
	private static void aDayLater() {
		SharedPreferences p = prefs();
		// Subtracting from the stored value, not from the clock, moves the first launch back; with
		// nothing stored, the default 0 becomes minus one day.
		p.edit().putLong("pref_dr_date_firstlaunch", p.getLong("pref_dr_date_firstlaunch", 0) - DAY).commit();
	}

	/** Launches the settings screen; returns the rate dialog it showed, or null. */
	private static Dialog launch() {
		int before = ShadowDialog.getShownDialogs().size();
		Robolectric.setupActivity(ScreenSpeakerSettings.class);
		// Comparing counts tells a new dialog apart from one an earlier launch showed, since the
		// latest dialog would still be that old one.
		return ShadowDialog.getShownDialogs().size() > before ? ShadowDialog.getLatestDialog() : null;
	}

	/** Launches four times, the first a day back, and returns the dialog of the fourth. */
	private static Dialog prompt() {
		launch();
		aDayLater();
		launch();
		launch();
		return launch();
	}

	@Test
	public void promptNeedsFourLaunchesAndADaySinceTheFirst() {
		// On the first day even four launches show nothing; the fifth, a day later, does.
		for (int launch = 1; launch <= 4; launch++) {
			assertNull("launch " + launch + " on the first day", launch());
		}
		aDayLater();
		assertTrue(launch().isShowing());

		// After clearing, the day is moved back right after the first launch, so the fourth launch
		// is the first that meets both rules.
		prefs().edit().clear().commit();
		launch();
		aDayLater();
		assertNull("launch 2", launch());
		assertNull("launch 3", launch());
		assertTrue(launch().isShowing());
	}

	@Test
	public void rateAndNoThanksStopThePromptRemindMeLaterKeepsIt() {
		int[] buttons = { R.id.btnRate, R.id.btnNo, R.id.btnRemind };
		boolean[] again = { false, false, true };
		for (int b = 0; b < buttons.length; b++) {
			prefs().edit().clear().commit();
			Dialog dialog = prompt();
			dialog.findViewById(buttons[b]).performClick();
			assertFalse(dialog.isShowing());
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (buttons[b] == R.id.btnRate) {
				assertEquals(Intent.ACTION_VIEW, started.getAction());
				assertEquals("market://details?id=com.brivetro.screenspeaker", started.getDataString());
			} else {
				assertNull(started);
			}
			// One more launch shows whether the chosen button ended the prompt: only Remind me
			// later lets it appear again.
			assertEquals("shown again after button " + b, again[b], launch() != null);
		}
	}

	@Test
	public void rateItItemOpensTheDialogOnTheFirstLaunch() {
		ScreenSpeakerSettings a = Robolectric.setupActivity(ScreenSpeakerSettings.class);
		// A first launch alone shows no dialog, so any dialog seen after the click comes from the
		// rate item.
		assertNull(ShadowDialog.getLatestDialog());
		SettingsTest.click(a, ScreenSpeaker.PREF_RATEIT);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnRemind).performClick();
		assertFalse(dialog.isShowing());
	}
}
