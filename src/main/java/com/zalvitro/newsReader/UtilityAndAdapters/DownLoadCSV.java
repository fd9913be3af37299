/*
 * Downloads text over HTTP and loads CSV-like text into database tables through DatabaseHelper.
 * getData fetches a URL into a single string. insertCsv appends rows with increasing ids and can
 * clear the table first, while updateCsv rewrites the rows matched by an id field. The constructor
 * lifts the StrictMode limits so these network calls can run on the calling thread.
 */
package com.zalvitro.newsReader.UtilityAndAdapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownLoadCSV {
	
	Context context;
	Utility utility;
	InputStream is;
	/**
	 * text is reset and refilled by each getData call, so a new call discards the previous result.
	 */
	String rootpath,text = "";
	DatabaseHelper databaseHelper;
	Boolean ans = false;
	final Activity activity;
	
	public DownLoadCSV(Activity activity){
	
		// allow network access on the main thread
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	    .permitAll().build();
		StrictMode.setThreadPolicy(policy); 
		this.activity=activity;
		context=activity.getApplicationContext();
		utility=new Utility(activity);
		rootpath=utility.get_data_path();
		databaseHelper = new DatabaseHelper(activity);
		}
	
	public String getData(String url){
		is=null; text = "";
		if(utility.isConnected()){
			// downloadManager returns null on any exception, which skips the reading step.
			is=downloadManager(url);
			    String strLine = null;
			    if(is!=null){
			    	BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			    	try{
					    while ((strLine = reader.readLine()) != null)
					        {
					        	// Each line is prefixed with a newline, so the result starts with
					        	// "\n" and readLine's line endings become "\n". For example, a
					        	// body of "a\r\nb" becomes "\na\nb".
					        	text+="\n"+strLine;
					        }    
					}catch(Exception ex) {
						ex.printStackTrace();       	
						text = "";
					}finally{
						try{reader.close();}catch(Exception ex){}
					}
					// Null means offline, a failed or broken download, or an empty body.
					if(!text.equals("")){return text;}
				}
		}
		return null;
	}
	
	public Boolean insertCsv(String csv,String idName,String tbName,Integer[] columnSort,String[] columnName,boolean deleteTb){
		Boolean result=false;
		if(csv!=null && !csv.trim().equals("")){
			ContentValues contentValues;
			DatabaseHelper databaseHelper=new DatabaseHelper(activity);
			if(deleteTb){
				databaseHelper.Delete(tbName,"1=1");
			}
			String[] column;
			Cursor cursor=databaseHelper.MyQuery("select MAX("+idName +") from "+tbName);
			Integer myid=1;
			// New ids continue from the table's current maximum plus one; myid stays 1 when the
			// cursor is null or empty.
			if(cursor!=null && cursor.getCount()>0)myid=utility.getIntOfCursor(cursor, 0, 0)+1;
			if(cursor!=null)cursor.close();
			// Rows are split on `";;` newline `"` and fields on `","`, so the first field keeps a
			// leading quote and the last keeps a trailing `";;`. Both are stripped below, from
			// those fields wherever they go. columnSort[i] picks the CSV field for output column i.
			String[] rows=csv.split("\";;\n\"");
			for(int j=0;j<rows.length;j++){
				column=rows[j].split("\",\"");
				contentValues = new ContentValues();
				contentValues.put(idName,myid);
				// The loop runs once per field in the row, so columnSort and columnName need at
				// least that many entries.
				for(int i=0;i<column.length;i++){
					contentValues.put(columnName[i].trim(),(columnSort[i]==0? column[columnSort[i]].trim().replaceFirst("\"", ""):(columnSort[i]==column.length-1? column[columnSort[i]].trim().replaceAll("\";;", "").replace("\"", ""):column[columnSort[i]].trim())));	
				}
				databaseHelper.Insert(tbName, contentValues);
				myid++;
			}
			// Reports true whenever csv is non-blank; the results of the individual inserts are
			// not checked.
			result=true;
		}
		return result;
	}
	
	public Boolean updateCsv(String csv,String idName,Integer indexId,String tbName,Integer[] columnSort,String[] columnName){
		Boolean result=false;
		if(csv!=null && !csv.trim().equals("")){
			ContentValues contentValues;
			DatabaseHelper databaseHelper=new DatabaseHelper(activity);
			String[] column;
			String[] rows=csv.split("\";;\n\"");
			for(int j=0;j<rows.length;j++){
				column=rows[j].split("\",\"");
				contentValues = new ContentValues();
				for(int i=0;i<column.length;i++){
					// Maps fields the same way as insertCsv, but assigns no new id.
					contentValues.put(columnName[i].trim(),(columnSort[i]==0? column[columnSort[i]].trim().replaceFirst("\"", ""):(columnSort[i]==column.length-1? column[columnSort[i]].trim().replaceAll("\";;", "").replace("\"", ""):column[columnSort[i]].trim())));	
				}
				// The id field is matched without the quote or `";;` that it keeps as a row's first or
				// last field.
				databaseHelper.Update(tbName, contentValues,idName+"="+sqlLiteral(column[indexId].replace("\";;", "").replace("\"", "")));			
			}
			result=true;
		}
		return result;
	}
	
	
	
	
	/**
	 * Numeric text becomes a bare integer and anything else a quoted, escaped literal. For
	 * example, " 0042 " gives 42 and ab'c gives 'ab''c'.
	 */
	private static String sqlLiteral(String value){
		String v = value.trim();
		try {
			return String.valueOf(Long.parseLong(v));
		} catch (NumberFormatException e) {
			return DatabaseUtils.sqlEscapeString(v);
		}
	}
	
	public InputStream downloadManager(String url){
		InputStream is = null;
		// defaultHttpClient
		try {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);

		// The response body is returned whatever the HTTP status, and the caller is responsible
		// for closing the stream.
		HttpResponse response = httpClient.execute(httpGet);
		HttpEntity ht = response.getEntity();
		
		is = ht.getContent();
		
		} catch (Exception e) {
		e.printStackTrace();
		}
		return is;
		}


}
