package com.brivetro.screenspeaker;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.audiofx.Visualizer;
import android.service.wallpaper.WallpaperService;
import java.lang.reflect.Method;
import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * Test helper doing the wallpaper host's part: it creates the ScreenSpeaker service and its engine,
 * feeds the Visualizer a made-up FFT through its shadow and hands the engine's own onDraw a Bitmap
 * canvas for each frame (the surface is never attached, so lockCanvas gives no canvas).
 */
final class Wallpaper {
	final ScreenSpeaker service;
	final WallpaperService.Engine engine;
	/** The FFT bytes the Visualizer returns; the tests write the sound here. */
	final byte[] fft = new byte[256];
	final Bitmap frame;
	private final Method onDraw;

	Wallpaper() throws Exception {
		service = Robolectric.setupService(ScreenSpeaker.class);
		engine = service.onCreateEngine();
		engine.onSurfaceChanged(null, 0, 720, 1280);
		engine.onVisibilityChanged(true);
		Shadows.shadowOf(service.mCapture.mVisualizer).setSource(new ShadowVisualizer.VisualizerSource() {
			@Override
			public int getFft(byte[] out) {
				System.arraycopy(fft, 0, out, 0, out.length);
				return Visualizer.SUCCESS;
			}
		});
		onDraw = engine.getClass().getDeclaredMethod("onDraw", Canvas.class);
		onDraw.setAccessible(true);
		frame = Bitmap.createBitmap(service.width_canvas, service.height_canvas, Bitmap.Config.ARGB_8888);
	}

	/** Every FFT byte at level a: band setting 0 then sums 127 values of a * sqrt(2). */
	Wallpaper level(int a) {
		Arrays.fill(fft, (byte) a);
		return this;
	}

	/** Draws one frame once the engine takes new sound (more than 30 ms after the last). */
	Bitmap draw() throws Exception {
		Thread.sleep(35);
		onDraw.invoke(engine, new Canvas(frame));
		return frame;
	}

	int pixel(float x, float y) {
		return frame.getPixel((int) x, (int) y);
	}

	/** The colour at the centre of a drawable, that is, of a figure frame drawn anywhere. */
	int centre(int drawable) {
		Bitmap b = BitmapFactory.decodeResource(service.getResources(), drawable);
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Stores a setting as the settings screen does; a running engine rebuilds on its next frame. */
	static void set(String key, Object value) {
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
				.getSharedPreferences(ScreenSpeaker.PREFERENCES, 0).edit();
		if (value instanceof Boolean) {
			e.putBoolean(key, (Boolean) value);
		} else {
			e.putString(key, String.valueOf(value));
		}
		e.commit();
	}
}
