/*
 * Checks the dashboard Ac_Main builds. Online, it replaces the main table with fresh service rows
 * and shows each service followed by fixed tiles. Offline, with one stored service, it shows that
 * service's parts instead. Each tile is expected to open its screen with the expected extras.
 */
package com.zalvitro.newsReader;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

public class Ac_MainTest extends AppTestBase {

	private static void assertTiles(GridView grid, String... labels) {
		assertEquals(labels.length, grid.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], ((TextView) row(grid, i).findViewById(R.id.mainitem_text)).getText().toString());
		}
	}

	@Test
	public void onlineReplacesTheCategoriesAndShowsServicesThenFixedTiles() {
		start(Ac_Settings.class);
		// A stale service that the online refresh should remove.
		db().execSQL("INSERT INTO main (idservis, idpart, name) VALUES (9, 0, 'کهنه')");
		Ac_Main main = start(Ac_Main.class);
		// Seven rows remain after the refresh, two of them services with idpart 0, and none from
		// service 9.
		assertEquals(7, count("main", "1=1"));
		assertEquals(0, count("main", "idservis=9"));
		assertEquals(2, count("main", "idpart=0"));
		assertTiles((GridView) main.findViewById(R.id.list_dashboard), "سیاسی", "اقتصادی", "علاقه مندی ها", "آرشیو", "تنظیمات");
	}

	@Test
	public void tilesAndSearchIconOpenTheirScreens() {
		Ac_Main main = start(Ac_Main.class);
		GridView grid = (GridView) main.findViewById(R.id.list_dashboard);
		main.findViewById(R.id.search).performClick();
		next(main, Ac_Search.class);
		click(grid, 1);
		Intent service = next(main, Ac_PartsList.class);
		assertEquals("اقتصادی", service.getStringExtra("servisTitle"));
		assertEquals("2", service.getStringExtra("idServis"));
		assertEquals("0", service.getStringExtra("idPart"));
		// Tiles 2 and 3 open the news list in modes 1 and 2, the fav and archive tables; tile 4
		// opens settings.
		click(grid, 2);
		assertEquals(1, next(main, Ac_NewsList.class).getIntExtra("mode", 0));
		click(grid, 3);
		assertEquals(2, next(main, Ac_NewsList.class).getIntExtra("mode", 0));
		click(grid, 4);
		next(main, Ac_Settings.class);
	}

	@Test
	public void offlineWithOneStoredServiceShowsItsPartsThenFixedTiles() {
		offline();
		start(Ac_Settings.class);
		SQLiteDatabase db = db();
		db.execSQL("INSERT INTO main (idservis, idpart, name) VALUES (1, 0, 'سیاسی'), (1, 1, 'داخلی'), (1, 2, 'خارجی'), (1, 3, 'مجلس')");
		Ac_Main main = start(Ac_Main.class);
		// The table is left as inserted, and the service's own row, idpart 0, is not a tile.
		assertEquals(4, count("main", "1=1"));
		assertTiles((GridView) main.findViewById(R.id.list_dashboard), "داخلی", "خارجی", "مجلس", "علاقه مندی ها", "آرشیو", "تنظیمات");
	}
}
