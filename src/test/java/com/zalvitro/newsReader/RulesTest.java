/*
 * Tests of DownLoadCSV, DatabaseHelper and Utility called directly rather than through a screen.
 * They cover how CSV text becomes rows with fresh ids, how an update finds and rewrites one row,
 * what getData returns for a good, empty, cut-off or offline download, and how searches and digits
 * treat Persian text.
 */
package com.zalvitro.newsReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zalvitro.newsReader.UtilityAndAdapters.DatabaseHelper;
import com.zalvitro.newsReader.UtilityAndAdapters.DownLoadCSV;
import com.zalvitro.newsReader.UtilityAndAdapters.Utility;

import org.junit.Test;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The rules that the jobs rest on: DownLoadCSV's reading of the site's CSV and Utility's
 * normalisations and Persian digits.
 */
public class RulesTest extends AppTestBase {
	/**
	 * Column names of the 11 fields the site sends per list record, in order.
	 */
	static final String[] LIST = { "idservis", "idpart", "idnews", "rutetr", "tetr", "leds", "nimg", "date", "countdid", "countnazar", "content" };
	/**
	 * ORDER[i] is the field index that fills column LIST[i]; this identity order puts field i into
	 * column i.
	 */
	static final Integer[] ORDER = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

	/**
	 * One record as the site sends it: a leading newline, every field quoted and ';;' closing it;
	 * rutetr is empty and tetr is 'title ' plus the id.
	 */
	static String row(String idnews, String content) {
		return "\n\"1\",\"2\",\"" + idnews + "\",\"\",\"title " + idnews + "\",\"lead\",\"a.png\",\"2026-01-01 10:00:00\",\"5\",\"0\",\"" + content + "\";;";
	}

	@Test
	public void rowsAndQuotedFieldsAreStoredWithIdsFromTheTablesMaximum() {
		DownLoadCSV csv = new DownLoadCSV(start(Ac_Settings.class));
		// With id 7 already in news, the new ids continue at 8 and 9.
		db().execSQL("INSERT INTO news (id, idnews, tetr) VALUES (7, 1, 'old')");
		// The first record's content holds a newline inside its quotes and must stay one field.
		assertTrue(csv.insertCsv(row("100", "<p>one\ntwo</p>") + row("101", "last"), "id", "news", ORDER, LIST, false));
		Cursor cursor = db().rawQuery("SELECT id, idservis, idnews, rutetr, content FROM news WHERE idnews > 99 ORDER BY id", null);
		assertEquals(2, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(8, cursor.getInt(0));
		assertEquals("1", cursor.getString(1));
		// An empty quoted field is stored as the empty string, not null.
		assertEquals("", cursor.getString(3));
		assertEquals("<p>one\ntwo</p>", cursor.getString(4));
		cursor.moveToNext();
		assertEquals(9, cursor.getInt(0));
		assertEquals("last", cursor.getString(4));

		// Replacing the table starts the ids again at 1; nothing to read stores nothing.
		assertTrue(csv.insertCsv(row("102", "x"), "id", "news", ORDER, LIST, true));
		assertEquals(1, count("news", "id = 1 AND idnews = 102"));
		assertEquals(1, count("news", "1=1"));
		// Null or whitespace-only text gives false and leaves the table as it was, even with
		// replace set.
		assertEquals(false, csv.insertCsv(null, "id", "news", ORDER, LIST, true));
		assertEquals(false, csv.insertCsv(" \n", "id", "news", ORDER, LIST, true));
		assertEquals(1, count("news", "1=1"));
	}

	@Test
	public void anUpdateChangesOnlyTheRowWithTheSameIdnews() {
		DownLoadCSV csv = new DownLoadCSV(start(Ac_Settings.class));
		csv.insertCsv(row("100", "a") + row("101", "b"), "id", "news", ORDER, LIST, false);
		// A single-item answer has 13 fields, media and link added after the 11.
		String item = "\n\"1\",\"2\",\"101\",\"kicker\",\"new title\",\"lead\",\"a.png\",\"2026-01-01 10:00:00\",\"6\",\"1\",\"full\",\"a.png,b.png\",\"http://x/101\";;";
		String[] all = { "idservis", "idpart", "idnews", "rutetr", "tetr", "leds", "nimg", "date", "countdid", "countnazar", "content", "media", "link" };
		// The key column is idnews and the key is field 2 of the record, 101, so only that row
		// changes.
		assertTrue(csv.updateCsv(item, "idnews", 2, "news", new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, all));
		assertEquals(1, count("news", "idnews = 101 AND tetr = 'new title' AND media = 'a.png,b.png' AND link = 'http://x/101'"));
		// Row 100 keeps its list values and still has no media.
		assertEquals(1, count("news", "idnews = 100 AND tetr = 'title 100' AND media IS NULL"));
		// The id as the row's first field, which goes to the third column.
		String first = "\n\"101\",\"1\",\"2\",\"kicker\",\"newer title\",\"lead\",\"a.png\",\"2026-01-01 10:00:00\",\"6\",\"1\",\"full\",\"a.png\",\"http://x/101\";;";
		// With {1, 2, 0, ...}, field 1 fills idservis, field 2 fills idpart and field 0, 101,
		// fills idnews; the key is read from field 0.
		assertTrue(csv.updateCsv(first, "idnews", 0, "news", new Integer[] { 1, 2, 0, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, all));
		assertEquals(1, count("news", "idnews = 101 AND idservis = 1 AND tetr = 'newer title' AND link = 'http://x/101'"));
	}

	@Test
	public void downloadsGiveTheBodyLineByLineOrNothing() throws IOException {
		Ac_Settings activity = start(Ac_Settings.class);
		DownLoadCSV csv = new DownLoadCSV(activity);
		Utility utility = new Utility(activity);
		String url = utility.get_site_url() + utility.get_csv_url();
		// getData puts a newline before every line it reads, so even the first record of the
		// categories list starts with one.
		assertTrue(csv.getData(url).startsWith("\n\"1\",\"0\","));
		// The test relies on item 999 not being in the site's data; the empty answer comes back as
		// null.
		assertNull(csv.getData(url + "?" + utility.get_param_id_news() + "999"));
		// A body cut off before its Content-Length is no download.
		try (ServerSocket site = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket socket = site.accept()) {
					socket.getInputStream().read(new byte[4096]);
					// The request is read and ignored; the answer promises 100 bytes but sends
					// fewer before the socket closes.
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n\"1\",\"0\",\"a\";;\n\"2\",".getBytes());
				} catch (IOException e) {
				}
			}).start();
			assertNull(csv.getData("http://localhost:" + site.getLocalPort() + "/csv"));
		}
		offline();
		// Offline, even the good url gives null.
		assertNull(csv.getData(url));
	}

	@Test
	public void searchesFindTheOtherSpellingsOfPersianText() {
		Ac_Settings activity = start(Ac_Settings.class);
		// Titles spelt with Persian letters, with Arabic kaf and yeh, with a plain space, and one
		// with none of these words.
		db().execSQL("INSERT INTO fav (id, idnews, tetr) VALUES (1, 1, 'کتاب ملی'), (2, 2, 'كتاب عربي'), (3, 3, 'می رود'), (4, 4, 'other')");
		DatabaseHelper databaseHelper = new DatabaseHelper(activity);
		// Either kaf finds both spellings, 2 rows, whichever one the query uses.
		assertEquals(2, databaseHelper.search("كتاب", new String[] { "fav" }, new String[] { "tetr" }, true).getCount());
		assertEquals(2, databaseHelper.search("کتاب", new String[] { "fav" }, new String[] { "tetr" }, true).getCount());
		// A query with a zero-width non-joiner finds the title written with a plain space.
		assertEquals(1, databaseHelper.search("می\u200Cرود", new String[] { "fav" }, new String[] { "tetr" }, true).getCount());
		// Each Latin digit becomes its Persian one; '-', ' ' and ':' stay as they are.
		assertEquals("۲۰۲۶-۰۵-۱۹ ۰۶:۱۳", new Utility(activity).FarsiNumber("2026-05-19 06:13"));
	}
}
