/*
 * Shows a scrollable list of news rows read from a local database table and keeps that table in
 * step with a remote CSV feed. onCreate picks the table from the intent's mode: a part's rows of
 * the news table, the favorites table or the archive table. NewsListAdapter draws rows from the
 * shared newsListCursor, while the count field tells the list how many rows there are. Scrolling
 * to the bottom in mode 0 fetches the next page, the search box swaps the cursor through reload,
 * and a drawer built by makeNewsLinksList lists sibling parts and fixed entries that restart this
 * activity with new extras. Row taps and the favorite and share buttons refresh a single news row
 * online before reading it back from the tables.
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
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.zalvitro.newsReader.UtilityAndAdapters.AddSetting;
import com.zalvitro.newsReader.UtilityAndAdapters.DatabaseHelper;
import com.zalvitro.newsReader.UtilityAndAdapters.DownLoadCSV;
import com.zalvitro.newsReader.UtilityAndAdapters.RoundedTransformation;
import com.zalvitro.newsReader.UtilityAndAdapters.Utility;

import java.util.Map;

public class Ac_NewsList extends Activity implements OnScrollListener, OnItemClickListener {
	Utility utility;
	DatabaseHelper databaseHelper;
	DownLoadCSV downLoadCSV;
	/**
	 * idServis and idPart hold only text that parses as a long, or null, because numericId filters
	 * them before they are concatenated into where clauses.
	 */
	String idServis, idPart,partTitle;
	/**
	 * 0 shows a part's news rows, 1 the favorites table and 2 the archive table. reload sets -1
	 * after a search, which stops paging in onScroll and is sent on as 0 by onItemClick.
	 */
	Integer mode = 0;
	/**
	 * Shared by the list adapter, onItemClick and the row buttons, and every read indexes it by
	 * list position, so it must always be swapped together with count.
	 */
	Cursor newsListCursor;
	NewsListAdapter newsListAdapter;
	/**
	 * Last page number requested from the feed; onScroll increments it before each request, so the
	 * first page fetched is 1.
	 */
	Integer page=0;
	EditText searchText_partslist_EditText;
	ProgressBar waiting_partslist_ProgressBar;
	AddSetting setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.ac_newslist);
		final TextView titleTextView = (TextView) this.findViewById(R.id.newsTitle_partslist_TextView);
		ListView newsListListView = (ListView) this.findViewById(R.id.itemsList_partslist_ListView);
		waiting_partslist_ProgressBar = (ProgressBar) this.findViewById(R.id.waiting_partslist_ProgressBar);
		searchText_partslist_EditText=(EditText)this.findViewById(R.id.searchText_partslist_EditText);
		
		databaseHelper = new DatabaseHelper(this);
		utility = new Utility(this);
		setting=new AddSetting(this);
		downLoadCSV = new DownLoadCSV(this);
		
		// A missing or non-numeric extra becomes null, and the where clause then reads
		// "idservis=null ...", which matches no SQLite rows.
		idServis = numericId(this.getIntent().getStringExtra("idServis"));
		idPart = numericId(this.getIntent().getStringExtra("idPart"));
		partTitle = this.getIntent().getStringExtra("partTitle");
		mode = this.getIntent().getIntExtra("mode", 0);
		titleTextView.setText(partTitle);
		// The same three-way table choice is repeated in the search button's close branch, so both
		// must change together.
		if (mode == 0) {
			newsListCursor = databaseHelper.Select(utility.getNewsTbName(), "*","idservis=" + idServis + " and idpart=" + idPart);
		} else if (mode == 1) {
			newsListCursor = databaseHelper.Select(utility.getFavTbName(), "*", "1=1");
		} else if (mode == 2) {
			newsListCursor = databaseHelper.Select(utility.getArchiveTbName(), "*", "1=1");
		}
		// Overwrites the field's initial 10 so the adapter reports exactly as many rows as the
		// chosen cursor holds.
		count = newsListCursor.getCount();
		
		newsListAdapter = new NewsListAdapter(this);
		newsListListView.setAdapter(newsListAdapter);
		
		// Built only for its constructor's side effects: it wires the drawer button, the drawer
		// list and their click handling.
		new makeNewsLinksList();
		newsListListView.setOnScrollListener(this);
		newsListListView.setOnItemClickListener(this);
		
		ImageView searchBtn_partslist_ImageView=(ImageView)this.findViewById(R.id.searchBtn_partslist_ImageView);
		
		// Toggles between the title and the search box. Closing the box restores the cursor the
		// screen was opened with.
		searchBtn_partslist_ImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(searchText_partslist_EditText.getVisibility()==View.VISIBLE)
				{
					titleTextView.setVisibility(View.VISIBLE);
					searchText_partslist_EditText.setVisibility(View.GONE);
					// The mode that the screen was opened with, since a search's reload set -1.
					mode = getIntent().getIntExtra("mode", 0);
					if (mode == 0) {
						newsListCursor = databaseHelper.Select(utility.getNewsTbName(), "*","idservis=" + idServis + " and idpart=" + idPart);
					} else if (mode == 1) {
						newsListCursor = databaseHelper.Select(utility.getFavTbName(), "*", "1=1");
					} else if (mode == 2) {
						newsListCursor = databaseHelper.Select(utility.getArchiveTbName(), "*", "1=1");
					}
					 // reload with no text empties findedText, so rows are drawn without
					 // highlighting; it also sets mode to -1 again.
					 newsListAdapter.reload(newsListCursor);
				}
				else
				{
					titleTextView.setVisibility(View.GONE);
					searchText_partslist_EditText.setVisibility(View.VISIBLE);
					
				}
			}
		});
		
		searchText_partslist_EditText.addTextChangedListener(new TextWatcher() {
			
			
			// Tries normalizeString, then normalizeString2, then normalizeString3, then the raw
			// text, and keeps the first lookup that returns rows. In mode 0 it searches this
			// part's rows of the news table; in modes 1 and 2 the favorites or archive table that
			// the screen was opened with (the intent's mode, since reload sets the field to -1).
			// Clearing the box to empty runs nothing, so the last results stay on screen.
			public void onTextChanged(CharSequence cs, int start, int lengthBefore, int lengthAfter) {
				// When user changed the Text
				if (cs.length() > 0) {
					int openedMode = getIntent().getIntExtra("mode", 0);
					// openedTable is only used when openedMode is not 0, so any mode other than 1
					// falls through to the archive table.
					String openedTable = openedMode == 1 ? utility.getFavTbName() : utility.getArchiveTbName();

					// In mode 0 the lookup goes through databaseHelper.find on this part's tetr
					// column. Otherwise a bound LIKE parameter wraps the text, e.g. typing "ab"
					// that normalizeString leaves as "ab" binds "%ab%".
					newsListCursor = openedMode == 0 ? databaseHelper.find(utility.normalizeString(cs.toString()), "tetr", idPart, idServis , utility.getNewsTbName()) : databaseHelper.Select(openedTable, "*", "tetr LIKE ?", new String[] { "%" + utility.normalizeString(cs.toString()) + "%" });
					if ( newsListCursor == null ||  newsListCursor.getCount() == 0)
						newsListCursor = openedMode == 0 ? databaseHelper.find(utility.normalizeString2(cs.toString()), "tetr", idPart, idServis , utility.getNewsTbName()) : databaseHelper.Select(openedTable, "*", "tetr LIKE ?", new String[] { "%" + utility.normalizeString2(cs.toString()) + "%" });
					if (newsListCursor == null || newsListCursor.getCount() == 0)
						newsListCursor = openedMode == 0 ? databaseHelper.find(utility.normalizeString3(cs.toString()), "tetr", idPart, idServis ,  utility.getNewsTbName()) : databaseHelper.Select(openedTable, "*", "tetr LIKE ?", new String[] { "%" + utility.normalizeString3(cs.toString()) + "%" });
					if (newsListCursor == null || newsListCursor.getCount() == 0)
						newsListCursor = openedMode == 0 ? databaseHelper.find(cs.toString(), "tetr", idPart, idServis , utility.getNewsTbName()) : databaseHelper.Select(openedTable, "*", "tetr LIKE ?", new String[] { "%" + cs.toString() + "%" });
					
					// The raw typed text, not the normalized form that matched, goes to the
					// adapter, which retries the same normalizations when highlighting.
					newsListAdapter.reload(newsListCursor,cs.toString());

				}

			}

			
			public void beforeTextChanged(CharSequence cs, int start, int lengthBefore, int lengthAfter) {

			}

			
			public void afterTextChanged(Editable text) {
			}
		});
	}

	/**
	 * lastCount records the count at which the last page request fired, and count is the adapter's
	 * row count. The initial 10 is replaced in onCreate before the list draws.
	 */
	int lastCount = 0;
	int count = 10;

	/**
	 * Returns value unchanged when Long.parseLong accepts it and null otherwise; e.g. "42" and
	 * "-7" pass, while "42a" and "" give null. The parsed number itself is discarded.
	 */
	private static String numericId(String value) {
		if (value == null)
			return null;
		try {
			Long.parseLong(value);
			return value;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	
	/**
	 * Fires a page fetch only when the last visible row reaches the end of the list, the screen is
	 * in mode 0, and count has changed since the last fetch. Example: with count 20, lastCount
	 * becomes 20 and page 1 is requested. If the insert adds 15 rows, count becomes 35 and the
	 * next time the bottom is reached page 2 is requested. If nothing is inserted, count stays 20
	 * and no further request fires.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {
		final boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

		if (!(lastCount == count) && loadMore && mode == 0) {
			// Set before the network call, so repeated scroll callbacks at the same count don't
			// request again, even when the fetch fails or the device is offline.
			lastCount = count;
			if (utility.isConnected()) {
				waiting_partslist_ProgressBar.setVisibility(View.VISIBLE);
				page++;
				// The URL is built from utility's site, path and parameter names, followed by the
				// service, part, scope and page values.
				String csvResult = downLoadCSV.getData(utility.get_site_url() + utility.get_csv_url() + "?" + utility.get_param_id_servis() + idServis + "&" + utility.get_param_id_parts() + idPart + "&" + utility.get_param_scope() + utility.get_scope() + "&" + utility.get_param_page() + page);

				if (csvResult != null && !csvResult.trim().equals("")) {
					// Maps CSV fields 0 to 10, in order, onto the eleven named columns of the news
					// table.
					Boolean isInsert = downLoadCSV.insertCsv(csvResult, utility.getIdName(), utility.getNewsTbName(),
							new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
							new String[] {
									utility.getIdServisName(),
									utility.getIdPartName(),
									utility.getIdNews(),
									"rutetr",
									"tetr", "leds", "nimg", "date", "countdid", "countnazar", "content" }, false);

					if (isInsert) {
						// Re-queries the whole part so the new page's rows join the cursor. count
						// is updated before notifyDataSetChanged so the list picks up the new
						// length.
						newsListCursor = databaseHelper.Select(utility.getNewsTbName(), "*","idservis=" + idServis + " and idpart=" + idPart);
						count = newsListCursor.getCount();
						newsListAdapter.notifyDataSetChanged();
					}
				}

				// The Handler runs run() on the main thread after 2000 ms.
				new Handler().postDelayed(new Runnable() {

					public void run() {
						waiting_partslist_ProgressBar.setVisibility(View.GONE);
					}
				}, 2000);
			}

		}
	}

	
	/**
	 * Reads the ids at the tapped position from the current cursor, which may hold search results.
	 * Online, it re-downloads that one item and updates its news row, keyed by idnews at CSV field
	 * 2. Only when that update reports success does it store an archive copy (if none exists) and
	 * open the detail screen; otherwise it shows a retry message. Offline, it opens the detail
	 * screen straight from local data.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String idServis = utility.getStringOfCursor(newsListCursor, position, utility.getIdServisName());
		String idPart = utility.getStringOfCursor(newsListCursor, position, utility.getIdPartName());
		String idNews = utility.getStringOfCursor(newsListCursor, position, "idnews");
		if (utility.isConnected()) {
			String csvResult = downLoadCSV.getData(utility.get_site_url() + utility.get_csv_url() + "?" + utility.get_param_id_news() + idNews);
			Boolean isInsert = downLoadCSV.updateCsv(csvResult, "idnews", 2, "news", new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 },
					new String[] { utility.getIdServisName(), utility.getIdPartName(), utility.getIdNews(), "rutetr", "tetr", "leds", "nimg", "date", "countdid", "countnazar", "content", "media", "link" });
			if (isInsert) {
				Cursor archiveCursor = databaseHelper.Select("archive", "id", "idnews=" + idNews);
				// Archives each item once; a later visit finds the row by idnews and skips the
				// insert.
				if (archiveCursor.getCount() <= 0) {
					downLoadCSV.insertCsv(csvResult, utility.getIdName(), "archive", new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, new String[] { utility.getIdServisName(), utility.getIdPartName(), utility.getIdNews(), "rutetr",
							"tetr", "leds", "nimg", "date", "countdid", "countnazar", "content", "media", "link" }, false);
				}
				archiveCursor.close();
				Intent intent = new Intent(this.getApplicationContext(), Ac_NewsShow.class);
				// The -1 set after a search is sent as 0, so the detail screen only ever receives
				// 0, 1 or 2.
				intent.putExtra("idServis", idServis).putExtra("idPart", idPart).putExtra("idNews", idNews).putExtra("mode", mode == -1 ? 0 : mode);

				this.startActivity(intent);
			} else
				utility.msg("دریافت اطلاعات انجام نشد،دوباره تلاش کنید");
		} else {
			Intent intent = new Intent(this.getApplicationContext(), Ac_NewsShow.class);
			intent.putExtra("idServis", idServis).putExtra("idPart", idPart).putExtra("idNews", idNews).putExtra("mode", mode == -1 ? 0 : mode);

			this.startActivity(intent);
		}
	}

	/*
	 * NewsListAdapter inner class
	 */
	public class NewsListAdapter extends BaseAdapter {
		Activity activity;
		Context context;
		
		/**
		 * The search text to highlight; when it is empty, rows show the plain tetr text.
		 */
		String findedText="";

		public NewsListAdapter(Activity activity) {
			super();
			this.activity = activity;
			this.context = activity.getApplicationContext();

		}

		
		/**
		 * Returns the shared count field rather than asking the cursor, so every path that swaps
		 * newsListCursor also sets count.
		 */
		public int getCount() {
			return count;
		}

		
		/**
		 * Rows are looked up by position in newsListCursor instead of through getItem or
		 * getItemId.
		 */
		public Object getItem(int position) {
			return null;
		}

		
		public long getItemId(int position) {
			return 0;
		}

		
		/**
		 * Reuses a recycled row view, but binds a fresh ViewHolder and fresh click listeners on
		 * each call, because the listeners capture this position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			
			if (row == null) {
				LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				row = inflater.inflate(R.layout.it_newslist, null);
			}

			final ViewHolder viewHolder = new ViewHolder(row);

			// Queries the fav table for this row's idnews on every draw to choose between the
			// btn_isfav and btn_fav images.
			Cursor favCursor = databaseHelper.Select("fav", "id", "idnews=" + utility.getStringOfCursor(newsListCursor, position, "idnews"));
			if (favCursor != null && favCursor.getCount() > 0) {
				viewHolder.favoriteBtn_newslist_ImageView.setImageResource(R.drawable.btn_isfav);
			} else {
				viewHolder.favoriteBtn_newslist_ImageView.setImageResource(R.drawable.btn_fav);
			}
			if (favCursor != null)
				favCursor.close();

			// Images load only when the showImage setting is 1 (its default) and nimg is not
			// blank. The URL is get_dl_url() followed by nimg, and RoundedTransformation receives
			// the list_divider dimension in pixels. Otherwise the view is set to GONE, so a
			// recycled row doesn't keep an old image.
			if (setting.getIntSetting("showImage", 1) ==1 && utility.getStringOfCursor(newsListCursor, position, "nimg") != null
					&& !utility.getStringOfCursor(newsListCursor, position, "nimg").trim().equals("")) {

				viewHolder.newsImage_newslist_ImageView.setVisibility(View.VISIBLE);
				Picasso.with(activity.getApplicationContext()).load(utility.get_dl_url() + utility.getStringOfCursor(newsListCursor, position, "nimg")).transform(new RoundedTransformation((int)activity.getApplicationContext().getResources().getDimension(R.dimen.list_divider),0)).into(viewHolder.newsImage_newslist_ImageView);
			} else {
				viewHolder.newsImage_newslist_ImageView.setVisibility(View.GONE);

			}

			String mtn = utility.getStringOfCursor(newsListCursor, position, "tetr");
			Spannable WordtoSpan = new SpannableString(mtn);
			int startIndex=0;
			// Tries the three normalized forms and then the raw text, keeping the first index
			// found. The span length is taken from the raw text: for tetr "hello world" and the
			// text "wor", index 6 gives a blue span over 6 to 9.
			if(!findedText.equals("")){
				 startIndex= mtn.indexOf(utility.normalizeString(findedText));
				 if(startIndex<0)
					 startIndex= mtn.indexOf(utility.normalizeString2(findedText));
				 if(startIndex<0)
					 startIndex= mtn.indexOf(utility.normalizeString3(findedText));
				 if(startIndex<0)
					 startIndex= mtn.indexOf(findedText);
				if(startIndex>-1){
					int stopIndex=startIndex+ findedText.length();
					WordtoSpan.setSpan(new ForegroundColorSpan(Color.BLUE), startIndex, stopIndex ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				viewHolder.subject.setText(WordtoSpan);
			}
			else{
				viewHolder.subject.setText(utility.getStringOfCursor(newsListCursor, position, "tetr"));
			}
			
			// The date and both counters pass through utility.FarsiNumber before display.
			viewHolder.newsDate_newslist_TextView.setText(utility.FarsiNumber(utility.getStringOfCursor(newsListCursor, position, "date")));
			viewHolder.newsCountNazar_newslist_TextView.setText(utility.FarsiNumber(utility.getStringOfCursor(newsListCursor, position, "countnazar")));
			viewHolder.newsCountLook_newslist_TextView.setText(utility.FarsiNumber(utility.getStringOfCursor(newsListCursor, position, "countdid")));

			viewHolder.newsNazarImage_newslist_ImageView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					// Opens Ac_ShowNazarat with this row's idnews as idNazar.
					startActivity(new Intent(getApplicationContext(), Ac_ShowNazarat.class).putExtra("idNazar", utility.getStringOfCursor(newsListCursor, position, "idnews")));
				}
			});

			// Toggles whether this row's idnews has a row in the fav table.
			viewHolder.favoriteBtn_newslist_ImageView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					String idNews = utility.getStringOfCursor(newsListCursor, position, "idnews");
					// Integer.parseInt throws NumberFormatException when the row's idnews is not
					// an int.
					Cursor favCursor = databaseHelper.Select("fav", "id", "idnews=" + Integer.parseInt(idNews));
					if (favCursor != null && favCursor.getCount() > 0) {
						// Removal is local only; no network call is made.
						databaseHelper.Delete("fav", "idnews=" + Integer.parseInt(idNews));
						viewHolder.favoriteBtn_newslist_ImageView.setImageResource(R.drawable.btn_fav);
						Toast.makeText(context, "از علاقه مندی ها حذف شد.", Toast.LENGTH_LONG).show();
					} else {

						// Online path: refreshes the news row from the feed, then inserts the same
						// CSV into fav using fields 0 to 12.
						if (utility.isConnected()) {

							String csvResult = downLoadCSV.getData(utility.get_site_url() + utility.get_csv_url() + "?" + utility.get_param_id_news() + idNews);
							downLoadCSV.updateCsv(csvResult, "idnews", 2, "news", new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 },
									new String[] { utility.getIdServisName(), utility.getIdPartName(), utility.getIdNews(), "rutetr", "tetr", "leds", "nimg", "date", "countdid", "countnazar", "content", "media", "link" });

							downLoadCSV.insertCsv(csvResult, utility.getIdName(), "fav", new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, new String[] { utility.getIdServisName(), utility.getIdPartName(),
									utility.getIdNews(), "rutetr", "tetr", "leds", "nimg", "date", "countdid", "countnazar", "content", "media", "link" }, false);

							Cursor favImgCsr = databaseHelper.Select("fav", "media", "idnews=" + idNews);
							// Nothing stored, from a failed download, is not shown as added.
							if (favImgCsr.getCount() <= 0) {
								utility.msg("دریافت اطلاعات انجام نشد،دوباره تلاش کنید");
								return;
							}
							String imageStr = utility.getStringOfCursor(favImgCsr, 0, "media");
							// Extra images are downloaded only when saveImage is 1 (its default is
							// 0). media holds comma-separated names, and each one is handed to its
							// own utility.ImageDownloder.
							if (imageStr != null && !imageStr.trim().equals("") && setting.getIntSetting("saveImage", 0)==1) {
								
								String[] images = imageStr.split(",");
								for (int i = 0; i < images.length; i++) {
									utility.new ImageDownloder(images[i]);
								}
							}
							viewHolder.favoriteBtn_newslist_ImageView.setImageResource(R.drawable.btn_isfav);
							Toast.makeText(context, "به علاقه مندی ها اضافه شد.", Toast.LENGTH_LONG).show();
						} else {
							// Add to Fav from Archive or Normal Table
							favCursor = databaseHelper.Select("archive", "*", "idnews=" + Integer.parseInt(idNews));
							// Offline, the row is copied from the archive table if it is there,
							// else from the news table. If neither holds it, nothing is added and
							// no message is shown.
							if (favCursor.getCount() > 0) // Search In Archive Table
							{
								Map<String, String> curMap = utility.getDataOfCursor(favCursor, 0, new String[] { "idservis", "idpart", "idnews", "tetr", "rutetr", "content", "leds", "countdid", "countnazar", "date",
										"media", "link" });

								// Final copies, so the dialog callback can still read them after
								// onClick returns. A null content becomes "", so the blank test
								// below can't throw.
								final String idservis = curMap.get("idservis");
								final String idpart = curMap.get("idpart");
								final String idnews = curMap.get("idnews");
								final String tetr = curMap.get("tetr");
								final String rutetr = curMap.get("rutetr");
								final String content = curMap.get("content") != null ? curMap.get("content") : "";
								final String leds = curMap.get("leds") ;
								final String countdid = curMap.get("countdid");
								final String countnazar = curMap.get("countnazar");
								final String date = curMap.get("date");
								final String media = curMap.get("media");
								final String link = curMap.get("link");

								// Blank content asks for confirmation first; the negative button
								// does nothing.
								if (content.trim().equals("")) {

									// The builder takes Ac_NewsList.this because a dialog needs an
									// activity context, not the application context held in
									// context.
									AlertDialog.Builder builder = new AlertDialog.Builder(Ac_NewsList.this);
									builder.setMessage("محتوای این خبر خالی است،آیا مایل به افزودن به علاقه مندی ها می باشید؟").setPositiveButton("بله", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											ContentValues values = new ContentValues();
											values.put("idservis", idservis);
											values.put("idpart", idpart);
											values.put("idnews", idnews);
											values.put("tetr", tetr);
											values.put("rutetr", rutetr);
											values.put("content", content);
											values.put("leds", leds);
											values.put("countdid", countdid);
											values.put("countnazar", countnazar);
											values.put("date", date);
											values.put("media", media);
											values.put("link", link);
											databaseHelper.Insert("fav", values);

											viewHolder.favoriteBtn_newslist_ImageView.setImageResource(R.drawable.btn_isfav);
											Toast.makeText(context, "به علاقه مندی ها اضافه شد.", Toast.LENGTH_LONG).show();

										}
									}).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									});
									AlertDialog alert = builder.create();
									alert.show();
								} else {

									ContentValues values = new ContentValues();
									values.put("idservis", idservis);
									values.put("idpart", idpart);
									values.put("idnews", idnews);
									values.put("tetr", tetr);
									values.put("rutetr", rutetr);
									values.put("content", content);
									values.put("leds", leds);
									values.put("countdid", countdid);
									values.put("countnazar", countnazar);
									values.put("date", date);
									values.put("link", link);
									values.put("media", media);

									databaseHelper.Insert("fav", values);
									viewHolder.favoriteBtn_newslist_ImageView.setImageResource(R.drawable.btn_isfav);
									Toast.makeText(context, "به علاقه مندی ها اضافه شد.", Toast.LENGTH_LONG).show();

								}
							} else {
								// Falls back to the news table, with the same copy and
								// confirmation steps as the archive branch.
								favCursor = databaseHelper.Select("news", "*", "idnews=" + Integer.parseInt(idNews));
								if (favCursor.getCount() > 0) // Search In News Table
								{
									Map<String, String> curMap = utility.getDataOfCursor(favCursor, 0, new String[] { "idservis", "idpart", "idnews", "tetr", "rutetr", "content", "leds", "countdid", "countnazar", "date",
											"media", "link" });

									final String idservis = curMap.get("idservis");
									final String idpart = curMap.get("idpart");
									final String idnews = curMap.get("idnews");
									final String tetr = curMap.get("tetr");
									final String rutetr = curMap.get("rutetr");
									final String content = curMap.get("content") != null ? curMap.get("content") : "";
									final String leds = curMap.get("leds");
									final String countdid = curMap.get("countdid");
									final String countnazar = curMap.get("countnazar");
									final String date = curMap.get("date");
									final String media = curMap.get("media");
									final String link = curMap.get("link");

									if (content.trim().equals("")) {

										AlertDialog.Builder builder = new AlertDialog.Builder(Ac_NewsList.this);
										builder.setMessage("محتوای این خبر خالی است،آیا مایل به افزودن به علاقه مندی ها می باشید؟")
												.setPositiveButton("بله", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {

														ContentValues values = new ContentValues();
														values.put("idservis", idservis);
														values.put("idpart", idpart);
														values.put("idnews", idnews);
														values.put("tetr", tetr);
														values.put("rutetr", rutetr);
														values.put("content", content);
														values.put("leds", leds);
														values.put("countdid", countdid);
														values.put("countnazar", countnazar);
														values.put("date", date);
														values.put("media", media);
														values.put("link", link);

														databaseHelper.Insert("fav", values);
														viewHolder.favoriteBtn_newslist_ImageView.setImageResource(R.drawable.btn_isfav);
														Toast.makeText(context, "به علاقه مندی ها اضافه شد.", Toast.LENGTH_LONG).show();

													}
												}).setNegativeButton("خیر", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
											}
										});
										AlertDialog alert = builder.create();
										alert.show();
									} else {
										ContentValues values = new ContentValues();
										values.put("idservis", idservis);
										values.put("idpart", idpart);
										values.put("idnews", idnews);
										values.put("tetr", tetr);
										values.put("rutetr", rutetr);
										values.put("content", content);
										values.put("leds", leds);
										values.put("countdid", countdid);
										values.put("countnazar", countnazar);
										values.put("date", date);
										values.put("link", link);
										values.put("media", media);

										databaseHelper.Insert("fav", values);
										viewHolder.favoriteBtn_newslist_ImageView.setImageResource(R.drawable.btn_isfav);
										Toast.makeText(context, "به علاقه مندی ها اضافه شد.", Toast.LENGTH_LONG).show();
									}

								}
							}
						}
					}
				}
			});

			// Share: when online it first refreshes the news row. Whether or not that succeeds, it
			// reads the row from local tables and opens Ac_Share.
			viewHolder.shareBtn_newslist_ImageView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					String idNews = utility.getStringOfCursor(newsListCursor, position, "idnews");
					Cursor favCursor;
					Map<String, String> curMap;

					if (utility.isConnected()) {

						String csvResult = downLoadCSV.getData(utility.get_site_url() + utility.get_csv_url() + "?" + utility.get_param_id_news() + idNews);
						downLoadCSV.updateCsv(csvResult, "idnews", 2, "news", new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 },
								new String[] { utility.getIdServisName(), utility.getIdPartName(), utility.getIdNews(), "rutetr", "tetr", "leds", "nimg", "date", "countdid", "countnazar", "content", "media", "link" });

					} 
					// Fetch news record from Archive, News or Fav Table

					favCursor = databaseHelper.Select(utility.getArchiveTbName(), "*", utility.get_param_id_news() + idNews);
					// Prefers the archive row and falls back to the news table, then favorites.
					if (favCursor.getCount() <= 0)
						favCursor = databaseHelper.Select(utility.getNewsTbName(), "*", utility.get_param_id_news() + idNews);
					if (favCursor.getCount() <= 0)
						favCursor = databaseHelper.Select(utility.getFavTbName(), "*", utility.get_param_id_news() + idNews);

					// Reads row 0 of whichever table matched.
					curMap = utility.getDataOfCursor(favCursor, 0, new String[] { "tetr", "rutetr", "content", "leds", "countdid", "countnazar", "date", "media", "link" });

					final String tetr = curMap.get("tetr");
					final String rutetr = curMap.get("rutetr");
					final String content = curMap.get("content") != null ? curMap.get("content") : "";
					final String leds = curMap.get("leds") ;
					final String countdid = curMap.get("countdid");
					final String countnazar = curMap.get("countnazar");
					final String date = curMap.get("date");
					final String media = curMap.get("media");
					final String link = curMap.get("link");

					// The title is rutetr, "<br>" and tetr when rutetr is not blank, else tetr
					// alone. content is sent as dsc and the clicked idNews as idrec.
					startActivity(new Intent(context, Ac_Share.class).putExtra("title", rutetr != null && !rutetr.trim().equals("") ? rutetr + "<br>" + tetr : tetr).putExtra("leds", leds).putExtra("dsc", content).putExtra("date",date)
							.putExtra("idrec",idNews));
				}
			});

			return row;
		}

		/**
		 * Binds the row layout's views; a new one is built on every getView call.
		 */
		public class ViewHolder {
			TextView subject, newsCountNazar_newslist_TextView, newsCountLook_newslist_TextView, newsDate_newslist_TextView;
			ImageView newsImage_newslist_ImageView, favoriteBtn_newslist_ImageView, shareBtn_newslist_ImageView, newsNazarImage_newslist_ImageView;

			public ViewHolder(View row) {
				this.subject = (TextView) row.findViewById(R.id.newsTitle_newslist_TextView);
				this.newsCountNazar_newslist_TextView = (TextView) row.findViewById(R.id.newsCountNazar_newslist_TextView);
				this.newsCountLook_newslist_TextView = (TextView) row.findViewById(R.id.newsCountLook_newslist_TextView);
				this.newsDate_newslist_TextView = (TextView) row.findViewById(R.id.newsDate_newslist_TextView);
				this.newsImage_newslist_ImageView = (ImageView) row.findViewById(R.id.newsImage_newslist_ImageView);
				this.favoriteBtn_newslist_ImageView = (ImageView) row.findViewById(R.id.favoriteBtn_newslist_ImageView);
				this.shareBtn_newslist_ImageView = (ImageView) row.findViewById(R.id.shareBtn_newslist_ImageView);
				this.newsNazarImage_newslist_ImageView = (ImageView) row.findViewById(R.id.newsNazarImage_newslist_ImageView);

			}
		}
		/**
		 * Reloads with an empty highlight text.
		 */
		public void reload(Cursor cursor){
			reload(cursor,"");
		}
		/**
		 * Sets the highlight text and count from the given cursor and sets mode to -1, which halts
		 * paging and makes rows open the detail screen in mode 0. newsListCursor is only replaced
		 * when it already holds a cursor.
		 */
		public void reload(Cursor cursor,String findedText) {
			if (newsListCursor != null)
				newsListCursor = cursor;
			this.findedText=findedText;
			count = cursor.getCount();
			mode=-1;
		
			notifyDataSetChanged();
		}
	}

	/*
	 * makeNewsLinksList inner Class
	 */
	public class makeNewsLinksList {
		/**
		 * Parts of the current service (idpart not 0); the drawer's part rows map one-to-one onto
		 * this cursor's positions.
		 */
		Cursor resultCursur;
		/**
		 * True when the table holds exactly one row with idpart 0; then the drawer adds four fixed
		 * entries after the parts instead of one.
		 */
		Boolean serviceMode = false;

		/**
		 * Runs once from onCreate after idServis has been set, because the parts query below
		 * concatenates it.
		 */
		public makeNewsLinksList() {
			ImageView swingBtn_partslist_ImageView = (ImageView) findViewById(R.id.swingBtn_partslist_ImageView);
			final ListView servisList_partslist_ListView = (ListView) findViewById(R.id.servisList_partslist_ListView);
			final DrawerLayout newsLinksDrw_partslist_DrawerLayout = (DrawerLayout) findViewById(R.id.newsLinksDrw_partlist_DrawerLayout);

			swingBtn_partslist_ImageView.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					if (newsLinksDrw_partslist_DrawerLayout.isDrawerOpen(servisList_partslist_ListView)) {
						newsLinksDrw_partslist_DrawerLayout.closeDrawer(servisList_partslist_ListView);
					} else {
						newsLinksDrw_partslist_DrawerLayout.openDrawer(servisList_partslist_ListView);
					}

				}
			});

			
			// Rows whose part column equals 0; only their count matters here.
			Cursor partsCsr = databaseHelper.Select(utility.getTbName(), "*", utility.getIdPartName()+"=0");
			if (partsCsr.getCount() == 1)
				serviceMode = true;

			
			resultCursur = databaseHelper.Select(utility.getTbName(), "*", utility.getIdServisName()+"=" + idServis + " and idpart!=0");
			if (resultCursur != null && resultCursur.getCount() > 0) {
				NewsLinksListAdapter newsLinksListAdapter = new NewsLinksListAdapter(Ac_NewsList.this);
				servisList_partslist_ListView.setAdapter(newsLinksListAdapter);
				newsLinksDrw_partslist_DrawerLayout.setScrimColor(getResources().getColor(R.color.nav_bg));

				// The toggle's open and close callbacks are empty; it is only registered as the
				// drawer listener.
				ActionBarDrawerToggle newsLinksDrw_partlist_mDrawerToggle = new ActionBarDrawerToggle(Ac_NewsList.this, newsLinksDrw_partslist_DrawerLayout,
						R.drawable.btn_nav_drw, R.string.app_name, R.string.app_name) {

					public void onDrawerClosed(View view) {
					}

					public void onDrawerOpened(View drawerView) {
					}
				};

				newsLinksDrw_partslist_DrawerLayout.setDrawerListener(newsLinksDrw_partlist_mDrawerToggle);
			} else {
				// With no parts, the list is hidden, though the click listener below is still
				// attached.
				servisList_partslist_ListView.setVisibility(View.INVISIBLE);
			}

			
			// Positions below resultCursur's count are parts. In serviceMode the next four
			// positions open favorites (mode 1), archive (mode 2), Ac_Settings and Ac_Search;
			// otherwise the single extra position opens Ac_Search. Example: with 5 parts in
			// serviceMode, positions 0 to 4 are parts, then 5 favorites, 6 archive, 7 settings and
			// 8 search.
			servisList_partslist_ListView.setOnItemClickListener(new OnItemClickListener() {

				
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					if (serviceMode) {
						if (position == resultCursur.getCount()) {
							Intent intent = new Intent(getApplicationContext(), Ac_NewsList.class);
							intent.putExtra("partTitle", "علاقه مندی ها").putExtra("mode", 1);

							startActivity(intent);
							// finish() closes this screen after starting the new list, so
							// switching lists doesn't leave the old one behind.
							finish();
						} else if (position == (resultCursur.getCount() + 1)) {
							Intent intent = new Intent(getApplicationContext(), Ac_NewsList.class);
							intent.putExtra("partTitle", "آرشیو").putExtra("mode", 2);

							startActivity(intent);
							finish();
						} else if (position == (resultCursur.getCount() + 2)) {
							startActivity(new Intent(getApplicationContext(), Ac_Settings.class));
						} else if (position == (resultCursur.getCount() + 3)) {
							startActivity(new Intent(getApplicationContext(), Ac_Search.class).putExtra("idServis", idServis).putExtra("idPart", idPart));
						} else {
							String idServis = utility.getStringOfCursor(resultCursur, position, utility.getIdServisName());
							String idPart = utility.getStringOfCursor(resultCursur, position, utility.getIdPartName());
							String partTitle = utility.getStringOfCursor(resultCursur, position, "name");
							if (utility.isConnected()) {
								
								Integer countRecords = 0;

								// Before a part is fetched online, the archive is trimmed. Once
								// its row count reaches the space setting (default 500), the
								// oldest 20% by datetime(date) are deleted; e.g. 600 rows gives
								// 120 deleted and 500 gives 100.
								Cursor countCursor = databaseHelper.MyQuery("SELECT COUNT(id) from " + utility.getArchiveTbName());
								if (countCursor != null && countCursor.getCount() > 0) {
									countRecords = utility.getIntOfCursor(countCursor, 0, 0);
									countCursor.close();
								}
								if (countRecords >= setting.getIntSetting("space", 500)) {
									Integer cndDelete = (countRecords * 20) / 100;
									databaseHelper.Delete(utility.getArchiveTbName(), "id IN ( SELECT id FROM " + utility.getArchiveTbName() + " ORDER BY datetime(date) limit "
											+ cndDelete + " )");
								}

								// Then get new recods; Del Previous News only once they came
								String csvResult = downLoadCSV.getData(utility.get_site_url() + utility.get_csv_url() + "?" + utility.get_param_id_servis() + idServis + "&" + utility.get_param_id_parts() + idPart + "&" + utility.get_param_scope() + utility.get_scope());
								// Old rows are removed only when the download returned something,
								// so a null result keeps the cached news. The delete filters by
								// idpart alone.
								if (csvResult != null)
									databaseHelper.Delete(utility.getNewsTbName(), "idpart=" + idPart);

								// On a successful insert the activity restarts for the chosen part
								// with no mode extra, so it opens in mode 0; otherwise a retry
								// message is shown and the screen stays.
								Boolean isInsert = downLoadCSV.insertCsv(csvResult, utility.getIdName(), utility.getNewsTbName(), new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 },
										new String[] { utility.getIdServisName(), utility.getIdPartName(), utility.getIdNews(), "rutetr", "tetr", "leds", "nimg", "date", "countdid", "countnazar", "content" }, false);
								if (isInsert) {
									startActivity(new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", partTitle).putExtra("idServis", idServis).putExtra("idPart", idPart));
									finish();
								} else
									utility.msg("دریافت اطلاعات انجام نشد،دوباره تلاش کنید");
							} else {
								// Offline, the part opens with whatever rows are already stored.
								startActivity(new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", partTitle).putExtra("idServis", idServis).putExtra("idPart", idPart));
								finish();
							}
						}
					} else if (position == resultCursur.getCount()) {
						startActivity(new Intent(getApplicationContext(), Ac_Search.class).putExtra("idServis", idServis).putExtra("idPart", idPart));
					} else {
						String idServis = utility.getStringOfCursor(resultCursur, position, utility.getIdServisName());
						String idPart = utility.getStringOfCursor(resultCursur, position, utility.getIdPartName());
						String partTitle = utility.getStringOfCursor(resultCursur, position, "name");
						
						// Same trim, fetch and restart sequence as the serviceMode branch.
						if (utility.isConnected()) {
							Integer countRecords = 0;

									Cursor countCursor = databaseHelper.MyQuery("SELECT COUNT(id) from " + utility.getArchiveTbName());
									if (countCursor != null && countCursor.getCount() > 0) {
										countRecords = utility.getIntOfCursor(countCursor, 0, 0);
										countCursor.close();
									}
									if (countRecords >= setting.getIntSetting("space", 500)) {
										Integer cndDelete = (countRecords * 20) / 100;
										databaseHelper.Delete(utility.getArchiveTbName(), "id IN ( SELECT id FROM " + utility.getArchiveTbName() + " ORDER BY datetime(date) limit " + cndDelete + " )");
									}

									// Then get new recods; Del Previous News only once they came
									String csvResult = downLoadCSV.getData(utility.get_site_url() + utility.get_csv_url() + "?" + utility.get_param_id_servis() + idServis + "&" + utility.get_param_id_parts() + idPart + "&"
											+ utility.get_param_scope() + utility.get_scope());
									if (csvResult != null)
										databaseHelper.Delete(utility.getNewsTbName(), "idpart=" + idPart);

									Boolean isInsert = downLoadCSV.insertCsv(csvResult, utility.getIdName(), utility.getNewsTbName(), new Integer[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, new String[] { utility.getIdServisName(), utility.getIdPartName(), utility.getIdNews(), "rutetr", "tetr", "leds", "nimg", "date", "countdid", "countnazar", "content" },
											false);
									if (isInsert) {
										startActivity(new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", partTitle).putExtra("idServis", idServis).putExtra("idPart", idPart));
										finish();
									} else
										utility.msg("دریافت اطلاعات انجام نشد،دوباره تلاش کنید");
							} else {
								startActivity(new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", partTitle).putExtra("idServis", idServis).putExtra("idPart", idPart));
								finish();
							}
						}
					}
				
			});
		}

		public class NewsLinksListAdapter extends BaseAdapter {
			Activity activity;

			public NewsLinksListAdapter(Activity activity) {
				this.activity = activity;
			}

			
			/**
			 * Parts plus 4 fixed entries in serviceMode, or plus 1 otherwise, and 0 with no
			 * cursor. These counts must match the position checks in the click listener and in
			 * getView.
			 */
			public int getCount() {
				if (serviceMode) {
					return resultCursur != null ? resultCursur.getCount() + 4 : 0;
				} else {
					return resultCursur != null ? resultCursur.getCount() + 1 : 0;
				}
			}

			
			public Object getItem(int position) {
				return null;
			}

			
			public long getItemId(int position) {
				return 0;
			}

			
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null) {
					LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.it_newslinklist, null);
				}
				ViewHolder viewHolder = new ViewHolder(row);
				// Labels follow the same position layout as the click listener: parts first, then
				// the fixed entries in the same order.
				if (resultCursur != null) {
					if (serviceMode) {
						if (position == resultCursur.getCount()) {
							viewHolder.linkTxt.setText("علاقه مندی ها");
						} else if (position == (resultCursur.getCount() + 1)) {
							viewHolder.linkTxt.setText("آرشیو");
						} else if (position == (resultCursur.getCount() + 2)) {
							viewHolder.linkTxt.setText("تنظیمات");
						} else if(position==( resultCursur.getCount() + 3)){
							viewHolder.linkTxt.setText("جستجو");
						}else {
							viewHolder.linkTxt.setText(utility.getStringOfCursor(resultCursur, position, "name"));
						}
					} else {
						if (position == resultCursur.getCount()) {
							viewHolder.linkTxt.setText("جستجو");
						} else {
							viewHolder.linkTxt.setText(utility.getStringOfCursor(resultCursur, position, "name"));
						}
					}
				}
				return row;
			}

			@SuppressWarnings("unused")
			private class ViewHolder {
				TextView linkTxt;
				ImageView imageDl;
				public ScrollView itemTextScrollView;

				private ViewHolder(View row) {
					this.linkTxt = (TextView) row.findViewById(R.id.linkTitle_newslinklist_TextView);
				}
			}
		}
	}

}
