/*
 * Ships a prebuilt SQLite database in the assets, copies it to the app's data path on first use,
 * and then opens that file directly. The constructor creates the directory and calls
 * createDataBase, which either opens the existing file or copies the asset and then opens it; this
 * sets myDataBase, which every query method uses. Queries are built by string concatenation with
 * table names and ids, and only some methods bind values with ?. Most readers swallow
 * SQLiteException and return null, so callers must check for null. The SQLiteOpenHelper callbacks
 * do nothing, because the schema comes with the copied file.
 */
package com.zalvitro.newsReader.UtilityAndAdapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper extends SQLiteOpenHelper {
	 //directory of the database file, set from the application's data path
    private static  String DB_PATH = "";  
    /**
     * copyDataBase reads the asset at this folder joined with DB_NAME.
     */
    private static String DB_PATH_IN_ASSETS = "data/"; // database folder in asset folder
    private static  String DB_NAME = "data.db"; // database name with extension
    /**
     * This connection is opened separately from the helper's own connections, by path, and all
     * reads and writes go through it.
     */
    private SQLiteDatabase myDataBase; 
    private final Context myContext;

 
	public DatabaseHelper(Activity activity) {
		super(activity.getApplicationContext(), DB_NAME, null, 1);
		Utility utility=new Utility(activity);
		// DB_PATH is static, so each construction overwrites it for every instance.
		DB_PATH=utility.get_data_path()+"/";
		File file=new File(DB_PATH+DB_NAME);//directory database is exist or not
		File dir=new File(DB_PATH);
		// The directory is created only when neither the file nor the directory exists, so that
		// copyDataBase can write the file on first run.
		if(!file.exists()&&!dir.exists())       
		dir.mkdirs();//if not create directory
		this.myContext = activity.getApplicationContext();
		try {
			// Only IOException is caught here. A failed copy is rethrown as an Error, so it passes
			// through this catch.
			createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

    public void createDataBase() throws IOException {
        boolean dbExist = checkDataBase();
        if (dbExist) {
            this.openDataBase();
        } else {
            this.getReadableDatabase();
            try {
                copyDataBase();
            } catch (IOException e) {
                throw new Error("Error copying database");
            }
        }
    }

    private boolean checkDataBase() {
        SQLiteDatabase checkDB = null;
        try {
            // Existence is tested by trying to open the file. A missing or unreadable file throws
            // SQLiteException, which is caught and treated as absent.
            checkDB = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME,
                    null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB != null;
    }

    private void copyDataBase() throws IOException {
        InputStream myInput = myContext.getAssets().open(DB_PATH_IN_ASSETS + DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        // Copies in 1 KB chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
        // Opens the fresh copy so that myDataBase is set before any query runs.
        openDataBase();
    }

    public void openDataBase() {
        String myPath = DB_PATH + DB_NAME;
        this.getReadableDatabase();
        try {
            myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (Exception sqle) {
        // A second failed attempt is not caught, so its exception propagates to the caller.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null,
                SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
    }

    @Override
    public synchronized void close() {
        // The helper's connections and myDataBase are closed only once myDataBase has been set.
        if (myDataBase != null) {
            myDataBase.close();
            super.close();
        }
    }
 
    @Override
	public void onCreate(SQLiteDatabase db) {
		//Don't do anything
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		//Don't do anything
	}
	
	public void Insert(String tbname, ContentValues values)  {                      // insert a row into the table
		getWritableDatabase(); 
		// getWritableDatabase opens the helper's own connection, but the row is written through
		// myDataBase.
		myDataBase.insert(tbname, null, values);
	}             
	
	public void Update(String tbname, ContentValues values,String where)  {                      // update rows matching the where clause
		getWritableDatabase(); 
		// The where text is raw SQL with no bound arguments, so any value inside it must already
		// be quoted by the caller.
		myDataBase.update(tbname, values, where, null);
	}
	public void Delete(String tbname, String where)  {                      // delete rows matching the where clause
		getWritableDatabase(); 
		myDataBase.delete(tbname, where, null);
	}
	public Cursor Select(String tbname,String fields,String where){                     //simple select and return cursor
		return Select(tbname, fields, where, null);
	}
	public Cursor Select(String tbname,String fields,String where,String[] args){                     //select with values bound to the where's ?s
		// where is required, because an empty string leaves an invalid trailing WHERE. Pass "1=1"
		// to select every row.
		String query="SELECT "+fields+" FROM "+tbname+" WHERE "+where;
		// Unlike most readers here, this does not catch SQLiteException, so bad SQL throws to the
		// caller.
		return myDataBase.rawQuery(query, args);
	}
	public Cursor MyQuery(String myquery){
		return myDataBase.rawQuery(myquery, null);
	}
	
	public Cursor getAllDashboardItems() { //get all items from dashboard table
		Cursor cursor=null;
		try{
		String query="SELECT key,parent,text,dsc,link,showtype FROM main where 1=1";
		cursor=myDataBase.rawQuery(query, null);
		}catch(SQLiteException e){}
		return cursor;
	}
	
	public Cursor getDashboardItems() { //get top level items from dashboard table
		Cursor cursor=null;
		try{
		String query="SELECT * FROM main WHERE idpart=0";
		cursor=myDataBase.rawQuery(query, null);
		}catch(SQLiteException e){}
		return cursor;
	}

	public void UpdateDatabase(String tbname, ContentValues cv) { //Add updated rows to table
		// Same insert as Insert, but it skips the getWritableDatabase call.
		myDataBase.insert(tbname,null , cv);
	}
	public Cursor getFav() { //get favoriet links 
		Cursor cursor=null;
		try{
			String query="SELECT * FROM fav WHERE 1=1";
			cursor=myDataBase.rawQuery(query, null);
			}catch(SQLiteException e){}
		return cursor;
	}
	
	public Cursor getrecuntplace(){
		Cursor cursor=null;
		try{
			// The row whose key is -2 holds the values that uprecuntplace writes.
			String query="SELECT * FROM main WHERE KEY=-2";
			cursor=myDataBase.rawQuery(query, null);
			}catch(SQLiteException e){}
		return cursor;
	}
	public void uprecuntplace(String id,String tbname){
		ContentValues cv=new ContentValues();
		// The id goes into dsc and the table name into link, both on the key -2 row.
		cv.put("dsc", id);
		cv.put("link", tbname);
		getWritableDatabase(); 
		myDataBase.update("main", cv, "key=-2", null);
	}
	public Cursor getChildsOfParent(String tbname,int parent) { // get all children of the given service
		Cursor cursor=null;
		try{
		// Children are the rows with a matching idservis and a nonzero idpart; rows with idpart 0
		// are what getDashboardItems returns.
		String query="SELECT * FROM "+tbname+" WHERE idservis="+parent+" and idpart !=0";
		cursor=myDataBase.rawQuery(query, null);
		}catch(SQLiteException e){}
		return cursor;
	}

	public Cursor getCountChildsOfParent(String tbname,int parent) { // get keys of all children according to parent parameter
		Cursor cursor=null;
		try{
			String query="SELECT key FROM "+tbname+" WHERE PARENT='"+ parent+"'";
			cursor=myDataBase.rawQuery(query, null);
		}catch(SQLiteException e){}
		return cursor;
	}

	public Cursor getChildsOfParentlibrary(int parent) { // get downloaded library children according to parent parameter
		Cursor cursor=null;
		try{
		String query="SELECT * FROM library WHERE PARENT="+parent+" and isdownload='1'";
		cursor=myDataBase.rawQuery(query, null);
		}catch(SQLiteException e){}
		return cursor;
	}
	
	
	public Integer DeleteChildsOfParent(String tbname,int parent) { // delete all children according to parent parameter
		// Returns the number of rows deleted, or null when SQLiteException was caught.
		Integer deleted=null;
		try{
		getWritableDatabase();
		deleted= myDataBase.delete(tbname, "PARENT=" + parent,null);
		}catch(SQLiteException e){}
		return deleted;
	}
	
	public void DeleteFavItem(int key, String tbname) { // delete a favorite item
		getWritableDatabase();
		// key is concatenated as an int, while the table name is trimmed and bound as an argument.
		myDataBase.delete("fav", "key=" + key + " and tbname=?", new String[]{tbname.trim()});
	}
	public Cursor getRecord(String tbname,int id) {// get one record according to KEY
		Cursor cursor=null;
		try{
		String query="SELECT * FROM "+tbname+" WHERE KEY="+id;
		cursor=myDataBase.rawQuery(query, null);
		}catch(SQLiteException e){}
		return cursor;
	}
	
	/**
	 * Builds one WHERE clause in which each field gets four LIKE tests: three normalized forms of
	 * the text plus the raw text. The tests are joined by OR when opration is true and by AND
	 * otherwise. For example, two fields with OR give eight tests. query is not reset between
	 * tables, so later tables repeat the same groups, and repeating identical tests does not
	 * change which rows match.
	 */
	public Cursor search(String mFindedText,String[] tables,String[] fields,Boolean opration){ //search in all tables and return result as a cursor
		Cursor[] cursor=new Cursor[tables.length];
		String query="";
		String opr=(opration?" OR ":" AND ");
		for(int i=0;i<tables.length;i++){
			for(int j=0;j<fields.length;j++){
				if(query.equals("")){
					query+= likeClause(fields[j], Utility.normalizeString(mFindedText))+opr+likeClause(fields[j], Utility.normalizeString2(mFindedText))+opr+likeClause(fields[j], Utility.normalizeString3(mFindedText))+opr+likeClause(fields[j], mFindedText);
				}else{
					query+=opr+likeClause(fields[j], Utility.normalizeString(mFindedText))+opr+likeClause(fields[j], Utility.normalizeString2(mFindedText))+opr+likeClause(fields[j], Utility.normalizeString3(mFindedText))+opr+likeClause(fields[j], mFindedText);
				}
			}
			// Adds the table name as a literal extra column, so each row of the merged cursor
			// shows which table it came from.
			cursor[i]=this.Select(tables[i],"*,'"+tables[i]+"'", query);
		}
		MergeCursor merge=new MergeCursor(cursor);
		return merge;
	}

	private static String likeClause(String field, String text){
		// sqlEscapeString wraps the pattern in single quotes and doubles any quote inside it; %
		// and _ in the text still act as wildcards.
		return "("+field+" like "+DatabaseUtils.sqlEscapeString("%"+text+"%")+")";
	}

	public Cursor find(String cs,String fieldName,String idpart,String idservis,String tbname) { // search text in a field within the given service and part
		Cursor cursor=null;
		try{
		// parseInt throws NumberFormatException for non-numeric ids, and only SQLiteException is
		// caught here.
		String query="SELECT * FROM "+tbname+" WHERE "+fieldName+" LIKE ? AND idservis="+Integer.parseInt(idservis)+" and idpart="+Integer.parseInt(idpart);
		cursor= myDataBase.rawQuery(query, new String[]{"%"+cs+"%"});
		}catch(SQLiteException e){}
		return cursor;
	}
	public Cursor findInLib(String cs,String fieldName,int parent,String tbname) { // search text in a field of downloaded items of the parent
		Cursor cursor=null;
		try{
		String query="SELECT * FROM "+tbname+" WHERE "+fieldName+" LIKE ? AND PARENT='"+parent+"' AND isdownload='1'";
		cursor= myDataBase.rawQuery(query, new String[]{"%"+cs+"%"});
		}catch(SQLiteException e){}
		return cursor;
	}
	public Cursor GetDays() {
		Cursor cursor=null;
		try{
		// Selects rows whose _id modulo their own widget_title column equals 1.
		String query="SELECT * FROM Data WHERE _id%widget_title = '1'";
		cursor= myDataBase.rawQuery(query, null);
		}catch(SQLiteException e){}
		return cursor;
	}

	public Cursor GetItems(String title) {
		Cursor cursor=null;
		try{
		String query="SELECT * FROM Data WHERE Title=?";
		// A null title becomes the string "null" through String.valueOf, so it matches only titles
		// stored as that text.
		cursor= myDataBase.rawQuery(query, new String[]{String.valueOf(title)});
		}catch(SQLiteException e){}
		return cursor;
	}


}
