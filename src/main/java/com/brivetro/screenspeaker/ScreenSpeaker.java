/*
 * Animated Android live wallpaper that reacts to captured audio. Each frame shows a background
 * with pre-painted outlines, then one or two figures whose image depends on the current loudness,
 * then an optional expanding ring, then an optional 32-bar display along the bottom edge. All
 * state lives in fields of the outer service, so every engine created by onCreateEngine shares the
 * same bitmaps, arrays, paints and Capture. The engine reads preferences and builds bitmaps and
 * layout in onEngineInit, and draw then reposts itself every 10 ms while visible. Each onDraw
 * paints the background, calls onCaptureAudio to turn new samples into a loudness total and band
 * heights, then draws figures, ring and bars from those fields. Preference changes only set a
 * flag, and the next frame rebuilds everything through onEngineInit before painting.
 */
package com.brivetro.screenspeaker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.Random;

/**
 * WallpaperService whose fields hold all drawing and audio state; the inner engine reads and
 * writes them directly, and the service's onDestroy releases the shared Capture when the service
 * goes away.
 */
public class ScreenSpeaker extends WallpaperService {

	/*
	 * Current Canvas Width
	 */
	int width_canvas = 720;
	/*
	 * Current Canvas Height
	 */
	int height_canvas = 1280;
	/*
	 * Current height of status in pixel
	 */
	int height_statusbar;

	/*
	 * Current height of status buttons
	 */
	int height_buttons;

	// PREFERENCES VALUES \\

	/*
	 * Current Background image
	 */
	int pref_background;

	/*
	 * Current Theme
	 */
	int pref_theme;

	/*
	 * Current Speaker image
	 */
	int pref_speaker;

	/*
	 * Current Sensitivity level
	 */
	int pref_speaker_sensitivity;

	/*
	 * Current band level
	 */
	int pref_speaker_band;

	/*
	 * Current Figuration - Magnify/Shrink
	 */
	int pref_speaker_figuration;
	/**
	 * Selects the b_obod_t image drawn behind the first figure when pref_speaker_count is 2 or
	 * more; read from PREF_TWEETER_FIGURATION and used only in onEngineInit.
	 */
	int pref_tweeter_figuration;

	/*
	 * Current Speaker Vibro enable pref
	 */
	boolean pref_speaker_vibro = true;

	/*
	 * Current randomize enable pref
	 */
	boolean pref_no_music_enable = true;

	/*
	 * Current Shpere enable pref
	 */
	boolean pref_speaker_wave = false;

	/*
	 * Current equalizer enable pref
	 */
	boolean pref_beq_enable;

	/*
	 * Current equalizer dash enable pref
	 */
	boolean pref_beq_dash_enable = true;

	/*
	 * Current equalizer arc enable pref
	 */
	boolean pref_beq_arc = true;

	/*
	 * Current equalizer smoothing pref
	 */
	boolean pref_beq_smooth = true;

	/*
	 * Current equalizer randomize enable pref
	 */
	boolean pref_beq_no_music_enable = false;
	/*
	 * Current Tweeter pref
	 */
	int pref_tweeter;

	/*
	 * Current count of speaker pref
	 */
	int pref_speaker_count;

	/*
	 * Current Shpere intensity
	 */
	int pref_wave_intensity;

	/*
	 * Current Shpere color
	 */
	int pref_wave_color;

	/*
	 * Current equalizer color
	 */
	int pref_beq;

	/*
	 * Current equalizer opacity
	 */
	int pref_beq_opacity;

	/*
	 * Current equalizer alpha value
	 */
	int pref_beq_opacity_value;

	/*
	 * Current equalizer top mode
	 */
	int pref_beq_top;

	/*
	 * Current equalizer top color
	 */
	int pref_beq_top_color;

	/*
	 * Current equalizer top falling speed
	 */
	int pref_beq_top_speed = 2;

	/*
	 * Current eq height
	 */
	int pref_beq_height;

	/*
	 * Engine reinit flag
	 */
	boolean pref_engine_reinit = false;

	// SPEAKER VALUES \\

	/*
	 * Speaker bitmaps array
	 */
	Bitmap[] b_speaker;

	/*
	 * Tweeter bitmaps array
	 */
	Bitmap[] b_tweeter;

	/*
	 * Vars to speaker scaling
	 */
	long sc_current_time = 0, sc_elapsed_time = 0, sc_mo_zero_time = 0;

	/*
	 * Scale of volume level
	 */
	int sc_max, eq_height;

	/*
	 * Level marks
	 */
	float[][] sc_levels;

	/*
	 * Shanged level marks
	 */
	int[][] sc_levels_values;

	/*
	 * Logic level marks
	 */
	boolean[][] sc_levels_show;

	// BITMAPS VALUES \\

	/*
	 * Background Bitmap
	 */
	Bitmap b_back;

	/*
	 * Color Bitmap
	 */
	Bitmap b_obod, b_obod_t;

	/*
	 * Canvas for background
	 */
	Canvas c_back;

	// PRIMITIVE COORDINATES AND SCALE VALUES \\

	/*
	 * Bitmap scale value
	 */
	float scale_size_bitmap;

	/*
	 * Coordinates x and y
	 */
	float x_1, x_2, y_1, y_2;

	/*
	 * Coordinates x 1\2 origin
	 */
	float x_1_o, x_2_o;

	/*
	 * Coordinates y 1\2 origin
	 */
	float y_1_o, y_2_o;

	/*
	 * Speaker offset by y
	 */
	float sp_y_offset = 0;

	// EQUALIZER COORDINATES AND SCALE VALUES \\

	/*
	 * Painter for eq bar
	 */
	Paint p_eq, p_eq_top, p_bars, p_text;

	/*
	 * Scale factor for screen
	 */
	float scale_min_size = 720;
	/**
	 * Half of it, 180, is the downward offset of the second figure in the portrait tweeter layout,
	 * while half of scale_min_size, 360, is the upward offset of the first; both are multiplied by
	 * scale_bitmaps.
	 */
	float scale_min_size_h = 360;
	/**
	 * scale_bitmaps multiplies every speaker, tweeter and overlay bitmap and the ring radius;
	 * scale_screen_min_size is the shorter display side from which it is first derived in
	 * onEngineInit.
	 */
	float scale_bitmaps = 1, scale_screen_min_size;

	/**
	 * True when the display is narrower than it is tall; it chooses the portrait or landscape
	 * background variants and the stacked or side-by-side two-figure layouts.
	 */
	boolean portret = false;
	/**
	 * Set to false for a single centred figure and to true for both two-figure layouts in
	 * onEngineInit.
	 */
	boolean two_speakers = false;

	// CAPTURE VARS \\

	/*
	 * Capture Class
	 */
	Capture mCapture;

	/*
	 * Array for magnitude
	 */
	int[] v_Magn_array;

	/*
	 * Array for magnitude
	 */
	int[] v_Magn_source;

	/*
	 * Count of elements in source array
	 */
	int v_N = 256;

	/*
	 * Vars for works with vars
	 */
	int v_Magn_f_63 = 0, v_mo = 0, v_cap_t = 0;

	/*
	 * Vars for works with v_n scale
	 */
	int v_N_scale = 2;

	// ENGINE AND PREFERENCE LISTENER \\

	/* The engine */
	private class ScreenSpeakerEngine extends Engine implements
			OnSharedPreferenceChangeListener {
		/**
		 * Preference store opened in the constructor; onDestroy opens it again before
		 * unregistering the listener.
		 */
		private SharedPreferences pref;
		/**
		 * Drives the frame loop: draw posts mUpdateDisplay back onto this Handler, so every frame
		 * runs on the Looper of the thread that constructed the engine.
		 */
		private final Handler mHandler = new Handler();
		/**
		 * Frame callback; each run draws one frame, and draw itself schedules the following run,
		 * so the loop continues only through draw.
		 */
		private final Runnable mUpdateDisplay = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};

		/**
		 * Set by onVisibilityChanged and cleared on surface or engine destruction; draw
		 * reschedules itself only while it is true, so clearing it ends the loop after the frame
		 * in progress.
		 */
		private boolean mVisible = false;

		/**
		 * Registers the preference listener, drops any Capture left by an earlier engine, and
		 * allocates the arrays and paints that onEngineInit and the draw methods fill later;
		 * bitmaps and layout wait for onSurfaceChanged.
		 */
		public ScreenSpeakerEngine() {

			// Set up pref and listener
			pref = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			// From here on every change in the PREFERENCES file reaches onSharedPreferenceChanged,
			// including the writes that onThemeSet makes when a theme is chosen.
			pref.registerOnSharedPreferenceChangeListener(ScreenSpeakerEngine.this);

			// Release previous capture
			if (mCapture != null) {
				// Because mCapture is a field of the service, a new engine would otherwise inherit
				// the previous one's Capture; it is stopped and released here, and
				// onVisibilityChanged creates a fresh one when this engine is shown.
				mCapture.stop();
				mCapture.release();
				mCapture = null;
			}

			// Start points for the timers; sc_current_time gates onCaptureAudio, which does work
			// only once more than 30 ms have passed since it was last set.
			time_carrent = System.currentTimeMillis();
			v_time_current = System.currentTimeMillis();
			sc_current_time = System.currentTimeMillis();

			// Init speaker bitmaps
			b_speaker = new Bitmap[5];
			// Five frames per figure: index 1 is the resting frame, 2, 3 and 4 appear when the
			// level enters the low, middle and top bands in onScaleDraw, and 0 alternates with 1
			// when vibration is on.
			b_tweeter = new Bitmap[5];

			// Init level points
			sc_levels = new float[4][2];
			// sc_levels_values will hold sc_max times each fraction in sc_levels, and
			// sc_levels_show per-band flags that let each band's frame appear only once per entry;
			// onScaleDraw compares only the [i][0] thresholds.
			sc_levels_values = new int[4][2];
			sc_levels_show = new boolean[4][2];
			// Default fractions of the running peak, identical to sensitivity 0 in
			// onSensetivityInit, which overwrites them on every engine init.
			sc_levels[0][0] = 0.125f;
			sc_levels[0][1] = 0.25f;
			sc_levels[1][0] = 0.25f;
			sc_levels[1][1] = 0.5f;
			sc_levels[2][0] = 0.5f;
			sc_levels[2][1] = 0.75f;
			sc_levels[3][0] = 0.75f;
			sc_levels[3][1] = 1.0f;

			// Init arrays
			v_Magn_array = new int[v_N];
			// v_N entries hold v_N/2 value pairs; onCaptureAudio reads elements 2i and 2i+1 as the
			// two parts of value i.
			v_Magn_source = new int[v_N];

			// Starting peak; onEngineInit resets it to 0 before any frame is drawn, so the first
			// nonzero total becomes the real peak.
			sc_max = 10;

			// Init equalizer vars
			// Magnitude sum in bands
			// current & 3 last
			eq_magn = new int[4][v_N / 8];

			// Max magnitude value in bands
			eq_magn_max = new float[v_N / 8];
			// eq_magn_max starts at 15 per band so the first quiet updates are not stretched to
			// full height; eq_magn keeps four rows, the latest value and three earlier ones, for
			// smoothing. All these arrays have v_N/8 = 32 entries, matching v_N/eq_N_scale with
			// eq_N_scale fixed at 8.
			for (int i = 0; i < v_N / 8; i++) {
				eq_magn_max[i] = 15;
			}

			// Magnitude value to show
			// after smoothing
			eq_magn_show = new int[v_N / 8];

			// Magnitude value to show in pixels
			// after smoothing
			eq_magn_pix_show = new float[v_N / 8];

			// Levels of top marks
			eq_top_y = new float[v_N / 8];

			// Painters zone
			p_eq = new Paint();
			// p_eq_top paints the 5 px marker above each bar; its colour and shader are replaced
			// in onEngineInit from pref_beq_top_color.
			p_eq_top = new Paint();
			p_eq_top.setColor(Color.WHITE);
			p_text = new Paint(Paint.ANTI_ALIAS_FLAG);
			p_text.setTextSize(25);
			p_text.setColor(Color.WHITE);
			p_bars = new Paint();
			p_bars.setColor(Color.BLACK);
			// Stroke-only paint for the ring; its width and colour are set in onEngineInit and
			// onWaveInit, and its alpha on every ring frame in onWaveDraw.
			p_wave_out = new Paint(Paint.ANTI_ALIAS_FLAG);
			p_wave_out.setColor(Color.BLACK);
			p_wave_out.setStyle(Style.STROKE);

			// Provisional bar height from screen density, for example 320 dpi gives 320 / 2.5 *
			// 1.1 = 140.8, stored as 140; onEngineInit recomputes it from pref_beq_height.
			Resources res = getResources();
			DisplayMetrics metrics = res.getDisplayMetrics();

			// Init default height
			eq_height = (int) (metrics.densityDpi / 2.5f * 1.1f);

			// 25 dp rounded up to whole pixels, 75 at density 3.0; it shifts portrait figures down
			// and enlarges the landscape divisor for scale_bitmaps.
			bar_offset = (int) Math.ceil(25 * res.getDisplayMetrics().density);
		}

		/**
		 * Turns the latest captured samples into v_mo, a loudness total that drives the figure
		 * frames, and into eq_magn_pix_show, the pixel height of each of the 32 bars. It is called
		 * every frame from onDraw but updates only after 30 ms, so frames in between reuse the
		 * previous values.
		 */
		private void onCaptureAudio() {
			sc_elapsed_time = System.currentTimeMillis() - sc_current_time;
			// With frames posted every 10 ms, only about every third or fourth frame takes new
			// data; sc_current_time is refreshed at the end of this block, not at its start.
			if (sc_elapsed_time > 30) {

				// Get formatted data
				if (mCapture != null)
					v_Magn_source = mCapture.getFormattedData(1, 1);
				else {
					// Without a Capture the update counts as silence, so the randomizer below can
					// still animate the figures and bars.
					Arrays.fill(v_Magn_source, 0);
				}

				// Cycle for magnitude calculate
				int mo = 0;

				// The loop count depends on the band setting: v_N_scale 2, 4 or 8 gives 128, 64 or
				// 32 values, so later entries of v_Magn_array are left from earlier updates at
				// larger scales. Each value is the length sqrt(a*a + b*b) of one pair, for example
				// 3 and 4 give 5, truncated to int.
				for (int i = 0; i < v_N / v_N_scale; i++) {
					// Calculate
					v_Magn_array[i] = (int) (Math.sqrt((v_Magn_source[i * 2]
							* v_Magn_source[i * 2] + v_Magn_source[(i * 2) + 1]
							* v_Magn_source[(i * 2) + 1])));

					// Summary modulo
					if (v_N_scale == 8) {
						// With v_N_scale 8 only values 1 to 3 count toward the total; other scales
						// sum every computed value except index 0, which never counts.
						if (i != 0 && i < 4)
							mo += v_Magn_array[i];
					} else {
						if (i != 0)
							mo += v_Magn_array[i];
					}
				}

				// Set modulo to var
				v_mo = mo;

				// Randomize if all zeros
				if (pref_no_music_enable | pref_beq_no_music_enable) {
					// v_mo is replaced only after it has stayed at zero for more than 3500 ms; any
					// nonzero total refreshes sc_mo_zero_time, so any sound restarts the wait.
					if (v_mo == 0) {
						if (System.currentTimeMillis() - sc_mo_zero_time > 3500) {
							Random rand = new Random();
							if (pref_no_music_enable) {
								// Math.abs of nextInt() % 500 lies in 0..499, so the substitute
								// total is between 10 and 509.
								v_mo = Math.abs((rand.nextInt()) % 500) + 10;
							}
							if (pref_beq_no_music_enable) {

								// Each substitute band value is the integer mean of two values in
								// 0..49, so it also lies in 0..49 and is more often near the
								// middle; only the 32 band entries are filled.
								for (int i = 0; i < v_N / eq_N_scale; i++) {
									v_Magn_array[i] = (Math.abs((rand
											.nextInt()) % 50) + Math
											.abs((rand.nextInt()) % 50)) / 2;
								}
							}
						}
					} else {
						sc_mo_zero_time = System.currentTimeMillis();
					}
				}

				// If modulo bigget a max
				if (v_mo > sc_max) {

					// A new peak rebuilds every threshold: for v_mo 400 with the default fractions
					// the [i][0] values become 50, 100, 200 and 300. Thresholds change only here,
					// so they keep the last peak's values while sc_max decays in onScaleDraw,
					// until a later total exceeds the decayed sc_max.
					sc_max = v_mo;

					// counting of marks
					for (int i = 0; i < 4; i++) {
						sc_levels_values[i][0] = (int) (sc_max * sc_levels[i][0]);
						sc_levels_values[i][1] = (int) (sc_max * sc_levels[i][1]);
					}
				}

				// Compute main row of bands
				for (int i = 0; i < v_N / eq_N_scale; i++) {

					// Band i takes v_Magn_array[i] directly; the 32 bands read the first 32
					// values, which every band setting refreshes.
					eq_magn[0][i] = v_Magn_array[i];

					// Check Bands maximum
					if (eq_magn[0][i] > eq_magn_max[i]) {
						// eq_magn_max is the scale for band i: it jumps to any new high and
						// otherwise decays further below.
						eq_magn_max[i] = eq_magn[0][i];
					}

					// Smooth
					if (pref_beq_smooth) {
						// Weighted mean of the latest and three earlier values, weights 0.5, 0.3,
						// 0.1 and 0.1 summing to 1; for 40, 20, 10, 0 it gives 20 + 6 + 1 + 0 =
						// 27. The history shifts only while smoothing is on, so turning it back on
						// resumes from older rows.
						eq_magn_show[i] = (int) ((float) eq_magn[0][i] * 0.5f
								+ (float) eq_magn[1][i] * 0.3
								+ (float) eq_magn[2][i] * 0.1f + (float) eq_magn[3][i] * 0.1f);

						// Rows are shifted oldest first so no row is overwritten before it has
						// been copied on.
						eq_magn[3][i] = eq_magn[2][i];
						eq_magn[2][i] = eq_magn[1][i];
						eq_magn[1][i] = eq_magn[0][i];
					} else {
						eq_magn_show[i] = eq_magn[0][i];
					}

					float eq_height_cache;

					// Arc profile: bands 0-3 and 28-31 get 30% more height, bands 13-18 none, and
					// the rest 17%, so with eq_height 140 the edges reach 182 px, the sides 163.8
					// and the centre 140.
					if (pref_beq_arc) {
						float offset;
						if (i > 27 | i < 4) {
							offset = 0.3f;
						} else if (i < 19 & 12 < i) {
							offset = 0;
						} else {
							offset = 0.17f;
						}
						eq_height_cache = eq_height + eq_height
								* offset;
					} else {
						eq_height_cache = eq_height;
					}

					// Small trick
					if (eq_magn_max[i] > 0) {
						// The smoothed value is scaled against the band's running maximum, so a
						// band at its maximum fills eq_height_cache; 30 against a maximum of 60 at
						// 140 px gives 70 px. The guard keeps the divisor above zero.
						eq_magn_pix_show[i] = eq_magn_show[i]
								* eq_height_cache / eq_magn_max[i];
					}

					// Adjust maximums
					if (eq_magn_max[i] > 7) {
						// Decay of 0.138 per update lets a band rescale after a loud passage and
						// stops once the maximum is 7 or less; falling from 100 to 7 takes about
						// 674 updates.
						eq_magn_max[i] -= 0.138;
					}
				}

				sc_current_time = System.currentTimeMillis();
			}
		}

		/**
		 * Rebuilds everything that depends on preferences or screen size: rereads every preference
		 * except the theme with reinit off, measures the display, picks scale_bitmaps and the
		 * layout, loads and scales the frame bitmaps, paints the overlays once onto the
		 * background, resets the level state and configures bar and ring paints. Both calls in
		 * this class pass 0 and 0, so the display size is used for the background.
		 */
		private void onEngineInit(int width, int height) {
			// Read Preferences
			onPreferencesInit(pref, "zero", false, true);

			// Change context
			Resources res = ScreenSpeaker.this.getResources();
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

			// Sizes come from the default display rather than from the surface given to
			// onSurfaceChanged; height_statusbar is 25 dp and height_buttons 60 dp, each rounded
			// up to whole pixels.
			ScreenSpeaker.this.width_canvas = display.getWidth();
			ScreenSpeaker.this.height_canvas = display.getHeight();
			ScreenSpeaker.this.height_statusbar = (int) Math.ceil(25 * res.getDisplayMetrics().density);
			ScreenSpeaker.this.height_buttons = (int) Math.ceil(60 * res.getDisplayMetrics().density);

			// Calculate normal scale value
			if (width_canvas < height_canvas) {
				// The shorter side sets the base scale, so rotation changes figure size only
				// through the landscape margin applied below.
				scale_screen_min_size = width_canvas;
			} else {
				scale_screen_min_size = height_canvas;
			}

			// Reset before the orientation test so a scale left by a two-figure layout in an
			// earlier init does not carry over.
			scale_bitmaps = 1;

			if (ScreenSpeaker.this.width_canvas < ScreenSpeaker.this.height_canvas) {
				portret = true;
			} else {
				portret = false;
			}

			if (portret) {
				// Portrait uses a 720 px reference size, so a 1080 px wide screen gives 1080 / 720
				// = 1.5.
				ScreenSpeaker.this.scale_bitmaps = ScreenSpeaker.this.scale_screen_min_size
						/ ScreenSpeaker.this.scale_min_size;
			} else {
				// Landscape divides by 720 plus 1.5 times bar_offset; with bar_offset 75 and a
				// shorter side of 1080 that is 1080 / 832.5, about 1.30. The two-figure layouts
				// below may replace this value.
				ScreenSpeaker.this.scale_bitmaps = ScreenSpeaker.this.scale_screen_min_size
						/ (ScreenSpeaker.this.scale_min_size +
						ScreenSpeaker.this.bar_offset + (0.5f * ScreenSpeaker.this.bar_offset));
			}

			// Frames from the previous init are recycled before new ones are decoded, since every
			// init allocates a full new set; afterwards b_tweeter stays null unless the tweeter
			// layout is selected.
			for (int i = 0; i < 5; i++) {
				if (b_speaker[i] != null) {
					b_speaker[i].recycle();
					b_speaker[i] = null;
				}
				if (b_tweeter[i] != null) {
					b_tweeter[i].recycle();
					b_tweeter[i] = null;
				}
			}

			// pref_speaker selects one of eleven resource sets of five frames each; any value
			// outside 0..9 takes the last set.
			if (pref_speaker == 0) {
				b_speaker[0] = BitmapFactory.decodeResource(res, R.drawable.s_1_0);
				b_speaker[1] = BitmapFactory.decodeResource(res, R.drawable.s_1_1);
				b_speaker[2] = BitmapFactory.decodeResource(res, R.drawable.s_1_2);
				b_speaker[3] = BitmapFactory.decodeResource(res, R.drawable.s_1_3);
				b_speaker[4] = BitmapFactory.decodeResource(res, R.drawable.s_1_4);
			} else if (pref_speaker == 1) {
				b_speaker[0] = BitmapFactory.decodeResource(res, R.drawable.s_2_0);
				b_speaker[1] = BitmapFactory.decodeResource(res, R.drawable.s_2_1);
				b_speaker[2] = BitmapFactory.decodeResource(res, R.drawable.s_2_2);
				b_speaker[3] = BitmapFactory.decodeResource(res, R.drawable.s_2_3);
				b_speaker[4] = BitmapFactory.decodeResource(res, R.drawable.s_2_4);
			} else if (pref_speaker == 2) {
				b_speaker[0] = BitmapFactory.decodeResource(res, R.drawable.s_3_0);
				b_speaker[1] = BitmapFactory.decodeResource(res, R.drawable.s_3_1);
				b_speaker[2] = BitmapFactory.decodeResource(res, R.drawable.s_3_2);
				b_speaker[3] = BitmapFactory.decodeResource(res, R.drawable.s_3_3);
				b_speaker[4] = BitmapFactory.decodeResource(res, R.drawable.s_3_4);
			} else if (pref_speaker == 3) {
				b_speaker[0] = BitmapFactory.decodeResource(res, R.drawable.s_4_0);
				b_speaker[1] = BitmapFactory.decodeResource(res, R.drawable.s_4_1);
				b_speaker[2] = BitmapFactory.decodeResource(res, R.drawable.s_4_2);
				b_speaker[3] = BitmapFactory.decodeResource(res, R.drawable.s_4_3);
				b_speaker[4] = BitmapFactory.decodeResource(res, R.drawable.s_4_4);
			} else if (pref_speaker == 4) {
				b_speaker[0] = BitmapFactory.decodeResource(res, R.drawable.s_5_0);
				b_speaker[1] = BitmapFactory.decodeResource(res, R.drawable.s_5_1);
				b_speaker[2] = BitmapFactory.decodeResource(res, R.drawable.s_5_2);
				b_speaker[3] = BitmapFactory.decodeResource(res, R.drawable.s_5_3);
				b_speaker[4] = BitmapFactory.decodeResource(res, R.drawable.s_5_4);
			} else if (pref_speaker == 5) {
				b_speaker[0] = BitmapFactory.decodeResource(res, R.drawable.s_6_0);
				b_speaker[1] = BitmapFactory.decodeResource(res, R.drawable.s_6_1);
				b_speaker[2] = BitmapFactory.decodeResource(res, R.drawable.s_6_2);
				b_speaker[3] = BitmapFactory.decodeResource(res, R.drawable.s_6_3);
				b_speaker[4] = BitmapFactory.decodeResource(res, R.drawable.s_6_4);
			} else if (pref_speaker == 6) {
				b_speaker[0] = BitmapFactory.decodeResource(res, R.drawable.s_7_0);
				b_speaker[1] = BitmapFactory.decodeResource(res, R.drawable.s_7_1);
				b_speaker[2] = BitmapFactory.decodeResource(res, R.drawable.s_7_2);
				b_speaker[3] = BitmapFactory.decodeResource(res, R.drawable.s_7_3);
				b_speaker[4] = BitmapFactory.decodeResource(res, R.drawable.s_7_4);
			} else if (pref_speaker == 7) {
				b_speaker[0] = BitmapFactory.decodeResource(res, R.drawable.s_8_0);
				b_speaker[1] = BitmapFactory.decodeResource(res, R.drawable.s_8_1);
				b_speaker[2] = BitmapFactory.decodeResource(res, R.drawable.s_8_2);
				b_speaker[3] = BitmapFactory.decodeResource(res, R.drawable.s_8_3);
				b_speaker[4] = BitmapFactory.decodeResource(res, R.drawable.s_8_4);
			} else if (pref_speaker == 8) {
				b_speaker[0] = BitmapFactory.decodeResource(res, R.drawable.s_9_0);
				b_speaker[1] = BitmapFactory.decodeResource(res, R.drawable.s_9_1);
				b_speaker[2] = BitmapFactory.decodeResource(res, R.drawable.s_9_2);
				b_speaker[3] = BitmapFactory.decodeResource(res, R.drawable.s_9_3);
				b_speaker[4] = BitmapFactory.decodeResource(res, R.drawable.s_9_4);
			} else if (pref_speaker == 9) {
				b_speaker[0] = BitmapFactory.decodeResource(res, R.drawable.s_10_0);
				b_speaker[1] = BitmapFactory.decodeResource(res, R.drawable.s_10_1);
				b_speaker[2] = BitmapFactory.decodeResource(res, R.drawable.s_10_2);
				b_speaker[3] = BitmapFactory.decodeResource(res, R.drawable.s_10_3);
				b_speaker[4] = BitmapFactory.decodeResource(res, R.drawable.s_10_4);
			} else {
				b_speaker[0] = BitmapFactory.decodeResource(res, R.drawable.s_11_0);
				b_speaker[1] = BitmapFactory.decodeResource(res, R.drawable.s_11_1);
				b_speaker[2] = BitmapFactory.decodeResource(res, R.drawable.s_11_2);
				b_speaker[3] = BitmapFactory.decodeResource(res, R.drawable.s_11_3);
				b_speaker[4] = BitmapFactory.decodeResource(res, R.drawable.s_11_4);
			}

			// Tweeter frames are needed only for pref_speaker_count 2 or more, where the first
			// position shows a tweeter instead of a second speaker.
			if (pref_speaker_count == 0 | pref_speaker_count == 1) {
			} else {
				if (pref_tweeter == 0) {
					b_tweeter[0] = BitmapFactory.decodeResource(res, R.drawable.sh_1_0);
					b_tweeter[1] = BitmapFactory.decodeResource(res, R.drawable.sh_1_1);
					b_tweeter[2] = BitmapFactory.decodeResource(res, R.drawable.sh_1_2);
					b_tweeter[3] = BitmapFactory.decodeResource(res, R.drawable.sh_1_3);
					b_tweeter[4] = BitmapFactory.decodeResource(res, R.drawable.sh_1_4);
				} else if (pref_tweeter == 1) {
					b_tweeter[0] = BitmapFactory.decodeResource(res, R.drawable.sh_2_0);
					b_tweeter[1] = BitmapFactory.decodeResource(res, R.drawable.sh_2_1);
					b_tweeter[2] = BitmapFactory.decodeResource(res, R.drawable.sh_2_2);
					b_tweeter[3] = BitmapFactory.decodeResource(res, R.drawable.sh_2_3);
					b_tweeter[4] = BitmapFactory.decodeResource(res, R.drawable.sh_2_4);
				} else if (pref_tweeter == 2) {
					b_tweeter[0] = BitmapFactory.decodeResource(res, R.drawable.sh_3_0);
					b_tweeter[1] = BitmapFactory.decodeResource(res, R.drawable.sh_3_1);
					b_tweeter[2] = BitmapFactory.decodeResource(res, R.drawable.sh_3_2);
					b_tweeter[3] = BitmapFactory.decodeResource(res, R.drawable.sh_3_3);
					b_tweeter[4] = BitmapFactory.decodeResource(res, R.drawable.sh_3_4);
				} else if (pref_tweeter == 3) {
					b_tweeter[0] = BitmapFactory.decodeResource(res, R.drawable.sh_4_0);
					b_tweeter[1] = BitmapFactory.decodeResource(res, R.drawable.sh_4_1);
					b_tweeter[2] = BitmapFactory.decodeResource(res, R.drawable.sh_4_2);
					b_tweeter[3] = BitmapFactory.decodeResource(res, R.drawable.sh_4_3);
					b_tweeter[4] = BitmapFactory.decodeResource(res, R.drawable.sh_4_4);
				} else if (pref_tweeter == 4) {
					b_tweeter[0] = BitmapFactory.decodeResource(res, R.drawable.sh_5_0);
					b_tweeter[1] = BitmapFactory.decodeResource(res, R.drawable.sh_5_1);
					b_tweeter[2] = BitmapFactory.decodeResource(res, R.drawable.sh_5_2);
					b_tweeter[3] = BitmapFactory.decodeResource(res, R.drawable.sh_5_3);
					b_tweeter[4] = BitmapFactory.decodeResource(res, R.drawable.sh_5_4);
				} else if (pref_tweeter == 5) {
					b_tweeter[0] = BitmapFactory.decodeResource(res, R.drawable.sh_6_0);
					b_tweeter[1] = BitmapFactory.decodeResource(res, R.drawable.sh_6_1);
					b_tweeter[2] = BitmapFactory.decodeResource(res, R.drawable.sh_6_2);
					b_tweeter[3] = BitmapFactory.decodeResource(res, R.drawable.sh_6_3);
					b_tweeter[4] = BitmapFactory.decodeResource(res, R.drawable.sh_6_4);
				} else if (pref_tweeter == 6) {
					b_tweeter[0] = BitmapFactory.decodeResource(res, R.drawable.sh_7_0);
					b_tweeter[1] = BitmapFactory.decodeResource(res, R.drawable.sh_7_1);
					b_tweeter[2] = BitmapFactory.decodeResource(res, R.drawable.sh_7_2);
					b_tweeter[3] = BitmapFactory.decodeResource(res, R.drawable.sh_7_3);
					b_tweeter[4] = BitmapFactory.decodeResource(res, R.drawable.sh_7_4);
				} else if (pref_tweeter == 7) {
					b_tweeter[0] = BitmapFactory.decodeResource(res, R.drawable.sh_8_0);
					b_tweeter[1] = BitmapFactory.decodeResource(res, R.drawable.sh_8_1);
					b_tweeter[2] = BitmapFactory.decodeResource(res, R.drawable.sh_8_2);
					b_tweeter[3] = BitmapFactory.decodeResource(res, R.drawable.sh_8_3);
					b_tweeter[4] = BitmapFactory.decodeResource(res, R.drawable.sh_8_4);
				} else if (pref_tweeter == 8) {
					b_tweeter[0] = BitmapFactory.decodeResource(res, R.drawable.sh_9_0);
					b_tweeter[1] = BitmapFactory.decodeResource(res, R.drawable.sh_9_1);
					b_tweeter[2] = BitmapFactory.decodeResource(res, R.drawable.sh_9_2);
					b_tweeter[3] = BitmapFactory.decodeResource(res, R.drawable.sh_9_3);
					b_tweeter[4] = BitmapFactory.decodeResource(res, R.drawable.sh_9_4);
				} else if (pref_tweeter == 9) {
					b_tweeter[0] = BitmapFactory.decodeResource(res, R.drawable.sh_10_0);
					b_tweeter[1] = BitmapFactory.decodeResource(res, R.drawable.sh_10_1);
					b_tweeter[2] = BitmapFactory.decodeResource(res, R.drawable.sh_10_2);
					b_tweeter[3] = BitmapFactory.decodeResource(res, R.drawable.sh_10_3);
					b_tweeter[4] = BitmapFactory.decodeResource(res, R.drawable.sh_10_4);
				} else if (pref_tweeter == 10) {
					b_tweeter[0] = BitmapFactory.decodeResource(res, R.drawable.sh_11_0);
					b_tweeter[1] = BitmapFactory.decodeResource(res, R.drawable.sh_11_1);
					b_tweeter[2] = BitmapFactory.decodeResource(res, R.drawable.sh_11_2);
					b_tweeter[3] = BitmapFactory.decodeResource(res, R.drawable.sh_11_3);
					b_tweeter[4] = BitmapFactory.decodeResource(res, R.drawable.sh_11_4);
				} else {
					b_tweeter[0] = BitmapFactory.decodeResource(res, R.drawable.sh_12_0);
					b_tweeter[1] = BitmapFactory.decodeResource(res, R.drawable.sh_12_1);
					b_tweeter[2] = BitmapFactory.decodeResource(res, R.drawable.sh_12_2);
					b_tweeter[3] = BitmapFactory.decodeResource(res, R.drawable.sh_12_3);
					b_tweeter[4] = BitmapFactory.decodeResource(res, R.drawable.sh_12_4);
				}
			}

			// Color the figures zone
			if (b_back != null) {
				// Old background and overlays are recycled before reloading, for the same reason
				// as the frames above.
				b_back.recycle();
				b_back = null;
			}
			if (b_obod != null) {
				b_obod.recycle();
				b_obod = null;
			}
			if (b_obod_t != null) {
				b_obod_t.recycle();
				b_obod_t = null;
			}

			// Backgrounds are decoded as ARGB_8888 copies with the mutable flag because c_back
			// later paints the overlays into b_back. Settings 4, 5 and 12 and above have separate
			// portrait and landscape images; values above 16 use the last pair.
			if (pref_background == 0) {
				b_back = BitmapFactory.decodeResource(res,
						R.drawable.b_1).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 1) {
				b_back = BitmapFactory.decodeResource(res,
						R.drawable.b_2).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 2) {
				b_back = BitmapFactory.decodeResource(res,
						R.drawable.b_3).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 3) {
				b_back = BitmapFactory.decodeResource(res,
						R.drawable.b_4).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 4) {
				if (portret)
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_5).copy(Bitmap.Config.ARGB_8888, true);
				else
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_5_l).copy(Bitmap.Config.ARGB_8888,
							true);
			} else if (pref_background == 5) {
				if (portret)
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_6).copy(Bitmap.Config.ARGB_8888, true);
				else
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_6_l).copy(Bitmap.Config.ARGB_8888,
							true);
			} else if (pref_background == 6) {
				b_back = BitmapFactory.decodeResource(res,
						R.drawable.b_7).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 7) {
				b_back = BitmapFactory.decodeResource(res,
						R.drawable.b_8).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 8) {
				b_back = BitmapFactory.decodeResource(res,
						R.drawable.b_9).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 9) {
				b_back = BitmapFactory.decodeResource(res,
						R.drawable.b_10).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 10) {
				b_back = BitmapFactory.decodeResource(res,
						R.drawable.b_11).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 11) {
				b_back = BitmapFactory.decodeResource(res,
						R.drawable.b_12).copy(Bitmap.Config.ARGB_8888, true);
			} else if (pref_background == 12) {
				if (portret)
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_13).copy(Bitmap.Config.ARGB_8888, true);
				else
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_13_l).copy(Bitmap.Config.ARGB_8888,
							true);
			} else if (pref_background == 13) {
				if (portret)
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_14).copy(Bitmap.Config.ARGB_8888, true);
				else
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_14_l).copy(Bitmap.Config.ARGB_8888,
							true);
			} else if (pref_background == 14) {
				if (portret)
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_15).copy(Bitmap.Config.ARGB_8888, true);
				else
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_15_l).copy(Bitmap.Config.ARGB_8888,
							true);
			} else if (pref_background == 15) {
				if (portret)
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_16_p).copy(Bitmap.Config.ARGB_8888,
							true);
				else
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_16_l).copy(Bitmap.Config.ARGB_8888,
							true);
			} else if (pref_background == 16) {
				if (portret)
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_17_p).copy(Bitmap.Config.ARGB_8888,
							true);
				else
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_17_l).copy(Bitmap.Config.ARGB_8888,
							true);
			} else {
				if (portret)
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_18_p).copy(Bitmap.Config.ARGB_8888,
							true);
				else
					b_back = BitmapFactory.decodeResource(res,
							R.drawable.b_18_l).copy(Bitmap.Config.ARGB_8888,
							true);
			}

			// b_back is stretched to exactly the display size so onDraw can place it at the origin
			// with an identity Matrix.
			if (width != 0) {
				b_back = Bitmap.createScaledBitmap(b_back, width, height, true);
			} else {
				// Init bitmaps scale
				// Scale background and scale bitmap in max screen size scale
				b_back = Bitmap.createScaledBitmap(b_back, width_canvas,
						height_canvas, true);

			}

			// b_obod_t is loaded only in the tweeter layout, where it sits behind the first
			// figure; values above 10 use the last image.
			if (pref_speaker_count == 0 | pref_speaker_count == 1) {
			} else {
				if (pref_tweeter_figuration == 0) {
					b_obod_t = BitmapFactory.decodeResource(res,
							R.drawable.oh_1);
				} else if (pref_tweeter_figuration == 1) {
					b_obod_t = BitmapFactory.decodeResource(res,
							R.drawable.oh_2);
				} else if (pref_tweeter_figuration == 2) {
					b_obod_t = BitmapFactory.decodeResource(res,
							R.drawable.oh_3);
				} else if (pref_tweeter_figuration == 3) {
					b_obod_t = BitmapFactory.decodeResource(res,
							R.drawable.oh_4);
				} else if (pref_tweeter_figuration == 4) {
					b_obod_t = BitmapFactory.decodeResource(res,
							R.drawable.oh_5);
				} else if (pref_tweeter_figuration == 5) {
					b_obod_t = BitmapFactory.decodeResource(res,
							R.drawable.oh_6);
				} else if (pref_tweeter_figuration == 6) {
					b_obod_t = BitmapFactory.decodeResource(res,
							R.drawable.oh_7);
				} else if (pref_tweeter_figuration == 7) {
					b_obod_t = BitmapFactory.decodeResource(res,
							R.drawable.oh_8);
				} else if (pref_tweeter_figuration == 8) {
					b_obod_t = BitmapFactory.decodeResource(res,
							R.drawable.oh_9);
				} else if (pref_tweeter_figuration == 9) {
					b_obod_t = BitmapFactory.decodeResource(res,
							R.drawable.oh_10);
				} else if (pref_tweeter_figuration == 10) {
					b_obod_t = BitmapFactory.decodeResource(res,
							R.drawable.oh_11);
				} else {
					b_obod_t = BitmapFactory.decodeResource(res,
							R.drawable.oh_12);
				}
			}

			// b_obod is loaded in every layout because each one draws it; values 11 and above pick
			// from two further images, with 12 and above sharing the last.
			if (pref_speaker_figuration == 0) {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_1);
			} else if (pref_speaker_figuration == 1) {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_2);
			} else if (pref_speaker_figuration == 2) {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_3);
			} else if (pref_speaker_figuration == 3) {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_4);
			} else if (pref_speaker_figuration == 4) {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_5);
			} else if (pref_speaker_figuration == 5) {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_6);
			} else if (pref_speaker_figuration == 6) {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_7);
			} else if (pref_speaker_figuration == 7) {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_8);
			} else if (pref_speaker_figuration == 8) {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_9);
			} else if (pref_speaker_figuration == 9) {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_10);
			} else if (pref_speaker_figuration == 10) {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_11);
			} else if (pref_speaker_figuration == 11) {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_l_1);
			} else {
				b_obod = BitmapFactory.decodeResource(res, R.drawable.o_l_3);
			}

			// Layout. Count 0 keeps the scale computed above and centres one figure when drawing;
			// count 1 places two equal speakers; any other count pairs a tweeter at the first
			// position with a speaker at the second. Coordinates multiply unscaled bitmap sizes by
			// scale_bitmaps, which equals the sizes after the scaling step below.
			if (pref_speaker_count == 0) {
				two_speakers = false;
			} else if (pref_speaker_count == 1) {
				two_speakers = true;
				// portret is recomputed from the same comparison used earlier, so its value does
				// not change here.
				if (width_canvas < height_canvas) {
					portret = true;
				} else {
					portret = false;
				}

				if (portret) {
					// Each speaker may use 90% of half the height; height_canvas / 2 is integer
					// division before the float multiply. For 1920 this gives 864, so an overlay
					// taller than 864 px is shrunk to fit, while a shorter one scales by 864 / 720
					// = 1.2.
					float min_size = height_canvas / 2 * 0.9f;
					float scale;
					if (min_size < b_obod.getHeight()) {
						scale = min_size / b_obod.getHeight();
					} else {
						scale = min_size / scale_min_size;
					}

					scale_bitmaps = scale;

					// Both speakers are centred horizontally; the first is centred on the upper
					// quarter line moved down by bar_offset, the second on the lower quarter line,
					// each offset by half the scaled bitmap width.
					x_1 = width_canvas / 2 - scale_bitmaps * b_speaker[1].getWidth() / 2;
					x_2 = width_canvas / 2 - scale_bitmaps * b_speaker[1].getWidth() / 2;
					y_1 = height_canvas / 2 - height_canvas / 4 - scale_bitmaps
							* b_speaker[1].getWidth() / 2 + bar_offset;
					y_2 = height_canvas / 2 + height_canvas / 4 - scale_bitmaps
							* b_speaker[1].getWidth() / 2;

					// Overlay positions repeat the same centres with b_obod sizes, so each overlay
					// surrounds its speaker.
					x_1_o = width_canvas / 2 - scale_bitmaps * b_obod.getWidth() / 2;
					x_2_o = width_canvas / 2 - scale_bitmaps * b_obod.getWidth() / 2;
					y_1_o = height_canvas / 2 - height_canvas / 4 - scale_bitmaps
							* b_obod.getWidth() / 2 + bar_offset;
					y_2_o = height_canvas / 2 + height_canvas / 4 - scale_bitmaps
							* b_obod.getWidth() / 2;

					// Ring centres are the figure centres: the top-left corner plus half the
					// scaled width in each direction.
					wave_x_1 = x_1 + scale_bitmaps * b_speaker[1].getWidth() / 2;
					wave_x_2 = x_2 + scale_bitmaps * b_speaker[1].getWidth() / 2;
					wave_y_1 = y_1 + scale_bitmaps * b_speaker[1].getWidth() / 2;
					wave_y_2 = y_2 + scale_bitmaps * b_speaker[1].getWidth() / 2;
				} else {
					// Landscape: each speaker may use 97% of half the width, and the two are
					// centred on the left and right quarter lines at mid-height.
					float min_size = width_canvas / 2 * 0.97f;
					float scale;
					if (min_size < b_obod.getHeight()) {
						scale = min_size / b_obod.getHeight();
					} else {
						scale = min_size / scale_min_size;
					}

					scale_bitmaps = scale;

					y_1 = height_canvas / 2 - scale_bitmaps
							* b_speaker[1].getWidth() / 2;
					y_2 = height_canvas / 2 - scale_bitmaps
							* b_speaker[1].getWidth() / 2;
					x_1 = width_canvas / 2 - width_canvas / 4 - scale_bitmaps
							* b_speaker[1].getWidth() / 2;
					x_2 = width_canvas / 2 + width_canvas / 4 - scale_bitmaps
							* b_speaker[1].getWidth() / 2;

					y_1_o = height_canvas / 2 - scale_bitmaps
							* b_obod.getWidth() / 2;
					y_2_o = height_canvas / 2 - scale_bitmaps
							* b_obod.getWidth() / 2;
					x_1_o = width_canvas / 2 - width_canvas / 4 - scale_bitmaps
							* b_obod.getWidth() / 2;
					x_2_o = width_canvas / 2 + width_canvas / 4 - scale_bitmaps
							* b_obod.getWidth() / 2;

					wave_x_1 = x_1 + scale_bitmaps * b_speaker[1].getWidth() / 2;
					wave_x_2 = x_2 + scale_bitmaps * b_speaker[1].getWidth() / 2;
					wave_y_1 = y_1 + scale_bitmaps * b_speaker[1].getWidth() / 2;
					wave_y_2 = y_2 + scale_bitmaps * b_speaker[1].getWidth() / 2;
				}
			} else {
				two_speakers = true;
				if (portret) {

					// Portrait tweeter layout keeps the scale from the orientation step: the
					// tweeter is centred 360 scaled px above mid-height and the speaker 180 scaled
					// px below, both moved down by bar_offset.
					x_1 = width_canvas / 2 - scale_bitmaps * b_tweeter[1].getWidth() / 2;
					x_2 = width_canvas / 2 - scale_bitmaps * b_speaker[1].getWidth() / 2;
					y_1 = height_canvas / 2 - scale_bitmaps * scale_min_size / 2 + bar_offset
							- scale_bitmaps * b_tweeter[1].getWidth() / 2;
					y_2 = height_canvas / 2 + scale_bitmaps * scale_min_size_h / 2 + bar_offset
							- scale_bitmaps * b_speaker[1].getWidth() / 2;

					// Overlays use the same centres, with b_obod_t behind the tweeter and b_obod
					// behind the speaker.
					x_1_o = width_canvas / 2 - scale_bitmaps * b_obod_t.getWidth() / 2;
					x_2_o = width_canvas / 2 - scale_bitmaps * b_obod.getWidth() / 2;
					y_1_o = height_canvas / 2 - scale_bitmaps * scale_min_size / 2 + bar_offset
							- scale_bitmaps * b_obod_t.getWidth() / 2;
					y_2_o = height_canvas / 2 + scale_bitmaps * scale_min_size_h / 2 + bar_offset
							- scale_bitmaps * b_obod.getWidth() / 2;

					wave_x_1 = x_1 + scale_bitmaps * b_tweeter[1].getWidth() / 2;
					wave_x_2 = x_2 + scale_bitmaps * b_speaker[1].getWidth() / 2;
					wave_y_1 = y_1 + scale_bitmaps * b_tweeter[1].getWidth() / 2;
					wave_y_2 = y_2 + scale_bitmaps * b_speaker[1].getWidth() / 2;
				} else {
					// Landscape tweeter layout sizes itself like the two-speaker landscape case,
					// with the tweeter on the left quarter line and the speaker on the right.
					float min_size = width_canvas / 2 * 0.97f;
					float scale;
					if (min_size < b_obod.getHeight()) {
						scale = min_size / b_obod.getHeight();
					} else {
						scale = min_size / scale_min_size;
					}
					scale_bitmaps = scale;

					y_1 = height_canvas / 2 - scale_bitmaps * b_tweeter[1].getWidth()
							/ 2;
					y_2 = height_canvas / 2 - scale_bitmaps * b_speaker[1].getWidth()
							/ 2;
					x_1 = width_canvas / 2 - width_canvas / 4 - scale_bitmaps
							* b_tweeter[1].getWidth() / 2 ;
					x_2 = width_canvas / 2 + width_canvas / 4 - scale_bitmaps
							* b_speaker[1].getWidth() / 2;

					y_1_o = height_canvas / 2 - scale_bitmaps
							* b_obod_t.getWidth() / 2;
					y_2_o = height_canvas / 2 - scale_bitmaps
							* b_obod.getWidth() / 2;
					x_1_o = width_canvas / 2 - width_canvas / 4 - scale_bitmaps
							* b_obod_t.getWidth() / 2 ;
					x_2_o = width_canvas / 2 + width_canvas / 4 - scale_bitmaps
							* b_obod.getWidth() / 2;

					wave_x_1 = x_1 + scale_bitmaps * b_tweeter[1].getWidth() / 2;
					wave_x_2 = x_2 + scale_bitmaps * b_speaker[1].getWidth() / 2;
					wave_y_1 = y_1 + scale_bitmaps * b_tweeter[1].getWidth() / 2;
					wave_y_2 = y_2 + scale_bitmaps * b_speaker[1].getWidth() / 2;
				}
			}

			// Scaling comes after the positions, which already multiply original sizes by
			// scale_bitmaps, so the scaled bitmaps land where planned. At exactly 1 the decoded
			// bitmaps are used as they are. New sizes are truncated to int, for example 300 px at
			// 1.3 becomes 390.
			if (scale_bitmaps != 1) {
				for (int i = 0; i < 5; i++) {
					b_speaker[i] = Bitmap.createScaledBitmap(
							b_speaker[i],
							(int) (b_speaker[i].getWidth() * scale_bitmaps),
							(int) (b_speaker[i].getHeight() * scale_bitmaps),
							true);
					if (pref_speaker_count == 0 | pref_speaker_count == 1) {
					} else {
						b_tweeter[i] = Bitmap.createScaledBitmap(
								b_tweeter[i],
								(int) (b_tweeter[i].getWidth() * scale_bitmaps),
								(int) (b_tweeter[i].getHeight() * scale_bitmaps),
								true);
					}
				}
				b_obod = Bitmap.createScaledBitmap(
						b_obod,
						(int) (b_obod.getWidth() * scale_bitmaps),
						(int) (b_obod.getHeight() * scale_bitmaps),
						true);
				if (pref_speaker_count == 0 | pref_speaker_count == 1) {
				} else {
					b_obod_t = Bitmap.createScaledBitmap(
							b_obod_t,
							(int) (b_obod_t.getWidth() * scale_bitmaps),
							(int) (b_obod_t.getHeight() * scale_bitmaps),
							true);
				}
			}

			// Draw it
			if (c_back != null)
				c_back = null;

			// Overlays are painted into b_back once per init, so each frame shows background and
			// overlays with a single drawBitmap.
			c_back = new Canvas(b_back);

			// The single overlay is centred using its scaled size; the two-figure layouts use the
			// overlay positions computed above.
			if (pref_speaker_count == 0) {
				c_back.drawBitmap(b_obod,
						width_canvas / 2 - b_obod.getWidth() / 2,
						height_canvas / 2 - b_obod.getHeight() / 2,
						null);
			} else if (pref_speaker_count == 1) {
				c_back.drawBitmap(b_obod, x_1_o, y_1_o, null);
				c_back.drawBitmap(b_obod, x_2_o, y_2_o, null);
			} else {
				c_back.drawBitmap(b_obod_t, x_1_o, y_1_o, null);
				c_back.drawBitmap(b_obod, x_2_o, y_2_o, null);
			}

			// Fill logic array level-show with false
			sc_max = 0;

			// Together with sc_max = 0 above, clearing every flag and threshold means the first
			// update with any nonzero total becomes the new peak and rebuilds the thresholds in
			// onCaptureAudio.
			for (int i = 0; i < 4; i++) {
				sc_levels_show[i][0] = false;
				sc_levels_show[i][1] = false;
			}

			for (int i = 0; i < 4; i++) {
				sc_levels_values[i][0] = 0;
				sc_levels_values[i][1] = 0;
			}

			// Color of equalizer
			if (pref_beq == 0) {
				// pref_beq picks the bar paint: solid colours clear any shader, while 5 and 6 set
				// a horizontal gradient across the screen width so each bar takes the colour at
				// its x position; values above 7 use the last colour.
				p_eq.setShader(null);
				p_eq.setColor(Color.WHITE);
			} else if (pref_beq == 1) {
				p_eq.setShader(null);
				p_eq.setColor(Color.BLACK);
			} else if (pref_beq == 2) {
				p_eq.setShader(null);
				p_eq.setColor(Color.RED);
			} else if (pref_beq == 3) {
				p_eq.setShader(null);
				p_eq.setColor(0xff1c4eaf);
			} else if (pref_beq == 4) {
				p_eq.setShader(null);
				p_eq.setColor(Color.GREEN);
			} else if (pref_beq == 5) {
				p_eq.setShader(new LinearGradient(0, 0, width_canvas, 0,
						new int[] { 0xff000099, 0xff990000, 0xff009900 },
						null, Shader.TileMode.CLAMP));
			} else if (pref_beq == 6) {
				p_eq.setShader(new LinearGradient(0, 0, width_canvas, 0,
						new int[] { 0xffff0000, 0xffff8000, 0xffffff00,
								0xff00ff00, 0xff61c3ff, 0xff0000ff, 0xff5a009d },
						null, Shader.TileMode.CLAMP));
			} else if (pref_beq == 7) {
				p_eq.setShader(null);
				p_eq.setColor(0xfffe6600);
			} else {
				p_eq.setShader(null);
				p_eq.setColor(0xfffcff00);
			}

			// Color of equalizer top
			if (pref_beq_top_color == 0) {
				// The marker paint follows the same pattern; setting 6 and values of 8 and above
				// take the final colour.
				p_eq_top.setShader(null);
				p_eq_top.setColor(Color.WHITE);
			} else if (pref_beq_top_color == 1) {
				p_eq_top.setShader(null);
				p_eq_top.setColor(Color.BLACK);
			} else if (pref_beq_top_color == 2) {
				p_eq_top.setShader(null);
				p_eq_top.setColor(0xff990000);
			} else if (pref_beq_top_color == 3) {
				p_eq_top.setShader(null);
				p_eq_top.setColor(0xff1c4eaf);
			} else if (pref_beq_top_color == 4) {
				p_eq_top.setShader(null);
				p_eq_top.setColor(0xff009900);
			} else if (pref_beq_top_color == 5) {
				p_eq_top.setShader(new LinearGradient(0, 0, width_canvas, 0,
						new int[] { 0xff000099, 0xff990000, 0xff009900 },
						null, Shader.TileMode.CLAMP));
			} else if (pref_beq_top_color == 7) {
				p_eq_top.setShader(null);
				p_eq_top.setColor(0xfffe6600);
			} else {
				p_eq_top.setShader(null);
				p_eq_top.setColor(0xfffcff00);
			}

			// Bar height from density and pref_beq_height: at 320 dpi setting 0 gives 128 * 3.2 =
			// 409 px, setting 1 gives 256 and other values 140, before the arc bonus in
			// onCaptureAudio.
			if (pref_beq_height == 0) {
				eq_height = (int) (res.getDisplayMetrics().densityDpi / 2.5f * 3.2f);
			} else if (pref_beq_height == 1) {
				eq_height = (int) (res.getDisplayMetrics().densityDpi / 2.5f * 2f);
			} else {
				eq_height = (int) (res.getDisplayMetrics().densityDpi / 2.5f * 1.1f);
			}

			// Applied after the colour because setColor also replaces the alpha; opacity settings
			// 0 to 4 map to 255, 200, 150, 100 and 50, any other to 0.
			p_eq.setAlpha(pref_beq_opacity_value);

			// Init v_N scale
			if (pref_speaker_band == 0) {
				// The band setting decides how many values onCaptureAudio computes and which feed
				// v_mo; any other value keeps the previous v_N_scale.
				v_N_scale = 2;
			} else if (pref_speaker_band == 1) {
				v_N_scale = 4;
			} else if (pref_speaker_band == 2) {
				v_N_scale = 8;
			}

			// Fractions are refreshed now, and sc_levels_values follows them at the next new peak.
			onSensetivityInit();

			// The ring starts at 255 px times the figure scale, for example 382.5 px at scale 1.5,
			// and grows from there.
			wave_radius = 255 * scale_bitmaps;
			wave_radius_add_delta = 9;
			wave_stroke_width = 20;
			p_wave_out.setStrokeWidth(wave_stroke_width);

			// onWaveInit runs after these defaults, so its intensity values replace the growth
			// step set just above.
			onWaveInit();

			// Cleared only after the rebuild so onDraw does not run it again on the next frame.
			pref_engine_reinit = false;
		}

		/**
		 * Sets how fast the ring grows and fades. Intensity 0 adds 10 px and removes 5 alpha per
		 * frame, so from alpha 100 it is drawn 20 times and grows 190 px; intensity 1 lasts 15
		 * frames and intensity 2 ten.
		 */
		private void onWaveInit() {

			if (pref_wave_intensity == 0) {
				wave_radius_add_delta = 10;
				wave_alpha_div = 5;
			} else if (pref_wave_intensity == 1) {
				wave_radius_add_delta = 8;
				wave_alpha_div = 7;
			} else {
				wave_radius_add_delta = 7;
				wave_alpha_div = 10;
			}

			// Ring colour; values above 3 use green. Its alpha is set again on every ring frame in
			// onWaveDraw.
			if (pref_wave_color == 0) {
				p_wave_out.setColor(Color.GRAY);
			} else if (pref_wave_color == 1) {
				p_wave_out.setColor(Color.BLACK);
			} else if (pref_wave_color == 2) {
				p_wave_out.setColor(0xffaa0000);
			} else if (pref_wave_color == 3) {
				p_wave_out.setColor(0xff1c4eaf);
			} else {
				p_wave_out.setColor(Color.GREEN);
			}
		}

		/**
		 * Replaces the band fractions by sensitivity. The top threshold sits at 75% of the peak by
		 * default, 80% at setting 1 and about 92% at setting 2, where the middle threshold also
		 * rises to about 60%, so higher settings need louder sound for the larger frames.
		 */
		private void onSensetivityInit() {
			if (pref_speaker_sensitivity == 2) {
				sc_levels[0][0] = 0.125f;
				sc_levels[0][1] = 0.25f;
				sc_levels[1][0] = 0.25f;
				sc_levels[1][1] = 0.59999996f;
				sc_levels[2][0] = 0.59999996f;
				sc_levels[2][1] = 0.9166667f;
				sc_levels[3][0] = 0.9166667f;
				sc_levels[3][1] = 1.0f;
			} else if (pref_speaker_sensitivity == 1) {
				sc_levels[0][0] = 0.125f;
				sc_levels[0][1] = 0.25f;
				sc_levels[1][0] = 0.25f;
				sc_levels[1][1] = 0.5f;
				sc_levels[2][0] = 0.5f;
				sc_levels[2][1] = 0.8f;
				sc_levels[3][0] = 0.8f;
				sc_levels[3][1] = 1.0f;
			} else {
				sc_levels[0][0] = 0.125f;
				sc_levels[0][1] = 0.25f;
				sc_levels[1][0] = 0.25f;
				sc_levels[1][1] = 0.5f;
				sc_levels[2][0] = 0.5f;
				sc_levels[2][1] = 0.75f;
				sc_levels[3][0] = 0.75f;
				sc_levels[3][1] = 1.0f;
			}
		}

		/**
		 * Starts capture and the frame loop when shown, creating a Capture of v_N samples on first
		 * use; when hidden it stops capture but keeps the object, and the loop ends because draw
		 * sees mVisible false.
		 */
		@Override
		public void onVisibilityChanged(boolean visible) {
			mVisible = visible;
			if (visible) {
				if (mCapture == null)
					mCapture = new Capture(v_N);
				mCapture.start();
				draw();
			} else {
				if (mCapture != null)
					mCapture.stop();
			}
		}

		/**
		 * A new surface size rebuilds all bitmaps and layout before drawing, so the first frame
		 * already uses the new sizes.
		 */
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);

			// mScreenRect is the area locked in draw, so it has to be set before the draw call
			// below.
			mScreenRect = new Rect(0, 0, width, height);

			Log.v("vav", "onSurfaceChanged height = " + height);

			onEngineInit(0, 0);

			draw();
		}

		/**
		 * Stops the frame loop so no pending callback draws to a surface that no longer exists.
		 */
		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			mVisible = false;
			mHandler.removeCallbacks(mUpdateDisplay);
		}

		/**
		 * Ends the loop and stops preference callbacks to this engine; the shared Capture is
		 * released only in the service's onDestroy.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			mVisible = false;
			mHandler.removeCallbacks(mUpdateDisplay);
			// Remove pref listener
			pref = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			pref.unregisterOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Locks the canvas for mScreenRect, renders one frame through onDraw and posts it, then
		 * schedules the next frame 10 ms later if still visible. The finally block unlocks the
		 * canvas even when onDraw throws.
		 */
		@SuppressLint("WrongCall")
		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;

			try {
				// lockCanvas can return null when the surface is not ready; the frame is skipped,
				// but the next one is still scheduled below.
				c = holder.lockCanvas(mScreenRect);
				if (c != null) {
					onDraw(c);
				}
			} finally {
				if (c != null) {
					// An IllegalArgumentException from posting is ignored, so the scheduling below
					// still runs.
					try {
						holder.unlockCanvasAndPost(c);
					} catch (IllegalArgumentException e) {
					}
				}
			}

			// Removing pending callbacks first keeps a single chain; draw is entered from the
			// runnable, onVisibilityChanged and onSurfaceChanged, and each entry would otherwise
			// add another chain.
			mHandler.removeCallbacks(mUpdateDisplay);
			if (mVisible) {
				mHandler.postDelayed(mUpdateDisplay, 10);
			}
		}

		/**
		 * Draws one step of the expanding ring, restarting it when the top frame has fired and the
		 * previous ring has faded.
		 */
		private void onWaveDraw(Canvas c) {
			// A trigger that arrives while a ring is still visible is dropped, because wave_init
			// is cleared at the end of every call.
			if (wave_init & wave_alpha <= 0) {
				wave_alpha = 100;
				wave_radius_add = 0;
			}

			if (wave_alpha > 0) {
				p_wave_out.setAlpha(wave_alpha);

				// One figure: ring at the screen centre; two speakers: one ring around each;
				// tweeter layout: a ring around the speaker at the second position only.
				if (pref_speaker_count == 0) {
					c.drawCircle(width_canvas / 2, height_canvas / 2,
							(wave_radius + wave_radius_add), p_wave_out);
				} else if (pref_speaker_count == 1) {
					c.drawCircle(wave_x_1, wave_y_1, (wave_radius + wave_radius_add),
							p_wave_out);
					c.drawCircle(wave_x_2, wave_y_2, (wave_radius + wave_radius_add),
							p_wave_out);
				} else {
					c.drawCircle(wave_x_2, wave_y_2, (wave_radius + wave_radius_add),
							p_wave_out);
				}

				// Alpha falls and the radius grows each drawn frame; once alpha reaches 0 or below
				// nothing is drawn until the next trigger.
				wave_alpha = wave_alpha - wave_alpha_div;
				wave_radius_add = wave_radius_add + wave_radius_add_delta;
			}

			wave_init = false;
		}

		/**
		 * Picks the frame for each figure from v_mo and the thresholds. Per-band flags make a
		 * band's frame show for one frame when the level enters that band, with the resting frame
		 * 1 after it. It also lowers sc_max on every frame so the peak drifts toward recent
		 * levels.
		 */
		private void onScaleDraw(Canvas c) {
			// [0][0] set by the top band means its frame was just shown; this frame draws rest and
			// clears the flag before any threshold is checked.
			if (sc_levels_show[0][0]) {
				if (pref_speaker_count == 0) {
					c.drawBitmap(
							b_speaker[1],
							width_canvas / 2 - b_speaker[1].getWidth() / 2,
							height_canvas / 2 - b_speaker[1].getHeight() / 2
									+ sp_y_offset, null);
				} else if (pref_speaker_count == 1) {
					c.drawBitmap(b_speaker[1], x_1, y_1, null);
					c.drawBitmap(b_speaker[1], x_2, y_2, null);
				} else {
					c.drawBitmap(b_tweeter[1], x_1, y_1, null);
					c.drawBitmap(b_speaker[1], x_2, y_2, null);
				}

				sc_levels_show[0][0] = false;

			} else if (v_mo > sc_levels_values[3][0]) {
				// Still in the top band after its frame was shown: draw the resting frame until
				// the level leaves the band.
				if (sc_levels_show[3][0]) {
					if (pref_speaker_count == 0) {
						c.drawBitmap(
								b_speaker[1],
								width_canvas / 2 - b_speaker[1].getWidth() / 2,
								height_canvas / 2 - b_speaker[1].getHeight() / 2
										+ sp_y_offset, null);
					} else if (pref_speaker_count == 1) {
						c.drawBitmap(b_speaker[1], x_1, y_1, null);
						c.drawBitmap(b_speaker[1], x_2, y_2, null);
					} else {
						c.drawBitmap(b_tweeter[1], x_1, y_1, null);
						c.drawBitmap(b_speaker[1], x_2, y_2, null);
					}

					sc_levels_show[3][1] = true;

				} else {
					// Entering the top band draws frame 4, arms the ring through wave_init, and
					// sets [0][0] so the next frame shows rest even if the level stays high.
					if (pref_speaker_count == 0) {
						c.drawBitmap(
								b_speaker[4],
								width_canvas / 2 - b_speaker[1].getWidth() / 2,
								height_canvas / 2 - b_speaker[1].getHeight() / 2
										+ sp_y_offset, null);
					} else if (pref_speaker_count == 1) {
						c.drawBitmap(b_speaker[4], x_1, y_1, null);
						c.drawBitmap(b_speaker[4], x_2, y_2, null);
					} else {
						c.drawBitmap(b_tweeter[4], x_1, y_1, null);
						c.drawBitmap(b_speaker[4], x_2, y_2, null);
					}

					wave_init = true;

					// Set flags
					sc_levels_show[3][0] = true;
					sc_levels_show[0][0] = true;

				}

				// Clearing the other bands' entry flags lets them fire again when the level later
				// falls into them.
				sc_levels_show[0][1] = false;
				sc_levels_show[1][0] = false;
				sc_levels_show[1][1] = false;
				sc_levels_show[2][0] = false;
				sc_levels_show[2][1] = false;

			} else if (v_mo > sc_levels_values[2][0]) {

				// The middle band shows frame 3 once on entry and rest afterwards; it does not arm
				// the ring.
				if (sc_levels_show[2][0]) {
					if (pref_speaker_count == 0) {
						c.drawBitmap(
								b_speaker[1],
								width_canvas / 2 - b_speaker[1].getWidth() / 2,
								height_canvas / 2 - b_speaker[1].getHeight() / 2
										+ sp_y_offset, null);
					} else if (pref_speaker_count == 1) {
						c.drawBitmap(b_speaker[1], x_1, y_1, null);
						c.drawBitmap(b_speaker[1], x_2, y_2, null);
					} else {
						c.drawBitmap(b_tweeter[1], x_1, y_1, null);
						c.drawBitmap(b_speaker[1], x_2, y_2, null);
					}

					sc_levels_show[2][1] = true;

				} else {
					if (pref_speaker_count == 0) {
						c.drawBitmap(
								b_speaker[3],
								width_canvas / 2 - b_speaker[1].getWidth() / 2,
								height_canvas / 2 - b_speaker[1].getHeight() / 2
										+ sp_y_offset, null);
					} else if (pref_speaker_count == 1) {
						c.drawBitmap(b_speaker[3], x_1, y_1, null);
						c.drawBitmap(b_speaker[3], x_2, y_2, null);
					} else {
						c.drawBitmap(b_tweeter[3], x_1, y_1, null);
						c.drawBitmap(b_speaker[3], x_2, y_2, null);
					}

					sc_levels_show[2][0] = true;

				}

				// Leaving the top band clears [3][0], so a later rise above the top threshold
				// shows frame 4 again.
				sc_levels_show[0][1] = false;
				sc_levels_show[1][0] = false;
				sc_levels_show[1][1] = false;
				sc_levels_show[3][0] = false;
				sc_levels_show[3][1] = false;

			} else if (v_mo > sc_levels_values[1][0]) {
				// After entering the low band, with vibration on, a single speaker or two speakers
				// alternate between frames 1 and 0 on every frame, tracked by vb_1, which keeps
				// its value between calls.
				if (sc_levels_show[1][0]) {
					if (pref_speaker_vibro) {
						if (pref_speaker_count == 0) {
							if (vb_1) {
								c.drawBitmap(
										b_speaker[1],
										width_canvas / 2 - b_speaker[1].getWidth() / 2,
										height_canvas / 2 - b_speaker[1]
												.getHeight() / 2 + sp_y_offset,
										null);
								vb_1 = false;
							} else {
								c.drawBitmap(
										b_speaker[0],
										width_canvas / 2 - b_speaker[1].getWidth() / 2,
										height_canvas / 2 - b_speaker[1]
												.getHeight() / 2 + sp_y_offset,
										null);
								vb_1 = true;
							}
						} else if (pref_speaker_count == 1) {
							if (vb_1) {
								c.drawBitmap(b_speaker[1], x_1, y_1, null);
								c.drawBitmap(b_speaker[1], x_2, y_2, null);
								vb_1 = false;
							} else {
								c.drawBitmap(b_speaker[0], x_1, y_1, null);
								c.drawBitmap(b_speaker[0], x_2, y_2, null);
								vb_1 = true;
							}
						} else {
							if (vb_1) {
								c.drawBitmap(b_tweeter[1], x_1, y_1, null);
								c.drawBitmap(b_speaker[1], x_2, y_2, null);
								vb_1 = false;
							} else {
								c.drawBitmap(b_tweeter[1], x_1, y_1, null);
								c.drawBitmap(b_speaker[1], x_2, y_2, null);
								vb_1 = true;
							}
						}
					} else {
						if (pref_speaker_count == 0) {
							c.drawBitmap(
									b_speaker[1],
									width_canvas / 2 - b_speaker[1].getWidth() / 2,
									height_canvas / 2 - b_speaker[1].getHeight() / 2
											+ sp_y_offset, null);
						} else if (pref_speaker_count == 1) {
							c.drawBitmap(b_speaker[1], x_1, y_1, null);
							c.drawBitmap(b_speaker[1], x_2, y_2, null);
						} else {
							c.drawBitmap(b_tweeter[1], x_1, y_1, null);
							c.drawBitmap(b_speaker[1], x_2, y_2, null);
						}
					}

					sc_levels_show[1][1] = true;

				} else {
					// Entering the low band draws frame 2 once and sets [1][0], switching later
					// frames to the branch above.
					if (pref_speaker_count == 0) {
						c.drawBitmap(
								b_speaker[2],
								width_canvas / 2 - b_speaker[1].getWidth() / 2,
								height_canvas / 2 - b_speaker[1].getHeight() / 2
										+ sp_y_offset, null);
					} else if (pref_speaker_count == 1) {
						c.drawBitmap(b_speaker[2], x_1, y_1, null);
						c.drawBitmap(b_speaker[2], x_2, y_2, null);
					} else {
						c.drawBitmap(b_tweeter[2], x_1, y_1, null);
						c.drawBitmap(b_speaker[2], x_2, y_2, null);
					}

					sc_levels_show[1][0] = true;

				}

				sc_levels_show[0][1] = false;
				sc_levels_show[2][0] = false;
				sc_levels_show[2][1] = false;
				sc_levels_show[3][0] = false;
				sc_levels_show[3][1] = false;

			} else if (v_mo > sc_levels_values[0][0]) {

				// Just above the lowest threshold: resting frame, all entry flags cleared, and
				// sc_max lowered by one extra step.
				if (pref_speaker_count == 0) {
					c.drawBitmap(
							b_speaker[1],
							width_canvas / 2 - b_speaker[1].getWidth() / 2,
							height_canvas / 2 - b_speaker[1].getHeight() / 2
									+ sp_y_offset, null);
				} else if (pref_speaker_count == 1) {
					c.drawBitmap(b_speaker[1], x_1, y_1, null);
					c.drawBitmap(b_speaker[1], x_2, y_2, null);
				} else {
					c.drawBitmap(b_tweeter[1], x_1, y_1, null);
					c.drawBitmap(b_speaker[1], x_2, y_2, null);
				}

				sc_levels_show[0][1] = true;
				sc_levels_show[1][0] = false;
				sc_levels_show[1][1] = false;
				sc_levels_show[2][0] = false;
				sc_levels_show[2][1] = false;
				sc_levels_show[3][0] = false;
				sc_levels_show[3][1] = false;

				sc_max--;

			} else {

				// At or below the lowest threshold, including silence: resting frame and every
				// flag cleared, so any band can fire again.
				if (pref_speaker_count == 0) {
					c.drawBitmap(
							b_speaker[1],
							width_canvas / 2 - b_speaker[1].getWidth() / 2,
							height_canvas / 2 - b_speaker[1].getHeight() / 2
									+ sp_y_offset, null);
				} else if (pref_speaker_count == 1) {
					c.drawBitmap(b_speaker[1], x_1, y_1, null);
					c.drawBitmap(b_speaker[1], x_2, y_2, null);
				} else {
					c.drawBitmap(b_tweeter[1], x_1, y_1, null);
					c.drawBitmap(b_speaker[1], x_2, y_2, null);
				}

				sc_levels_show[0][0] = false;
				sc_levels_show[0][1] = false;
				sc_levels_show[1][0] = false;
				sc_levels_show[1][1] = false;
				sc_levels_show[2][0] = false;
				sc_levels_show[2][1] = false;
				sc_levels_show[3][0] = false;
				sc_levels_show[3][1] = false;

				sc_max--;

			}

			// sc_max is an int, so subtracting 0.2 truncates: 10 becomes 9.8 and then 9. A
			// positive sc_max therefore drops by 1 per frame in the upper bands and by 2 in the
			// two lowest branches, which also decrement it above; this line alone leaves 0 at 0.
			sc_max -= (0.2);
		}

		/**
		 * Draws the 32 bars along the bottom edge of the display from eq_magn_pix_show, plus a 5
		 * px marker per bar that either rides the bar top or holds the peak and falls slowly.
		 */
		private void onEqDraw(Canvas c) {
			// Draw bands
			for (int i = 0; i < v_N / eq_N_scale; i++) {
				if (!pref_beq_dash_enable) {
					// Bar i spans from width*i/32 to that plus width/32 minus 1, in integer
					// pixels, leaving a 1 px gap; at width 1080 bar 5 covers 168 to 200.
					c.drawRect(((width_canvas * i) / (v_N / eq_N_scale)),
							(height_canvas - eq_magn_pix_show[i]),
							((width_canvas * i) / (v_N / eq_N_scale)
									+ (width_canvas / (v_N / eq_N_scale)) - 1),
							height_canvas, p_eq);
				} else {
					// Dashed mode draws one 3 px dash for each full 5 px of height, stacked upward
					// with 2 px gaps; 27 px gives 5 dashes, and under 5 px gives none.
					int lines_count = (int) (eq_magn_pix_show[i] / 5f);

					for (int j = 0; j < lines_count; j++) {
						c.drawRect(((width_canvas * i) / (v_N / eq_N_scale)),
								(height_canvas - 3 - j * 5),
								((width_canvas * i) / (v_N / eq_N_scale)
										+ (width_canvas / (v_N / eq_N_scale)) - 1),
								(height_canvas - j * 5), p_eq);
					}
				}

				// eq_top_y holds the marker height for each band; it jumps up to the bar whenever
				// the bar is higher.
				if (eq_top_y[i] < eq_magn_pix_show[i]) {
					eq_top_y[i] = (eq_magn_pix_show[i]);
				}

				// Setting 1 puts the marker directly on the bar top; any other value draws the
				// held peak and lets it fall.
				if (pref_beq_top == 1) {
					// If no top in off
					c.drawRect(((width_canvas * i) / (v_N / eq_N_scale)),
							(height_canvas - eq_magn_pix_show[i] - 5),
							((width_canvas * i) / (v_N / eq_N_scale)
									+ (width_canvas / (v_N / eq_N_scale)) - 1),
							(height_canvas - eq_magn_pix_show[i]), p_eq_top);
				} else {
					// If equalizer top in on
					c.drawRect(((width_canvas * i) / (v_N / eq_N_scale)),
							(height_canvas - eq_top_y[i] - 5),
							((width_canvas * i) / (v_N / eq_N_scale)
									+ (width_canvas / (v_N / eq_N_scale)) - 1),
							(height_canvas - eq_top_y[i]), p_eq_top);

					// Fall per frame is 2.7, 1.7, 1.0 or 0.5 px for speeds 0, 1, 2 and any other
					// value; falling stops once the height drops below 0, so 0.4 - 2.7 leaves it
					// resting at -2.3.
					if (pref_beq_top_speed == 0) {
						if (eq_top_y[i] >= 0)
							eq_top_y[i] -= (2.7f);
					} else if (pref_beq_top_speed == 1) {
						if (eq_top_y[i] >= 0)
							eq_top_y[i] -= (1.7f);
					} else if (pref_beq_top_speed == 2) {
						if (eq_top_y[i] >= 0)
							eq_top_y[i] -= (1.0f);
					} else {
						if (eq_top_y[i] >= 0)
							eq_top_y[i] -= (0.5f);
					}
				}
			}
		}

		/**
		 * Renders one frame in a fixed order: optional rebuild, background with overlays, audio
		 * update, figures, ring, bars, then a black strip below the display height. Audio is
		 * updated before any figure is drawn so every part of the frame uses the same values.
		 */
		private void onDraw(Canvas c) {
			// Restart engine on change preferences
			if (pref_engine_reinit) {
				// The rebuild runs here, in the drawing path, so preference changes take effect
				// between frames rather than inside the listener.
				onEngineInit(0, 0);
			}

			// b_back has the display size and is drawn at the origin with an identity Matrix; the
			// strip below it is covered at the end of the frame.
			c.drawBitmap(b_back, new Matrix(), null);

			// Must run before onScaleDraw and onEqDraw, which read v_mo, the thresholds and
			// eq_magn_pix_show that it updates.
			onCaptureAudio();

			onScaleDraw(c);

			if (pref_speaker_wave)
				onWaveDraw(c);

			if (pref_beq_enable) {
				onEqDraw(c);
			}

			// Fills height_buttons pixels below the display height with black p_bars, the part of
			// a taller surface that b_back does not reach.
			c.drawRect(0, height_canvas, width_canvas, height_canvas + height_buttons,
					p_bars);
		}

		/**
		 * Reads preferences into fields. With initall every key except the theme is read;
		 * otherwise only the branch matching key runs. With reinit, each read sets
		 * pref_engine_reinit so the next onDraw rebuilds. List values are stored as strings and
		 * parsed with Integer.parseInt, which throws on non-numeric text.
		 */
		private void onPreferencesInit(SharedPreferences sharedPreferences,
				String key, boolean reinit, boolean initall) {
			// The | operator evaluates key.equals on every branch even when initall is already
			// true.
			if (key.equals(PREF_BACKGROUND) | initall) {
				pref_background = Integer.parseInt(sharedPreferences.getString(
						PREF_BACKGROUND, "5"));
				if (reinit)
					pref_engine_reinit = true;
			}

			// PREF_THEME is handled only on an actual change, never through initall, because it
			// writes other keys rather than holding a display setting itself.
			if (key.equals(PREF_THEME)) {
				pref_theme = Integer.parseInt(sharedPreferences.getString(
						PREF_THEME, "14"));
				// The keys onThemeSet writes come back through onSharedPreferenceChanged, which
				// reads each into its field through the branches below.
				onThemeSet(pref_theme);

				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_SPEAKER) | initall) {
				pref_speaker = Integer.parseInt(sharedPreferences.getString(
						PREF_SPEAKER, "9"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_SPEAKER_SENSITIVITY) | initall) {
				pref_speaker_sensitivity = Integer
						.parseInt(sharedPreferences.getString(
								PREF_SPEAKER_SENSITIVITY, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_SPEAKER_FIGURATION) | initall) {
				pref_speaker_figuration = Integer
						.parseInt(sharedPreferences.getString(
								PREF_SPEAKER_FIGURATION, "9"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_SPEAKER_COUNT) | initall) {
				pref_speaker_count = Integer.parseInt(sharedPreferences
						.getString(PREF_SPEAKER_COUNT, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_SPEAKER_BAND) | initall) {
				pref_speaker_band = Integer.parseInt(sharedPreferences
						.getString(PREF_SPEAKER_BAND, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_SPEAKER_VIBRO) | initall) {
				pref_speaker_vibro = sharedPreferences.getBoolean(
						PREF_SPEAKER_VIBRO, true);

				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_TWEETER) | initall) {
				pref_tweeter = Integer.parseInt(sharedPreferences.getString(
						PREF_TWEETER, "1"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_TWEETER_FIGURATION) | initall) {
				pref_tweeter_figuration = Integer.parseInt(sharedPreferences
						.getString(PREF_TWEETER_FIGURATION, "5"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_NO_MUSIC_ENABLE) | initall) {
				pref_no_music_enable = sharedPreferences.getBoolean(
						PREF_NO_MUSIC_ENABLE, false);
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_WAVE_INTENSUTY) | initall) {
				pref_wave_intensity = Integer.parseInt(sharedPreferences
						.getString(PREF_WAVE_INTENSUTY, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_WAVE_COLOR) | initall) {
				pref_wave_color = Integer.parseInt(sharedPreferences
						.getString(PREF_WAVE_COLOR, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_SPEAKER_WAVE) | initall) {
				pref_speaker_wave = sharedPreferences.getBoolean(
						PREF_SPEAKER_WAVE, false);
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_BEQ) | initall) {
				pref_beq = Integer.parseInt(sharedPreferences.getString(
						PREF_BEQ, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_BEQ_OPACITY) | initall) {
				pref_beq_opacity = Integer.parseInt(sharedPreferences
						.getString(PREF_BEQ_OPACITY, "2"));
				// The opacity choice is translated to an alpha here; onEngineInit later applies it
				// to p_eq.
				if (pref_beq_opacity == 0) {
					pref_beq_opacity_value = 255;
				} else if (pref_beq_opacity == 1) {
					pref_beq_opacity_value = 200;
				} else if (pref_beq_opacity == 2) {
					pref_beq_opacity_value = 150;
				} else if (pref_beq_opacity == 3) {
					pref_beq_opacity_value = 100;
				} else if (pref_beq_opacity == 4) {
					pref_beq_opacity_value = 50;
				} else {
					pref_beq_opacity_value = 0;
				}

				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_BEQ_TOP) | initall) {
				pref_beq_top = Integer.parseInt(sharedPreferences.getString(
						PREF_BEQ_TOP, "0"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_BEQ_TOP_COLOR) | initall) {
				pref_beq_top_color = Integer.parseInt(sharedPreferences
						.getString(PREF_BEQ_TOP_COLOR, "8"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_BEQ_TOP_SPEED) | initall) {
				pref_beq_top_speed = Integer.parseInt(sharedPreferences
						.getString(PREF_BEQ_TOP_SPEED, "1"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_BEQ_HEIGHT) | initall) {
				pref_beq_height = Integer.parseInt(sharedPreferences.getString(
						PREF_BEQ_HEIGHT, "2"));
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_BEQ_DASH_ENABLE) | initall) {
				pref_beq_dash_enable = sharedPreferences.getBoolean(
						PREF_BEQ_DASH_ENABLE, true);
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_BEQ_ARC) | initall) {
				pref_beq_arc = sharedPreferences.getBoolean(PREF_BEQ_ARC, true);
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_BEQ_SMOOTH) | initall) {
				pref_beq_smooth = sharedPreferences.getBoolean(PREF_BEQ_SMOOTH,
						true);
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_BEQ_NO_MUSIC_ENABLE) | initall) {
				pref_beq_no_music_enable = sharedPreferences.getBoolean(
						PREF_BEQ_NO_MUSIC_ENABLE, false);
				if (reinit)
					pref_engine_reinit = true;
			}

			if (key.equals(PREF_BEQ_ENABLE) | initall) {
				pref_beq_enable = sharedPreferences.getBoolean(PREF_BEQ_ENABLE,
						true);
				if (reinit)
					pref_engine_reinit = true;
			}
		}

		/**
		 * Writes a bundle of appearance settings for the chosen theme: background, speaker,
		 * overlay, tweeter, tweeter overlay, ring colour, bar colour, bar opacity and marker
		 * colour. Values outside 0 to 13 use the last bundle. Counts, sensitivity and switches are
		 * left untouched.
		 */
		private void onThemeSet(int mTheme) {
			SharedPreferences sharedPreferences = getSharedPreferences(
					PREFERENCES, Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();

			if (mTheme == 0) {
				editor.putString(PREF_BACKGROUND, "0");
				editor.putString(PREF_SPEAKER, "0");
				editor.putString(PREF_SPEAKER_FIGURATION, "2");
				editor.putString(PREF_TWEETER, "8");
				editor.putString(PREF_TWEETER_FIGURATION, "8");
				editor.putString(PREF_WAVE_COLOR, "0");
				editor.putString(PREF_BEQ, "0");
				editor.putString(PREF_BEQ_OPACITY, "2");
				editor.putString(PREF_BEQ_TOP_COLOR, "0");
			} else if (mTheme == 1) {
				editor.putString(PREF_BACKGROUND, "3");
				editor.putString(PREF_SPEAKER, "1");
				editor.putString(PREF_SPEAKER_FIGURATION, "1");
				editor.putString(PREF_TWEETER, "5");
				editor.putString(PREF_TWEETER_FIGURATION, "4");
				editor.putString(PREF_WAVE_COLOR, "1");
				editor.putString(PREF_BEQ, "0");
				editor.putString(PREF_BEQ_OPACITY, "0");
				editor.putString(PREF_BEQ_TOP_COLOR, "0");
			} else if (mTheme == 2) {
				editor.putString(PREF_BACKGROUND, "1");
				editor.putString(PREF_SPEAKER, "1");
				editor.putString(PREF_SPEAKER_FIGURATION, "0");
				editor.putString(PREF_TWEETER, "0");
				editor.putString(PREF_TWEETER_FIGURATION, "1");
				editor.putString(PREF_WAVE_COLOR, "0");
				editor.putString(PREF_BEQ, "0");
				editor.putString(PREF_BEQ_OPACITY, "2");
				editor.putString(PREF_BEQ_TOP_COLOR, "1");
			} else if (mTheme == 3) {
				editor.putString(PREF_BACKGROUND, "2");
				editor.putString(PREF_SPEAKER, "2");
				editor.putString(PREF_SPEAKER_FIGURATION, "1");
				editor.putString(PREF_TWEETER, "4");
				editor.putString(PREF_TWEETER_FIGURATION, "9");
				editor.putString(PREF_WAVE_COLOR, "0");
				editor.putString(PREF_BEQ, "2");
				editor.putString(PREF_BEQ_OPACITY, "2");
				editor.putString(PREF_BEQ_TOP_COLOR, "0");
			} else if (mTheme == 4) {
				editor.putString(PREF_BACKGROUND, "4");
				editor.putString(PREF_SPEAKER, "3");
				editor.putString(PREF_SPEAKER_FIGURATION, "3");
				editor.putString(PREF_TWEETER, "3");
				editor.putString(PREF_TWEETER_FIGURATION, "0");
				editor.putString(PREF_WAVE_COLOR, "0");
				editor.putString(PREF_BEQ, "1");
				editor.putString(PREF_BEQ_OPACITY, "3");
				editor.putString(PREF_BEQ_TOP_COLOR, "0");
			} else if (mTheme == 5) {
				editor.putString(PREF_BACKGROUND, "5");
				editor.putString(PREF_SPEAKER, "3");
				editor.putString(PREF_SPEAKER_FIGURATION, "4");
				editor.putString(PREF_TWEETER, "3");
				editor.putString(PREF_TWEETER_FIGURATION, "4");
				editor.putString(PREF_WAVE_COLOR, "1");
				editor.putString(PREF_BEQ, "0");
				editor.putString(PREF_BEQ_OPACITY, "4");
				editor.putString(PREF_BEQ_TOP_COLOR, "2");
			} else if (mTheme == 6) {
				editor.putString(PREF_BACKGROUND, "8");
				editor.putString(PREF_SPEAKER, "4");
				editor.putString(PREF_SPEAKER_FIGURATION, "8");
				editor.putString(PREF_TWEETER, "6");
				editor.putString(PREF_TWEETER_FIGURATION, "4");
				editor.putString(PREF_WAVE_COLOR, "0");
				editor.putString(PREF_BEQ, "0");
				editor.putString(PREF_BEQ_OPACITY, "3");
				editor.putString(PREF_BEQ_TOP_COLOR, "0");
			} else if (mTheme == 7) {
				editor.putString(PREF_BACKGROUND, "2");
				editor.putString(PREF_SPEAKER, "2");
				editor.putString(PREF_SPEAKER_FIGURATION, "7");
				editor.putString(PREF_TWEETER, "2");
				editor.putString(PREF_TWEETER_FIGURATION, "10");
				editor.putString(PREF_WAVE_COLOR, "2");
				editor.putString(PREF_BEQ, "2");
				editor.putString(PREF_BEQ_OPACITY, "4");
				editor.putString(PREF_BEQ_TOP_COLOR, "2");
			} else if (mTheme == 8) {
				editor.putString(PREF_BACKGROUND, "13");
				editor.putString(PREF_SPEAKER, "3");
				editor.putString(PREF_SPEAKER_FIGURATION, "6");
				editor.putString(PREF_TWEETER, "3");
				editor.putString(PREF_TWEETER_FIGURATION, "9");
				editor.putString(PREF_WAVE_COLOR, "1");
				editor.putString(PREF_BEQ, "0");
				editor.putString(PREF_BEQ_OPACITY, "4");
				editor.putString(PREF_BEQ_TOP_COLOR, "0");
			} else if (mTheme == 9) {
				editor.putString(PREF_BACKGROUND, "4");
				editor.putString(PREF_SPEAKER, "6");
				editor.putString(PREF_SPEAKER_FIGURATION, "2");
				editor.putString(PREF_TWEETER, "8");
				editor.putString(PREF_TWEETER_FIGURATION, "8");
				editor.putString(PREF_WAVE_COLOR, "1");
				editor.putString(PREF_BEQ, "1");
				editor.putString(PREF_BEQ_OPACITY, "2");
				editor.putString(PREF_BEQ_TOP_COLOR, "0");
			} else if (mTheme == 10) {
				editor.putString(PREF_BACKGROUND, "1");
				editor.putString(PREF_SPEAKER, "5");
				editor.putString(PREF_SPEAKER_FIGURATION, "3");
				editor.putString(PREF_TWEETER, "1");
				editor.putString(PREF_TWEETER_FIGURATION, "4");
				editor.putString(PREF_WAVE_COLOR, "0");
				editor.putString(PREF_BEQ, "0");
				editor.putString(PREF_BEQ_OPACITY, "3");
				editor.putString(PREF_BEQ_TOP_COLOR, "3");
			} else if (mTheme == 11) {
				editor.putString(PREF_BACKGROUND, "2");
				editor.putString(PREF_SPEAKER, "7");
				editor.putString(PREF_SPEAKER_FIGURATION, "9");
				editor.putString(PREF_TWEETER, "7");
				editor.putString(PREF_TWEETER_FIGURATION, "5");
				editor.putString(PREF_WAVE_COLOR, "1");
				editor.putString(PREF_BEQ, "2");
				editor.putString(PREF_BEQ_OPACITY, "1");
				editor.putString(PREF_BEQ_TOP_COLOR, "2");
			} else if (mTheme == 12) {
				editor.putString(PREF_BACKGROUND, "3");
				editor.putString(PREF_SPEAKER, "8");
				editor.putString(PREF_SPEAKER_FIGURATION, "10");
				editor.putString(PREF_TWEETER, "5");
				editor.putString(PREF_TWEETER_FIGURATION, "7");
				editor.putString(PREF_WAVE_COLOR, "0");
				editor.putString(PREF_BEQ, "0");
				editor.putString(PREF_BEQ_OPACITY, "0");
				editor.putString(PREF_BEQ_TOP_COLOR, "2");
			} else if (mTheme == 13) {
				editor.putString(PREF_BACKGROUND, "4");
				editor.putString(PREF_SPEAKER, "9");
				editor.putString(PREF_SPEAKER_FIGURATION, "10");
				editor.putString(PREF_TWEETER, "1");
				editor.putString(PREF_TWEETER_FIGURATION, "5");
				editor.putString(PREF_WAVE_COLOR, "0");
				editor.putString(PREF_BEQ, "1");
				editor.putString(PREF_BEQ_OPACITY, "2");
				editor.putString(PREF_BEQ_TOP_COLOR, "0");
			} else {
				editor.putString(PREF_BACKGROUND, "5");
				editor.putString(PREF_SPEAKER, "9");
				editor.putString(PREF_SPEAKER_FIGURATION, "9");
				editor.putString(PREF_TWEETER, "1");
				editor.putString(PREF_TWEETER_FIGURATION, "5");
				editor.putString(PREF_WAVE_COLOR, "0");
				editor.putString(PREF_BEQ, "0");
				editor.putString(PREF_BEQ_OPACITY, "2");
				editor.putString(PREF_BEQ_TOP_COLOR, "8");
			}

			// commit saves the bundle at once, and the registered listener then receives the
			// changed keys one by one.
			editor.commit();
		}

		/**
		 * preferences change listener
		 */
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			// Every change goes through onPreferencesInit with reinit true, so the rebuild happens
			// on the next frame rather than inside this callback.
			onPreferencesInit(sharedPreferences, key, true, false);
		}
	}

	/* The preference name declaration */
	public static final String PREFERENCES = "com.brivetro.screenspeaker1";

	/* The preference keys */
	public static final String PREF_BACKGROUND = "pref_background";
	/**
	 * Keys in the PREFERENCES file; list settings are stored as strings holding decimal integers
	 * and switches as booleans, as read in onPreferencesInit.
	 */
	public static final String PREF_BEQ = "pref_beq";
	public static final String PREF_BEQ_ARC = "pref_beq_arc";
	public static final String PREF_BEQ_DASH_ENABLE = "pref_beq_dash_enable";
	public static final String PREF_BEQ_ENABLE = "pref_beq_enable";
	public static final String PREF_BEQ_HEIGHT = "pref_beq_height";
	public static final String PREF_BEQ_NO_MUSIC_ENABLE = "pref_beq_no_music_enable";
	public static final String PREF_BEQ_OPACITY = "pref_beq_opacity";
	public static final String PREF_BEQ_SMOOTH = "pref_beq_smooth";
	public static final String PREF_BEQ_TOP = "pref_beq_top";
	public static final String PREF_BEQ_TOP_COLOR = "pref_beq_top_color";
	public static final String PREF_BEQ_TOP_SPEED = "pref_beq_top_speed";
	public static final String PREF_NO_MUSIC_ENABLE = "pref_no_music_enable";
	public static final String PREF_RATEIT = "pref_rateit";
	public static final String PREF_SPEAKER = "pref_speaker";
	public static final String PREF_SPEAKER_BAND = "pref_speaker_band";
	public static final String PREF_SPEAKER_COUNT = "pref_speaker_count";
	public static final String PREF_SPEAKER_FIGURATION = "pref_speaker_figuration";
	public static final String PREF_SPEAKER_SENSITIVITY = "pref_speaker_sensitivity";
	public static final String PREF_SPEAKER_VIBRO = "pref_speaker_vibro";
	public static final String PREF_SPEAKER_WAVE = "pref_speaker_wave";
	public static final String PREF_THEME = "pref_theme";
	public static final String PREF_TWEETER = "pref_tweeter";
	public static final String PREF_TWEETER_FIGURATION = "pref_tweeter_figuration";
	public static final String PREF_WAVE_COLOR = "pref_wave_color";
	public static final String PREF_WAVE_INTENSUTY = "pref_wave_intensity";

	/**
	 * vb_1 records which of the two low-band vibration frames was drawn last in onScaleDraw.
	 */
	boolean vb_1 = false, vb_3 = false;

	// Sphere

	boolean wave_init = false;

	/**
	 * Alpha removed per ring frame, set by onWaveInit from the intensity setting.
	 */
	int wave_alpha_div;

	/**
	 * wave_radius is replaced in onEngineInit; wave_radius_add is how far the current ring has
	 * grown and wave_radius_add_delta its growth per frame.
	 */
	float wave_radius_add, wave_radius_add_delta,
			wave_radius = 260, wave_stroke_width;

	/**
	 * Current ring alpha, starting at 100; 0 or below means no ring is drawn.
	 */
	int wave_alpha;

	/**
	 * Ring centres at the middle of the two figure positions, set by the two-figure layouts in
	 * onEngineInit.
	 */
	float wave_x_1, wave_x_2, wave_y_1, wave_y_2;

	// Paints for canvas

	Paint p_wave_out;

	// Equalizer

	float[] eq_magn_max, eq_magn_pix_show, eq_top_y;

	/**
	 * Band history: row 0 holds the latest value and rows 1 to 3 the earlier updates used for
	 * smoothing.
	 */
	int[][] eq_magn;

	int[] eq_magn_show;

	long time_carrent = 0, time_elapsed = 0;

	int var_fps = 0, var_fps_show = 0;

	boolean draw_speaker = false;

	/**
	 * Surface-sized rectangle locked in draw; set in onSurfaceChanged before the first frame.
	 */
	Rect mScreenRect;

	long v_time_current = 0, v_time_elapsed = 0;

	/**
	 * eq_N_scale fixes the bar count at v_N / 8 = 32 for both the band computation and the
	 * drawing.
	 */
	int v_fps = 0, v_fps_show = 0, eq_N_scale = 8, v_max_d_freq = 0;

	/**
	 * Set in the engine constructor to 25 dp in pixels.
	 */
	float bar_offset = 0;

	/**
	 * Each call creates an engine that shares all of this service's fields with any other engine.
	 */
	@Override
	public Engine onCreateEngine() {
		return new ScreenSpeakerEngine();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Engines only stop the shared Capture when hidden; release happens here when the service
		// ends, or when a new engine is constructed.
		if (mCapture != null) {
			mCapture.stop();
			mCapture.release();
			mCapture = null;
		}
	}
}
