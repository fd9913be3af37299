/*
 * Home screen that fills a grid from the local database, first refreshing that database from a CSV
 * download when the device is online. With exactly one dashboard row, it lists the table's rows
 * whose part id is not 0 and handles taps with ItemsCilickPart. Otherwise it lists the dashboard
 * rows and uses ItemsCilickServis. MainAdapter adds three fixed tiles after the cursor's rows, and
 * both listeners send positions cursor.getCount() to cursor.getCount()+2 to those screens by
 * reading the activity's cursor field. Tapping a part while online trims the archive table and
 * replaces that part's stored news from a new download before opening the news list.
 */
package com.zalvitro.newsReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvitro.newsReader.UtilityAndAdapters.AddSetting;
import com.zalvitro.newsReader.UtilityAndAdapters.DatabaseHelper;
import com.zalvitro.newsReader.UtilityAndAdapters.DownLoadCSV;
import com.zalvitro.newsReader.UtilityAndAdapters.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

public class Ac_Main extends Activity {
    String rootPath;
    String dataPath;
    DatabaseHelper databaseHelper;
    /**
     * The rows the grid shows. The adapter and click listeners both index it by grid position, so
     * any position below its count is a row.
     */
    Cursor cursor;
    Utility utility;
    /**
     * Created in onCreate only when online; the part click creates it later if needed.
     */
    DownLoadCSV downLoadCSV;
    AddSetting setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.ac_main);
        setting = new AddSetting(getApplicationContext());
        utility = new Utility(this);
        databaseHelper = new DatabaseHelper(this);
        rootPath = utility.get_root_path();


        ImageView searchBtn = (ImageView) findViewById(R.id.search);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchIntent = new Intent(getApplicationContext(), Ac_Search.class).putExtra("idServis", "0").putExtra("idPart", "0");
                startActivity(searchIntent);
            }
        });
        File root = new File(rootPath);

        // mkdir creates only the last path segment, so the parent directories must already exist.
        if (!root.exists()) {
            root.mkdir();
        }
        if (utility.isConnected()) {
            downLoadCSV = new DownLoadCSV(this);
            // The cache directory is cleared before new data is fetched.
            utility.deleteCacheDir();
            String strData = downLoadCSV.getData(utility.get_site_url() + utility.get_csv_url());
            // CSV columns 0, 1 and 2 go into the id-servis, id-part and tetr columns of the main
            // table. On failure a message is shown and no grid is set.
            if (downLoadCSV.insertCsv(strData, utility.getIdName(), utility.getTbName(), new Integer[]{0, 1, 2}, new String[]{utility.getIdServisName(), utility.getIdPartName(), utility.getTetrName()}, true)) {
                cursor = databaseHelper.getDashboardItems();
                // Exactly one dashboard row switches the grid to the part rows, and a grid is set
                // only when there are at least two of them. For example, 1 dashboard row and 1
                // part row leave the grid empty.
                if (cursor.getCount() == 1) {
                    cursor.close();
                    cursor = databaseHelper.Select(utility.getTbName(), "*", utility.getIdPartName() + "!=0");
                    if (cursor.getCount() > 1) {
                        MainAdapter adapter = new MainAdapter(Ac_Main.this, cursor);
                        GridView listView = (GridView) findViewById(R.id.list_dashboard);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(new ItemsCilickPart());
                    }
                } else if (cursor.getCount() > 0) {
                    MainAdapter adapter = new MainAdapter(Ac_Main.this, cursor);
                    GridView listView = (GridView) findViewById(R.id.list_dashboard);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new ItemsCilickServis());
                }
            } else {
                utility.msg("دریافت اطلاعات انجام نشد،دوباره تلاش کنید");
            }
        } else {
            // Offline, the same choice is made from whatever the database already holds.
            cursor = databaseHelper.getDashboardItems();
            if (cursor.getCount() == 1) {
                cursor.close();
                cursor = databaseHelper.Select(utility.getTbName(), "*", utility.getIdPartName() + "!=0");
                if (cursor.getCount() > 1) {
                    MainAdapter adapter = new MainAdapter(Ac_Main.this, cursor);
                    GridView listView = (GridView) findViewById(R.id.list_dashboard);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new ItemsCilickPart());
                }
            } else if (cursor.getCount() > 0) {
                MainAdapter adapter = new MainAdapter(Ac_Main.this, cursor);
                GridView listView = (GridView) findViewById(R.id.list_dashboard);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new ItemsCilickServis());
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes read so the last
     * partial chunk is not padded. Neither stream is closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private class ItemsCilickServis implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            // The three positions after the rows are the fixed tiles, in the order MainAdapter
            // draws them. The first two open Ac_NewsList with mode 1 and mode 2.
            if (pos == cursor.getCount()) {
                startActivity(new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", "علاقه مندی ها").putExtra("mode", 1));
            } else if (pos == cursor.getCount() + 1) {
                startActivity(new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", "آرشیو").putExtra("mode", 2));
            } else if (pos == cursor.getCount() + 2) {
                startActivity(new Intent(getApplicationContext(), Ac_Settings.class));
            } else {
                // The row's servis id, part id and "name" are handed to Ac_PartsList.
                String idServis = utility.getStringOfCursor(cursor, pos, utility.getIdServisName()), idPart = utility.getStringOfCursor(cursor, pos, utility.getIdPartName()), servisTitle = utility.getStringOfCursor(cursor, pos, "name");
                startActivity(new Intent(getApplicationContext(), Ac_PartsList.class).putExtra("servisTitle", servisTitle).putExtra("idServis", idServis).putExtra("idPart", idPart));
            }
        }
    }

    private class ItemsCilickPart implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
            if (pos == cursor.getCount()) {
                startActivity(new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", "علاقه مندی ها").putExtra("mode", 1));
            } else if (pos == cursor.getCount() + 1) {
                startActivity(new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", "آرشیو").putExtra("mode", 2));
            } else if (pos == cursor.getCount() + 2) {
                startActivity(new Intent(getApplicationContext(), Ac_Settings.class));
            } else {
                String idServis = utility.getStringOfCursor(cursor, pos, utility.getIdServisName()), idPart = utility.getStringOfCursor(cursor, pos, utility.getIdPartName()), partTitle = utility.getStringOfCursor(cursor, pos, "name");
                if (utility.isConnected()) {
                    // the activity may have started offline, before the downloader was created
                    if (downLoadCSV == null) {
                        downLoadCSV = new DownLoadCSV(Ac_Main.this);
                    }
                    // Stays 0 when the count query returns no row, so no trimming happens.
                    Integer countRecords = 0;
                    Cursor countCursor = databaseHelper.MyQuery("SELECT COUNT(id) from " + utility.getArchiveTbName());
                    if (countCursor != null && countCursor.getCount() > 0) {
                        countRecords = utility.getIntOfCursor(countCursor, 0, 0);
                        countCursor.close();
                    }
                    // When the archive reaches the "space" setting (500 by default), the oldest
                    // 20% by datetime(date) are deleted. For example, 500 rows give 500*20/100 =
                    // 100 deletions, and integer division turns 504 rows into 100 as well.
                    if (countRecords >= setting.getIntSetting("space", 500)) {
                        Integer cndDelete = (countRecords * 20) / 100;
                        databaseHelper.Delete(utility.getArchiveTbName(), "id IN ( SELECT id FROM " + utility.getArchiveTbName() + " ORDER BY datetime(date) limit " + cndDelete + " )");
                    }
                    // The request adds the servis id, part id and scope as query parameters to the
                    // site and CSV URL.
                    String strData = downLoadCSV.getData(utility.get_site_url() + utility.get_csv_url() + "?" + utility.get_param_id_servis() + idServis + "&" + utility.get_param_id_parts() + idPart + "&" + utility.get_param_scope() + utility.get_scope());
                    // This part's stored news is deleted once the download has arrived, so the
                    // list holds only the new CSV's rows, and a failed download keeps the old ones.
                    if (strData != null) {
                        databaseHelper.Delete(utility.getNewsTbName(), "idpart=" + idPart);
                    }
                    // CSV columns 0 to 10 map to the eleven news columns listed, in order. The
                    // news list opens only when the insert succeeds.
                    if (downLoadCSV.insertCsv(strData, utility.getIdName(), utility.getNewsTbName(), new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, new String[]{utility.getIdServisName(), utility.getIdPartName(), utility.getIdNews(), "rutetr", "tetr", "leds", "nimg", "date","countdid","countnazar","content"}, false)) {
                        startActivity(new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", partTitle).putExtra("idServis", idServis).putExtra("idPart", idPart));
                    } else {
                        utility.msg("دریافت اطلاعات انجام نشد،دوباره تلاش کنید");
                    }
                } else {
                    // Offline, the list opens on the part's stored news without refreshing it.
                    startActivity(new Intent(getApplicationContext(), Ac_NewsList.class).putExtra("partTitle", partTitle).putExtra("idServis", idServis).putExtra("idPart", idPart));
                }
            }
        }
    }

    public class MainAdapter extends BaseAdapter {

        Activity activity;
        Cursor cursor;
        Utility utility;

        public MainAdapter(Activity activity, Cursor cursor) {
            this.activity = activity;
            this.cursor = cursor;
            utility = new Utility(activity);
        }

        @Override
        public int getCount() {
            // Three more than the rows, for the fixed tiles.
            return cursor.getCount() + 3;
        }

        @Override
        public Object getItem(int pos) {
            // Items and ids are unused; the listeners read the activity's cursor by position
            // instead.
            return null;
        }

        @Override
        public long getItemId(int pos) {
            return 0;
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent) {
            ViewHolder holder;
            View row = v;
            // A new row is inflated only when there is no recycled view to reuse.
            if (v == null) {
                LayoutInflater li = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = li.inflate(R.layout.it_mainlist, null);
            }
            // The holder is not stored as a tag, so the views are looked up again on every call.
            holder = new ViewHolder(row);
            if (pos == cursor.getCount()) {
                holder.subject.setText("علاقه مندی ها");

            } else if (pos == cursor.getCount() + 1) {

                holder.subject.setText("آرشیو");

            } else if (pos == cursor.getCount() + 2) {

                holder.subject.setText("تنظیمات");

            } else {
                // Data rows show their tetr column.
                holder.subject.setText(utility.getStringOfCursor(cursor, pos, utility.getTetrName()));
            }
            // A random icon from R.array.icons is picked on every getView call, so a tile's
            // background can change whenever it is bound again, for example after scrolling.
            TypedArray a = getResources().obtainTypedArray(R.array.icons);
            Random rand = new Random();
            int rndInt = rand.nextInt(a.length());
            int resID = a.getResourceId(rndInt, 0);
            // The TypedArray is recycled once the resource id has been read.
            a.recycle();
            holder.mainItemsBack_mainlist_LinearLayout.setBackgroundResource(resID);

            return row;
        }

        public class ViewHolder {
            TextView subject;
            LinearLayout mainItemsBack_mainlist_LinearLayout;

            public ViewHolder(View v) {
                subject = (TextView) v.findViewById(R.id.mainitem_text);
                mainItemsBack_mainlist_LinearLayout = (LinearLayout) v.findViewById(R.id.mainItemsBack_mainlist_LinearLayout);
            }
        }

    }

    private class Ui {
        ProgressBar pg;
    }
}
