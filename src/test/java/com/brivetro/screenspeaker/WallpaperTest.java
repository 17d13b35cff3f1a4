/*
 * Checks what the engine draws for made-up sound. A Wallpaper helper is driven with fixed FFT
 * levels, and single pixels are compared with the centre colours of the drawables each figure
 * should show. Settings are stored before each helper is built. Each draw waits long enough for
 * the engine to take new sound, so every draw is one update. The tests cover figure frames by
 * loudness, sensitivity and band, plus bar heights, dashes, peak markers, smoothing and alpha, the
 * ring after a hit, and the silence randomizer.
 */
package com.brivetro.screenspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w720dp-h1280dp")
public class WallpaperTest {

	/** Checks the frame each figure shows; speaker set 10 and tweeter set 2 are the defaults. */
	private void assertFrame(Wallpaper w, int frame, String when) {
		// Index k of each array is figure frame k, from 0 to 4.
		int[] speaker = { R.drawable.s_10_0, R.drawable.s_10_1, R.drawable.s_10_2, R.drawable.s_10_3, R.drawable.s_10_4 };
		int[] tweeter = { R.drawable.sh_2_0, R.drawable.sh_2_1, R.drawable.sh_2_2, R.drawable.sh_2_3, R.drawable.sh_2_4 };
		ScreenSpeaker s = w.service;
		// Count 0 shows one speaker at the centre, count 1 two speakers, and count 2 a tweeter
		// first and a speaker second.
		if (s.pref_speaker_count == 0) {
			assertEquals(when, w.centre(speaker[frame]), w.pixel(s.width_canvas / 2, s.height_canvas / 2));
		} else {
			int first = s.pref_speaker_count == 1 ? speaker[frame] : tweeter[frame];
			assertEquals(when + " (first)", w.centre(first), w.pixel(s.wave_x_1, s.wave_y_1));
			assertEquals(when + " (second)", w.centre(speaker[frame]), w.pixel(s.wave_x_2, s.wave_y_2));
		}
	}

	@Test
	public void figuresFollowTheLoudnessInEveryLayout() throws Exception {
		// Portrait and landscape are both run, so figure spots are checked in each layout.
		for (String screen : new String[] { "w720dp-h1280dp", "w1280dp-h720dp" }) {
			RuntimeEnvironment.setQualifiers(screen);
			for (int count = 0; count < 3; count++) {
				Wallpaper.set(ScreenSpeaker.PREF_SPEAKER_COUNT, count);
				Wallpaper w = new Wallpaper();
				String where = screen + " count " + count;
				w.level(0).draw();
				assertFrame(w, 1, where + ": quiet");
				w.level(100).draw();
				assertFrame(w, 4, where + ": loud");
				assertEquals(true, w.service.wave_init);
				// A second draw at the same loud level shows frame 1 again, so frame 4 marks a
				// rise in loudness, not a steady loud level.
				w.draw();
				assertFrame(w, 1, where + ": still loud, after the hit");
				w.level(60).draw();
				assertFrame(w, 3, where + ": middle");
				w.level(40).draw();
				assertFrame(w, 2, where + ": low");
				w.level(0).draw();
				assertFrame(w, 1, where + ": silence");
			}
		}
	}

	/** The background behind the bars and ring: the default background b_6. */
	private static int background(Wallpaper w) {
		return w.centre(R.drawable.b_6);
	}

	@Test
	public void barsRiseWithTheBandsSolidOrDashedWithPeakMarkers() throws Exception {
		Wallpaper.set(ScreenSpeaker.PREF_BEQ_SMOOTH, false);
		Wallpaper.set(ScreenSpeaker.PREF_BEQ_DASH_ENABLE, false);
		Wallpaper.set(ScreenSpeaker.PREF_BEQ_TOP, "1");
		Wallpaper w = new Wallpaper();
		int h = w.service.height_canvas, bg = background(w), marker = 0xfffcff00;
		w.level(0).draw();
		// At silence, no bar reaches the row 12 px above the bottom.
		assertEquals(0, barsAbove(w, h - 12, bg));
		w.level(100).draw();
		// bands 13 and 14 share one height scale: a band with twice the value stands twice as high
		w.level(0);
		// FFT entries 26 and 28 are the first parts of values 13 and 14, since value i takes
		// entries 2i and 2i+1; only bands 13 and 14 are expected to rise, and band 12 stays at 0.
		w.fft[26] = 30;
		w.fft[28] = 60;
		w.draw();
		float[] pix = w.service.eq_magn_pix_show;
		assertEquals(2 * pix[13], pix[14], 0.01f);
		assertTrue(pix[13] > 10);
		assertEquals(0f, pix[12], 0f);
		for (int i = 13; i <= 14; i++) {
			// x = 22 i + 10 is read as inside bar i, and top is the bar's upper edge taken from
			// its shown height.
			int x = 22 * i + 10, top = h - (int) pix[i];
			assertNotEquals(bg, w.pixel(x, h - 4));
			// A solid bar has one colour from the bottom up to its top; the marker sits 3 px above
			// the top, with background 8 px above it.
			assertEquals(w.pixel(x, h - 2), w.pixel(x, top + 1));
			assertEquals(marker, w.pixel(x, top - 3));
			assertEquals(bg, w.pixel(x, top - 8));
		}
		// dashed: 3 px dashes with 2 px gaps; held peak markers stay up while the bars fall
		Wallpaper.set(ScreenSpeaker.PREF_BEQ_DASH_ENABLE, true);
		Wallpaper.set(ScreenSpeaker.PREF_BEQ_TOP, "0");
		w.draw();
		int x = 22 * 14 + 10;
		// With dashes, y = h - 2 falls in the lowest dash and h - 4 in the gap above it.
		assertNotEquals(bg, w.pixel(x, h - 2));
		assertEquals(bg, w.pixel(x, h - 4));
		w.level(0).draw();
		float held = w.service.eq_top_y[14] + 1.7f;
		assertTrue(held > 20);
		// The bar has dropped away while its held marker still stands more than 20 px up.
		assertEquals(bg, w.pixel(x, h - 2));
		assertEquals(marker, w.pixel(x, h - (int) held - 3));
	}

	@Test
	public void aLoudHitDrawsARingThatGrowsAndFades() throws Exception {
		Wallpaper.set(ScreenSpeaker.PREF_SPEAKER_WAVE, true);
		Wallpaper w = new Wallpaper();
		int cx = w.service.width_canvas / 2, cy = w.service.height_canvas / 2, bg = background(w);
		w.level(0).draw();
		// Radius 305 is where frame 5 draws the ring, so before any hit it shows background.
		assertEquals(bg, w.pixel(cx, cy - 305));
		w.level(100).draw();
		w.level(0);
		int[] strength = new int[21];
		for (int k = 1; k <= 20; k++) {
			w.draw();
			// frame k draws the ring at radius 255 + 10 k with alpha 100 - 5 k
			strength[k] = Math.abs(Color.green(w.pixel(cx, cy - 255 - 10 * k)) - Color.green(bg));
			// By frame 7 the ring has grown to radius 325, so radius 305 shows background again.
			if (k == 7) {
				assertEquals(bg, w.pixel(cx, cy - 305));
			}
		}
		assertTrue(strength[5] > strength[10] && strength[10] > strength[15] && strength[15] > 0);
		// At frame 20 the alpha is 100 - 5 * 20 = 0, so the ring no longer changes the pixel.
		assertEquals(0, strength[20]);
	}

	@Test
	public void silenceRandomizerMovesFiguresOrBarsAfterThreeAndAHalfSeconds() throws Exception {
		Wallpaper.set(ScreenSpeaker.PREF_NO_MUSIC_ENABLE, true);
		Wallpaper.set(ScreenSpeaker.PREF_BEQ_DASH_ENABLE, false);
		Wallpaper.set(ScreenSpeaker.PREF_BEQ_TOP, "1");
		Wallpaper w = new Wallpaper();
		int h = w.service.height_canvas, bg = background(w);
		// One non-zero value gives a single frame of sound before the silence starts.
		w.fft[2] = 1;
		w.draw();
		w.level(0).draw();
		w.draw();
		assertFrame(w, 1, "silence, before 3.5 s");
		// After 3.5 s of silence with the figure randomizer on, the figures jump to frame 4 while
		// the bars stay down.
		Thread.sleep(3500);
		w.draw();
		assertFrame(w, 4, "silence, after 3.5 s with no music on");
		assertEquals(0, barsAbove(w, h - 12, bg));

		Wallpaper.set(ScreenSpeaker.PREF_NO_MUSIC_ENABLE, false);
		Wallpaper.set(ScreenSpeaker.PREF_BEQ_NO_MUSIC_ENABLE, true);
		w.draw();
		w.draw();
		// With only the bar randomizer on, the bars rise while the figures stay at frame 1.
		assertFrame(w, 1, "bars only");
		assertTrue(barsAbove(w, h - 12, bg) > 0);

		Wallpaper.set(ScreenSpeaker.PREF_BEQ_NO_MUSIC_ENABLE, false);
		for (int i = 0; i < 5; i++) {
			w.draw();
		}
		assertFrame(w, 1, "both off");
		assertEquals(0, barsAbove(w, h - 12, bg));
	}

	/**
	 * Counts how many of the 32 bar columns differ from the background at row y.
	 */
	private static int barsAbove(Wallpaper w, int y, int bg) {
		int n = 0;
		for (int i = 0; i < 32; i++) {
			n += w.pixel(22 * i + 10, y) != bg ? 1 : 0;
		}
		return n;
	}

	@Test
	public void thresholdsFollowThePeakAndTheSensitivity() throws Exception {
		// levels 78 and 55 sum to 0.78 and 0.55 of the peak that level 100 sets
		int[][] expected = { { 4, 3 }, { 3, 3 }, { 3, 2 } };
		for (int sensitivity = 0; sensitivity < 3; sensitivity++) {
			Wallpaper.set(ScreenSpeaker.PREF_SPEAKER_SENSITIVITY, sensitivity);
			Wallpaper w = new Wallpaper();
			// Level 100 sets the peak, and two silent draws separate it from each measured level.
			w.level(100).draw();
			w.level(0).draw();
			w.draw();
			w.level(78).draw();
			assertFrame(w, expected[sensitivity][0], "sensitivity " + sensitivity + ", 0.78 of the peak");
			w.level(0).draw();
			w.draw();
			w.level(55).draw();
			assertFrame(w, expected[sensitivity][1], "sensitivity " + sensitivity + ", 0.55 of the peak");
		}
	}

	@Test
	public void bandSettingPicksTheValuesThatMakeTheLoudness() throws Exception {
		// Each of values 2, 50 and 100 in turn gets 100 in its first FFT entry, 2i; band 0 counts
		// all three, band 1 only 2 and 50, and band 2 only 2.
		int[] values = { 2, 50, 100 };
		boolean[][] counted = { { true, true, true }, { true, true, false }, { true, false, false } };
		for (int band = 0; band < 3; band++) {
			Wallpaper.set(ScreenSpeaker.PREF_SPEAKER_BAND, band);
			Wallpaper w = new Wallpaper();
			for (int v = 0; v < values.length; v++) {
				w.level(0).fft[2 * values[v]] = 100;
				w.draw();
				assertFrame(w, counted[band][v] ? 4 : 1, "band " + band + ", value " + values[v]);
				w.level(0).draw();
				w.draw();
			}
		}
	}

	@Test
	public void smoothingWeighsTheLatestAndThreeEarlierUpdates() throws Exception {
		Wallpaper.set(ScreenSpeaker.PREF_BEQ_ARC, false);
		// With smoothing on, one full update followed by silence shows 0.5, 0.3, 0.1 and 0.1 of
		// the height as the weights move through the history, then 0. With it off, the bar drops
		// straight to 0.
		float[][] expected = { { 0.5f, 0.3f, 0.1f, 0.1f, 0f }, { 1f, 0f, 0f, 0f, 0f } };
		for (int off = 0; off < 2; off++) {
			Wallpaper.set(ScreenSpeaker.PREF_BEQ_SMOOTH, off == 0);
			Wallpaper w = new Wallpaper();
			// With the arc off, eq_height is a full bar, so the expected values are fractions of
			// it.
			float full = w.service.eq_height;
			w.level(100);
			for (int k = 0; k < 5; k++) {
				w.draw();
				assertEquals("smoothing " + (off == 0) + ", update " + k, expected[off][k] * full,
						w.service.eq_magn_pix_show[5], 0.01f * full);
				w.level(0);
			}
		}
	}

	@Test
	public void opacitySettingsGiveTheBarsTheirAlpha() throws Exception {
		Wallpaper.set(ScreenSpeaker.PREF_BEQ_SMOOTH, false);
		Wallpaper.set(ScreenSpeaker.PREF_BEQ_DASH_ENABLE, false);
		Wallpaper w = new Wallpaper().level(100);
		int bg = background(w), y = w.service.height_canvas - 20;
		int[] alpha = { 255, 200, 150, 100, 50, 0 };
		for (int opacity = 0; opacity < alpha.length; opacity++) {
			Wallpaper.set(ScreenSpeaker.PREF_BEQ_OPACITY, opacity);
			w.draw();
			// Expected green moves the background's green toward 255 by alpha / 255; for example,
			// a background green of 55 with alpha 150 gives 55 + 200 * 150 / 255 = 55 + 117 = 172
			// in integer arithmetic.
			int expected = Color.green(bg) + (255 - Color.green(bg)) * alpha[opacity] / 255;
			assertEquals("opacity " + opacity, expected, Color.green(w.pixel(120, y)), 2);
		}
	}
}
