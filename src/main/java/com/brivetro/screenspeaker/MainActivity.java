/*
 * Start screen that counts launches, shows a promotional background after the third launch and
 * sends the user to the live wallpaper picker. onCreate bumps a launch counter in the preferences
 * file named by ScreenSpeaker.PREFERENCES. From the fourth launch on, it chooses one of four
 * images at random and makes the cell view open a matching store listing. It then fades the
 * background in and wires three listeners: the open button picks a wallpaper intent by API level
 * and then closes the activity, while the other two open web pages.
 */
package com.brivetro.screenspeaker;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MainActivity extends Activity {

	private RelativeLayout rlOpenButton, rlSeeMoreButton;
	private TextView tvCompanyName;
	private ImageView ivBackground, ivCell; 
	private Intent i;
	private int countLaunch;
	final String PREF_COUNT_LAUNCH = "pref_sa_count_launch";
	/**
	 * Compared with a strict >, so the promotion first appears on launch 4.
	 */
	final int COUNT_LAUNCH = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start_activity);

		this.rlOpenButton = (RelativeLayout) this.findViewById(R.id.btnOpen);
		this.rlSeeMoreButton = (RelativeLayout) this.findViewById(R.id.btnGet);
		this.tvCompanyName = (TextView) this.findViewById(R.id.tvCompanyName);
		this.ivBackground = (ImageView) this.findViewById(R.id.ivBackground);
		this.ivCell = (ImageView) this.findViewById(R.id.ivCell);

		// Launches count	
		SharedPreferences prefs = getSharedPreferences(
				ScreenSpeaker.PREFERENCES,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		countLaunch = prefs.getInt(PREF_COUNT_LAUNCH, 0);
		// Pre-increment stores the new count, so the first launch saves 1, and commit() writes it
		// before the threshold check.
		editor.putInt(PREF_COUNT_LAUNCH, ++countLaunch);
		editor.commit();

		// After enough launches, show a random promo background linking to another app
		if (countLaunch > COUNT_LAUNCH)
		{
			Random rand = new Random();
			// Math.abs of Integer.MIN_VALUE stays negative, but that value is divisible by 4, so
			// its remainder is 0 and the result is 0 to 3 in every case.
			int  number = Math.abs(rand.nextInt()) % 4;
			Intent intentBack;
			// Cases 0 and 1 show two images for one listing, and case 2 and the default (3) show
			// two images for another.
			switch (number)
			{
			case 0:
			
				this.ivBackground.setImageResource(R.drawable.sa_b_cs_1);
				intentBack = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://play.google.com/store/apps/details?id=com.brivetro.clockscreen"));
				break;
			case 1:
			
				this.ivBackground.setImageResource(R.drawable.sa_b_cs_2);
				intentBack = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://play.google.com/store/apps/details?id=com.brivetro.clockscreen"));
				break;
			case 2:
			
				this.ivBackground.setImageResource(R.drawable.sa_b_cssl_1);
				intentBack = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://play.google.com/store/apps/details?id=com.brivetro.watchsquare"));
				break;
			default:
		
				this.ivBackground.setImageResource(R.drawable.sa_b_cssl_2);
				intentBack = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://play.google.com/store/apps/details?id=com.brivetro.watchsquare"));
				break;
			}

			// Copied into a final local because the anonymous listener below can only capture
			// final variables.
			final Intent intent1 = intentBack;
			View.OnClickListener oclBack = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(intent1);
				}
			};
			this.ivCell.setOnClickListener(oclBack);
			
			((TextView)findViewById(R.id.tvTapFor)).setText((R.string.text_ortap));
		}
		
		// SDK_INT above 15 means API 16 or later; the two branches differ only in which fade
		// animation resource is loaded.
		if(Build.VERSION.SDK_INT > 15)
		{
			Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
			this.ivBackground.startAnimation(fadeInAnimation);
		}
		else
		{
			Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadeinslow);
			this.ivBackground.startAnimation(fadeInAnimation);
		}
		
		// Click listeners
		View.OnClickListener oclOpen = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// From API 16, ACTION_CHANGE_LIVE_WALLPAPER with this app's ScreenSpeaker
				// component as an extra opens that wallpaper directly; older versions get the
				// general chooser.
				if(Build.VERSION.SDK_INT > 15)
				{
					i = new Intent();
		            i.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		            // The package and canonical class name of ScreenSpeaker form the ComponentName
		            // the wallpaper action expects.
		            String pkg = ScreenSpeaker.class.getPackage().getName();
		            String cls = ScreenSpeaker.class.getCanonicalName();
		            i.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(pkg, cls));
		            startActivityForResult(i, 0);
				}
				else
				{
					
					try
					{
						i = new Intent();
						i.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
						startActivityForResult(i, 0);
					}
					catch(ActivityNotFoundException ex)
					{
						// Fallback when no activity handles the chooser action: first a
						// device-specific action, and if that also fails, a long toast.
						try 
						{
							// Nook devices
							i = new Intent();
							i.setAction("com.bn.nook.CHANGE_WALLPAPER");
							startActivity(i);
						}
						catch(ActivityNotFoundException e)
						{
							Toast toast = Toast.makeText(
									getApplicationContext(),
									R.string.wallpaper_cant_load,
									Toast.LENGTH_LONG);
							toast.show();
						}
					}
				}
				// Reached after every branch, including the toast, so this start screen closes
				// once the open button is tapped.
				finish();
			}
		};
		
		View.OnClickListener oclSeeMore = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("http://play.google.com/store/apps/developer?id=EXAMPLEDEV"));
				startActivity(intent);
			}
		};
		
		// Opens a social profile page when the company name is tapped.
		View.OnClickListener oclTwitter = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, 
						Uri.parse("https://twitter.com/EXAMPLEDEV"));
				startActivity(intent);
			}
		};

		this.rlOpenButton.setOnClickListener(oclOpen);
		this.rlSeeMoreButton.setOnClickListener(oclSeeMore);
		this.tvCompanyName.setOnClickListener(oclTwitter);
	}
}
