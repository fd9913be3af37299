/*
 * Drives Ac_NewsList through its part view and its fav and archive views against the test server
 * and database. The helpers read rows and press the favourite button at list positions, and put
 * writes a full row into any stored table. The tests cover row rendering, paging by scrolling, the
 * title filter with highlighting and the part drawer. They also cover opening an item with or
 * without archiving, adding and removing favourites online and offline, and trimming the archive
 * when a part opens.
 */
package com.zalvitro.newsReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitro.newsReader.UtilityAndAdapters.AddSetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class Ac_NewsListTest extends AppTestBase {

	private static ListView list(Ac_NewsList screen) {
		return (ListView) screen.findViewById(R.id.itemsList_partslist_ListView);
	}

	private static ListView drawer(Ac_NewsList screen) {
		return (ListView) screen.findViewById(R.id.servisList_partslist_ListView);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int image(ListView list, int position) {
		return row(list, position).findViewById(R.id.newsImage_newslist_ImageView).getVisibility();
	}

	private static void favourite(ListView list, int position) {
		row(list, position).findViewById(R.id.favoriteBtn_newslist_ImageView).performClick();
	}

	/**
	 * Compares by the resource the drawable was made from, so tests can tell btn_isfav from
	 * btn_fav.
	 */
	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.favoriteBtn_newslist_ImageView)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Writes through the application's AddSetting, which the screen also reads, so a change takes
	 * effect for rows built afterwards.
	 */
	private static void setting(String key, int value) {
		new AddSetting(RuntimeEnvironment.getApplication()).setIntSetting(key, value);
	}

	/**
	 * The same place Utility.getFullPath uses: the newsReader/gallery folder under external
	 * storage.
	 */
	private static File gallery(String name) {
		return new File(Environment.getExternalStorageDirectory() + "/newsReader/gallery/" + name);
	}

	/**
	 * A blank rutetr makes the title tetr alone. Every row lands in service 1, part 1, with fixed
	 * content, media and link.
	 */
	private static void put(String table, int idnews, String tetr, String date) {
		ContentValues values = new ContentValues();
		values.put("idservis", 1);
		values.put("idpart", 1);
		values.put("idnews", idnews);
		values.put("rutetr", "");
		values.put("tetr", tetr);
		values.put("date", date);
		values.put("content", "متن آرشیو");
		values.put("media", "a.png");
		values.put("link", "http://a/");
		db().insert(table, null, values);
	}

	@Test
	public void rowsShowTitleDateAndCountsInPersianDigitsAndTheImageOnlyWhenAllowed() {
		ListView list = list(partOne(true));
		// The first page holds get_scope() items, which is 10.
		assertEquals(10, list.getAdapter().getCount());
		View first = row(list, 0);
		assertEquals("گزارش نشست امروز هیئت دولت", text(first, R.id.newsTitle_newslist_TextView));
		// The stored date is shown with each digit mapped to its Persian form by FarsiNumber.
		assertEquals("۲۰۲۶-۰۵-۱۹ ۰۶:۱۳:۰۰", text(first, R.id.newsDate_newslist_TextView));
		assertEquals("۷۷", text(first, R.id.newsCountLook_newslist_TextView));
		assertEquals("۲", text(first, R.id.newsCountNazar_newslist_TextView));
		assertEquals(View.VISIBLE, image(list, 0));
		// The second item has no picture, so its image view is hidden even with images allowed.
		assertEquals(View.GONE, image(list, 1));

		setting("showImage", 0);
		// Turning showImage off hides the picture in every row, even those that have one.
		assertEquals(View.GONE, image(list, 0));
		assertEquals(View.GONE, image(list, 3));
	}

	@Test
	public void reachingTheEndLoadsTheNextPageUntilAPageAddsNothing() {
		Ac_NewsList screen = partOne(true);
		ListView list = list(screen);
		// The arguments are the first visible position, the visible count and the total. 0 + 10
		// reaching 10 asks for page two, which adds three items to the list and to the news table.
		screen.onScroll(list, 0, 10, 10);
		assertEquals(13, list.getAdapter().getCount());
		assertEquals(13, count("news", "idpart=1"));

		// At 13 the next page is empty, so the count stays 13. Once the request settles, the
		// progress bar is hidden, and further scrolls leave it hidden.
		screen.onScroll(list, 0, 13, 13);
		assertEquals(13, list.getAdapter().getCount());
		idle(2000);
		View waiting = screen.findViewById(R.id.waiting_partslist_ProgressBar);
		assertEquals(View.GONE, waiting.getVisibility());
		screen.onScroll(list, 0, 13, 13);
		assertEquals(View.GONE, waiting.getVisibility());
		assertEquals(13, list.getAdapter().getCount());
	}

	@Test
	public void theSearchBoxFiltersTitlesAndHighlightsTheTypedText() {
		Ac_NewsList screen = partOne(true);
		ListView list = list(screen);
		TextView box = (TextView) screen.findViewById(R.id.searchText_partslist_EditText);
		// The box starts hidden, and the search icon toggles it.
		assertEquals(View.GONE, box.getVisibility());
		screen.findViewById(R.id.searchBtn_partslist_ImageView).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());

		box.setText("گزارش");
		// Items 1, 5 and 8 of the first page have it in their titles.
		assertEquals(3, list.getAdapter().getCount());
		Spanned title = (Spanned) ((TextView) row(list, 1).findViewById(R.id.newsTitle_newslist_TextView)).getText();
		assertEquals("گزارش سفر رئیس‌جمهور به استان‌های شرقی", title.toString());
		ForegroundColorSpan[] spans = title.getSpans(0, title.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(0, title.getSpanStart(spans[0]));
		// The span covers characters 0 to 5, exactly the five typed letters at the start of the
		// title.
		assertEquals(5, title.getSpanEnd(spans[0]));
		// Closing the box lists the part again.
		screen.findViewById(R.id.searchBtn_partslist_ImageView).performClick();
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void theDrawerListsThePartsThenSearchAndOpensAnotherPart() {
		Ac_NewsList screen = partOne(true);
		ListView drawer = drawer(screen);
		// The drawer lists three parts of service 1, then a search entry at the end.
		assertEquals(4, drawer.getAdapter().getCount());
		assertEquals("داخلی", text(row(drawer, 0), R.id.linkTitle_newslinklist_TextView));
		assertEquals("مجلس", text(row(drawer, 2), R.id.linkTitle_newslinklist_TextView));
		assertEquals("جستجو", text(row(drawer, 3), R.id.linkTitle_newslinklist_TextView));

		click(drawer, 1);
		// Opening part 2 fetches and stores its four items, then replaces this screen with a new
		// list rather than reloading in place.
		assertEquals(4, count("news", "idpart=2"));
		assertTrue(screen.isFinishing());
		Ac_NewsList part2 = follow(screen, Ac_NewsList.class);
		assertEquals("بین‌الملل", ((TextView) part2.findViewById(R.id.newsTitle_partslist_TextView)).getText().toString());
		assertEquals(4, list(part2).getAdapter().getCount());
		assertEquals("گزارش دیدار وزیران خارجه منطقه", text(row(list(part2), 0), R.id.newsTitle_newslist_TextView));
	}

	@Test
	public void tappingARowOnlineRefreshesTheItemArchivesItOnceAndOpensIt() {
		Ac_NewsList screen = partOne(true);
		assertEquals(0, count("news", "idnews=1 and media is not null"));
		click(list(screen), 0);
		// Online, the tap fetches the full item, filling media and link in news, and copies it
		// into archive.
		assertEquals(1, count("news", "idnews=1 and media='n1.png,n1b.png' and link like 'http%idnews=1'"));
		assertEquals(1, count("archive", "idnews=1 and media='n1.png,n1b.png'"));
		Intent show = next(screen, Ac_NewsShow.class);
		assertEquals("1", show.getStringExtra("idServis"));
		assertEquals("1", show.getStringExtra("idPart"));
		assertEquals("1", show.getStringExtra("idNews"));
		// mode 0 tells Ac_NewsShow to look in news after archive.
		assertEquals(0, show.getIntExtra("mode", -1));

		click(list(screen), 0);
		next(screen, Ac_NewsShow.class);
		// A second tap still leaves a single archive row for the item.
		assertEquals(1, count("archive", "1=1"));
	}

	@Test
	public void tappingARowOfflineOpensTheItemWithoutArchiving() {
		Ac_NewsList screen = partOne(false);
		click(list(screen), 1);
		Intent show = next(screen, Ac_NewsShow.class);
		assertEquals("2", show.getStringExtra("idNews"));
		assertEquals("1", show.getStringExtra("idPart"));
		assertEquals(0, show.getIntExtra("mode", -1));
		// Offline, nothing is fetched, so archive stays empty, and Ac_NewsShow then finds the row
		// in news.
		assertEquals(0, count("archive", "1=1"));
	}

	@Test
	public void theFavouritesAndArchiveTilesListAndSearchTheirTables() {
		Ac_Main main = start(Ac_Main.class);
		put("fav", 1, "خبر نشان‌شده", "2026-05-01 10:00:00");
		put("fav", 4, "گزارش نشان‌شده", "2026-05-01 10:00:00");
		put("archive", 2, "خبر آرشیو", "2026-05-01 10:00:00");
		put("archive", 103, "خبر آرشیو دوم", "2026-05-02 10:00:00");
		put("news", 5, "خبر تازه دوم", "2026-05-01 10:00:00");
		GridView dashboard = (GridView) main.findViewById(R.id.list_dashboard);

		// Tile 2 opens the list in mode 1 over fav, so both stored favourites show but not the
		// news row.
		click(dashboard, 2);
		Ac_NewsList screen = follow(main, Ac_NewsList.class);
		ListView fav = list(screen);
		assertEquals(2, fav.getAdapter().getCount());
		assertEquals("خبر نشان‌شده", text(row(fav, 0), R.id.newsTitle_newslist_TextView));
		TextView box = (TextView) screen.findViewById(R.id.searchText_partslist_EditText);
		box.setText("گزارش");
		assertEquals(1, fav.getAdapter().getCount());
		Spanned title = (Spanned) ((TextView) row(fav, 0).findViewById(R.id.newsTitle_newslist_TextView)).getText();
		assertEquals("گزارش نشان‌شده", title.toString());
		assertEquals(1, title.getSpans(0, title.length(), ForegroundColorSpan.class).length);
		// The second text still searches fav, though the first one's reload set the mode to -1.
		box.setText("خبر");
		assertEquals(1, fav.getAdapter().getCount());
		assertEquals("خبر نشان‌شده", text(row(fav, 0), R.id.newsTitle_newslist_TextView));

		click(dashboard, 3);
		screen = follow(main, Ac_NewsList.class);
		ListView archive = list(screen);
		assertEquals(2, archive.getAdapter().getCount());
		assertEquals("خبر آرشیو دوم", text(row(archive, 1), R.id.newsTitle_newslist_TextView));
		((TextView) screen.findViewById(R.id.searchText_partslist_EditText)).setText("دوم");
		// The filter works on the archive's titles just as on fav.
		assertEquals(1, archive.getAdapter().getCount());
		assertEquals("خبر آرشیو دوم", text(row(archive, 0), R.id.newsTitle_newslist_TextView));
		// The site has no item 103: nothing is stored, and the list says so.
		favourite(archive, 0);
		assertEquals(0, count("fav", "idnews=103"));
		assertEquals("دریافت اطلاعات انجام نشد،دوباره تلاش کنید", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouriteOnlineAddsAllFieldsSavesImagesOnlyWhenAskedAndRemovesOnSecondClick() {
		ListView list = list(partOne(true));
		favourite(list, 4);
		// Favouriting fetches the item and stores its media list, but saves no images while
		// saveImage is off.
		assertEquals(1, count("fav", "idnews=5 and media='g2.png,g3.png'"));
		assertFalse(gallery("g2.png").exists());

		setting("saveImage", 1);
		View first = row(list, 0), second = row(list, 1);
		first.findViewById(R.id.favoriteBtn_newslist_ImageView).performClick();
		// Only the tapped row's icon changes.
		assertEquals(R.drawable.btn_isfav, icon(first));
		assertEquals(R.drawable.btn_fav, icon(second));
		assertEquals("به علاقه مندی ها اضافه شد.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, count("fav", "idnews=1 and idservis=1 and idpart=1 and rutetr='نشست هفتگی دولت'"
				+ " and tetr='گزارش نشست امروز هیئت دولت' and leds like 'هیئت دولت%' and nimg='n1.png'"
				+ " and date='2026-05-19 06:13:00' and countdid=77 and countnazar=2 and content like '<p>%'"
				+ " and media='n1.png,n1b.png' and link like 'http%idnews=1'"));
		// With saveImage at 1, each name in media is downloaded into the gallery.
		assertTrue(gallery("n1.png").length() > 0);
		assertTrue(gallery("n1b.png").length() > 0);

		favourite(list, 0);
		assertEquals("از علاقه مندی ها حذف شد.", ShadowToast.getTextOfLatestToast());
		// A second tap on a favourite deletes its row.
		assertEquals(0, count("fav", "idnews=1"));
	}

	@Test
	public void favouriteOfflineCopiesFromArchiveElseFromNewsAndAsksFirstForEmptyContent() {
		ListView list = list(partOne(false));
		put("archive", 1, "عنوان آرشیو", "2026-05-19 06:13:00");
		favourite(list, 0);
		// Offline, the archive copy is preferred, keeping its own title, media and link.
		assertEquals(1, count("fav", "idnews=1 and tetr='عنوان آرشیو' and media='a.png' and link='http://a/'"));
		favourite(list, 1);
		// With no archive row, the news row is copied.
		assertEquals(1, count("fav", "idnews=2 and tetr='زمان برگزاری انتخابات شوراها اعلام شد'"));

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		favourite(list, 2);
		// Item 3 has empty content, and nothing is stored until the dialog is confirmed.
		assertEquals(0, count("fav", "idnews=3"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// idle(0) lets the confirmation's work finish before the row is checked.
		idle(0);
		assertEquals(1, count("fav", "idnews=3 and tetr='دیدار استانداران با وزیر کشور'"));
	}

	@Test
	public void openingAPartOnlineTrimsTheOldestFifthOfAFullArchiveOnly() {
		Ac_NewsList screen = partOne(true);
		setting("space", 10);
		// Inserted out of date order: the two oldest are idnews 102 and 106.
		int[] days = { 15, 19, 11, 17, 13, 20, 12, 18, 16, 14 };
		for (int i = 0; i < days.length; i++)
			put("archive", 100 + i, "خبر " + i, "2026-04-" + days[i] + " 10:00:00");

		click(drawer(screen), 1);
		// A space of 10 with ten archived rows counts as full. A fifth of them (10 / 5 = 2), the
		// oldest by date, are deleted, so 10 becomes 8.
		assertEquals(8, count("archive", "1=1"));
		assertEquals(0, count("archive", "idnews in (102, 106)"));

		put("archive", 110, "خبر ۱۱", "2026-04-01 10:00:00");
		Ac_NewsList part2 = follow(screen, Ac_NewsList.class);
		click(drawer(part2), 0);
		next(part2, Ac_NewsList.class);
		// Nine rows are below a space of 10, so this second opening deletes nothing.
		assertEquals(9, count("archive", "1=1"));
	}
}
