/*
 * Robolectric tests of the parts screen: its grid of one service's parts, what tapping a part does
 * online and offline, the side drawer's entries and where each one leads, and the failure message
 * when the site sends nothing for a part. The screen is reached either as a user would, from
 * Ac_Main's dashboard, or started directly with a hand-made intent after rows are written into the
 * main table. Results are checked by reading the tables back through AppTestBase's db and count
 * helpers and by popping the intents the screen started.
 */
package com.zalvitro.newsReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class Ac_PartsListTest extends AppTestBase {

	/** Ac_Main, then service 1's tile. */
	private static Ac_PartsList politics() {
		Ac_Main main = start(Ac_Main.class);
		click((GridView) main.findViewById(R.id.list_dashboard), 0);
		return follow(main, Ac_PartsList.class);
	}

	/** The parts screen of a service that main, holding only the given rows, names. */
	private static Ac_PartsList onlyService(String rows, String idServis, String title) {
		// An activity is started first because db() opens data.db read-write without a create
		// flag, so the file must already exist.
		start(Ac_Settings.class);
		// rows is a raw SQL VALUES list; in the tests' own rows, idpart 0 names the service itself
		// and any other idpart names one of its parts.
		db().execSQL("INSERT INTO main (idservis, idpart, name) VALUES " + rows);
		// Every extra is a String, the same form that the other tests read back with
		// getStringExtra from intents this screen sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_PartsList.class)
				.putExtra("idServis", idServis).putExtra("idPart", "0").putExtra("servisTitle", title);
		return start(Ac_PartsList.class, intent);
	}

	private static GridView grid(Ac_PartsList parts) {
		return (GridView) parts.findViewById(R.id.itemsList_partslist_ListView);
	}

	private static String label(ListView list, int pos, int id) {
		return ((TextView) row(list, pos).findViewById(id)).getText().toString();
	}

	@Test
	public void showsThePartsAndTappingOneOnlineStoresItsFirstPage() {
		Ac_PartsList parts = politics();
		GridView grid = grid(parts);
		assertEquals(3, grid.getAdapter().getCount());
		String[] names = {"داخلی", "بین‌الملل", "مجلس"};
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], ((TextView) row(grid, i).findViewById(R.id.secondePageItem)).getText().toString());
		}
		// A stale row for part 1 is planted so that the counts below prove the download replaced
		// the part's news rather than adding to it.
		db().execSQL("INSERT INTO news (idservis, idpart, idnews, tetr) VALUES (1, 1, 999, 'old')");
		click(grid, 0);
		// Ten rows, every one with an idnews from 1 to 10 and none of them 999: the first page
		// from the stub site.
		assertEquals(10, count("news", "idpart=1"));
		assertEquals(10, count("news", "idpart=1 AND idnews BETWEEN 1 AND 10"));
		// The news list gets the part's title and both ids as strings.
		Intent list = next(parts, Ac_NewsList.class);
		assertEquals("داخلی", list.getStringExtra("partTitle"));
		assertEquals("1", list.getStringExtra("idServis"));
		assertEquals("1", list.getStringExtra("idPart"));
	}

	@Test
	public void offlineTappingAPartOpensTheNewsListWithoutDownloading() {
		offline();
		start(Ac_Settings.class);
		// Offline, the parts shown come from main, so the test writes them itself.
		db().execSQL("INSERT INTO main (idservis, idpart, name) VALUES (1, 0, 'سیاسی'), (1, 1, 'داخلی'), (2, 0, 'اقتصادی')");
		db().execSQL("INSERT INTO news (idservis, idpart, idnews, tetr) VALUES (1, 1, 999, 'old')");
		Ac_PartsList parts = politics();
		click(grid(parts), 0);
		assertEquals("1", next(parts, Ac_NewsList.class).getStringExtra("idPart"));
		// The news table still holds only the planted row: nothing was fetched or cleared.
		assertEquals(1, count("news", "1=1"));
		assertEquals(1, count("news", "idnews=999"));
	}

	@Test
	public void drawerListsServicesThenFixedEntriesAndEachOpens() {
		Ac_PartsList parts = politics();
		ListView drawer = (ListView) parts.findViewById(R.id.servisList_partslist_ListView);
		DrawerLayout layout = (DrawerLayout) parts.findViewById(R.id.newsLinksDrw_partlist_DrawerLayout);
		parts.findViewById(R.id.swingBtn_partslist_ImageView).performClick();
		// Robolectric draws nothing, so the drawer's slide is stepped as drawing would step it.
		for (int i = 0; i < 10; i++) {
			idle(100);
			layout.computeScroll();
		}
		assertTrue(layout.isDrawerOpen(drawer));
		// The services come first, then four fixed entries: favourites, archive, settings and
		// search.
		String[] labels = {"سیاسی", "اقتصادی", "علاقه مندی ها", "آرشیو", "تنظیمات", "جستجو"};
		assertEquals(labels.length, drawer.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], label(drawer, i, R.id.linkTitle_newslinklist_TextView));
		}
		// Favourites and archive both open the news list and are told apart by the int extra mode,
		// 1 and 2.
		click(drawer, 2);
		assertEquals(1, next(parts, Ac_NewsList.class).getIntExtra("mode", 0));
		click(drawer, 3);
		assertEquals(2, next(parts, Ac_NewsList.class).getIntExtra("mode", 0));
		click(drawer, 4);
		next(parts, Ac_Settings.class);
		click(drawer, 5);
		next(parts, Ac_Search.class);
		// A service entry opens this same screen again, here for service 2 with its title.
		click(drawer, 1);
		Intent service = next(parts, Ac_PartsList.class);
		assertEquals("2", service.getStringExtra("idServis"));
		assertEquals("اقتصادی", service.getStringExtra("servisTitle"));
	}

	@Test
	public void withOneServiceTheDrawerListsItsPartsThenSearchAndAPartOpensItsNews() {
		// With a single service the drawer lists that service's parts in place of services,
		// keeping search as the only fixed entry.
		Ac_PartsList parts = onlyService("(1, 0, 'سیاسی'), (1, 1, 'داخلی')", "1", "سیاسی");
		ListView drawer = (ListView) parts.findViewById(R.id.servisList_partslist_ListView);
		assertEquals(2, drawer.getAdapter().getCount());
		assertEquals("جستجو", label(drawer, 1, R.id.linkTitle_newslinklist_TextView));
		// A part tapped in the drawer downloads its news just as a tap in the grid does.
		click(drawer, 0);
		assertEquals(10, count("news", "idpart=1"));
		assertEquals("1", next(parts, Ac_NewsList.class).getStringExtra("idPart"));
	}

	@Test
	public void onlineAPartTheServerDoesNotKnowShowsTheFailureMessage() {
		// The test relies on the site's data having nothing for service 9, part 99, so the
		// download brings back nothing.
		Ac_PartsList parts = onlyService("(9, 0, 'نه'), (9, 99, 'ناشناس')", "9", "نه");
		click(grid(parts), 0);
		assertEquals("دریافت اطلاعات انجام نشد،دوباره تلاش کنید", ShadowToast.getTextOfLatestToast());
		// After the failed download no news list is started.
		assertNull(shadowOf(parts).getNextStartedActivity());
	}
}
