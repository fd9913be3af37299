/*
 * Shows a portrait-only splash screen without a title bar and slides in the logo. It then switches
 * to fullscreen and, after a fixed delay, opens Ac_Main and closes itself.
 */
package com.zalvitro.newsReader;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalvitro.newsReader.UtilityAndAdapters.Utility;

public class Ac_Splash extends Activity {

	/**
	 * Delay in milliseconds before Ac_Main is started.
	 */
	private int _splashTime =2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ac_splash);
		new Utility(Ac_Splash.this);
		Ui ui=new Ui();
		ui.startAnim();
		ui.jumpActivity();

	}
	private class Ui
	{
		/**
		 * These field initializers call findViewById when Ui is constructed, so Ui must be created
		 * after setContentView or the lookups would return null.
		 */
		RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.splash);
		LinearLayout logo = (LinearLayout) findViewById(R.id.logo);
		private Ui()
		{
			logo.setVisibility(View.VISIBLE);
		}
		private void startAnim()
		{
			Animation animation = AnimationUtils.loadAnimation(Ac_Splash.this,
					R.anim.dtu_trans);
			// Replaces whatever duration the animation resource declares, so the one-second
			// animation ends before the two-second jump.
			animation.setDuration(1000);
			logo.setAnimation(animation);
			animation.start();

		}
		private void jumpActivity()
		{
			Ac_Splash.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			/** jump to Main Activity */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

					Intent mainMenu = new Intent(Ac_Splash.this,
							Ac_Main.class);
					Ac_Splash.this.startActivity(mainMenu);
					// Finishing removes the splash from the back stack, so pressing Back on the
					// main screen does not return here.
					Ac_Splash.this.finish();
				}
			}, _splashTime);

		}
	}
}
