/*
 * Fills one news screen in a single pass of onCreate. It takes the row for idnews from the first
 * of three tables that has it and copies row 0's text columns into a map. It then renders the HTML
 * fields and either hides the picture or wires it to the slider, using an address list built
 * before the listener is set.
 */
package com.zalvitro.newsReader;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvitro.newsReader.UtilityAndAdapters.AddSetting;
import com.zalvitro.newsReader.UtilityAndAdapters.DatabaseHelper;
import com.zalvitro.newsReader.UtilityAndAdapters.Utility;

import java.util.Map;

/**
 * Shows one news item. It is read from the archive, where an opened item is copied with all its
 * fields, else from the table that mode names (0 news, 1 fav, 2 archive, 3 search), else from fav.
 * Tapping the image opens Ac_ImageSlider over the item's images.
 */
public class Ac_NewsShow extends Activity {
	Utility utility;
	DatabaseHelper databaseHelper;
	AddSetting setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_newsshow);
		utility = new Utility(this);
		databaseHelper = new DatabaseHelper(this);
		setting = new AddSetting(this);
		String idNews = getIntent().getStringExtra("idNews");
		String[] modeTables = { utility.getNewsTbName(), utility.getFavTbName(), utility.getArchiveTbName(), utility.getSearchTbName() };
		// The mode extra must be 0 to 3 to index modeTables, and it is 0 when absent. For example,
		// mode 1 gives archive, fav, fav, so fav is simply queried twice.
		String[] tables = { utility.getArchiveTbName(), modeTables[getIntent().getIntExtra("mode", 0)], utility.getFavTbName() };
		Cursor cursor = null;
		// The condition is tested before each query, so the loop stops at the first table that
		// returns rows. It always runs at least once, which leaves cursor as the last table
		// queried.
		for (int i = 0; i < tables.length && (cursor == null || cursor.getCount() == 0); i++) {
			cursor = databaseHelper.Select(tables[i], "*", utility.getIdNews() + "=?", new String[] { idNews });
		}
		// No table holds the id, so the screen closes instead of reading an empty cursor.
		if (cursor.getCount() == 0) {
			finish();
			return;
		}
		Map<String, String> data = utility.getDataOfCursor(cursor, 0, new String[] { "rutetr", "tetr", "leds", "date", "content", "nimg", "media" });
		String rutetr = data.get("rutetr"), nimg = data.get("nimg"), media = data.get("media");
		// A non-blank rutetr goes on its own line above tetr: rutetr A and tetr B give A<br>B,
		// which is shown as two lines.
		String title = rutetr != null && !rutetr.trim().equals("") ? rutetr + "<br>" + data.get("tetr") : data.get("tetr");
		((TextView) findViewById(R.id.title)).setText(Html.fromHtml(title));
		((TextView) findViewById(R.id.leds)).setText(data.get("leds"));
		((TextView) findViewById(R.id.date)).setText(utility.FarsiNumber(data.get("date")));
		((TextView) findViewById(R.id.content)).setText(Html.fromHtml(data.get("content") != null ? data.get("content") : ""));

		ImageView imageNews_newsshow_ImageView = (ImageView) findViewById(R.id.imageNews_newsshow_ImageView);
		// showImage defaults to 1, so pictures show unless the setting was set to 0.
		if (setting.getIntSetting("showImage", 1) == 1 && nimg != null && !nimg.trim().equals("")) {
			Picasso.with(this).load(utility.get_dl_url() + nimg).into(imageNews_newsshow_ImageView);
			// Every image named in media, or nimg alone when media is blank.
			final String[] images = (media != null && !media.trim().equals("") ? media : nimg).split(",");
			// Each name is trimmed and prefixed with the download address. Media "n1.png, n1b.png"
			// gives two full addresses, and the second loses its leading space.
			for (int i = 0; i < images.length; i++) {
				images[i] = utility.get_dl_url() + images[i].trim();
			}
			imageNews_newsshow_ImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), Ac_ImageSlider.class).putExtra("imagesPath", images));
				}
			});
		} else {
			imageNews_newsshow_ImageView.setVisibility(View.GONE);
		}
	}
}
