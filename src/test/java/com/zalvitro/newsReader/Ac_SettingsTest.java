/*
 * Robolectric tests of the settings screen. Its check boxes and space bar write their values to
 * the stored settings at once, read back here through AddSetting, and each delete button asks in a
 * dialog before clearing favourites, archive, downloaded images or the cache.
 */
package com.zalvitro.newsReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvitro.newsReader.UtilityAndAdapters.AddSetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

public class Ac_SettingsTest extends AppTestBase {

	/**
	 * Taps a screen button, then the given button of the dialog that tap opened, and runs the main
	 * looper so work posted by the answer is done before the test checks.
	 */
	private static void answer(Ac_Settings settings, int button, int which) {
		settings.findViewById(button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle(0);
	}

	private static int setting(String key) {
		// -1 as the default shows when a key was never saved.
		return new AddSetting(RuntimeEnvironment.getApplication()).getIntSetting(key, -1);
	}

	@Test
	public void boxesAndSpaceBarSaveAtOnce() {
		Ac_Settings settings = start(Ac_Settings.class);
		CheckBox show = (CheckBox) settings.findViewById(R.id.showImage_settings_CheckBox);
		CheckBox save = (CheckBox) settings.findViewById(R.id.saveImageFav_settings_CheckBox);
		SeekBar space = (SeekBar) settings.findViewById(R.id.space_settings_SeekBar);
		TextView shown = (TextView) settings.findViewById(R.id.showSpace_settings_Textview);
		// Defaults: images shown, not saved with favourites, and the bar at 400.
		assertTrue(show.isChecked());
		assertFalse(save.isChecked());
		assertEquals(400, space.getProgress());
		show.performClick();
		save.performClick();
		assertEquals(0, setting("showImage"));
		assertEquals(1, setting("saveImage"));
		// The value is the bar's progress plus 100: 0 gives 100 and 900 gives 1000, and both the
		// label and the saved setting show it.
		space.setProgress(0);
		assertEquals("100", shown.getText().toString());
		assertEquals(100, setting("space"));
		space.setProgress(900);
		assertEquals("1000", shown.getText().toString());
		assertEquals(1000, setting("space"));
	}

	@Test
	public void eachDeleteAsksThenDeletesOnlyOnYes() throws Exception {
		Ac_Settings settings = start(Ac_Settings.class);
		db().execSQL("INSERT INTO fav (idnews, tetr) VALUES (1, 'a'), (2, 'b')");
		db().execSQL("INSERT INTO archive (idnews, tetr) VALUES (1, 'a')");
		// Downloaded images are expected under external storage in newsReader/gallery, and cache
		// files in the activity's cache directory.
		File gallery = new File(Environment.getExternalStorageDirectory(), "newsReader/gallery");
		gallery.mkdirs();
		assertTrue(new File(gallery, "n1.png").createNewFile());
		File cached = new File(settings.getCacheDir(), "x.tmp");
		assertTrue(cached.createNewFile());

		// No keeps both favourites; only yes deletes them.
		answer(settings, R.id.deleteFavorite_settings_Button, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, count("fav", "1=1"));
		answer(settings, R.id.deleteFavorite_settings_Button, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, count("fav", "1=1"));
		answer(settings, R.id.deleteArchive_settings_Button, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, count("archive", "1=1"));
		answer(settings, R.id.deleteDownlodedImage_settings_Button, DialogInterface.BUTTON_POSITIVE);
		// Deleting images removes the gallery folder itself, not just the files in it.
		assertFalse(gallery.exists());
		answer(settings, R.id.deleteCache_settings_Button, DialogInterface.BUTTON_POSITIVE);
		assertFalse(cached.exists());
	}
}
