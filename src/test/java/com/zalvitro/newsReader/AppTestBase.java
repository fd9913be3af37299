/*
 * Shared base for the app's Robolectric tests. Before each test it makes sure the stub news server
 * is listening and drops Picasso's singleton. Its static helpers switch the reported network on or
 * off, start screens and follow the intents they send, build and click adapter rows, step the main
 * looper by a set time, and read the app's data.db directly.
 */
package com.zalvitro.newsReader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;

import newsserver.NewsServer;

/**
 * Starts the stub news server once (or uses the one already listening on site_url's port) and
 * offers the steps that the screen tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Set after the first attempt, whether or not it bound, so the start is tried only once while
	 * this class stays loaded.
	 */
	private static boolean serverUp;

	@Before
	public void startStubServer() throws IOException {
		if (!serverUp) {
			try {
				// The port is taken from the app's own site_url string, so the app's requests
				// reach this server.
				NewsServer.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.site_url)).getPort());
			} catch (BindException alreadyRunning) {
			}
			// A BindException means the port is already taken, which is treated as a server
			// already listening there.
			serverUp = true;
		}
	}

	/**
	 * Robolectric empties every looper's queue between tests, Picasso's threads' too, and a Picasso
	 * left from an earlier test can then divide by zero in its Stats thread: each test gets its own.
	 */
	@Before
	public void freshPicasso() throws ReflectiveOperationException {
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		// With the static field cleared, Picasso builds a new instance the next time the app asks
		// for one.
		singleton.set(null, null);
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app is expected to read as no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static void online() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so the screen comes back
		// fully shown.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	/** The next activity that from started, checked to be a screen, then started. */
	static <T extends Activity> T follow(Activity from, Class<T> screen) {
		return start(screen, next(from, screen));
	}

	static Intent next(Activity from, Class<?> screen) {
		// Each call consumes one started intent, so calls must follow the order in which the
		// screen started them.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Ac_Main online, service 1, part 1; offline() before the news list opens when asked. */
	static Ac_NewsList partOne(boolean online) {
		Ac_Main main = start(Ac_Main.class);
		click((GridView) main.findViewById(R.id.list_dashboard), 0);
		Ac_PartsList parts = follow(main, Ac_PartsList.class);
		// Tile 0 is service 1 and grid entry 0 is its part 1; the tap downloads that part's news
		// while still online.
		click((GridView) parts.findViewById(R.id.itemsList_partslist_ListView), 0);
		// Going offline only after the download lets the news list open on stored rows with no
		// network.
		if (!online)
			offline();
		return follow(parts, Ac_NewsList.class);
	}

	static View row(AdapterView<?> list, int position) {
		// With no view to reuse, getView builds the row the adapter would show at that position,
		// whether or not the list has a child for it.
		return list.getAdapter().getView(position, null, list);
	}

	static void click(AdapterView<?> list, int position) {
		// The row view and position are real; the item id passed is always 0.
		list.performItemClick(row(list, position), position, 0);
	}

	static void idle(long millis) {
		// Advances the paused main looper's clock by millis and runs every task due by then; 0
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static SQLiteDatabase db() {
		// A new connection on every call, opened without a create flag, so data.db must already
		// exist.
		return SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("data.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	static int count(String table, String where) {
		SQLiteDatabase db = db();
		// table and where are pasted into the SQL as given, so where is any SQL condition, such as
		// 1=1 for every row.
		try (Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table + " WHERE " + where, null)) {
			cursor.moveToFirst();
			return cursor.getInt(0);
		} finally {
			db.close();
		}
	}
}
