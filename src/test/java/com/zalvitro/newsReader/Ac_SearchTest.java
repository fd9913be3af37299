/*
 * Robolectric tests of the search screen, reached from Ac_Main's search button or from a news
 * list's drawer. Online, a query goes to the stub site and its answer is stored in the search
 * table one page at a time as the list is scrolled; offline, the titles already in fav and archive
 * are searched instead. The tests also cover opening, sharing and favouriting a result. put()
 * writes ready-made rows into any of the news-shaped tables so that a test can control exactly
 * what is stored.
 */
package com.zalvitro.newsReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class Ac_SearchTest extends AppTestBase {
	/**
	 * Online, the tests expect twelve matches for this word across the site, five of them in
	 * service 1, part 1.
	 */
	private static final String WORD = "گزارش";

	private Ac_Search search;
	private ListView list;

	private void openSearch() {
		Ac_Main main = start(Ac_Main.class);
		main.findViewById(R.id.search).performClick();
		search = follow(main, Ac_Search.class);
		list = (ListView) search.findViewById(R.id.itemsList_search_ListView);
	}

	private void query(String text) {
		((EditText) search.findViewById(R.id.searchText_search_EditText)).setText(text);
		search.findViewById(R.id.searchBtn_search_ImageView).performClick();
	}

	/**
	 * Every row goes under service 1, part 1 with the same content and date; only the table,
	 * idnews and title vary.
	 */
	private static void put(String table, int idnews, String tetr) {
		ContentValues row = new ContentValues();
		row.put("idservis", 1);
		row.put("idpart", 1);
		row.put("idnews", idnews);
		row.put("tetr", tetr);
		row.put("content", "<p>متن</p>");
		row.put("date", "2026-01-01 10:00:00");
		db().insert(table, null, row);
	}

	private String title(int position) {
		return ((TextView) row(list, position).findViewById(R.id.newsTitle_newslist_TextView)).getText().toString();
	}

	@Test
	public void searchesOnlinePageByPageAndOpensAResult() {
		openSearch();
		// The planted row shows whether a search emptied the table.
		put("search", 999, "کهنه");
		// A two-letter query is not searched: no adapter is set and the planted row is left alone.
		query("گز");
		assertNull(list.getAdapter());
		assertEquals(1, count("search", "1=1"));
		// Spaces and Persian letters reach the site encoded.
		query("سفر رئیس");
		assertEquals(1, list.getAdapter().getCount());

		query(WORD);
		// A real search first empties the table, so the planted 999 is gone and only the ten
		// fetched rows remain.
		assertEquals(0, count("search", "idnews=999"));
		assertEquals(10, count("search", "tetr LIKE '%" + WORD + "%'"));
		assertEquals(10, list.getAdapter().getCount());
		// The listener the screen set is the one the ListView calls when scrolled.
		AbsListView.OnScrollListener onScroll = shadowOf(list).getOnScrollListener();
		// Rows 0 to 9 of 10 on screen is the end of the list, and the screen then fetches the next
		// page: 2 more rows, 12 in all.
		onScroll.onScroll(list, 0, 10, 10);
		assertEquals(12, count("search", "1=1"));
		assertEquals(12, list.getAdapter().getCount());
		// Reporting the end of 12, twice over, stores nothing more.
		onScroll.onScroll(list, 2, 10, 12);
		onScroll.onScroll(list, 2, 10, 12);
		assertEquals(12, count("search", "1=1"));

		// Opening a result first fetches the full item, whose media list is then written into both
		// archive and search; the news screen gets the idnews as a string and mode 3.
		click(list, 0);
		assertEquals(1, count("archive", "idnews=1 AND media='n1.png,n1b.png'"));
		assertEquals(1, count("search", "idnews=1 AND media='n1.png,n1b.png'"));
		Intent show = next(search, Ac_NewsShow.class);
		assertEquals("1", show.getStringExtra("idNews"));
		assertEquals(3, show.getIntExtra("mode", -1));
	}

	@Test
	public void searchesTitlesInFavAndArchiveOffline() {
		offline();
		openSearch();
		put("fav", 101, "یک " + WORD + " در علاقه مندی ها");
		put("fav", 102, "خبر دیگر");
		put("archive", 103, WORD + " در آرشیو");
		put("archive", 104, "خبر سوم");
		// Offline, only fav and archive rows whose title holds the word are listed, the fav row
		// first.
		query(WORD);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("یک " + WORD + " در علاقه مندی ها", title(0));
		assertEquals(WORD + " در آرشیو", title(1));
		// A stored row without rutetr shares its title alone.
		row(list, 1).findViewById(R.id.shareBtn_newslist_ImageView).performClick();
		assertEquals(WORD + " در آرشیو", next(search, Ac_Share.class).getStringExtra("title"));
	}

	@Test
	public void aFavouriteThatTheSiteDoesNotSendIsNotShownAsAdded() {
		offline();
		openSearch();
		put("archive", 103, WORD + " در آرشیو");
		query(WORD);
		// Back online before the tap, so favouriting asks the site for item 103; the test relies
		// on the site's data not having it, so nothing is added and the failure toast shows.
		online();
		row(list, 0).findViewById(R.id.favoriteBtn_newslist_ImageView).performClick();
		assertEquals(0, count("fav", "1=1"));
		assertEquals("دریافت اطلاعات انجام نشد،دوباره تلاش کنید", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void laterPagesKeepThePartThatTheSearchWasOpenedFrom() {
		Ac_NewsList news = partOne(true);
		// Entry 3 of the news list's drawer opens search from inside part 1 of service 1.
		click((ListView) news.findViewById(R.id.servisList_partslist_ListView), 3);
		search = follow(news, Ac_Search.class);
		list = (ListView) search.findViewById(R.id.itemsList_search_ListView);
		query(WORD);
		// Only five results fall within that part, so the scroll that asks for a second page
		// brings nothing and the table stays at five.
		assertEquals(5, list.getAdapter().getCount());
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 5, 5);
		assertEquals(5, count("search", "1=1"));
	}

	@Test
	public void anItemFavouritedFromTheResultsIsSharedFromTheFavouritesList() {
		openSearch();
		query(WORD);
		// The test expects result 1 to be idnews 5; favouriting it online writes neither a news
		// nor an archive row.
		row(list, 1).findViewById(R.id.favoriteBtn_newslist_ImageView).performClick();
		assertEquals(0, count("news", "idnews=5") + count("archive", "idnews=5"));
		search.finish();

		Ac_Main main = start(Ac_Main.class);
		// Dashboard tile 2 opens the favourites list.
		click((GridView) main.findViewById(R.id.list_dashboard), 2);
		ListView fav = (ListView) follow(main, Ac_NewsList.class).findViewById(R.id.itemsList_partslist_ListView);
		row(fav, 0).findViewById(R.id.shareBtn_newslist_ImageView).performClick();
		Intent share = next((Activity) fav.getContext(), Ac_Share.class);
		// The row fetched from the site has a rutetr, so the shared title is rutetr, then <br>,
		// then tetr.
		assertEquals("سفر استانی<br>" + WORD + " سفر رئیس‌جمهور به استان‌های شرقی", share.getStringExtra("title"));
		assertEquals("5", share.getStringExtra("idrec"));
	}

	@Test
	public void favouriteOfflineIsCopiedFromTheSearchTable() {
		openSearch();
		query(WORD);
		// Going offline after the results arrive makes the favourite come from the row already in
		// the search table.
		offline();
		row(list, 1).findViewById(R.id.favoriteBtn_newslist_ImageView).performClick();
		assertEquals(1, count("fav", "idnews=5 AND tetr='" + WORD + " سفر رئیس‌جمهور به استان‌های شرقی'"));
		assertEquals("به علاقه مندی ها اضافه شد.", ShadowToast.getTextOfLatestToast());
	}
}
