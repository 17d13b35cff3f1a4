/*
 * Checks the start screen's buttons and its promo image. Each click is followed by reading the
 * next activity the shadow recorded. The promo checks run thirty launches in one test method and
 * expect later launches to behave differently from the first three.
 */
package com.brivetro.screenspeaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Returns the intent of the activity the click started, or null when it started none; each
	 * read takes that intent off the shadow's queue.
	 */
	private static Intent click(MainActivity a, int view) {
		a.findViewById(view).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static int shown(MainActivity a) {
		// Names the shown picture by the resource id its drawable was created from, so images are
		// compared by id rather than by pixels.
		return shadowOf(((ImageView) a.findViewById(R.id.ivBackground)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void openStartsTheWallpaperPickerOnScreenSpeakerAndCloses() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		Intent i = click(a, R.id.btnOpen);
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, i.getAction());
		assertEquals(new ComponentName("com.brivetro.screenspeaker", "com.brivetro.screenspeaker.ScreenSpeaker"),
				i.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// Open also finishes the start screen once the picker has been started.
		assertTrue(a.isFinishing());
	}

	@Test
	public void seeMoreAndTheCompanyNameOpenTheirLinks() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		Intent more = click(a, R.id.btnGet);
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("http://play.google.com/store/apps/developer?id=EXAMPLEDEV", more.getDataString());
		Intent company = click(a, R.id.tvCompanyName);
		assertEquals(Intent.ACTION_VIEW, company.getAction());
		assertEquals("https://twitter.com/EXAMPLEDEV", company.getDataString());
	}

	@Test
	public void promoShowsFromTheFourthLaunchAndOpensItsApp() {
		// Launches 1 to 3 keep the default image and caption, and a tap on the image starts
		// nothing.
		for (int launch = 1; launch <= 3; launch++) {
			MainActivity a = Robolectric.setupActivity(MainActivity.class);
			assertEquals(R.drawable.sa_b_ss_1, shown(a));
			assertEquals(a.getString(R.string.text_clickopen), ((TextView) a.findViewById(R.id.tvTapFor)).getText().toString());
			assertNull(click(a, R.id.ivCell));
		}
		// Maps each promo image to the package whose store page it opens; an image outside this
		// map gives a null app, and the URL check below then fails.
		Map<Integer, String> links = new HashMap<>();
		links.put(R.drawable.sa_b_cs_1, "com.brivetro.clockscreen");
		links.put(R.drawable.sa_b_cs_2, "com.brivetro.clockscreen");
		links.put(R.drawable.sa_b_cssl_1, "com.brivetro.watchsquare");
		links.put(R.drawable.sa_b_cssl_2, "com.brivetro.watchsquare");
		// Any of the four promo images may show on a given launch, so each of launches 4 to 30
		// checks the shown image against its own package and the changed caption.
		for (int launch = 4; launch <= 30; launch++) {
			MainActivity a = Robolectric.setupActivity(MainActivity.class);
			String app = links.get(shown(a));
			assertEquals(a.getString(R.string.text_ortap), ((TextView) a.findViewById(R.id.tvTapFor)).getText().toString());
			Intent store = click(a, R.id.ivCell);
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("http://play.google.com/store/apps/details?id=" + app, store.getDataString());
		}
	}
}
