package com.brivetro.screenspeaker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -B test -Dtest=AppRun): Robolectric stands in for the device. It launches the
 * start screen, runs the wallpaper engine on a made-up sound fed through the Visualizer's shadow,
 * opens the settings screen, and saves a PNG of each under target/run/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {

	private static void save(Bitmap b, String name, String what) throws Exception {
		File dir = new File("target/run");
		dir.mkdirs();
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("AppRun: " + file.getPath() + " shows " + what);
	}

	private static void save(Activity a, String name, String what) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		save(b, name, what);
	}

	@Test
	public void run() throws Exception {
		save(Robolectric.setupActivity(MainActivity.class), "start.png",
				"the start screen with its Open and See more buttons");

		Wallpaper w = new Wallpaper();
		int[] sound = { 10, 40, 100, 60 };
		for (int i = 0; i < 12; i++) {
			for (int j = 0; j < w.fft.length; j++) {
				w.fft[j] = (byte) (sound[i % sound.length] * (j % 64) / 64);
			}
			w.draw();
		}
		save(w.frame, "wallpaper.png", "the wallpaper " + w.frame.getWidth() + "x" + w.frame.getHeight()
				+ ": background, overlay, speaker and bars drawn from the fed sound");

		save(Robolectric.setupActivity(ScreenSpeakerSettings.class), "settings.png",
				"the settings list with its titles");
	}
}
