/*
 * Robolectric test that the splash screen shows an animated logo, starts the dashboard only once
 * two seconds have passed since it was created and finishes itself, and that the dashboard then
 * has five tiles with settings last.
 */
package com.zalvitro.newsReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class Ac_SplashTest extends AppTestBase {

	@Test
	public void showsTheLogoThenOpensTheDashboardAfterTwoSeconds() {
		// The clock is read before creation so the wait is measured from the start of the splash.
		long created = SystemClock.uptimeMillis();
		ActivityController<Ac_Splash> controller = Robolectric.buildActivity(Ac_Splash.class).create();
		Ac_Splash splash = controller.get();
		View logo = splash.findViewById(R.id.logo);
		assertEquals(View.VISIBLE, logo.getVisibility());
		assertNotNull(logo.getAnimation());
		controller.start().resume().visible();
		// Drawing runs the logo's animation frames, which move the clock on.
		idle(created + 1900 - SystemClock.uptimeMillis());
		// At 1.9 seconds nothing has started; 0.2 seconds later the dashboard has.
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(200);
		assertTrue(splash.isFinishing());

		Ac_Main main = follow(splash, Ac_Main.class);
		GridView dashboard = (GridView) main.findViewById(R.id.list_dashboard);
		// Two services from the site plus three fixed tiles.
		assertEquals(2 + 3, dashboard.getAdapter().getCount());
		assertEquals("تنظیمات", ((TextView) row(dashboard, 4).findViewById(R.id.mainitem_text)).getText().toString());
	}
}
