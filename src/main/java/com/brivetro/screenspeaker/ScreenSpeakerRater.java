/*
 * Counts app launches in shared preferences and, once enough launches and time have passed since
 * the first recorded one, shows a full-screen dialog asking the user to rate the app. appLaunched
 * stages its counters on one editor and hands that editor to showRateDialog. The Rate and No
 * buttons add a flag that ends all later prompts and commit it.
 */
package com.brivetro.screenspeaker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ScreenSpeakerRater {
	private static final String APP_PNAME = "com.brivetro.screenspeaker";// Package
																				// Name
	private static final int DAYS_UNTIL_PROMPT = 1;// Min number of days
	private static final int LAUNCHES_UNTIL_PROMPT = 4;// Min number of
														// launches
	private static final String PREF_LAUNCH_COUNT = "pref_dr_launch_count";
	private static final String PREF_DATE_FIRSTLAUNCH = "pref_dr_date_firstlaunch";
	private static final String PREF_DONTSHOWAGAIN = "pref_dr_dontshowagain";

	public static void appLaunched(Context mContext) {
		// The file that the settings screen and the engine use.
		SharedPreferences prefs = mContext.getSharedPreferences(ScreenSpeaker.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// Stop if the user asked not to be prompted again
		if (prefs.getBoolean(PREF_DONTSHOWAGAIN, false)) {
			// Returning here also freezes the launch counter and first-launch time at their last
			// values.
			return;
		}

		// Increment launch counter
		long launch_count = prefs.getLong(PREF_LAUNCH_COUNT, 0) + 1;
		editor.putLong(PREF_LAUNCH_COUNT, launch_count);
		// Get date of first launch (if it has no value then this is the first
		// launch...)

		long date_firstlaunch = prefs.getLong(PREF_DATE_FIRSTLAUNCH, 0);
		// Zero means no first-launch time is stored yet, so the first call records the current
		// time and later calls keep it.
		if (date_firstlaunch == 0) {
			date_firstlaunch = System.currentTimeMillis();
			editor.putLong(PREF_DATE_FIRSTLAUNCH, date_firstlaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// The wait is 1*24*60*60*1000 = 86,400,000 ms, computed in int, which holds only while
			// DAYS_UNTIL_PROMPT stays at 24 or below. Example: a fourth launch two hours after the
			// first shows nothing, and a fifth launch a day later shows the dialog.
			if (System.currentTimeMillis() >= date_firstlaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}

		// Commits the new count even when the dialog was shown; show() does not wait for a tap, so
		// this runs first.
		editor.commit();
	}

	public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.setTitle(R.string.app_name);

		// The context is cast to Activity, so callers must pass an Activity.
		LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_rate, null, false);

		RelativeLayout btnRate = (RelativeLayout) view.findViewById(R.id.btnRate);
		btnRate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null editor skips saving the flag, so prompts continue on later launches.
				if (editor != null) {
					editor.putBoolean(PREF_DONTSHOWAGAIN, true);
					editor.commit();
				}
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
				dialog.dismiss();
			}
		});
		RelativeLayout btnRemind = (RelativeLayout) view.findViewById(R.id.btnRemind);
		btnRemind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Remind only closes the dialog, and the count stays at four or more, so every
				// later launch prompts again.
				dialog.dismiss();
			}
		});

		RelativeLayout btnNo = (RelativeLayout) view.findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean(PREF_DONTSHOWAGAIN, true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});

		/*
		 * Background image
		 */

		ImageView ivDRBackground = (ImageView) view.findViewById(R.id.ivDRBackground);

		Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fadeinslow);
		ivDRBackground.startAnimation(fadeInAnimation);

		dialog.setContentView(view);
		Drawable d = new ColorDrawable(Color.BLACK);
		// Alpha 200 of 255 leaves the black backdrop about 78% opaque.
		d.setAlpha(200);
		dialog.getWindow().setBackgroundDrawable(d);

		dialog.show();
	}
}
