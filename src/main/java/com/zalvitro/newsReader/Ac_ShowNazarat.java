/*
 * Opens the site's comment page for one item inside a WebView, building the address from string
 * resources and the idNazar extra.
 */
package com.zalvitro.newsReader;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvitro.newsReader.UtilityAndAdapters.Utility;

/**
 * Shows the comments page of the news item given as idNazar (its idnews) from the site.
 */
public class Ac_ShowNazarat extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_shownazarat);
		Utility utility = new Utility(this);
		WebView show_text_inweb = (WebView) findViewById(R.id.show_text_inweb);
		// Without a WebViewClient, page loads would be handed to an outside browser instead of
		// staying in this view.
		show_text_inweb.setWebViewClient(new WebViewClient());
		// The id is appended straight after get_param_id_news(), so that resource must carry its
		// own '='. With the test resources, item 1 gives shownews?nazar=1&idnews=1 after the site
		// address.
		show_text_inweb.loadUrl(utility.get_site_url() + getString(R.string.shownews_url) + "?" + getString(R.string.param_show_comment)
				+ "&" + utility.get_param_id_news() + getIntent().getStringExtra("idNazar"));
	}
}
