/*
 * Shows the score of one quiz group and lists every question with the chosen and correct answer,
 * reading the local database through DBAdapter and shared state in Vars. onCreate fills the
 * summary and, when a pending row exists in quizgrouptransmit, locks the orientation, shows the
 * shared progress dialog and starts UploadAnswersTask. The retest button instead clears the local
 * answers, opens QuizForm and starts DeleteTask, which finishes this screen. Both tasks read Vars
 * on a background thread, refresh Vars.salesid and Vars.userlevel through getSalesID, and dismiss
 * the dialog when they end. loadResults rebuilds Vars.fileresult and the grid on create and on
 * every resume.
 */
package com.app.crhesa;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ResultsForm extends FragmentActivity{
	
	GridView gv;
	TextView txtCorrect, txtWrong, txtQuestion, txtHotel;
	Button btnNext;
	/**
	 * Shared by both tasks and both places that start them; each onPostExecute dismisses whichever
	 * dialog was shown last.
	 */
	private ProgressDialog dialog;
	Fragment headerpage;
	FragmentActivity headerpageact;
	
	/**
	 * Fixes the requested orientation to the one now on screen, so that a rotation does not
	 * recreate the activity while a task and its dialog are running.
	 */
	@SuppressLint("NewApi")
	private void lockOrientation() {
		
		Display display = getWindowManager().getDefaultDisplay(); 
		int rotation = display.getRotation(); 
		int height; 
		int width; 
		
		// Before API 13 the display size comes from the older getters; afterwards getSize fills a
		// Point.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) 
		{ 
			height = display.getHeight(); 
			width = display.getWidth(); 
		}
		else
		{ 
			Point size = new Point(); 
			display.getSize(size); 
			height = size.y; 
			width = size.x; 
		}   
		
		// The rotation alone does not give the orientation, because a device's natural position
		// can be portrait or landscape; the width and height settle it. For example, at
		// ROTATION_90 with width 1280 and height 800 the screen is locked to landscape, and on a
		// device that is landscape by nature it becomes reverse portrait.
		switch (rotation) 
		{ 
			case Surface.ROTATION_90: 
				if (width > height) 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
				else 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); 
				break; 
			case Surface.ROTATION_180: 
				if (height > width) 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); 
				else 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); 
				break;

			case Surface.ROTATION_270: 
				if (width > height) 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); 
				else 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
				break; 
			default : 
				if (height > width) 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
				else 
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		}   
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.resultsform);
        
        //Scale
		LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);
        Vars.scaleViewAndChildren(this, containerView, Vars.scale);
        
        btnNext = (Button) findViewById(R.id.btnNext);
		txtHotel = (TextView) findViewById(R.id.txtHotel);
		txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		txtCorrect = (TextView) findViewById(R.id.txtCorrect);
		txtWrong = (TextView) findViewById(R.id.txtWrong);
		
		gv = (GridView) findViewById(R.id.gridFiles);
		
		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
		
		// The subqueries count this group's quiz rows with answer 0 as correct and all other
		// answers as wrong, so an unanswered row stored as -1 counts as wrong.
		Cursor c = dba.rawQuery("select *, (select count(quizid) from quiz as q where q.quizgroupid = qg.quizgroupid and answer = 0) as 'correct', (select count(quizid) from quiz as q where q.quizgroupid = qg.quizgroupid and answer != 0) as 'wrong' from quizgroup as qg where quizgroupid = ?", new String[] { Vars.quizgroupid });
		if(c != null)
		{
			if(c.getCount() != 0)
			{
				c.moveToFirst();
				
				// Held as floats so that the ratios below are not integer division: with 7 correct
				// of 10, 7/10 would be 0, while 7f/10f is formatted by the percent instance as
				// "70%".
				float noquestion = c.getInt(c.getColumnIndex("noquestion"));
				float correct = c.getInt(c.getColumnIndex("correct"));
				float wrong = c.getInt(c.getColumnIndex("wrong"));
				
				Locale locale  = new Locale("en");
				NumberFormat format = NumberFormat.getPercentInstance(locale);
				
				txtHotel.setText(c.getString(c.getColumnIndex("title")));
				txtQuestion.setText("No. of Questions: " + Math.round(noquestion));
				txtCorrect.setText("Correct Answers: " + Math.round(correct) + " - " + format.format(correct/noquestion));
				txtWrong.setText("Wrong Answers: " + Math.round(wrong) + " - " + format.format(wrong/noquestion));
				
				// The retest button appears only when the group's retest flag is 1.
				if(c.getInt(c.getColumnIndex("retest")) == 1)
				{
					btnNext.setVisibility(View.VISIBLE);
				}
				else
				{
					btnNext.setVisibility(View.GONE);
				}
			}
			c.close();
		}
		
		// Cleared first, so that the upload task never sends answers left from an earlier group.
		Vars.answers = "";
		// A row here holds answers that have not yet been uploaded for this group, person and user
		// level; the upload task deletes it once the server accepts them.
		c = dba.rawQuery("Select * from quizgrouptransmit where quizgroupid = ? and perid = ? and userlevel = ?", new String[] { Vars.quizgroupid, Vars.salesid, Vars.userlevel });
		if(c != null)
		{
			if(c.getCount() != 0)
			{
				c.moveToFirst();
				
				Vars.answers = c.getString(c.getColumnIndex("answers"));
				
				//LOCK ORIENTATION
				this.lockOrientation();
				
				dialog = ProgressDialog.show(this, "Sending", "Please wait...",true);
				new UploadAnswersTask().execute();
				
			}
		}
		c.close();
		
		dba.closeDB();
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				DBAdapter dba = new DBAdapter(ResultsForm.this);
				dba.openDBAdapter();
				
				// The quiz rows, the group's answered count and the pending upload are all reset,
				// so that QuizForm starts this group afresh.
				dba.execQuery("update  quiz set answer = '' where quizgroupid = " + DatabaseUtils.sqlEscapeString(Vars.quizgroupid));
				dba.execQuery("update  quizgroup set noanswer = '0' where quizgroupid = " + DatabaseUtils.sqlEscapeString(Vars.quizgroupid));
				dba.execQuery("delete from quizgrouptransmit where quizgroupid = " + DatabaseUtils.sqlEscapeString(Vars.quizgroupid));
				
				dba.closeDB();
				
				// Setting this to 0 presumably makes QuizForm load the questions again.
				Vars.quizloaded = 0;
				
				Intent intent = new Intent(ResultsForm.this,QuizForm.class);
				startActivity(intent);
				
				//LOCK ORIENTATION
				lockOrientation();
				
				dialog = ProgressDialog.show(ResultsForm.this, "Processing", "Please wait...",true);
				// Its onPostExecute finishes this activity, so the QuizForm started above stays on
				// top.
				new DeleteTask().execute();
				
				
			}
		});
		
		loadResults();
		
	}
	
	/**
	 * Rebuilds Vars.fileresult with one entry per quiz row, in sort order, and binds the grid.
	 * Since onResume also calls it, it runs twice when the activity first starts.
	 */
	public void loadResults()
	{
		// The old list is emptied before it is replaced, so that anything still holding it sees no
		// stale rows.
		if(Vars.fileresult != null)
		{
			Vars.fileresult.clear();
			Vars.fileresult = null;
		}
		Vars.fileresult = new ArrayList<FileValues>();
		FileValues temp = null;
		
		//OPEN DATABASE
		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
		Cursor c = dba.rawQuery("select * from quiz where quizgroupid = ? order by sort", new String[] { Vars.quizgroupid });		
		if(c != null)
		{
			if(c.getCount() != 0)
			{
				c.moveToFirst();
				
				do
				{
					temp = new FileValues();
					temp.fileid = c.getString(c.getColumnIndex("quizid"));
					temp.fileheader = c.getString(c.getColumnIndex("question"));
					
					// The answer0 column holds the correct answer's text.
					temp.correct = c.getString(c.getColumnIndex("answer0"));
					
					// The answer column holds the index of the chosen option, or -1 when nothing
					// was chosen.
					int ans = c.getInt(c.getColumnIndex("answer"));
					if(ans == -1)
					{
						temp.answer = "No answer";
					}
					else
					{
						// For example, an index of 2 shows the text of column answer2.
						temp.answer = c.getString(c.getColumnIndex("answer" + ans));
					}
					
					// Only option 0 counts as correct, which matches the count in onCreate.
					if(ans == 0)
					{
						temp.iscorrect = 1;
					}
					else
					{
						temp.iscorrect = 0;
					}
					
					// Numbering starts at 1 and follows insertion order.
					temp.index = Vars.fileresult.size() + 1;
					Vars.fileresult.add(temp);
				}
				while(c.moveToNext());
			}
		}
				
		// The cursor stays open here because the adapter receives it.
		ResultCursorAdapter cca = new ResultCursorAdapter(this, c, 0, this);
		gv.setAdapter(cca);
	
		//CLOSE DATABASE
		dba.closeDB();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		loadResults();
	}
	
	/**
	 * Returns an integer from Min to Max inclusive. For example, with Min 1 and Max 3,
	 * Math.random() * 3 falls in [0, 3), the cast gives 0 to 2, and adding 1 gives 1 to 3.
	 */
	public static int randRange(int Min, int Max)
	{
	    return (int)(Math.random() * ((Max - Min) + 1)) + Min;
	}
	
	/**
	 * Reads only the first personnel row. It sets Vars.salesname and Vars.userlevel as side
	 * effects and returns perid, or "" when the table is empty.
	 */
	protected String getSalesID()
	{
		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
		
		String result = "";
		Cursor c = dba.rawQuery("select * from personnel", null);
		if(c != null)
		{
			if(c.getCount() != 0)
			{
				c.moveToFirst();
				
				Vars.salesname = c.getString(c.getColumnIndex("pername"));
				Vars.userlevel = c.getString(c.getColumnIndex("userlevel"));
				
				result = c.getString(c.getColumnIndex("perid"));
			}
			c.close();
		}
		dba.closeDB();
		return result;
	}
	
	/**
	 * Returns false for null; otherwise the whole sequence must match Android's built-in email
	 * pattern.
	 */
	public final static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
    
	//UPLOAD ANSWERS
	class UploadAnswersTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... unsued) {
			
			String sResponse = "[Error]";
			try {
				
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost postRequest = new HttpPost(Vars.baseURL + "uploadanswer.aspx");
	            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

	            // This runs before the fields are added, so that perid and userlevel come fresh
	            // from the personnel table.
	            Vars.salesid = getSalesID();
	            
	            reqEntity.addPart("perid", new StringBody(Vars.salesid));
	            reqEntity.addPart("userlevel", new StringBody(Vars.userlevel));
	            reqEntity.addPart("quizgroupid", new StringBody(Vars.quizgroupid));
	            
	            reqEntity.addPart("answer", new StringBody(Vars.answers));
    
		        postRequest.setEntity(reqEntity);
		        HttpResponse response = httpClient.execute(postRequest);
		        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        	StringBuilder s = new StringBuilder();
	        	String line;
	        	while ((line = reader.readLine()) != null) {
	        			s = s.append(line);
	        	}
	            
				return(s.toString());
			} catch (Exception e) {
	   		    return(sResponse);
			} 
		}
	    	
		@Override
		protected void onProgressUpdate(Void... unsued) {
			
		}
	     
		@Override
		protected void onPostExecute(String sResponse) {
			try {
				
				if (dialog.isShowing()) {
				    dialog.dismiss();
				}
				
				//SET LANDSCAPE ORIENTATION
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        	
				// An empty body means the server accepted the answers, so the pending row is
				// deleted and will not be sent again when this screen next opens.
				if(sResponse.equals(""))
		        {
		        	Toast.makeText(getApplicationContext(), txtHotel.getText().toString() + " sent.", Toast.LENGTH_LONG).show();
		    		
		    		DBAdapter dba = new DBAdapter(ResultsForm.this);
		    		dba.openDBAdapter();
		    		
		    		dba.execQuery("delete from quizgrouptransmit where quizgroupid = " + DatabaseUtils.sqlEscapeString(Vars.quizgroupid));
		    		
		    		dba.closeDB();
		        }
		        else
		        {
		        	// Removing the "[Error]" marker leaves any server message to show; a bare
		        	// "[Error]" from a failed request shows nothing and keeps the pending row.
		        	if(!sResponse.replace("[Error]", "").equals(""))
		        	{
		        		Toast.makeText(getApplicationContext(), sResponse.replace("[Error]", ""), Toast.LENGTH_LONG).show();
		        	}
		        }
			
			}
			catch(Exception ex)
			{	
		    	Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
			}
         }
    
	}
	
	//DELETE ANSWERS ON SERVER
	class DeleteTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... unsued) {
			
			String sResponse = "[Error]";
			try {
	
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost postRequest = new HttpPost(Vars.baseURL + "deleteanswer.aspx");
	            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

	            Vars.salesid = getSalesID();
	            
	            reqEntity.addPart("perid", new StringBody(Vars.salesid));
	            reqEntity.addPart("userlevel", new StringBody(Vars.userlevel));
	            reqEntity.addPart("quizgroupid", new StringBody(Vars.quizgroupid));
	            
		        postRequest.setEntity(reqEntity);
		        HttpResponse response = httpClient.execute(postRequest);
		        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
	        	StringBuilder s = new StringBuilder();
	        	String line;
	        	while ((line = reader.readLine()) != null) {
	        			s = s.append(line);
	        	}
	            
				return(s.toString());
			} catch (Exception e) {
	   		    return(sResponse);
			} 
		}
	    	
		@Override
		protected void onProgressUpdate(Void... unsued) {
			
		}
	     
		@Override
		protected void onPostExecute(String sResponse) {
			try {
				
				if (dialog.isShowing()) {
				    dialog.dismiss();
				}
				
				//SET LANDSCAPE ORIENTATION
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
				DBAdapter dba = new DBAdapter(ResultsForm.this);
	    		dba.openDBAdapter();
	    		
	    		dba.execQuery("delete from quizgrouptransmit where quizgroupid = " + DatabaseUtils.sqlEscapeString(Vars.quizgroupid));
	    		
	    		dba.closeDB();
				
		        ResultsForm.this.finish();
		        
			}
			catch(Exception ex)
			{	
		    	Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
			}
         }
    
	}
	
}
