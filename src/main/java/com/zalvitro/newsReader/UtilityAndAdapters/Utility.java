/*
 * Gathers the names, addresses and small helpers the screens share, all resolved through the
 * Activity given to the constructor. Table and column names are fixed strings, while site
 * addresses and query keys come from string resources. It also holds local storage paths, cursor
 * readers that position the cursor themselves, Persian text and digit conversion, and a gallery
 * download that writes to the same folder isImageExist checks.
 */
package com.zalvitro.newsReader.UtilityAndAdapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import com.zalvitro.newsReader.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of the tables and columns, the site's addresses and parameters, and small helpers shared
 * by the screens.
 */
public class Utility {

	Activity activity;

	public Utility(Activity activity){
		this.activity=activity;
	}

	/**
	 * These names must match the SQLite tables and columns, since queries are built from them as
	 * plain strings.
	 */
	public String getIdName(){return "id";}
	public String getTbName(){return "main";}
	public String getIdServisName(){return "idservis";}
	public String getIdPartName(){return "idpart";}
	public String getTetrName(){return "name";}
	public String getIdNews(){return "idnews";}
	public String getNewsTbName(){return "news";}
	public String getArchiveTbName(){return "archive";}
	public String getFavTbName(){return "fav";}
	public String getSearchTbName(){return "search";}

	public String get_site_url(){return activity.getString(R.string.site_url);}
	public String get_csv_url(){return activity.getString(R.string.csv_url);}
	/**
	 * Image names from the rows are appended directly to this, as in Ac_NewsShow.
	 */
	public String get_dl_url(){return get_site_url()+activity.getString(R.string.dl_url);}
	public String get_param_id_news(){return activity.getString(R.string.param_id_news);}
	public String get_param_id_parts(){return activity.getString(R.string.param_id_parts);}
	public String get_param_id_servis(){return activity.getString(R.string.param_id_servis);}
	public String get_param_var_search(){return activity.getString(R.string.param_search_word);}
	/**
	 * Both keys end in '=' so that a value can be appended directly.
	 */
	public String get_param_page(){return "page=";}
	public String get_param_scope(){return "scope=";}

	/**
	 * Items asked for per page.
	 */
	public int get_scope(){return 10;}

	/**
	 * The folder where SQLiteOpenHelper keeps data.db.
	 */
	public String get_data_path(){
		return activity.getApplicationContext().getDatabasePath("data.db").getParent();
	}

	public String get_root_path(){
		return Environment.getExternalStorageDirectory().getPath()+"/newsReader";
	}

	public String get_root_path_gallery(){
		return get_root_path()+"/gallery";
	}

	public boolean isConnected(){
		ConnectivityManager cm=(ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info=cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null with no network, which counts as offline.
		return info!=null && info.isConnected();
	}

	public void msg(String text){
		Toast.makeText(activity.getApplicationContext(), text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Each call first moves the cursor to row, so callers need not position it.
	 */
	public String getStringOfCursor(Cursor cursor,int row,String column){
		cursor.moveToPosition(row);
		return cursor.getString(cursor.getColumnIndex(column));
	}

	public int getIntOfCursor(Cursor cursor,int row,int column){
		cursor.moveToPosition(row);
		return cursor.getInt(column);
	}

	/**
	 * The cursor is moved again for every column, always to the same row, and each value is read
	 * as a string into a HashMap keyed by column name.
	 */
	public Map<String, String> getDataOfCursor(Cursor cursor,int row,String[] columns){
		Map<String, String> data=new HashMap<String, String>();
		for(String column:columns){
			data.put(column, getStringOfCursor(cursor, row, column));
		}
		return data;
	}

	/**
	 * Arabic yeh and kaf to their Persian forms.
	 */
	public static String normalizeString(String text){
		return text.replace('\u064A', '\u06CC').replace('\u0643', '\u06A9');
	}

	/**
	 * Persian yeh and keheh to their Arabic forms.
	 */
	public static String normalizeString2(String text){
		return text.replace('\u06CC', '\u064A').replace('\u06A9', '\u0643');
	}

	/**
	 * The zero-width non-joiner to a space.
	 */
	public static String normalizeString3(String text){
		return text.replace('\u200C', ' ');
	}

	/**
	 * ASCII digits to Persian digits; null gives "".
	 */
	public String FarsiNumber(String text){
		if(text==null)return "";
		StringBuilder builder=new StringBuilder(text);
		for(int i=0;i<builder.length();i++){
			char c=builder.charAt(i);
			// Persian digits start at U+06F0 in the same order, so '7' becomes U+06F7; all other
			// characters are kept.
			if(c>='0' && c<='9')builder.setCharAt(i, (char)('\u06F0'+(c-'0')));
		}
		return builder.toString();
	}

	/**
	 * Deletes depth first. A plain file has no listing, so listFiles gives null and the file is
	 * deleted directly; only the result for path itself is returned.
	 */
	public boolean deleteDir(String path){
		File dir=new File(path);
		File[] children=dir.listFiles();
		if(children!=null){
			for(File child:children){
				deleteDir(child.getPath());
			}
		}
		return dir.delete();
	}

	public void deleteCacheDir(){
		// The cache folder itself is removed along with its contents.
		deleteDir(activity.getApplicationContext().getCacheDir().getPath());
	}

	public String getFileNameFromUrl(String url){
		// Takes everything after the last '/'. With no slash, lastIndexOf is -1 and the whole
		// string is kept, while "x/y/a.png" gives "a.png".
		return url.substring(url.lastIndexOf('/')+1);
	}

	public String getFullPath(String url){
		// Files are keyed by name alone, so addresses ending in the same name map to one gallery
		// file.
		return get_root_path_gallery()+"/"+getFileNameFromUrl(url);
	}

	public boolean isImageExist(String url){
		return new File(getFullPath(url)).exists();
	}

	/**
	 * Saves get_dl_url() + name into the gallery folder as it is constructed.
	 */
	public class ImageDownloder {
		public ImageDownloder(String name){
			// The gallery folder is created first so that FileOutputStream can open the file.
			new File(get_root_path_gallery()).mkdirs();
			try {
				InputStream in=new URL(get_dl_url()+name.trim()).openStream();
				OutputStream out=new FileOutputStream(getFullPath(name.trim()));
				byte[] buffer=new byte[1024];
				int read;
				// Copies in 1 KB chunks until read returns -1 at the end of the stream. Any
				// exception is printed, not thrown.
				while((read=in.read(buffer))!=-1){
					out.write(buffer, 0, read);
				}
				out.close();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
