/*
 * Runs one timed or untimed quiz for the group in Vars.quizgroupid. onCreate reads the group's
 * title and "minutes:seconds" limit, then loadNextQuestion shows one unanswered quiz row at a time
 * with its answers shuffled. Each choice is written back to the quiz table until no unanswered
 * rows remain or the clock reaches zero. In either case updateQuiz packs all answers into a
 * quizgrouptransmit row and ResultsForm opens. The countdown lives in the shared Vars.minute and
 * Vars.second, which a background Timer decrements and clockHandler displays on the UI thread.
 */
package com.app.crhesa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class QuizForm extends FragmentActivity{
	private ProgressDialog dialog;
	TextView txtHotel,txtQuestion,txtTime,txtID;
	RadioButton rAnswer0,rAnswer1,rAnswer2,rAnswer3;
	RadioGroup rgAnswers;
	Fragment headerpage;
	FragmentActivity headerpageact;
	Button btnNext;
	ArrayList<Integer> choices;
	int qctr = 0;
	Timer clockTimer;
	/**
	 * Built during construction on the main thread, so messages sent from the Timer thread are
	 * handled where txtTime may be touched. The message carries nothing; the label is rebuilt from
	 * Vars each time.
	 */
	private Handler clockHandler = new Handler() {
	    @Override
		public void handleMessage(Message msg) { 
			txtTime.setText("Time Left: " + formatString(Vars.minute) + ":" + formatString(Vars.second));
			
		}
	}; 
	// Counts down once per second; when time runs out the quiz is saved and the results are shown.
	public void startTime() {
		// After stopTime the field is null, so a fresh timer always starts. The call from onCreate
		// followed by the one from onResume therefore leaves just one timer ticking.
		stopTime();
		if(clockTimer==null){
			clockTimer = new Timer();
			clockTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Borrows a minute when seconds run out. For 1:00 the tick sets minute 0 and
					// second 60, then subtracts one to show 00:59. At 0:00 the quiz ends instead.
					if(Vars.second <= 0){
						if(Vars.minute <= 0){
							stopTime();
							// Refreshes the label to 00:00 before leaving.
							clockHandler.sendEmptyMessage(0);
							updateQuiz();
							Intent intent;
							intent = new Intent(QuizForm.this, ResultsForm.class);
				  			startActivity(intent);
							finish();
							// Returning here keeps the seconds from dropping to -1 after the quiz
							// has ended.
							return;
					}else{
						Vars.minute = Vars.minute - 1;
						Vars.second = 60;
						}
					}
					Vars.second = Vars.second - 1;
					clockHandler.sendEmptyMessage(0);
				}
			}, 1000,1000);
		}
	}
	public void stopTime(){
		if(clockTimer!=null){
			clockTimer.cancel();
			// A cancelled java.util.Timer cannot be scheduled again, so clearing the field lets
			// startTime create a new one.
			clockTimer = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.quizform);
        LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);
		Vars.scaleViewAndChildren(this, containerView, Vars.scale);
		btnNext = (Button) findViewById(R.id.btnNext);
		txtHotel = (TextView) findViewById(R.id.txtHotel);
		txtQuestion = (TextView) findViewById(R.id.txtQuestion);
		txtTime = (TextView) findViewById(R.id.txtTime);
		txtID = (TextView) findViewById(R.id.txtID);
		rgAnswers = (RadioGroup) findViewById(R.id.rgAnswers);
		rAnswer0 = (RadioButton) findViewById(R.id.rAnswer0);
		rAnswer1 = (RadioButton) findViewById(R.id.rAnswer1);
		rAnswer2 = (RadioButton) findViewById(R.id.rAnswer2);
		rAnswer3 = (RadioButton) findViewById(R.id.rAnswer3);
       	Cursor c;
       	DBAdapter dba = new DBAdapter(this);
  		dba.openDBAdapter();
  		c = dba.rawQuery("select * from quizgroup where quizgroupid = " + DatabaseUtils.sqlEscapeString(Vars.quizgroupid), null);
     	if (c != null) {
     		if (c.getCount() != 0){
     			c.moveToFirst();
     			String timelimit = c.getString(c.getColumnIndex("timelimit"));
     			txtHotel.setText(c.getString(c.getColumnIndex("title")));
     			// An empty limit means the quiz is untimed.
     			if(!timelimit.equals("")){
     				// Time limit is stored as "minutes:seconds"; only reset it on the first load.
     				if(Vars.quizloaded==0){
	     				// For "1:30" this yields minute 1 and second 30; both parts must be
	     				// integers.
	     				String [] values = timelimit.split(":");
	         			Vars.minute = Integer.parseInt(values[0]);
	         			Vars.second =  Integer.parseInt(values[1]);
		     			txtTime.setText("Time Left: " + formatString(Vars.minute) + ":" + formatString(Vars.second));
     				}
         			startTime();
         			txtTime.setVisibility(TextView.VISIBLE);
     			}else{
     				// Clears the time an earlier timed quiz left, so onResume starts no clock.
     				Vars.minute = 0;
     				Vars.second = 0;
     				txtTime.setVisibility(TextView.GONE);
     			}
         			
     		}
        }
     	dba.closeDB();
     	// Marks the countdown as initialised, so a recreated activity keeps the remaining time
     	// instead of restarting it.
     	Vars.quizloaded = 1;
		btnNext.setOnClickListener(new View.OnClickListener() {
	      	public void onClick(View arg0) {
	      		// RadioGroup reports -1 when nothing is checked.
	      		if((rgAnswers.getCheckedRadioButtonId() == -1)){
	      			Toast.makeText(QuizForm.this, "Kindly select an answer.", Toast.LENGTH_SHORT).show();
	      		}else{
	      			RadioButton rd = (RadioButton)findViewById(rgAnswers.getCheckedRadioButtonId());
				    // The tag is the answer column index set in loadNextQuestion, not the
				    // on-screen position. If rAnswer1 shows answer3, the stored answer is 3.
				    int answer = Integer.parseInt(rd.getTag().toString());
	      			DBAdapter dba = new DBAdapter(QuizForm.this);
		  		    dba.openDBAdapter();
		  		    dba.execQuery("update quiz set answer = '" + answer + 
		  		    		"' where quizid = " + DatabaseUtils.sqlEscapeString(txtID.getText().toString()));
		     	    dba.closeDB();
		  		    // The answered row no longer matches the empty-answer query, so the next call
		  		    // moves on.
		  		    loadNextQuestion();
	      		}
	      	}
	    });
		// Must exist before the first loadNextQuestion, which clears and refills it.
		choices = new ArrayList<Integer>();
		loadNextQuestion();
	}
	 public static int randRange(int Min, int Max){
		    // Both bounds are inclusive: Math.random() is below 1, so randRange(0,2) truncates to
		    // 0, 1 or 2.
		    return ((int)(java.lang.Math.random()*((Max-Min)+1))) + Min;
		}
	public String formatString(int val){
		// Pads single digits for the clock, so 5 becomes "05" and 12 stays "12".
		String res = "" + val;
		if(res.length() < 2)
			res = "0" + res; 
		return res;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Untimed quizzes leave both values zero, so no clock starts for them.
		if(Vars.minute!=0 || Vars.second!=0)
			startTime();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the timer here freezes the remaining time while the screen is not visible.
		stopTime();
	}
	/**
	 * Takes the first personnel row and also stores its name and user level in Vars. It returns an
	 * empty string when there are no rows.
	 */
	protected String getSalesID() {
    	String result;
    	Cursor c;
		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
    	c = dba.rawQuery("select * from personnel", null);
    	if (c != null) {
    		if (c.getCount() != 0){
    			c.moveToFirst();
    			Vars.salesname = c.getString(c.getColumnIndex("pername"));
    			Vars.userlevel = c.getString(c.getColumnIndex("userlevel"));
    			result = c.getString(c.getColumnIndex("perid"));    			
    		}
    		else
    			result = "";
    		c.close();
    	}else{
    		result = "";
    	}
    	dba.closeDB();
		return result;
    }
	
	 
	// Shows the next unanswered question with its answers in random order.
	public void loadNextQuestion(){
		DBAdapter dba = new DBAdapter(this);
  		Cursor c;
  		dba.openDBAdapter();
		c = dba.rawQuery("select * from quiz where (answer = '' or answer is null) and quizgroupid = " + 
						DatabaseUtils.sqlEscapeString(Vars.quizgroupid) + " order by sort", null);
		if (c != null) {
     		if (c.getCount() != 0){
     			c.moveToFirst();
     			// Counts questions shown by this activity instance, for the "Q n." prefix only.
     			qctr = qctr + 1;
     			int nochoices = c.getInt(c.getColumnIndex("nochoices"));
        		// Holds the answer column indexes still unplaced. Each pick removes one, so no
        		// answer appears twice. With three choices the list starts as [0,1,2]; picking
        		// index 1 puts answer1 on rAnswer0 and leaves [0,2].
        		choices.clear();
		  		for(int i = 0; i < nochoices;i++)
		  			choices.add(i);
		  		// Buttons 2 and 3 are hidden first and shown again only when the question has that
		  		// many choices. The code assumes at least two choices; with four buttons, at most
		  		// four answers are shown.
		  		rAnswer2.setVisibility(View.GONE);
		  		rAnswer3.setVisibility(View.GONE);
				// The quiz id kept in txtID is what the Next handler uses to update this row.
				txtID.setText(c.getString(c.getColumnIndex("quizid")));
				txtQuestion.setText("Q " + qctr + ". " + c.getString(c.getColumnIndex("question")));
				// Clears the previous question's selection so the Next check starts fresh.
				rgAnswers.clearCheck();
				int i = randRange(0,choices.size()-1);
		  		rAnswer0.setText(c.getString(c.getColumnIndex("answer" + String.valueOf(choices.get(i)))));
		  		rAnswer0.setTag(choices.get(i));
		  		choices.remove(i);
		  		i = randRange(0,choices.size()-1);
		  		rAnswer1.setText(c.getString(c.getColumnIndex("answer" + String.valueOf(choices.get(i)))));
		  		rAnswer1.setTag(choices.get(i));
		  		choices.remove(i);
		  		if(nochoices > 2){
			  		i = randRange(0,choices.size()-1);
			  		rAnswer2.setText(c.getString(c.getColumnIndex("answer" + String.valueOf(choices.get(i)))));
			  		rAnswer2.setTag(choices.get(i));
			  		choices.remove(i);
			  		rAnswer2.setVisibility(View.VISIBLE);
		  		}
		  		if(nochoices > 3){
			  		i = randRange(0,choices.size()-1);
			  		rAnswer3.setText(c.getString(c.getColumnIndex("answer" + String.valueOf(choices.get(i)))));
			  		rAnswer3.setTag(choices.get(i));
			  		choices.remove(i);
			  		rAnswer3.setVisibility(View.VISIBLE);
		  		}	  		
     		}else{
     			// No unanswered rows remain, so the quiz is complete.
     			updateQuiz();
     			Intent intent;
				intent = new Intent(QuizForm.this, ResultsForm.class);
	  			startActivity(intent);
				finish();
     		
            }
        }
		dba.closeDB();
	}
	// Marks unanswered questions with -1 and queues the answers for transmission.
	public void updateQuiz(){
	  	Cursor c;
		String stranswers = "";
		int ctr = 0;
		// Also refreshes Vars.userlevel, which goes into the transmit row below.
		Vars.salesid = getSalesID();
		DBAdapter dba = new DBAdapter(this);
  		dba.openDBAdapter();
		c = dba.rawQuery("select * from quiz where quizgroupid = " + DatabaseUtils.sqlEscapeString(Vars.quizgroupid) + " order by sort", null);
  		dba.execQuery("update  quiz set answer = '-1'" +
  				" where quizgroupid = " + DatabaseUtils.sqlEscapeString(Vars.quizgroupid) + " and (answer = '' or answer is null)");
     	if (c != null) {
     		if (c.getCount() != 0){
     			c.moveToFirst();
     			do{   
    		     	// Builds "quizid,answer" pairs joined by "~", for example "12,2~13,-1".
    		     	if(!stranswers.equals(""))
    		    		stranswers += "~";
     				ctr = ctr + 1;
     				if(c.isNull(c.getColumnIndex("answer")) || c.getString(c.getColumnIndex("answer")).equals(""))
     					stranswers += c.getString(c.getColumnIndex("quizid")) + ",-1";
     				else
     					stranswers += c.getString(c.getColumnIndex("quizid")) + "," + 
     								c.getString(c.getColumnIndex("answer"));
     					
     			}while(c.moveToNext());
     		}
        }  		
  		// ctr counts every row of the group, not only the answered ones.
  		dba.execQuery("update quizgroup set noanswer = '" + ctr + "' where quizgroupid = " + DatabaseUtils.sqlEscapeString(Vars.quizgroupid));
  		// Deleting first keeps a single transmit row per quiz group.
  		dba.execQuery("delete from quizgrouptransmit where quizgroupid = " + DatabaseUtils.sqlEscapeString(Vars.quizgroupid));
	    String strQuery = "insert into quizgrouptransmit (quizgroupid,answers,perid" +
			",userlevel) Values(";
		strQuery += DatabaseUtils.sqlEscapeString(Vars.quizgroupid);
		strQuery += "," + DatabaseUtils.sqlEscapeString(stranswers);
		strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.salesid);
		strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.userlevel);
		strQuery += ");";
	    dba.execQuery(strQuery);
     	dba.closeDB();
	  		
	}
    
	public final static boolean isValidEmail(CharSequence target) {
	    if (target == null)
	        return false;
	    else
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
}
	
}
