/*
 * Drives the settings list as a user would, tapping rows by preference key and picking rows in
 * list dialogs. Each test then checks the stored strings and, where a Wallpaper helper is built
 * before the screen, that helper's next frame. This shows that a running engine picks up changed
 * settings on its next draw. A theme pick is expected to write a whole bundle of other settings as
 * well.
 */
package com.brivetro.screenspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1280dp")
public class SettingsTest {

	/** Clicks the settings item with this key, as a tap on its row does. */
	static void click(PreferenceActivity a, String key) {
		ListView list = a.getListView();
		ListAdapter adapter = list.getAdapter();
		// Looks the key up among the adapter's items, skipping any that are not Preferences, and
		// clicks the row at that position; a key not found fails the test.
		for (int p = 0; p < adapter.getCount(); p++) {
			Object item = adapter.getItem(p);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(adapter.getView(p, null, list), p, adapter.getItemId(p));
				// Idling the main looper runs the work the click posted, such as showing a dialog,
				// before the caller looks for it.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("no settings item " + key);
	}

	/** Opens a list item's dialog and taps one of its rows. */
	private static AlertDialog pick(PreferenceActivity a, String key, int row) {
		click(a, key);
		// The latest dialog is taken to be the list dialog this click opened.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = dialog.getListView();
		rows.getAdapter().getView(row, null, rows).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	private static SharedPreferences prefs(PreferenceActivity a) {
		return a.getSharedPreferences(ScreenSpeaker.PREFERENCES, 0);
	}

	@Test
	public void pickedRowsAreStoredAndTheRunningWallpaperRebuilds() throws Exception {
		Wallpaper w = new Wallpaper();
		ScreenSpeakerSettings a = Robolectric.setupActivity(ScreenSpeakerSettings.class);
		// Row 3 of the background list stores "3", which the engine shows as drawable b_4; the
		// theme test below likewise pairs "2" with b_3.
		AlertDialog dialog = pick(a, ScreenSpeaker.PREF_BACKGROUND, 3);
		assertEquals("3", prefs(a).getString(ScreenSpeaker.PREF_BACKGROUND, null));
		assertFalse(dialog.isShowing());
		w.draw();
		assertEquals(3, w.service.pref_background);
		// The pixel near the top-left corner is expected to carry the background drawable's centre
		// colour.
		assertEquals(w.centre(R.drawable.b_4), w.pixel(5, 5));

		click(a, ScreenSpeaker.PREF_SPEAKER_COUNT);
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView rows = dialog.getListView();
		// This list is picked through the ListView's item click rather than a row view's click;
		// row 1 stores "1".
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", prefs(a).getString(ScreenSpeaker.PREF_SPEAKER_COUNT, null));
		assertFalse(dialog.isShowing());

		// A checkbox row toggles on a plain row click and stores true at once.
		click(a, ScreenSpeaker.PREF_SPEAKER_WAVE);
		assertTrue(prefs(a).getBoolean(ScreenSpeaker.PREF_SPEAKER_WAVE, false));
		w.draw();
		assertEquals(1, w.service.pref_speaker_count);
		assertTrue(w.service.pref_speaker_wave);
		// With one speaker, the second figure spot shows speaker set 10 in its quiet frame 1.
		assertEquals(w.centre(R.drawable.s_10_1), w.pixel(w.service.wave_x_2, w.service.wave_y_2));
	}

	@Test
	public void aPickedIconRowBecomesTheListsValue() {
		ScreenSpeakerSettings a = Robolectric.setupActivity(ScreenSpeakerSettings.class);
		String[] keys = { ScreenSpeaker.PREF_THEME, ScreenSpeaker.PREF_BACKGROUND, ScreenSpeaker.PREF_SPEAKER,
				ScreenSpeaker.PREF_SPEAKER_FIGURATION, ScreenSpeaker.PREF_TWEETER, ScreenSpeaker.PREF_TWEETER_FIGURATION,
				ScreenSpeaker.PREF_WAVE_COLOR, ScreenSpeaker.PREF_BEQ, ScreenSpeaker.PREF_BEQ_OPACITY };
		// For each of these lists, the picked row index is stored as the list's value.
		for (String key : keys) {
			pick(a, key, 3);
			assertEquals(key, "3", ((ListPreference) a.findPreference(key)).getValue());
		}
	}

	@Test
	public void pickingAThemeWritesItsBundleAndTheWallpaperRebuilds() throws Exception {
		Wallpaper w = new Wallpaper();
		ScreenSpeakerSettings a = Robolectric.setupActivity(ScreenSpeakerSettings.class);
		// Theme row 3 stores "3" and overwrites the background, speaker, figuration, tweeter and
		// bar settings with its own bundle.
		pick(a, ScreenSpeaker.PREF_THEME, 3);
		SharedPreferences p = prefs(a);
		assertEquals("3", p.getString(ScreenSpeaker.PREF_THEME, null));
		assertEquals("2", p.getString(ScreenSpeaker.PREF_BACKGROUND, null));
		assertEquals("2", p.getString(ScreenSpeaker.PREF_SPEAKER, null));
		assertEquals("1", p.getString(ScreenSpeaker.PREF_SPEAKER_FIGURATION, null));
		assertEquals("4", p.getString(ScreenSpeaker.PREF_TWEETER, null));
		assertEquals("9", p.getString(ScreenSpeaker.PREF_TWEETER_FIGURATION, null));
		assertEquals("2", p.getString(ScreenSpeaker.PREF_BEQ, null));
		w.draw();
		assertEquals(w.centre(R.drawable.b_3), w.pixel(5, 5));
		// The screen centre shows speaker set 3, the one speaker value "2" selects, in frame 1.
		assertEquals(w.centre(R.drawable.s_3_1), w.pixel(w.service.width_canvas / 2, w.service.height_canvas / 2));
	}

	@Test
	public void arcSwitchOffGivesBarsOneHeightScale() throws Exception {
		// Smoothing off makes bars show the latest value at once, so a single frame at level 100
		// gives their full heights.
		Wallpaper.set(ScreenSpeaker.PREF_BEQ_SMOOTH, false);
		Wallpaper w = new Wallpaper().level(100);
		ScreenSpeakerSettings a = Robolectric.setupActivity(ScreenSpeakerSettings.class);
		w.draw();
		float[] pix = w.service.eq_magn_pix_show;
		// With the arc on, heights follow a curve: band 0 stands 1.3 times as high as band 15, and
		// band 8 stands 1.17 times as high.
		assertEquals(1.3f * pix[15], pix[0], 0.01f);
		assertEquals(1.17f * pix[15], pix[8], 0.01f);
		// The arc defaults to on, so this click turns it off, leaving all 32 bars at eq_height.
		click(a, ScreenSpeaker.PREF_BEQ_ARC);
		assertFalse(prefs(a).getBoolean(ScreenSpeaker.PREF_BEQ_ARC, true));
		w.draw();
		for (int i = 0; i < 32; i++) {
			assertEquals(w.service.eq_height, pix[i], 0.01f);
		}
	}
}
