/*
 * Shows the parts of one service in a grid and a side drawer of navigation links, and refreshes a
 * part's news from a CSV download before opening Ac_NewsList. onCreate reads the service id, part
 * id and title from the launching intent, fills partsListCursor from the service table and gives
 * it to PartsListAdapter, then builds makeNewsLinksList to wire the drawer. The grid click and the
 * drawer's part clicks take the same path: when connected, download the CSV, clear the part's
 * cached news rows if data arrived, insert the new rows, then open the news list; offline, they
 * open the list on whatever is cached. The adapters and click handlers read partsListCursor and
 * resultCursur by row position, so these cursors must stay open while the views show.
 */
package com.zalvitro.newsReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalvitro.newsReader.UtilityAndAdapters.AddSetting;
import com.zalvitro.newsReader.UtilityAndAdapters.DatabaseHelper;
import com.zalvitro.newsReader.UtilityAndAdapters.DownLoadCSV;
import com.zalvitro.newsReader.UtilityAndAdapters.Utility;

public class Ac_PartsList extends Activity {
	String idServis,idPart,servisTitle;
	Integer page=1;
	DatabaseHelper databaseHelper;
	PartsListAdapter partsListAdapter;
	/**
	 * Rows shown in the grid; grid position N is cursor row N, which both the adapter and the
	 * click handler rely on.
	 */
	Cursor partsListCursor;
	DownLoadCSV downLoadCSV;
    AddSetting setting;
	Utility utility;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ac_partslist);	
        TextView titleTextView=(TextView)findViewById(R.id.newsTitle_partslist_TextView);		
		GridView partsListListView=(GridView)findViewById(R.id.itemsList_partslist_ListView);
		databaseHelper=new DatabaseHelper(this);
		setting=new AddSetting(this);
		utility=new Utility(this);
		idServis=getIntent().getStringExtra("idServis");
		idPart=getIntent().getStringExtra("idPart");
		servisTitle=getIntent().getStringExtra("servisTitle");
		titleTextView.setText(servisTitle);
		downLoadCSV=new DownLoadCSV(this);		
		// Rows with idpart 0 are treated as whole services in makeNewsLinksList, so excluding them
		// leaves only this service's parts.
		partsListCursor=databaseHelper.Select(utility.getTbName(), "*", "idservis="+sqlValue(idServis)+" and idpart!=0");                                                    
		// The adapter must be built after the cursor is set, because its constructor reads the row
		// count once.
		partsListAdapter=new PartsListAdapter(this);
		partsListListView.setAdapter(partsListAdapter);
		// The instance is not kept; its constructor does all of the drawer setup.
		new makeNewsLinksList();
		
		
	
		partsListListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String idServis = utility.getStringOfCursor(partsListCursor, position, utility.getIdServisName());
				String idPart = utility.getStringOfCursor(partsListCursor, position, utility.getIdPartName());
				String partTitle = utility.getStringOfCursor(partsListCursor, position, "name");
				
				if(utility.isConnected()){
					// The URL carries three query parameters: the service id, the part id and the
					// scope taken from Utility.
					String strData = downLoadCSV.getData(utility.get_site_url()
							+ utility.get_csv_url() + "?"
							+ utility.get_param_id_servis()
							+ idServis
							+ "&" + utility.get_param_id_parts()
							+ idPart
							+ "&" + utility.get_param_scope()
							+ utility.get_scope());
					// The part's cached news rows are removed only once the download has arrived,
					// so a failed download leaves them in place.
					if(strData!=null)
						databaseHelper.Delete(
								utility.getNewsTbName(),
								"idpart=" + sqlValue(idPart));
					// insertCsv maps CSV columns 0 to 10, in order, onto the eleven news-table
					// columns named alongside. On failure a message is shown and this screen
					// stays; on success the news list opens with the part's ids and title.
					if (!downLoadCSV.insertCsv(
							strData,
							utility.getIdName(),
							utility.getNewsTbName(),
							new Integer[] {
									0, 1, 2, 3, 4,
									5, 6, 7, 8, 9, 10 },
							new String[] {
									utility.getIdServisName(),
									utility.getIdPartName(),
									utility.getIdNews(),
									"rutetr", "tetr",
									"leds", "nimg",
									"date", "countdid",
									"countnazar",
									"content" },
							false)) {
						utility.msg("دریافت اطلاعات انجام نشد،دوباره تلاش کنید");
					}else{
						startActivity(new Intent(
								getApplicationContext(),
								Ac_NewsList.class).putExtra(
										"partTitle", partTitle)
										.putExtra("idServis", idServis)
										.putExtra("idPart", idPart));
					}
				}else{
					// Offline, the news list opens without a download and shows only rows already
					// cached for the part.
					startActivity(new Intent(getApplicationContext(), Ac_NewsList.class)
							.putExtra("partTitle", partTitle)
							.putExtra("idServis",idServis)
							.putExtra("idPart", idPart));
				}
				
			}});
	}
	
	/**
	 * Quotes and escapes a value for inlining into a WHERE clause, so O'Neil becomes 'O''Neil'. A
	 * null becomes bare NULL, and a condition like idservis=NULL matches no rows in SQL.
	 */
	private static String sqlValue(String value) {
		return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
	}
	
	/**
	 * getItem and getItemId return placeholders; clicks are resolved by reading the cursor at the
	 * clicked position instead.
	 */
	public class PartsListAdapter extends BaseAdapter{
		 Activity activity;
		 public PartsListAdapter(Activity activity){
			 this.activity=activity;
			 // Field initializers run before the constructor body, so this assignment overrides
			 // the 0 below. The count is fixed here and does not follow later changes to the
			 // cursor.
			 count=partsListCursor.getCount();
		 }
		 int count=0;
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
	
		 /**
		  * Reuses convertView when one is given and inflates it_partslist otherwise; a fresh
		  * ViewHolder is built on each call rather than stored in the row.
		  */
		 @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	             View row = convertView;
	            if(row==null)
	            {
	                LayoutInflater inflater = (LayoutInflater)activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                row = inflater.inflate(R.layout.it_partslist, null);
	            }
	            ViewHolder viewHolder=new ViewHolder(row);
	            viewHolder.subject.setText(utility.getStringOfCursor(partsListCursor, position, "name"));
	            return row;
	        }
		 
	        public class ViewHolder {
	        	TextView subject;
	        	
	            public ViewHolder(View row) {
	                subject = (TextView) row.findViewById(R.id.secondePageItem);
	            }
	        }
	    
	}
	
	/**
	 * Builds the drawer list, which works in one of two modes chosen from how many services exist.
	 */
	public class makeNewsLinksList{
		Cursor resultCursur;
		/**
		 * True while more than one service row exists: the drawer lists services plus four fixed
		 * entries. False means it lists this service's parts plus one search entry.
		 */
		Boolean serviceMode=true;
		
		public makeNewsLinksList(){
			 ImageView swingBtn_partslist_ImageView=(ImageView)findViewById(R.id.swingBtn_partslist_ImageView);
			
			 final ListView servisList_partslist_ListView=(ListView)findViewById(R.id.servisList_partslist_ListView);
			 final DrawerLayout newsLinksDrw_partslist_DrawerLayout=(DrawerLayout)findViewById(R.id.newsLinksDrw_partlist_DrawerLayout);
			 swingBtn_partslist_ImageView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View view) {
						if (newsLinksDrw_partslist_DrawerLayout.isDrawerOpen(servisList_partslist_ListView)) {
							newsLinksDrw_partslist_DrawerLayout.closeDrawer(servisList_partslist_ListView);
						} else {
							newsLinksDrw_partslist_DrawerLayout.openDrawer(servisList_partslist_ListView);
						}
					}});
			
			 resultCursur=databaseHelper.Select(utility.getTbName(), "*","idpart=0");
				if (resultCursur!= null && resultCursur.getCount()>0) {					
					// With exactly one service there is nothing to switch to, so the drawer lists
					// the current service's parts instead; the first cursor is closed before it is
					// replaced.
					if(resultCursur.getCount()==1){
						serviceMode=false;
						resultCursur.close();
						resultCursur=databaseHelper.Select(utility.getTbName(),"*", utility.getIdServisName()+"="+sqlValue(idServis)+" and idpart!=0");
					}
															
					// Created only after resultCursur and serviceMode are final, since getCount
					// and getView read both.
					NewsLinksListAdapter newsLinksListAdapter=new NewsLinksListAdapter(Ac_PartsList.this);
					servisList_partslist_ListView.setAdapter(newsLinksListAdapter);
									
					newsLinksDrw_partslist_DrawerLayout.setScrimColor(getResources().getColor(R.color.nav_bg));
				
					// The open and close callbacks are empty; the toggle is only registered as the
					// drawer listener.
					ActionBarDrawerToggle newsLinksDrw_partlist_mDrawerToggle = new ActionBarDrawerToggle(
							Ac_PartsList.this, /* host Activity */
							newsLinksDrw_partslist_DrawerLayout, /* DrawerLayout object */
							R.drawable.btn_nav_drw, /* nav drawer image to replace 'Up' caret */
							R.string.app_name, /* "open drawer" description for accessibility */
							R.string.app_name /* "close drawer" description */
					) {
						@Override
						public void onDrawerClosed(View drawerView) {
						}
	
						@Override
						public void onDrawerOpened(View drawerView) {
						}
					};
					newsLinksDrw_partslist_DrawerLayout.setDrawerListener(newsLinksDrw_partlist_mDrawerToggle);		
							
				}else
	           servisList_partslist_ListView.setVisibility(View.INVISIBLE);
				
	           // Positions past the cursor rows are the fixed entries that getView labels. With 5
	           // services, positions 0 to 4 are services, 5 opens Ac_NewsList in mode 1, 6 opens
	           // it in mode 2, 7 opens Ac_Settings and 8 opens Ac_Search.
	           servisList_partslist_ListView.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						if(serviceMode){
							if(position==resultCursur.getCount()){
								startActivity(
										new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", "علاقه مندی ها")
										.putExtra("mode", 1));
							}else if(position==resultCursur.getCount()+1){
								startActivity(
										new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", "آرشیو").putExtra("mode", 2));
							}else if(position==resultCursur.getCount()+2){
								startActivity(
										new Intent(getApplicationContext(), Ac_Settings.class));
							}else if(position==resultCursur.getCount()+3){
								startActivity(
										new Intent(getApplicationContext(), Ac_Search.class).putExtra("idServis",idServis).putExtra("idPart", idPart));
							}else{
								// Picking a service relaunches this activity with that service's
								// ids, and finish() keeps the old instance off the back stack.
								String idServis = utility.getStringOfCursor(
										resultCursur, position,
										utility.getIdServisName());
								String idPart = utility.getStringOfCursor(
										resultCursur, position,
										utility.getIdPartName());
								String servisTitle=utility.getStringOfCursor(
										resultCursur, position, "name");
								
								startActivity(
										new Intent(getApplicationContext(), Ac_PartsList.class).putExtra("servisTitle", servisTitle)
										.putExtra("idServis", idServis)
										.putExtra("idPart", idPart));
								finish();
							}
						}else{
							// In parts mode, the single entry after the cursor rows is search.
							if(position==resultCursur.getCount()){
								startActivity(
										new Intent(getApplicationContext(), Ac_Search.class).putExtra("idServis",idServis).putExtra("idPart", idPart));
								
							}else{
								String idServis = utility.getStringOfCursor(
										resultCursur, position,
										utility.getIdServisName());
								String idPart = utility.getStringOfCursor(
										resultCursur, position,
										utility.getIdPartName());
								String partTitle=utility.getStringOfCursor(
										resultCursur, position, "name");
								
								if(utility.isConnected()){
									// Before downloading, the archive table is trimmed once its
									// record count reaches the "space" setting, which defaults to
									// 500.
									Integer countRecords=0;
									Cursor countCursor=databaseHelper.MyQuery("SELECT COUNT(id) from "+utility.getArchiveTbName());
									if (countCursor != null && countCursor.getCount() > 0) {
										countRecords=utility.getIntOfCursor(countCursor, 0,0);
										countCursor.close();
									}
									// archive full: drop the oldest 20% of its records
									if(countRecords>=setting.getIntSetting("space",500)){
										// Integer arithmetic truncates: 600 records give 120 to
										// delete, 503 give 100. The subquery removes the rows with
										// the earliest datetime(date).
										Integer cndDelete=(countRecords*20)/100;
										databaseHelper.Delete(utility.getArchiveTbName(), "id IN ( SELECT id FROM "+utility.getArchiveTbName()+" ORDER BY datetime(date) limit "+cndDelete+" )");
									}
									String strData = downLoadCSV.getData(utility.get_site_url()
											+ utility.get_csv_url() + "?"
											+ utility.get_param_id_servis()
											+ idServis
											+ "&" + utility.get_param_id_parts()
											+ idPart
											+ "&" + utility.get_param_scope()
											+ utility.get_scope());
									// As in the grid handler, old rows for the part are deleted
									// only once data has arrived, so a failed download keeps the
									// cache.
									if(strData!=null)
										databaseHelper.Delete(
												utility.getNewsTbName(),
												"idpart=" + sqlValue(idPart));
									if (!downLoadCSV.insertCsv(
											strData,
											utility.getIdName(),
											utility.getNewsTbName(),
											new Integer[] {
													0, 1, 2, 3, 4,
													5, 6, 7, 8, 9, 10 },
											new String[] {
													utility.getIdServisName(),
													utility.getIdPartName(),
													utility.getIdNews(),
													"rutetr", "tetr",
													"leds", "nimg",
													"date", "countdid",
													"countnazar",
													"content" },
											false)) {
										utility.msg("دریافت اطلاعات انجام نشد،دوباره تلاش کنید");
									}else{
										startActivity(
												new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", partTitle)
												.putExtra("idServis", idServis)
												.putExtra("idPart", idPart));
										// Finishing here means Back from the news list does not
										// return to this screen; the grid handler does not finish.
										finish();
									}
								}else{
									startActivity(
											new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", partTitle)
											.putExtra("idServis",idServis)
											.putExtra("idPart", idPart));
									finish();
								}
							}
						}
					}}); 
		}
		
		public class NewsLinksListAdapter extends BaseAdapter {
			Activity activity;
			public NewsLinksListAdapter(Activity activity) {
				this.activity = activity;
			}
		
			@Override
			public int getCount() {
				// Cursor rows plus 4 fixed entries in service mode, or plus 1 in parts mode; 0
				// when there is no cursor.
				int n=0;
				if(serviceMode){
					if(resultCursur!=null){
						n=resultCursur.getCount()+4;
					}
				}else{
					if(resultCursur!=null){
						n=resultCursur.getCount()+1;
					}
				}
				return n;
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
			public View getView(final int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null) {
					LayoutInflater inflater =  (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					row = inflater.inflate(R.layout.it_newslinklist, null);							
				}
				ViewHolder viewHolder = new ViewHolder(row);
				     	
				// Uses the same position offsets as the drawer click handler, so labels and
				// actions stay aligned; rows below the cursor count show the name column.
				if(resultCursur!=null){
					if(serviceMode){
						if(position==resultCursur.getCount()){
							viewHolder.linkTxt.setText("علاقه مندی ها");
						}else if(position==resultCursur.getCount()+1){
							viewHolder.linkTxt.setText("آرشیو");
						}else if(position==resultCursur.getCount()+2){
							viewHolder.linkTxt.setText("تنظیمات");
						}else if(position==resultCursur.getCount()+3){
							viewHolder.linkTxt.setText("جستجو");
						}else
					viewHolder.linkTxt.setText(utility.getStringOfCursor(resultCursur, position, "name"));
					}else{
						if(position==resultCursur.getCount()){
							viewHolder.linkTxt.setText("جستجو");
						}else
					     viewHolder.linkTxt.setText(utility.getStringOfCursor(resultCursur, position, "name"));
					}
				}
					
				return row;
			}
			/**
			 * Only linkTxt is bound from the row layout.
			 */
			private class ViewHolder {
				TextView linkTxt;
				ImageView imageDl;
				public ScrollView itemTextScrollView;
				private ViewHolder(View row) {
					linkTxt = (TextView) row.findViewById(R.id.linkTitle_newslinklist_TextView);
				}
			}
		}
	}
	
	
}
