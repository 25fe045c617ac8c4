/*
 * Shows a full-screen splash, and one second later a Timer thread prepares the local database. It
 * copies save.db from the app assets when no copy exists, loads the server base URL from the
 * baseurl table into Vars.baseURL, and creates the sentItems table if it is absent. The timer
 * thread then messages askUpdateHandler, which asks on the main thread whether to update the
 * content now. Either answer records Vars.updateNow, sets result code 2 and finishes the activity.
 */
package com.app.crhesa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class Splash extends Activity
{
	Timer timer;
	AlertDialog.Builder builder;
	DialogInterface.OnClickListener answerClickListener;
	/**
	 * File paths are built by appending a file name to this directory, so it must end with a
	 * slash.
	 */
	String Path="/data/data/com.app.crhesa/";
	String File="save.txt";
	String Info="";
	
	 /**
	  * This handler is created as a field on the main thread, so its messages are handled there.
	  * The dialog is shown through it because the timer task runs on its own thread.
	  */
	 private Handler askUpdateHandler = new Handler()
	 {
		  @Override
		  public void handleMessage(Message msg) 
		  {
			   builder.setMessage("Would you like to update the app content now?")
		         .setPositiveButton("Yes", answerClickListener)
		        .setNegativeButton("No", answerClickListener)
		        .show();
		  };
		 };
		 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		String s[]=new String[]{"1","2"};

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		builder = new AlertDialog.Builder(this);
		// Because the dialog cannot be cancelled, it closes only through Yes or No, and both of
		// them end the splash with result 2.
		builder.setCancelable(false);
		
		 answerClickListener = new DialogInterface.OnClickListener()
		 {
		        @Override
		        public void onClick(DialogInterface dialog, int which) 
		        {
		            switch (which)
		            {
		            case DialogInterface.BUTTON_POSITIVE:
		            	 Vars.updateNow=true;
		            	    setResult(2);
					 	finish();		           
		                break;

		            case DialogInterface.BUTTON_NEGATIVE:
		            	Vars.updateNow=false;
		            	setResult(2);
		            	finish();

		            break;
		            }
		        }};
		        
		        timer = new Timer();
		 		timer.schedule(new TimerTask()
		 		{
		 			
		 			@Override
		 			public void run() 
		 			{
		 				// The copy runs first so that the bundled database is in place before
		 				// DBAdapter opens it.
		 				transferDB(Path,"save.db");
						// The URL is cleared first, so Vars.baseURL stays empty when the baseurl
						// table has no rows.
						Vars.baseURL="";
						DBAdapter dba =new DBAdapter(Splash.this);
										dba.openDBAdapter();
										
										 Cursor c = dba.rawQuery("select * from baseurl", null);
										 if(c != null)
										 {
										 if(c.getCount() != 0)
										 {
											 	c.moveToFirst();
											 	Vars.baseURL= c.getString(c.getColumnIndex("url"));
										 }
										 }
										 
										 // IF NOT EXISTS keeps an existing sentItems table and its
										 // rows, and creates the table when the copied database
										 // lacks it.
										 dba.execQuery("CREATE TABLE IF NOT EXISTS sentItems ("+
															"appmobile TEXT, appmeetings TEXT, approomnights TEXT, appdob TEXT, "+
															"appfax TEXT, userlevel NUMERIC, apppassword TEXT, apppromo TEXT, "+
															"apptype NUMERIC, _id INTEGER PRIMARY KEY, apptitle TEXT, appfname TEXT, "+
															"applname TEXT, appaddress TEXT, appaddress2 TEXT, appadsress3 TEXT, "+
															"appcity TEXT, appemail TEXT, appphone TEXT, appstate TEXT, appzipcode TEXT, "+
															"appcountry TEXT, appcompany TEXT, appbusinesstype TEXT, appwebsite TEXT, "+
															"applanguage TEXT, appupdates TEXT, appmembercard TEXT, apphotel TEXT, "+
															"appsalesperson TEXT)");
										 c.close();
										dba.closeDB();
										// The timer's single job is done, so cancelling it ends
										// its thread before the question is posted.
										timer.cancel();
										askUpdateHandler.sendEmptyMessage(0);
		 			}
		 		}, 1000);
	}
	
	// Leaving before the question is asked: no timer runs and no question comes for a closed screen.
	@Override
	protected void onDestroy()
	{
		timer.cancel();
		askUpdateHandler.removeMessages(0);
		super.onDestroy();
	}
	
	
	/**
	 * Copies the named asset to path+file in 1024-byte chunks, but only when that file does not
	 * exist yet, so an existing database is never replaced. Read or write errors are ignored.
	 */
	public void transferDB(String path,String file)
	{
		try
		{
			if(!dbexist(path,file))
			{
				//copy db from assets
				byte[] bt = new byte[1024];
				InputStream iS = this.getAssets().open(file);
				OutputStream oS = new FileOutputStream(path+file);
				
				int len=0;
				while((len = iS.read(bt))>0)
				{
					oS.write(bt,0,len);
				}
				oS.flush();
				oS.close();
				iS.close();
				
			}
		}
		catch(IOException e)
		{
			
		}
	}


	public boolean dbexist(String path,String file)
	{
		File f = new File(path+file);
		return f.exists();
	}
	
	/**
	 * Replaces the file's contents with info, encoded in the platform default charset; write
	 * errors are ignored.
	 */
	public void SaveFile(String path,String file,String info)
	{
		try
		{
			FileOutputStream fos = new FileOutputStream(path+file);
			fos.write(info.getBytes());
			fos.close();
		}
		catch(IOException e)
		{
			
		}
	}
	
	/**
	 * Returns the first line of the file, or "0" when the file is empty or cannot be opened or
	 * read. The info argument is not used.
	 */
	public String LoadFile(String path,String file,String info)
	{
		String res="";
		try
		{
			FileInputStream fis = new FileInputStream(path+file);
			InputStreamReader input = new InputStreamReader(fis);
			BufferedReader buffreader = new BufferedReader(input);
			String line = buffreader.readLine();
			res=line == null ? "0" : line;
			fis.close();
		}
		catch(IOException e)
		{
			res= "0";
		}
		Log.v("debugging",res);
		return res;
	}
}
