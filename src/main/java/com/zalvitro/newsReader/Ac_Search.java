/*
 * Search screen for news items. A button click reads the query, which must be at least three
 * characters. When online, the first page of results is downloaded as CSV, written to the search
 * table, and the whole table is selected into resultCursur. When offline, the query goes to the
 * local fav and archive tables instead. SearchAdapter draws rows straight from resultCursur and
 * uses count as its size, so those two fields are always replaced together before the adapter is
 * set or notified. Scrolling to the end loads later pages into the same table. Tapping a row
 * refreshes it and opens Ac_NewsShow, and each row can also be added to favorites or shared.
 */
package com.zalvitro.newsReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalvitro.newsReader.UtilityAndAdapters.AddSetting;
import com.zalvitro.newsReader.UtilityAndAdapters.DatabaseHelper;
import com.zalvitro.newsReader.UtilityAndAdapters.DownLoadCSV;
import com.zalvitro.newsReader.UtilityAndAdapters.RoundedTransformation;
import com.zalvitro.newsReader.UtilityAndAdapters.Utility;

import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the views, helper objects and search state that both inner classes, Initialization and
 * SearchAdapter, read and write directly.
 */
public class Ac_Search extends Activity {

	ListView itemsList_search_ListView;
	EditText searchText_search_EditText;
	ImageView searchBtn_search_ImageView;
	ProgressBar waiting_search_ProgressBar;
	
	/**
	 * Created in setClasses but attached to the list only after a search has filled resultCursur
	 * and count.
	 */
	SearchAdapter searchAdapter;

	AddSetting setting;
	DatabaseHelper databaseHelper;
	Utility utility;
	DownLoadCSV downLoadCSV;

	/**
	 * Read from the launching Intent in getData and appended to every search request URL as the
	 * part and service parameters.
	 */
	String idServis;
	String idPart;
	
	/**
	 * The current query. Each button click sets it, and the load-more request in onScroll and the
	 * matching and highlight lengths in getFinds reuse it.
	 */
	String mFindedText = "";
	/**
	 * Context width for getFinds snippets: up to 49 characters before a match's start and 50 after
	 * its end.
	 */
	int mNumberChar = 50;
	/**
	 * Filled by getFinds: column 0 of each row, the number of matches per row, and every match
	 * start in row order.
	 */
	String[] mNumberRecord;
	int[] mStartIndexesAllInteger;
	int[] mFindedCount;
	Vector mStartIndexesAllVector;
	/**
	 * The rows the adapter draws. Each time it is replaced, the previous cursor is closed first.
	 * It is null until the first search, and the adapter is only attached after it has been
	 * assigned.
	 */
	Cursor resultCursur = null;

	/**
	 * Server page index. A new search resets it to 0, and each load-more request increments it
	 * before sending.
	 */
	Integer page = 0;
	/**
	 * Row count of resultCursur. SearchAdapter.getCount returns it as the list size.
	 */
	Integer count = 0;
	/**
	 * Passed to Ac_NewsShow as the mode extra, with -1 mapped to 3. Load-more runs only while it
	 * equals 3.
	 */
	Integer mode = 3;
	
	/**
	 * Value of count at the last load-more trigger. For example, the first page gives count 20,
	 * the end of the list becomes visible, and lastCount becomes 20. Another request happens only
	 * after count moves to, say, 40, so scroll callbacks between those points send nothing. If a
	 * page adds no rows, count stays equal to lastCount and paging stops.
	 */
	int lastCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView. Calling it
		// afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ac_search);
		
		Initialization initialization = new Initialization();
		initialization.setViews();
		initialization.getData();
		initialization.setClasses();
		initialization.setViewsActions();
	}

	/**
	 * Groups the setup steps called from onCreate together with the snippet builder getFinds. As
	 * an inner class, it writes the activity's fields directly.
	 */
	private class Initialization {
		public void setViews() {
			itemsList_search_ListView = (ListView) findViewById(R.id.itemsList_search_ListView);
			searchText_search_EditText = (EditText) findViewById(R.id.searchText_search_EditText);
			searchBtn_search_ImageView = (ImageView) findViewById(R.id.searchBtn_search_ImageView);
			waiting_search_ProgressBar = (ProgressBar) findViewById(R.id.waiting_search_ProgressBar);

		}

		public void setClasses() {
			setting = new AddSetting(Ac_Search.this);
			databaseHelper = new DatabaseHelper(Ac_Search.this);
			utility = new Utility(Ac_Search.this);
			downLoadCSV = new DownLoadCSV(Ac_Search.this);
			searchAdapter = new SearchAdapter(Ac_Search.this);

		}

		public void setViewsActions() {

			searchBtn_search_ImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mFindedText = searchText_search_EditText.getText().toString();
					// Queries shorter than three characters are ignored without any message.
					if(mFindedText.length()>2){
						// A new search restarts paging at page 0.
						page = 0;
						if(utility.isConnected()){
							// The URL is the site URL plus the CSV path, then part, service,
							// query, scope and page parameters. Uri.encode escapes the user's text
							// so that spaces or an ampersand in it cannot split the query string.
							String strData = downLoadCSV.getData(utility.get_site_url() + utility.get_csv_url()
										+ "?" + utility.get_param_id_parts() + idPart
										+ "&" + utility.get_param_id_servis() + idServis
										+ "&" + utility.get_param_var_search() + Uri.encode(mFindedText)
										+ "&" + utility.get_param_scope() + utility.get_scope()
										+ "&" + utility.get_param_page() + page);
	
							// A null or blank response leaves the previous results and adapter
							// unchanged.
							if(strData!=null && !strData.trim().equals("")){
								// Maps CSV columns 0 to 10 onto the eleven named columns of the
								// search table. This call passes true as its last argument, where
								// the load-more call passes false.
								Boolean isInsert = downLoadCSV.insertCsv(strData,
										utility.getIdName(),
										utility.getSearchTbName(),
										new Integer[] {0,1,2,3,4,5,6,7,8,9,10},
										new String[] {
												utility.getIdServisName(), 
												utility.getIdPartName(),
												utility.getIdNews(),
												"rutetr",
												"tetr",
												"leds",
												"nimg",
												"date",
												"countdid",
												"countnazar",
												"content"
										},
										true);
								if(isInsert){
									// The whole search table is selected with the always-true
									// where clause, so the list shows every stored row, not only
									// the rows from this response.
									if(resultCursur!=null)resultCursur.close();
									resultCursur = databaseHelper.Select(
											utility.getSearchTbName(),
											"*",
											"1=1");
									
									count = resultCursur.getCount();
									
									// Setting the adapter again makes the list re-read getCount
									// and rebuild from the top.
									itemsList_search_ListView.setAdapter(searchAdapter);
								}
							}
						}else{
							// Offline branch: databaseHelper.search receives the query, the tables
							// fav and archive, and the column tetr. The cursor it returns replaces
							// resultCursur in the same way as online results.
							if(resultCursur!=null)resultCursur.close();
							resultCursur = databaseHelper.search(
									mFindedText,
									new String[] {
										"fav",
										"archive"
									},
									new String[] {
										"tetr"
									},
									true
									);
							count = resultCursur.getCount();
							itemsList_search_ListView.setAdapter(searchAdapter);
						}
					}
				}
			});

			itemsList_search_ListView
					.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The tapped row's ids are read from resultCursur at the list
							// position. These locals hide the activity's idServis and idPart
							// fields for the Intent extras below.
							String idServis = utility
									.getStringOfCursor(
											resultCursur,
											position,
											utility.getIdServisName());
							String idPart = utility
									.getStringOfCursor(
											resultCursur,
											position,
											utility.getIdPartName());
							String idNews = utility
									.getStringOfCursor(resultCursur,
											position,
											"idnews");
							// Online path: the full record, CSV columns 0 to 12 including media
							// and link, is fetched by idnews. It is then written over the
							// search-table row, with updateCsv given idnews and index 2, the id's
							// position in the field list.
							if(utility.isConnected()){
								String strData = downLoadCSV.getData(utility.get_site_url()
									+ utility.get_csv_url() 
									+ "?" + utility.get_param_id_news() + idNews);
								Boolean isInsert = downLoadCSV.updateCsv(strData,
										"idnews", 2,
										utility.getSearchTbName(),
										new Integer[] {0,1,2,3,4,5,6,7,8,9,10,11,12},
										new String[] {
											utility.getIdServisName(), 
											utility.getIdPartName(),
											utility.getIdNews(),
											"rutetr",
											"tetr",
											"leds",
											"nimg",
											"date",
											"countdid",
											"countnazar",
											"content",
											"media",
											"link"
										});
								// The record is copied into archive only when the update succeeded
								// and archive has no row with this idnews yet, so tapping again
								// does not add a duplicate.
								if(isInsert){
									Cursor cursor = databaseHelper.Select(
											"archive",
											"id", 
											"idnews=" + Integer.parseInt(idNews));
									if (cursor.getCount() <= 0) {
										downLoadCSV.insertCsv(strData,
												utility.getIdName(),
												"archive",
												new Integer[] {0,1,2,3,4,5,6,7,8,9,10,11,12},
												new String[] {
														utility.getIdServisName(), 
														utility.getIdPartName(),
														utility.getIdNews(),
														"rutetr",
														"tetr",
														"leds",
														"nimg",
														"date",
														"countdid",
														"countnazar",
														"content",
														"media",
														"link"
													},
												false);
									}
									cursor.close();
									
									// The mode extra is 3 whenever mode is -1, and mode itself
									// otherwise.
									startActivity(new Intent(
											getApplicationContext(),
											Ac_NewsShow.class)
											.putExtra("idServis",
													idServis)
											.putExtra("idPart",
													idPart)
											.putExtra("idNews",
													idNews)
											.putExtra(
													"mode",
													mode.intValue() == -1 ? 3
															: mode.intValue()
													)
									);

								}else{
									// When the update fails, a message is shown through
									// utility.msg and the news screen does not open.
									utility.msg("دریافت اطلاعات انجام نشد،دوباره تلاش کنید");
								}
							}else{
								// Offline, the screen opens directly with the stored ids and the
								// record is not refreshed.
								startActivity(new Intent(
										getApplicationContext(),
										Ac_NewsShow.class)
										.putExtra("idServis",
												idServis)
										.putExtra("idPart",
												idPart)
										.putExtra("idNews",
												idNews)
										.putExtra(
												"mode",
												mode.intValue() == -1 ? 3
														: mode.intValue()
												)
								);
							}
						}
					});

			itemsList_search_ListView.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					
					// True once the last item is on screen. For example, first visible 15 plus 6
					// visible is at least 21 total.
					boolean loadMore = firstVisibleItem
							+ visibleItemCount >= totalItemCount;
					// Three conditions must hold: count has changed since the last trigger, the
					// end of the list is visible, and mode is 3. lastCount is updated before the
					// connectivity check, so an attempt made while offline also uses up this
					// trigger until count changes again.
					if (lastCount != count && loadMore && mode.intValue() == 3) {
						lastCount = count;
						if(utility.isConnected()){
							waiting_search_ProgressBar.setVisibility(View.VISIBLE);
							// Incremented before the request, so the first load-more asks for page
							// 1 after the initial page 0.
							page++;
							
							// Like the first-page request, this one carries idPart and idServis
							// with the query, scope and page.
							String strData = downLoadCSV.getData(utility.get_site_url() + utility.get_csv_url()
										+ "?" + utility.get_param_id_parts() + idPart
										+ "&" + utility.get_param_id_servis() + idServis
										+ "&" + utility.get_param_var_search() + Uri.encode(mFindedText)
										+ "&" + utility.get_param_scope() + utility.get_scope()
										+ "&" + utility.get_param_page() + page);
							
							if(strData!=null && !strData.trim().equals("")){
								// Writes this page's rows into the search table using the same
								// column mapping as the first page.
								Boolean isInsert = downLoadCSV.insertCsv(strData,
										utility.getIdName(),
										utility.getSearchTbName(),
										new Integer[] {0,1,2,3,4,5,6,7,8,9,10},
										new String[] {
												utility.getIdServisName(), 
												utility.getIdPartName(),
												utility.getIdNews(),
												"rutetr",
												"tetr",
												"leds",
												"nimg",
												"date",
												"countdid",
												"countnazar",
												"content"
										},
										false);
								
								if(isInsert){
									// Selects the whole table again and refreshes count.
									// notifyDataSetChanged keeps the current scroll position,
									// unlike setAdapter in the first search.
									if(resultCursur!=null)resultCursur.close();
									resultCursur = databaseHelper.Select(
											utility.getSearchTbName(),
											"*", 
											"1=1");
									count = resultCursur.getCount();

									searchAdapter.notifyDataSetChanged();
								}
							}
							
							// run() executes on this Handler's thread. The bar is hidden 2000 ms
							// after the request, whatever its outcome.
							new Handler().postDelayed(new Runnable(){
								@Override
								public void run() {
									waiting_search_ProgressBar.setVisibility(View.GONE);
								}
							}, 2000);
						}
					}
				}
			});
		}

		/**
		 * Reads the part and service ids from the launching Intent. If an extra is missing, the
		 * field is null, and string concatenation then puts the text null into the URLs.
		 */
		public void getData() {
			idServis = getIntent().getStringExtra("idServis");
			idPart = getIntent().getStringExtra("idPart");
			
		}

		// Builds highlighted snippets around every match of the search text in each row's content.
		public Spannable[] getFinds(Cursor cursor) {

			Vector mSearchedItems = new Vector();
			Vector mStartIndexesAllVector = new Vector();
			Vector findedCount = new Vector();

			// For each row, column 0 is stored in mNumberRecord, and the content column is decoded
			// from HTML and normalized before searching.
			cursor.moveToFirst();
			mNumberRecord = new String[cursor.getCount()];

			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				mNumberRecord[i] = cursor.getString(0);

				Spannable wordToSpan = (Spannable) Html
						.fromHtml(utility.getStringOfCursor(cursor,
								i, "content"));

				String itemText = Utility.normalizeString(wordToSpan
						.toString().trim());

				Vector startIndexesVector = new Vector();
				int indexOfKeyword = -1;
				// Scans left to right. At each step it tries the normalizeString, normalizeString2
				// and normalizeString3 forms of the query, then the raw query, and keeps the first
				// form found from that point. For example, in "cat and cat" with query "cat", the
				// first match is at 0 and the next search starts at 4 and finds 8. indexOfKeyword
				// then reaches 11, the text length, and the loop ends.
				while (indexOfKeyword < itemText.length()
						&& mFindedText.length() > 0) {
					int startIndex = itemText
							.indexOf(
									Utility.normalizeString(mFindedText),
									indexOfKeyword + 1);
					if (startIndex == -1)
						startIndex = itemText.indexOf(
								Utility.normalizeString2(mFindedText),
								indexOfKeyword + 1);
					if (startIndex == -1)
						startIndex = itemText.indexOf(
								Utility.normalizeString3(mFindedText),
								indexOfKeyword + 1);
					if (startIndex == -1)
						startIndex = itemText.indexOf(mFindedText,
								indexOfKeyword + 1);

					if (startIndex == -1)
						break;
					indexOfKeyword = startIndex + mFindedText.length();
					startIndexesVector.add(startIndex);
					mStartIndexesAllVector.add(startIndex);
				}
				// Copies the collected start indexes from the Vector into an int array for the
				// snippet loop.
				int[] startIndexes = new int[startIndexesVector.size()];
				Enumeration enumeration = startIndexesVector.elements();
				int a = 0;
				while (enumeration.hasMoreElements()) {
					startIndexes[a++] = (Integer) enumeration.nextElement();
				}

				// Exactly one count is added per row, including 0, so the count array lines up
				// with cursor rows.
				findedCount.add(startIndexes.length);
				
				// Builds one snippet per match, so a row with three matches gives three entries in
				// the returned array. Those entries therefore do not line up with cursor rows.
				for (int k = 0; k < startIndexes.length; k++) {

					int start = 0;
					int end = itemText.length();
					// The window is start = max(0, match − 49) and end = min(length, match + query
					// length + 50). For example, with length 300, a match at 100 and a 4-character
					// query, start is 51 and end is 154. Ellipses are added on both sides because
					// 51 > 0 and 154 < 300.
					if (startIndexes[k] - (mNumberChar - 1) <= 0) {
						start = 0;
					} else if (startIndexes[k] - (mNumberChar - 1) > 0) {
						start = startIndexes[k] - (mNumberChar - 1);
					}
					if (startIndexes[k] + mFindedText.length() + mNumberChar >= itemText
							.length()) {
						end = itemText.length();
					} else if (startIndexes[k] + mFindedText.length()
							+ mNumberChar < itemText.length()) {
						end = startIndexes[k] + mFindedText.length()
								+ mNumberChar;
					}

					String subset = itemText.substring(start, end);
					if (start > 0)
						subset = "... " + subset;
					if (end < itemText.length())
						subset = subset + " ...";

					// Matches are searched again inside the snippet because its offsets differ
					// from those in the full text, and the leading "... " shifts them by four
					// more.
					Vector startIndexesSearchVector = new Vector();
					int indexOfKeywordSearch = -1;
					while (indexOfKeywordSearch < subset.length()
							&& mFindedText.length() > 0) {
						int indexOfKeywordSearch1 = subset
								.indexOf(Utility
										.normalizeString(mFindedText),
										indexOfKeywordSearch + 1);
						if (indexOfKeywordSearch1 == -1)
							indexOfKeywordSearch1 = subset
									.indexOf(
											Utility.normalizeString2(mFindedText),
											indexOfKeywordSearch + 1);
						if (indexOfKeywordSearch1 == -1)
							indexOfKeywordSearch1 = subset.indexOf(Utility
									.normalizeString3(mFindedText),
									indexOfKeywordSearch + 1);
						if (indexOfKeywordSearch1 == -1)
							indexOfKeywordSearch1 = subset.indexOf(
									mFindedText, indexOfKeywordSearch + 1);

						if (indexOfKeywordSearch1 == -1)
							break;
						indexOfKeywordSearch = indexOfKeywordSearch1 + mFindedText.length();
						startIndexesSearchVector.add(indexOfKeywordSearch1);
					}
					int[] startIndexesSearch = new int[startIndexesSearchVector.size()];
					Enumeration enumerationSearch = startIndexesSearchVector
							.elements();
					int d = 0;
					while (enumerationSearch.hasMoreElements()) {
						startIndexesSearch[d++] = (Integer) enumerationSearch
								.nextElement();
					}

					// Each match in the snippet gets a background colour span that covers as many
					// characters as the query. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at
					// either edge outside the span.
					Spannable wordSpann = new SpannableString(subset);
					for (int j = 0; j < startIndexesSearch.length; j++) {
						if (startIndexesSearch[j] >= 0) {
							wordSpann.setSpan(new BackgroundColorSpan(
									Color.parseColor("#16DBFF")),
									startIndexesSearch[j],
									startIndexesSearch[j]
											+ mFindedText.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
					}
					mSearchedItems.add(wordSpann);
				}
			}

			// The three Vectors are copied into arrays. The snippets are returned, and the counts
			// and start indexes are stored in the activity's fields.
			Spannable[] mSearchedItemsAll = new Spannable[mSearchedItems
					.size()];
			Enumeration enumeration = mSearchedItems.elements();
			int d = 0;
			while (enumeration.hasMoreElements()) {
				mSearchedItemsAll[d++] = (Spannable) enumeration
						.nextElement();
			}

			mFindedCount = new int[findedCount.size()];
			enumeration = findedCount.elements();
			d = 0;
			while (enumeration.hasMoreElements()) {
				mFindedCount[d++] = (Integer) enumeration
						.nextElement();
			}

			mStartIndexesAllInteger = new int[mStartIndexesAllVector
					.size()];
			enumeration = mStartIndexesAllVector.elements();
			d = 0;
			while (enumeration.hasMoreElements()) {
				mStartIndexesAllInteger[d++] = (Integer) enumeration
						.nextElement();
			}

			return mSearchedItemsAll;
		}
	}

	/**
	 * Draws each row by reading columns from resultCursur at the given position. getItem returns
	 * null and getItemId returns 0, so the row click handler takes its data from resultCursur
	 * instead.
	 */
	private class SearchAdapter extends BaseAdapter {
		Activity activity;

		public SearchAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// Reuses a recycled row view when one is passed in. A new ViewHolder is still built on
			// every call, so the eight findViewById lookups run for each bound row.
			View vi = view;
			if (vi == null) {
				LayoutInflater layoutInflater = (LayoutInflater) activity
						.getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				vi = layoutInflater.inflate(R.layout.it_newslist, null);
			}
			final ViewHolder viewHolder = new ViewHolder(vi);

			// Favorite state is looked up in fav by the row's idnews on every bind, so the icon
			// reflects the database and not a cached flag.
			Cursor cursor = databaseHelper.Select(
					"fav",
					"id",
					"idnews="
							+ Integer.parseInt(utility.getStringOfCursor(resultCursur,
									position,
									"idnews")));
			if (cursor!=null && cursor.getCount() > 0) {
				viewHolder.favoriteBtn_newslist_ImageView
						.setImageResource(R.drawable.btn_isfav);
			} else {
				viewHolder.favoriteBtn_newslist_ImageView
						.setImageResource(R.drawable.btn_fav);
			}

			// The image is shown only when the showImage setting (default 1) equals 1 and nimg is
			// non-blank. Otherwise the view is set to GONE, so a recycled row does not show the
			// previous row's picture.
			if (setting.getIntSetting(
					"showImage", 1) == 1
					&& utility.getStringOfCursor(resultCursur,
							position, "nimg")!=null 
					&& !utility.getStringOfCursor(resultCursur,
							position, "nimg").trim().equals("")){
				viewHolder.newsImage_newslist_ImageView.setVisibility(View.VISIBLE);
				// The URL is the download base plus nimg. Picasso loads it asynchronously, applies
				// RoundedTransformation with the list_divider dimension in pixels and 0, and
				// places it into the row's image view.
				Picasso.with(activity.getApplicationContext()).load(
						utility.get_dl_url()
								+ utility.getStringOfCursor(resultCursur,
										position, "nimg")).transform(
						new RoundedTransformation(
								(int) activity.getApplicationContext().getResources().getDimension(R.dimen.list_divider), 0))
						.into(viewHolder.newsImage_newslist_ImageView);
			}else{
				viewHolder.newsImage_newslist_ImageView.setVisibility(View.GONE);
			}
			viewHolder.subject.setText(utility
							.getStringOfCursor(resultCursur,
									position,
									"tetr"));
			// The date and both counters pass through FarsiNumber before they are displayed.
			viewHolder.newsDate_newslist_TextView.setText(utility
					.FarsiNumber(utility.getStringOfCursor(
									resultCursur,
									position,
									"date")));
			viewHolder.newsCountNazar_newslist_TextView.setText(utility
					.FarsiNumber(utility.getStringOfCursor(
									resultCursur,
									position,
									"countnazar")));
			viewHolder.newsCountLook_newslist_TextView.setText(utility
					.FarsiNumber(utility.getStringOfCursor(
									resultCursur,
									position,
									"countdid")));

			// Listeners are replaced on every bind and capture the final position, so a recycled
			// view always acts on the row it currently shows.
			viewHolder.newsNazarImage_newslist_ImageView
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							startActivity(new Intent(
									getApplicationContext(),
									Ac_ShowNazarat.class).putExtra(
									"idNazar",
									utility.getStringOfCursor(
											resultCursur,
											position,
											"idnews")));
						}
					});

			// Toggles favorite status. An existing fav row is deleted. Otherwise, when online the
			// record is refreshed and inserted into fav, and when offline it is copied from
			// archive or, failing that, from the search table.
			viewHolder.favoriteBtn_newslist_ImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String idNews = utility.getStringOfCursor(resultCursur,
							position,
							"idnews");
					Cursor cursor = databaseHelper.Select("fav", "id", "idnews="
							+ Integer.parseInt(idNews));

					if (cursor!=null && cursor.getCount() > 0) {
						databaseHelper.Delete("fav",
								"idnews="
										+ Integer
												.parseInt(idNews));

						viewHolder.favoriteBtn_newslist_ImageView
								.setImageResource(R.drawable.btn_fav);

						Toast.makeText(getApplicationContext(),
								"از علاقه مندی ها حذف شد.",
								Toast.LENGTH_LONG).show();
					} else {
						// Online path: the full 13-column record is fetched, written over the
						// search-table row, and then inserted into fav with the same column
						// mapping.
						if(utility.isConnected()){
							String strData = downLoadCSV.getData(utility.get_site_url() + utility.get_csv_url() 
									+ "?" + utility.get_param_id_news() + idNews);
							downLoadCSV.updateCsv(strData,
									"idnews", 2,
									utility.getSearchTbName(),
									new Integer[] {0,1,2,3,4,5,6,7,8,9,10,11,12},
									new String[] {
										utility.getIdServisName(), 
										utility.getIdPartName(),
										utility.getIdNews(),
										"rutetr",
										"tetr",
										"leds",
										"nimg",
										"date",
										"countdid",
										"countnazar",
										"content",
										"media",
										"link"
									});
							downLoadCSV.insertCsv(strData,
									utility.getIdName(),
									"fav",
									new Integer[] {0,1,2,3,4,5,6,7,8,9,10,11,12},
									new String[] {
											utility.getIdServisName(), 
											utility.getIdPartName(),
											utility.getIdNews(),
											"rutetr",
											"tetr",
											"leds",
											"nimg",
											"date",
											"countdid",
											"countnazar",
											"content",
											"media",
											"link"
										},
									false);
							
							Cursor favImgCsr = databaseHelper.Select("fav", "media", "idnews="+Integer.parseInt(idNews));
							// Nothing stored, from a failed download, is not shown as added.
							if(favImgCsr.getCount()<=0){
								utility.msg("دریافت اطلاعات انجام نشد،دوباره تلاش کنید");
								return;
							}
							// media holds a comma-separated list. Each entry is passed to a new
							// ImageDownloder only when the saveImage setting (default 0) equals 1.
							String media = utility.getStringOfCursor(favImgCsr, 0, "media");
							if(media !=null && !media.trim().equals("")){
								if(setting.getIntSetting(
										"saveImage", 0) == 1){
									String images[] = media.split(",");
									for(int i=0;i<images.length;i++){
										utility.new ImageDownloder(images[i]);
									}
								}
							}
							
							viewHolder.favoriteBtn_newslist_ImageView.setImageResource(R.drawable.btn_isfav);
							Toast.makeText(getApplicationContext(),
									"به علاقه مندی ها اضافه شد.",
									Toast.LENGTH_LONG).show();
						}else{
							// Offline path: archive is checked first, and the search table is used
							// only when archive has no row with this idnews. If neither table has
							// one, the click does nothing.
							cursor = databaseHelper.Select("archive", "*", "idnews="
									+ Integer.parseInt(idNews));

							if (cursor.getCount() > 0) {
								Map<String, String> data = utility
										.getDataOfCursor(
												cursor,
												0,
												new String[] {
													"idservis",
													"idpart",
													"idnews",
													"tetr", 
													"rutetr", 
													"content",
													"leds", 
													"countdid",
													"countnazar",
													"date",
													"media",
													"link"
												});
								final String idservis = data
										.get("idservis");
								final String idpart = data
										.get("idpart");
								final String idnews = data
										.get("idnews");
								final String tetr = data
										.get("tetr");
								final String rutetr = data
										.get("rutetr");
								// A null content becomes an empty string, so the trim check below
								// cannot throw.
								final String content = (data
										.get("content") != null) ? data
										.get("content")
										: "";
								final String leds = data
										.get("leds");
								final String countdid = data
										.get("countdid");
								final String countnazar = data
										.get("countnazar");
								final String date = data
										.get("date");
								final String media = data
										.get("media");
								final String link = data
										.get("link");

								// Empty content asks for confirmation first. The fav insert runs
								// only from the positive button, and the negative button just
								// closes the dialog.
								if (content.trim().equals("")) {
									AlertDialog.Builder adb = new AlertDialog.Builder(
											Ac_Search.this);

									adb.setMessage(
											"محتوای این خبر خالی است،آیا مایل به افزودن به علاقه مندی ها می باشید؟")
											.setPositiveButton(
													"بله",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int id) {
															ContentValues contentValues = new ContentValues();
															contentValues
																	.put("idservis",
																			idservis);
															contentValues
																	.put("idpart",
																			idpart);
															contentValues
																	.put("idnews",
																			idnews);
															contentValues
																	.put("tetr",
																			tetr);
															contentValues
																	.put("rutetr",
																			rutetr);
															contentValues
																	.put("content",
																			content);
															contentValues
																	.put("leds",
																			leds);
															contentValues
																	.put("countdid",
																			countdid);
															contentValues
																	.put("countnazar",
																			countnazar);
															contentValues
																	.put("date",
																			date);
															contentValues
																	.put("media",
																			media);
															contentValues
																	.put("link",
																			link);
															databaseHelper
																	.Insert(
																			"fav",
																			contentValues);

															viewHolder.favoriteBtn_newslist_ImageView
																	.setImageResource(R.drawable.btn_isfav);

															Toast.makeText(
																	getApplicationContext(),
																	"به علاقه مندی ها اضافه شد.",
																	Toast.LENGTH_LONG)
																	.show();
														}
													})
											.setNegativeButton(
													"خیر",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int id) {}
													})
											.create().show();
								} else {
									// Non-empty content is inserted into fav straight away, using
									// the twelve values read from the archive row.
									ContentValues contentValues = new ContentValues();
									contentValues.put("idservis",
											idservis);
									contentValues.put("idpart",
											idpart);
									contentValues.put("idnews",
											idnews);
									contentValues.put("tetr",
											tetr);
									contentValues.put("rutetr",
											rutetr);
									contentValues.put("content",
											content);
									contentValues.put("leds",
											leds);
									contentValues.put("countdid",
											countdid);
									contentValues.put("countnazar",
											countnazar);
									contentValues.put("date",
											date);
									contentValues.put("link",
											link);
									contentValues.put("media",
											media);
									databaseHelper.Insert("fav",
											contentValues);

									viewHolder.favoriteBtn_newslist_ImageView
											.setImageResource(R.drawable.btn_isfav);
									
									Toast.makeText(
											getApplicationContext(),
											"به علاقه مندی ها اضافه شد.",
											Toast.LENGTH_LONG)
											.show();
								}
							} else {
								// Same copy as the archive branch, but reading the row from the
								// search table.
								cursor = databaseHelper
										.Select(utility.getSearchTbName(),
												"*",
												"idnews="
														+ Integer
																.parseInt(idNews));
								if (cursor.getCount() > 0) {
									Map<String, String> data = utility
											.getDataOfCursor(
													cursor,
													0,
													new String[] {
														"idservis",
														"idpart", 
														"idnews",
														"tetr", 
														"rutetr", 
														"content",
														"leds",
														"countdid",
														"countnazar",
														"date",
														"media",
														"link"
														});
									final String idservis = data
											.get("idservis");
									final String idpart = data
											.get("idpart");
									final String idnews = data
											.get("idnews");
									final String tetr = data
											.get("tetr");
									final String rutetr = data
											.get("rutetr");
									final String content = (data
											.get("content") != null) ? data
											.get("content")
											: "";
									final String leds = data
											.get("leds");
									final String countdid = data
											.get("countdid");
									final String countnazar = data
											.get("countnazar");
									final String date = data
											.get("date");
									final String media = data
											.get("media");
									final String link = data
											.get("link");

									if (content.trim().equals("")) {
										AlertDialog.Builder adb = new AlertDialog.Builder(
												Ac_Search.this);

										adb.setMessage(
												"محتوای این خبر خالی است،آیا مایل به افزودن به علاقه مندی ها می باشید؟")
												.setPositiveButton(
														"بله",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int id) {
																ContentValues contentValues = new ContentValues();
																contentValues
																		.put("idservis",
																				idservis);
																contentValues
																		.put("idpart",
																				idpart);
																contentValues
																		.put("idnews",
																				idnews);
																contentValues
																		.put("tetr",
																				tetr);
																contentValues
																		.put("rutetr",
																				rutetr);
																contentValues
																		.put("content",
																				content);
																contentValues
																		.put("leds",
																				leds);
																contentValues
																		.put("countdid",
																				countdid);
																contentValues
																		.put("countnazar",
																				countnazar);
																contentValues
																		.put("date",
																				date);
																contentValues
																		.put("media",
																				media);
																contentValues
																		.put("link",
																				link);
																databaseHelper
																		.Insert(
																				"fav",
																				contentValues);

																viewHolder.favoriteBtn_newslist_ImageView
																		.setImageResource(R.drawable.btn_isfav);

																Toast.makeText(
																		getApplicationContext(),
																		"به علاقه مندی ها اضافه شد.",
																		Toast.LENGTH_LONG)
																		.show();
															}
														})
												.setNegativeButton(
														"خیر",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int id) {}
														})
												.create().show();
									} else {
										ContentValues contentValues = new ContentValues();
										contentValues.put("idservis",
												idservis);
										contentValues.put("idpart",
												idpart);
										contentValues.put("idnews",
												idnews);
										contentValues.put("tetr",
												tetr);
										contentValues.put("rutetr",
												rutetr);
										contentValues.put("content",
												content);
										contentValues.put("leds",
												leds);
										contentValues.put("countdid",
												countdid);
										contentValues.put("countnazar",
												countnazar);
										contentValues.put("date",
												date);
										contentValues.put("link",
												link);
										contentValues.put("media",
												media);
										databaseHelper.Insert("fav",
												contentValues);

										viewHolder.favoriteBtn_newslist_ImageView
												.setImageResource(R.drawable.btn_isfav);

										Toast.makeText(
												getApplicationContext(),
												"به علاقه مندی ها اضافه شد.",
												Toast.LENGTH_LONG)
												.show();
									}
								}
							}
						}
					}
				}
			});

			// When online, the record is refreshed in the news table first. It is then read
			// locally and handed to Ac_Share.
			viewHolder.shareBtn_newslist_ImageView
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							String idNews = utility.getStringOfCursor(
											resultCursur, position,
											"idnews");
							if(utility.isConnected()){
								String strData = downLoadCSV.getData(utility.get_site_url() 
										+ utility.get_csv_url() 
										+ "?" + utility.get_param_id_news() + idNews);
								// The result of this update is not checked, and the local lookup
								// below runs whether or not the download succeeded.
								downLoadCSV.updateCsv(strData,
										"idnews",
										2,
										"news",
										new Integer[] {0,1,2,3,4,5,6,7,8,9,10,11,12},
										new String[] {
											utility.getIdServisName(), 
											utility.getIdPartName(),
											utility.getIdNews(),
											"rutetr",
											"tetr",
											"leds",
											"nimg",
											"date",
											"countdid",
											"countnazar",
											"content",
											"media",
											"link"
										});
							}
							Cursor news_Cursor = databaseHelper
									.Select(utility.getArchiveTbName(),
											"*",
											utility.get_param_id_news()
											+ Integer.parseInt(idNews));
							// Archive is checked first, then the search table, then favorites.
							if(news_Cursor.getCount()<=0){
								news_Cursor = databaseHelper
										.Select(utility.getSearchTbName(),
												"*",
												utility.get_param_id_news()
												+ Integer.parseInt(idNews));
							}
							if(news_Cursor.getCount()<=0){
								news_Cursor = databaseHelper
										.Select(utility.getFavTbName(),
												"*",
												utility.get_param_id_news()
												+ Integer.parseInt(idNews));
							}
							
							// Reads row 0 of the first cursor that found the record.
							Map<String, String> data = utility.getDataOfCursor(
									news_Cursor,
									0,
									new String[] { 
										"tetr", 
										"rutetr",
										"content", 
										"leds", 
										"countdid",
										"countnazar", 
										"date",
										"media",
										"link"
									});
							String tetr = data.get("tetr");
							String rutetr = data.get("rutetr");
							String content = (data.get("content") != null) ? data.get("content") : "";
							String leds = data.get("leds");
							String countdid = data.get("countdid");
							String countnazar = data.get("countnazar");
							String date = data.get("date");
							String media = data.get("media");
							String link = data.get("link");

							// The title is rutetr and tetr joined by <br> when rutetr is
							// non-blank, and tetr alone otherwise. For example, rutetr "A" and
							// tetr "B" give "A<br>B". The content column is passed as dsc.
							startActivity(new Intent(
									getApplicationContext(),
									Ac_Share.class).putExtra(
									"title",
									(rutetr != null && !rutetr.trim().equals("")) ? rutetr
											+ "<br>" + tetr : tetr)
									.putExtra("leds", leds)
									.putExtra("dsc", content)
									.putExtra("date",
											date)
									.putExtra("idrec",
											idNews));

						}
					});

			return vi;
		}

		/**
		 * Holds the eight views of one it_newslist row. subject is the title text view.
		 */
		public class ViewHolder{
			TextView subject,newsDate_newslist_TextView,newsCountNazar_newslist_TextView,newsCountLook_newslist_TextView;
			ImageView newsImage_newslist_ImageView,favoriteBtn_newslist_ImageView,shareBtn_newslist_ImageView,newsNazarImage_newslist_ImageView;
			public ViewHolder(View view) {
				subject = (TextView) view.findViewById(R.id.newsTitle_newslist_TextView);
				newsDate_newslist_TextView = (TextView) view.findViewById(R.id.newsDate_newslist_TextView);
				newsCountNazar_newslist_TextView = (TextView) view.findViewById(R.id.newsCountNazar_newslist_TextView);
				newsCountLook_newslist_TextView = (TextView) view.findViewById(R.id.newsCountLook_newslist_TextView);
				newsImage_newslist_ImageView = (ImageView) view.findViewById(R.id.newsImage_newslist_ImageView);
				favoriteBtn_newslist_ImageView = (ImageView) view.findViewById(R.id.favoriteBtn_newslist_ImageView);
				shareBtn_newslist_ImageView = (ImageView) view.findViewById(R.id.shareBtn_newslist_ImageView);
				newsNazarImage_newslist_ImageView = (ImageView) view.findViewById(R.id.newsNazarImage_newslist_ImageView);
			}
		}
	}
}
