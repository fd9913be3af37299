/*
 * Builds one plain-text message from four string extras and hands it to the system chooser as an
 * ACTION_SEND, with no layout of its own.
 */
package com.zalvitro.newsReader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

/**
 * Sends a news item's title, lead, date and text, with the HTML stripped, through the system
 * chooser, then finishes.
 */
public class Ac_Share extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent extras = getIntent();
		// Only title and dsc go through Html.fromHtml, which drops tags and turns <br> into a
		// newline before the trim; leds and date are sent as given.
		String text = Html.fromHtml(extras.getStringExtra("title")).toString().trim() + "\n"
				+ extras.getStringExtra("leds") + "\n"
				+ extras.getStringExtra("date") + "\n"
				+ Html.fromHtml(extras.getStringExtra("dsc")).toString().trim();
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "اشتراک گذاری خبر..."));
		finish();
	}
}
