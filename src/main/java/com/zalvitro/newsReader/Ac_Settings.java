/*
 * Lets the user edit three stored preferences (whether images are shown, whether images of
 * favorites are saved, and a space value from 100 to 1000) and clear favorites, archive, saved
 * images and cache. onCreate drives a helper object through a fixed sequence: bind the views,
 * create the helpers, read the stored values, copy them into the widgets, and only then attach
 * listeners. Each listener writes its change straight back through AddSetting, so there is no
 * separate save step. Each delete button first asks for confirmation in a dialog.
 */
package com.zalvitro.newsReader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvitro.newsReader.UtilityAndAdapters.AddSetting;
import com.zalvitro.newsReader.UtilityAndAdapters.DatabaseHelper;
import com.zalvitro.newsReader.UtilityAndAdapters.Utility;

import java.io.File;

public class Ac_Settings extends Activity
{
	TextView showSpace_settings_Textview;
	CheckBox showImage_settings_CheckBox,saveImageFav_settings_CheckBox;
	SeekBar space_settings_SeekBar;
	Button deleteFavorite_settings_Button,deleteArchive_settings_Button,deleteDownlodedImage_settings_Button,deleteCache_settings_Button;
	AddSetting setting;
	DatabaseHelper databaseHelper;
	/**
	 * Working copies of the stored preferences. getSettings overwrites them before any widget
	 * reads them. showIamge and saveIamge use 1 for on, and any other value counts as off.
	 */
	Integer showIamge=1,saveIamge=0,space=0;
	File cacheFile;
	Utility utility;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_settings);
		// The order matters: getSettings needs the AddSetting made in setClasses, and
		// setFirstOprations needs both the bound views and the loaded values. Listeners are
		// attached last so that filling in the widgets does not write the same values back.
		Initialization initialization=new Initialization();
		initialization.setViews();
		initialization.setClasses();
		initialization.getSettings();
		initialization.setFirstOprations();
		initialization.setViewsActions();
	}
	private class Initialization
	{
		public void setViews()
		{
			showSpace_settings_Textview=(TextView)findViewById(R.id.showSpace_settings_Textview);
			showImage_settings_CheckBox=(CheckBox)findViewById(R.id.showImage_settings_CheckBox);
			saveImageFav_settings_CheckBox=(CheckBox)findViewById(R.id.saveImageFav_settings_CheckBox);
			space_settings_SeekBar=(SeekBar)findViewById(R.id.space_settings_SeekBar);
			deleteFavorite_settings_Button=(Button)findViewById(R.id.deleteFavorite_settings_Button);
			deleteArchive_settings_Button=(Button)findViewById(R.id.deleteArchive_settings_Button);
			deleteDownlodedImage_settings_Button=(Button)findViewById(R.id.deleteDownlodedImage_settings_Button);
			deleteCache_settings_Button=(Button)findViewById(R.id.deleteCache_settings_Button);
		}
		public void getSettings()
		{
			// These defaults apply when a key has never been stored: images shown, favorite images
			// not saved, space 500.
			showIamge=setting.getIntSetting("showImage", 1);
			saveIamge=setting.getIntSetting("saveImage", 0);
			space=setting.getIntSetting("space", 500);
		}
		public void setClasses()
		{
			setting=new AddSetting(Ac_Settings.this);
			databaseHelper=new DatabaseHelper(Ac_Settings.this);
			utility=new Utility(Ac_Settings.this);

		}
		public void setFirstOprations()
		{
			// Any stored value other than 1 leaves the box unchecked.
			if (showIamge==1)
			{
				showImage_settings_CheckBox.setChecked(true);
			}
			else
			{
				showImage_settings_CheckBox.setChecked(false);
			}
			if (saveIamge==1)
			{
				saveImageFav_settings_CheckBox.setChecked(true);
			}
			else
			{
				saveImageFav_settings_CheckBox.setChecked(false);
			}
			// The bar runs from 0 to 900 and is offset by 100, so space spans 100 to 1000. The
			// default of 500 places the thumb at 400.
			space_settings_SeekBar.setMax(900);
			space_settings_SeekBar.setProgress(space-100);
			showSpace_settings_Textview.setText(Integer.toString(space));
		}
		public void setViewsActions()
		{
			showImage_settings_CheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// The state is stored as 1 or 0, the same encoding getSettings reads back.
					if (isChecked)
					{
						setting.setIntSetting("showImage", 1);
					}
					else
					{
						setting.setIntSetting("showImage", 0);
					}
				}
			});
			saveImageFav_settings_CheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						setting.setIntSetting("saveImage", 1);
					}
					else
					{
						setting.setIntSetting("saveImage", 0);
					}
				}
			});
			space_settings_SeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar){}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
				{
					// This runs for user drags and programmatic changes alike, and it saves every
					// intermediate value. For example, progress 250 both shows and stores 350.
					showSpace_settings_Textview.setText(Integer.toString(progress+100));
					setting.setIntSetting("space", progress+100);
				}
			});
			deleteFavorite_settings_Button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Nothing is deleted until the positive button is pressed. The negative
					// button's listener is empty, so choosing it only closes the dialog.
					AlertDialog.Builder builder1 = new AlertDialog.Builder(Ac_Settings.this);
					builder1.setMessage("آیا مایل به حذف علاقه مندی ها می باشید؟");
					builder1.setPositiveButton("بله", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							// The condition 1=1 is true for every row, so the whole fav table is
							// targeted.
							databaseHelper.Delete("fav","1=1");
							Toast toast = Toast.makeText(getApplicationContext(),"تمام علاقه مندی ها حذف شد.", Toast.LENGTH_LONG);
							toast.show();
						}
					});
					builder1.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
						}
					});
					AlertDialog alert11 = builder1.create();
					alert11.show();
				}
			});
			deleteArchive_settings_Button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder builder1 = new AlertDialog.Builder(Ac_Settings.this);
					builder1.setMessage("آیا مایل به حذف مطالب آرشیو شده می باشید؟");
					builder1.setPositiveButton("بله", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							// The condition 1 is also true for every row, so the whole archive
							// table is targeted.
							databaseHelper.Delete("archive","1");
							Toast toast = Toast.makeText(getApplicationContext(),"تمام مطالب آرشیو شده حذف شد.", Toast.LENGTH_LONG);
							toast.show();
						}
					});
					builder1.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
						}
					});
					AlertDialog alert11 = builder1.create();
					alert11.show();
				}
			});
			deleteDownlodedImage_settings_Button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder builder1 = new AlertDialog.Builder(Ac_Settings.this);
					builder1.setMessage("آیا مایل به حذف تصاویر ذخیره شده می باشید؟");
					builder1.setPositiveButton("بله", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							// Removes the directory returned by get_root_path_gallery, which is
							// where saved images are kept.
							utility.deleteDir(utility.get_root_path_gallery());
							Toast toast = Toast.makeText(getApplicationContext(),"تمام تصاویر ذخیره شده حذف شد.", Toast.LENGTH_LONG);
							toast.show();
						}
					});
					builder1.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
						}
					});
					AlertDialog alert11 = builder1.create();
					alert11.show();
				}
			});
			deleteCache_settings_Button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					AlertDialog.Builder builder1 = new AlertDialog.Builder(Ac_Settings.this);
					builder1.setMessage("آیا مایل به حذف اطلاعات کش شده می باشید؟");
					builder1.setPositiveButton("بله", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
							// Uses the application's own cache directory, so only this app's
							// cached data is removed.
							utility.deleteDir(getApplicationContext().getCacheDir().getPath());
							Toast toast = Toast.makeText(getApplicationContext(),"تمام اطلاعات کش شده حذف شد.", Toast.LENGTH_LONG);
							toast.show();
						}
					});
					builder1.setNegativeButton("خیر", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id)
						{
						}
					});
					AlertDialog alert11 = builder1.create();
					alert11.show();
				}
			});
		}
	}
}
