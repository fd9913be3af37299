/*
 * Wraps the application's default SharedPreferences to read and write user settings. The named
 * getters read fixed keys and supply built-in defaults, while the generic getters and setters take
 * any key. A single editor is created in the constructor and reused, and every setter commits
 * synchronously right after its put. The font getters derive their defaults from dimension and
 * string resources.
 */
package com.zalvitro.newsReader.UtilityAndAdapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import com.zalvitro.newsReader.R;

// This class handles with setting kept by user of the program

public class AddSetting {
	
	Context context;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	
	public AddSetting(Context context){
		this.context=context;
		preferences = PreferenceManager.getDefaultSharedPreferences(this.context); //get the default SharedPreferences of the application
		editor=preferences.edit(); 
	}
	
	public String Font_size(){
		// With no stored value, the default is one third of the way from the minimum to the
		// maximum font dimension, truncated to an int. For example, min 12 and max 24 give
		// (24-12)/3+12 = 16, returned as "16". The value is read as a string, so it must be saved
		// with a string setter.
		return preferences.getString("font_size", String.valueOf((int)(((context.getResources().getDimension(R.dimen.font_size_max))-(context.getResources().getDimension(R.dimen.font_size_min)))/3+(context.getResources().getDimension(R.dimen.font_size_min))))); 
	}
	
	public String Font_size_web(){
		// Uses the same default as Font_size, but under its own key, so the web text size can be
		// set separately.
		return preferences.getString("font_size_web", String.valueOf((int)(((context.getResources().getDimension(R.dimen.font_size_max))-(context.getResources().getDimension(R.dimen.font_size_min)))/3+(context.getResources().getDimension(R.dimen.font_size_min)))));
	}
	
	public Typeface Font_Face(){
		// The path returned by Font_Face_Name must name an existing file in the assets.
		return Typeface.createFromAsset(context.getAssets(), Font_Face_Name());
	}
	
	public String Font_Face_Name(){
		// The default is the resource's default face name, prefixed with the "font/" asset folder.
		return preferences.getString("font_face", "font/"+context.getResources().getString(R.string.face_default));
	}
	
	public String Read_Mode(){
		return preferences.getString("read_mode", "day"); 
	}
	public void Set_Setting(String setting_name, String val)
	{
		editor.putString(setting_name, val);
		editor.commit();
	}

	public void setIntSetting(String setting_name, int val)
	{
		// A key saved with putInt must be read back with getInt, because reading it as a string
		// throws ClassCastException.
		editor.putInt(setting_name, val);
		editor.commit();
	}

	public void setStringSetting(String setting_name, String val)
	{
		editor.putString(setting_name, val);
		editor.commit();
	}
	
	public String Get_lib_setting(){
		return preferences.getString("lib_sett", "gh");
	}
	
	public int get_pos(String part){
		// A part with no saved position reads as 0.
		return preferences.getInt(part, 0);
	}

	public int getIntSetting(String name, int defult)
	{
		return preferences.getInt(name, defult);
	}

	public String getStringSetting(String name, String defult)
	{
		return preferences.getString(name, defult);
	}
}
