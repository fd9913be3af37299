/*
 * Checks what Ac_NewsShow renders for an item tapped in the part list, its table fallback order,
 * and the image slider it opens. It also checks the share and comment screens started from a list
 * row. show and slider build that path from a fresh online part list. poll waits for work on other
 * threads by idling the main looper, and saved gives the gallery file the slider writes for item
 * 1's first picture.
 */
package com.zalvitro.newsReader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitro.newsReader.UtilityAndAdapters.AddSetting;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

public class Ac_NewsShowTest extends AppTestBase {
	/**
	 * The rutetr and tetr of item 1; the <br> that Ac_NewsShow puts between them renders as this
	 * newline.
	 */
	private static final String TITLE = "نشست هفتگی دولت\nگزارش نشست امروز هیئت دولت";
	private static final String LEDS = "هیئت دولت در نشست امروز چند لایحه تازه را بررسی کرد.";
	/**
	 * The address the test resources make get_dl_url() return, so image extras can be compared in
	 * full.
	 */
	private static final String IMAGES = "http://localhost:18765/images/";

	private static void showImage(int value) {
		new AddSetting(RuntimeEnvironment.getApplication()).setIntSetting("showImage", value);
	}

	private static Ac_NewsShow show(int position, int showImage) {
		ListView list = (ListView) partOne(true).findViewById(R.id.itemsList_partslist_ListView);
		// The setting is written after the list exists but before the tap, so Ac_NewsShow reads it
		// in onCreate.
		showImage(showImage);
		click(list, position);
		return follow((Activity) list.getContext(), Ac_NewsShow.class);
	}

	private static Intent slider(int position) {
		Ac_NewsShow show = show(position, 1);
		show.findViewById(R.id.imageNews_newsshow_ImageView).performClick();
		return next(show, Ac_ImageSlider.class);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static int image(Activity show) {
		return show.findViewById(R.id.imageNews_newsshow_ImageView).getVisibility();
	}

	/** The gallery copy of n1.png; the storage folder differs per test. */
	private static File saved() {
		File file = new File(Environment.getExternalStorageDirectory(), "newsReader/gallery/n1.png");
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * Each round runs main-looper tasks due within 100 ms and then sleeps 50 ms for other threads.
	 * The condition is checked once more at the end, so a false result means it never held, and
	 * poll(20, () -> false) just waits 20 rounds.
	 */
	private static boolean poll(int rounds, BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
			idle(100);
			Thread.sleep(50);
		}
		return done.getAsBoolean();
	}

	@Test
	public void showsTheTappedItemOfTheNewsList() {
		Ac_NewsShow show = show(0, 1);
		assertEquals(TITLE, text(show, R.id.title));
		assertEquals(LEDS, text(show, R.id.leds));
		assertEquals("۲۰۲۶-۰۵-۱۹ ۰۶:۱۳:۰۰", text(show, R.id.date));
		String content = text(show, R.id.content);
		assertTrue(content.startsWith("در نشست امروز هیئت دولت سه لایحه تازه بررسی شد."));
		assertTrue(content.contains("فردا") && !content.contains("<"));
		assertEquals(View.VISIBLE, image(show));
	}

	@Test
	public void hidesTheImageForABlankNimgOrWhenImagesAreOff() {
		// Item 2 has a blank nimg, and item 1 with showImage 0 is hidden too.
		assertEquals(View.GONE, image(show(1, 1)));
		assertEquals(View.GONE, image(show(0, 0)));
	}

	@Test
	public void readsTheArchiveFirstThenTheModeTable() {
		start(Ac_Main.class);
		// Item 201 is only in fav, while item 202 is in both archive and news. rutetr is unset, so
		// the title is tetr alone.
		String[][] rows = { { "fav", "201", "فقط علاقه مندی" }, { "archive", "202", "از آرشیو" }, { "news", "202", "از اخبار" } };
		for (String[] r : rows) {
			ContentValues row = new ContentValues();
			row.put("idnews", r[1]);
			row.put("tetr", r[2]);
			db().insert(r[0], null, row);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ac_NewsShow.class);
		// Mode 1 checks archive, then fav, where 201 is found.
		assertEquals("فقط علاقه مندی", text(start(Ac_NewsShow.class, intent.putExtra("idNews", "201").putExtra("mode", 1)), R.id.title));
		// archive is checked before news, so its copy wins.
		assertEquals("از آرشیو", text(start(Ac_NewsShow.class, intent.putExtra("idNews", "202").putExtra("mode", 0)), R.id.title));
	}

	@Test
	public void sliderSavesSharesAndClosesTheImage() throws Exception {
		// Item 4 has a blank media, so the slider gets nimg alone.
		assertArrayEquals(new String[] { IMAGES + "n4.png" }, slider(3).getStringArrayExtra("imagesPath"));
		Intent intent = slider(0);
		assertArrayEquals(new String[] { IMAGES + "n1.png", IMAGES + "n1b.png" }, intent.getStringArrayExtra("imagesPath"));
		Ac_ImageSlider slider = start(Ac_ImageSlider.class, intent);
		File saved = saved();
		Files.write(saved.toPath(), "kept".getBytes());
		slider.findViewById(R.id.downloadBtn_imageslider_ImageView).performClick();
		poll(20, () -> false);
		// An existing gallery file is left untouched by the download button.
		assertEquals("kept", new String(Files.readAllBytes(saved.toPath())));

		saved.delete();
		slider.findViewById(R.id.downloadBtn_imageslider_ImageView).performClick();
		// Once the file is gone, the download writes it.
		assertTrue(poll(200, () -> saved.length() > 0));

		// Share waits until an image that is not saved yet has been written.
		saved.delete();
		slider.findViewById(R.id.shareBtn_imageslider_ImageView).performClick();
		assertNull(shadowOf(slider).getNextStartedActivity());
		assertTrue(poll(200, () -> shadowOf(slider).peekNextStartedActivity() != null));
		assertTrue(saved.length() > 0);
		Intent chooser = shadowOf(slider).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared stream is the saved gallery file.
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

		slider.findViewById(R.id.closeBtn_imageslider_ImageView).performClick();
		assertTrue(slider.isFinishing());
	}

	@Test
	public void sliderShowsTheSavedCopyOffline() throws Exception {
		Intent intent = slider(0);
		offline();
		File saved = saved();
		// 10x20, unlike the server's 64x48 n1.png.
		ImageIO.write(new BufferedImage(10, 20, BufferedImage.TYPE_INT_RGB), "png", saved);
		ViewPager pager = (ViewPager) start(Ac_ImageSlider.class, intent).findViewById(R.id.imagePager_imageslider_ViewPager);
		ImageView first = (ImageView) pager.getChildAt(0).findViewById(R.id.imageDisplay_imageslider_ImageView);
		assertTrue(poll(200, () -> first.getDrawable() != null));
		Drawable shown = first.getDrawable();
		// A cross-multiplied aspect check: 10 wide by 20 high means the height is twice the width.
		// This shows the slider used the local copy, not the server's 64x48 image.
		assertEquals(20 * shown.getIntrinsicWidth(), 10 * shown.getIntrinsicHeight());
	}

	@Test
	public void shareButtonSendsTheItemsTextThroughTheChooser() {
		ListView list = (ListView) partOne(true).findViewById(R.id.itemsList_partslist_ListView);
		row(list, 0).findViewById(R.id.shareBtn_newslist_ImageView).performClick();
		Intent intent = next((Activity) list.getContext(), Ac_Share.class);
		// The list passes the title as HTML with <br>, and Ac_Share turns it back into a newline.
		assertEquals(TITLE.replace("\n", "<br>"), intent.getStringExtra("title"));
		assertEquals(LEDS, intent.getStringExtra("leds"));
		assertEquals("2026-05-19 06:13:00", intent.getStringExtra("date"));
		assertTrue(intent.getStringExtra("dsc").contains("<b>فردا</b>"));
		assertEquals("1", intent.getStringExtra("idrec"));

		Ac_Share share = start(Ac_Share.class, intent);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The fields are joined by newlines, with the HTML stripped from title and body.
		assertTrue(text.startsWith(TITLE + "\n" + LEDS + "\n2026-05-19 06:13:00\nدر نشست امروز"));
		assertTrue(text.contains("فردا") && !text.contains("<"));
		assertTrue(share.isFinishing());
	}

	@Test
	public void commentIconShowsTheItemsCommentsPage() throws Exception {
		ListView list = (ListView) partOne(true).findViewById(R.id.itemsList_partslist_ListView);
		row(list, 0).findViewById(R.id.newsNazarImage_newslist_ImageView).performClick();
		Intent intent = next((Activity) list.getContext(), Ac_ShowNazarat.class);
		assertEquals("1", intent.getStringExtra("idNazar"));
		WebView web = (WebView) start(Ac_ShowNazarat.class, intent).findViewById(R.id.show_text_inweb);
		String url = shadowOf(web).getLastLoadedUrl();
		// The address is the site, then the shownews path, then the show-comment parameter, then
		// idnews with the id.
		assertEquals("http://localhost:18765/shownews?nazar=1&idnews=1", url);
		String page = new String(new URL(url).openConnection().getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(page.contains("خبر خوبی بود، امیدوارم زودتر اجرا شود."));
	}
}
