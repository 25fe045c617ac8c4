/*
 * Collects a recipient's name, email, phone and gender, then either emails a file through a web
 * service or saves the entry to a local SQLite table. onCreate fills the form from an
 * `applications` row when `Vars._id` is set, from a `sentItems` row when `Vars.sentfile_id` is
 * set, and otherwise shows only a Send button. Sending runs a chain of steps: CheckInternetTask
 * probes the server, then AppSettings may be opened for a login, then SendEmailTask posts the
 * form. If the server can't be reached, or no salesperson exists after the login screen, the entry
 * is saved locally. The form values live in the `str*` fields and the progress dialog in `dialog`,
 * and both are shared by the click handlers, the save methods and the two tasks.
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
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Activity behind the recipient form. The activity depends on static state in Vars (record ids,
 * hotel values, base URL, salesperson), which other screens set before this one starts.
 */
public class EmailForm extends FragmentActivity{

	/**
	 * Progress dialog shown while a task runs; the task's onPostExecute dismisses it, and a new
	 * dialog replaces it whenever a new task starts.
	 */
	private ProgressDialog dialog;
	
	EditText txtName,txtEmail,txtPhone;
	RadioGroup rgAnswers;
	RadioButton radio1,radio2;
	LinearLayout btnSpace;
	Button btnSave,btnSaveLater;
	/**
	 * Validated form values, set by the click handlers and read later by the save methods and
	 * SendEmailTask. strGender is "1" for radio1, "0" for radio2, and "" when neither is checked.
	 */
	String strName,strEmail,strPhone,strGender;
	
	Fragment headerpage;
	FragmentActivity headerpageact;
	
	// Keeps the screen in its current orientation while a task is running
	@SuppressLint("NewApi")
    private void lockOrientation() {
        // Pins the orientation so the activity isn't recreated mid-task; the tasks' onPostExecute
        // later forces landscape rather than restoring the previous orientation.
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int height;
        int width;
        // Display.getSize only exists from HONEYCOMB_MR2, so older versions fall back to the
        // deprecated getWidth/getHeight.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            height = display.getHeight();
            width = display.getWidth();
        } else {
            Point size = new Point();
            display.getSize(size);
            height = size.y;
            width = size.x;
        }
        // Rotation alone can't tell whether the device's natural orientation is portrait or
        // landscape, so the current width and height decide. For example, at ROTATION_90 a
        // 1280x800 display is taken as landscape, while an 800x1280 display is taken as reverse
        // portrait.
        switch (rotation) {
            case Surface.ROTATION_90:
                if (width > height)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_180:
                if(height>width)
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
            // Covers ROTATION_0, where the taller side decides between portrait and landscape.
            default :
                if (height > width)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
	
	/**
	 * Runs when AppSettings, started with LOGIN_REQUEST from CheckInternetTask, returns. Only a
	 * RESULT_OK reply continues the send; a cancelled login leaves the form open with nothing
	 * saved.
	 */
	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (reqCode == LOGIN_REQUEST && resultCode == RESULT_OK) {
			// The personnel table is read again because the login screen may have added a
			// salesperson. If it is still empty, the entry is stored locally instead of emailed.
			Vars.salesid = getSalesID();
			if (Vars.salesid.length()==0) {
				if (!Vars.sentfile_id.equals("")) {
					saveSentItems();
				}
				else {
					saveEnrollment();
				}
			}
			else {
				lockOrientation();
				dialog = ProgressDialog.show(EmailForm.this, "Processing", "Please wait...", true);
				new SendEmailTask().execute();
			}
		}
	}
	
	/**
	 * Builds a full-screen form, scaled by Vars.scale, and wires its two buttons. It then picks
	 * the mode: editing a saved application, editing a sent item, or a new send.
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);    
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.emailform);
		
		 final LinearLayout containerView = (LinearLayout)findViewById( R.id.splashID );
		 Vars.scaleViewAndChildren(this, containerView,Vars.scale);
	     
	     txtName = (EditText) findViewById(R.id.txtName);
	     txtEmail = (EditText) findViewById(R.id.txtEmail);
	     txtPhone = (EditText) findViewById(R.id.txtPhone);
	     radio1 = (RadioButton) findViewById(R.id.radio1);
	     radio2 = (RadioButton) findViewById(R.id.radio2);
	     rgAnswers = (RadioGroup) findViewById(R.id.rgAnswers);
	     btnSpace = (LinearLayout) findViewById(R.id.btnSpace);
	     btnSave = (Button) findViewById(R.id.btnSave);
	        btnSave.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Resetting first matters for strGender: if no radio is checked, the value
					// left from an earlier click must not carry over.
					strName = "";
					strEmail = "";
					strPhone = "";
					strGender = "";
					strName = txtName.getText().toString();
					strEmail = txtEmail.getText().toString();
					strPhone = txtPhone.getText().toString();
					if (radio1.isChecked()) {
						strGender = "1";
					}
					else if (radio2.isChecked()) {
						strGender = "0";
					}
					// Checks run in a fixed order, and only the first failure is reported. An
					// email must be non-empty and match Android's EMAIL_ADDRESS pattern.
					if (strName.equals("")) {
						Toast.makeText(getApplicationContext(),"Kindly enter Recipient Name.", Toast.LENGTH_LONG).show();
					}
					else if (strEmail.equals("") || !isValidEmail(strEmail)) {
						Toast.makeText(getApplicationContext(),"Kindly enter a valid Recipient Email.", Toast.LENGTH_LONG).show();
					}
					else if (strGender.equals("")) {
						Toast.makeText(getApplicationContext(),"Kindly select Recipient Gender.", Toast.LENGTH_LONG).show();
					}
					else {
						// The network check runs off the UI thread, and
						// CheckInternetTask.onPostExecute decides whether to send or save.
						lockOrientation();
						dialog = ProgressDialog.show(EmailForm.this, "Sending", "Please wait...", true);
						new CheckInternetTask().execute();
					}
				}
			});
	        
	        btnSaveLater = (Button) findViewById(R.id.btnSaveLater);
	        // The save button runs the same validation but never touches the network. It writes to
	        // sentItems when editing a sent item, and to applications otherwise.
	        btnSaveLater.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					strName = "";
					strEmail = "";
					strPhone = "";
					strGender = "";
					strName = txtName.getText().toString();
					strEmail = txtEmail.getText().toString();
					strPhone = txtPhone.getText().toString();
					if (radio1.isChecked()) {
						strGender = "1";
					}
					else if (radio2.isChecked()) {
						strGender = "0";
					}
					if (strName.equals("")) {
						Toast.makeText(getApplicationContext(),"Kindly enter Name.", Toast.LENGTH_LONG).show();
					}
					else if (strEmail.equals("") || !isValidEmail(strEmail)) {
						Toast.makeText(getApplicationContext(),"Kindly enter a valid Email.", Toast.LENGTH_LONG).show();
					}
					else if (strGender.equals("")) {
						Toast.makeText(getApplicationContext(),"Kindly select Gender.", Toast.LENGTH_LONG).show();
					}
					else {
						if (!Vars.sentfile_id.equals("")) {
							saveSentItems();
						}
						else {
							saveEnrollment();
						}
					}
				}
			});
	        
	        // Vars._id takes priority over Vars.sentfile_id; the query text is built with
	        // sqlEscapeString to quote the id.
	        if (!Vars._id.equals("")) {
				    DBAdapter dba = new DBAdapter(EmailForm.this);
				    dba.openDBAdapter();
				    
				    String strQuery = "Select * from applications where _id = " + DatabaseUtils.sqlEscapeString(Vars._id);
		     	    Cursor c = dba.rawQuery(strQuery, null);
		     	    if (c != null) {
		                if (c.getCount()!=0) {
		                    // apptitle holds the gender code written by the save methods, so 1
		                    // checks radio1 and 0 checks radio2.
		                    if (c.getInt(c.getColumnIndex("apptitle"))==1) {
		                    	radio1.setChecked(true);
		                    }
		                    else if (c.getInt(c.getColumnIndex("apptitle"))==0) {
		                    	radio2.setChecked(true);
		                    }
		                    txtName.setText(c.getString(c.getColumnIndex("appfname")));
		                    // applname doesn't hold a name here; it carries Vars.sendEmail, which
		                    // the save methods write back and SendEmailTask posts as "fileid".
		                    Vars.sendEmail = c.getString(c.getColumnIndex("applname"));
		                    txtEmail.setText(c.getString(c.getColumnIndex("appemail")));
		                    txtPhone.setText(c.getString(c.getColumnIndex("appphone")));
		                    Vars.prevhotid = c.getString(c.getColumnIndex("apphotel"));
		                    Vars.hotelname = c.getString(c.getColumnIndex("apppromo"));
		                    
		                    // In edit mode only the local save button stays, relabelled "Save";
		                    // the remaining buttons are hidden.
		                    btnSave.setVisibility(View.GONE);
		        			btnSpace.setVisibility(View.GONE);
		        			btnSaveLater.setText("Save");
		                }
		            }
		     	   c.close();
		           dba.closeDB();
			    
			}
			else {
				// Same loading as above, but from the sentItems table, so saving later replaces
				// that sent record.
				if (!Vars.sentfile_id.equals("")) {
				    DBAdapter dba = new DBAdapter(EmailForm.this);
				    dba.openDBAdapter();
				    
				    String strQuery = "Select * from sentItems where _id = " + DatabaseUtils.sqlEscapeString(Vars.sentfile_id);
		     	    Cursor c = dba.rawQuery(strQuery, null);
		     	    if (c != null) {
		                if (c.getCount()!=0) {
		                    if (c.getInt(c.getColumnIndex("apptitle"))==1) {
		                    	radio1.setChecked(true);
		                    }
		                    else if (c.getInt(c.getColumnIndex("apptitle"))==0) {
		                    	radio2.setChecked(true);
		                    }
		                    txtName.setText(c.getString(c.getColumnIndex("appfname")));
		                    Vars.sendEmail = c.getString(c.getColumnIndex("applname"));
		                    txtEmail.setText(c.getString(c.getColumnIndex("appemail")));
		                    txtPhone.setText(c.getString(c.getColumnIndex("appphone")));
		                    Vars.prevhotid = c.getString(c.getColumnIndex("apphotel"));
		                    Vars.hotelname = c.getString(c.getColumnIndex("apppromo"));
		                    
		                    btnSave.setVisibility(View.GONE);
		        			btnSpace.setVisibility(View.GONE);
		        			btnSaveLater.setText("Save");
		                }
		            }
		     	   c.close();
		           dba.closeDB();
				}
				else {
					// New entry: only the send button stays, relabelled "Send".
					btnSaveLater.setVisibility(View.GONE);
					btnSpace.setVisibility(View.GONE);
					btnSave.setText("Send");
				}
			}
	      
	}
	
	/**
	 * Returns the perid of the first personnel row, or "" when the table is empty. As side effects
	 * it sets Vars.salesname and Vars.userlevel, which the save methods then write into the row.
	 */
	protected String getSalesID() {
		String salesid = "";
		DBAdapter dba = new DBAdapter(EmailForm.this);
	    dba.openDBAdapter();
	    Cursor c = dba.rawQuery("select * from personnel",null);
	    if (c!=null) {
	    	if (c.getCount()!=0) {
	    		c.moveToFirst();
	    		Vars.salesname = c.getString(c.getColumnIndex("pername"));
	    		Vars.userlevel = c.getString(c.getColumnIndex("userlevel"));
	    		salesid = c.getString(c.getColumnIndex("perid"));
	    	}
	    	c.close();
	    }
	    dba.closeDB();
	    return salesid;
	 }
	
	/**
	 * Stores the form as an applications row and closes the activity. The insert lists 29 columns,
	 * and each value must stay in the same position as its column.
	 */
	public void saveEnrollment() {
	     // Has to run before the insert is built, because the insert reads Vars.salesid and
	     // Vars.userlevel, which this call sets.
	     Vars.salesid = getSalesID();
	     
	     
	     DBAdapter dba = new DBAdapter(this);
         dba.openDBAdapter();

         String strQuery = "Select * from applications ";
         Cursor c = dba.rawQuery(strQuery, null);
         if (c != null) {
             if (c.getCount()!=0) {
             }
             c.close();
         }
         
         // Deleting the row with the current _id first makes an edit a replace. For a new entry
         // the delete simply matches no row.
         dba.execQuery("Delete from applications where _id = "+
                 DatabaseUtils.sqlEscapeString(Vars._id));

         strQuery = "INSERT INTO applications(apptitle,appfname,applname,appaddress,appaddress2,appadsress3,appcity,appemail,appphone,appstate,appzipcode,appcountry,appcompany,appbusinesstype,appwebsite,applanguage,appupdates,appmembercard,apptype,apphotel,appsalesperson,apppromo,apppassword,userlevel,appfax,appdob,approomnights,appmeetings,appmobile)";
         strQuery += " Values (";
         strQuery += DatabaseUtils.sqlEscapeString(strGender.trim());
         strQuery += ","+DatabaseUtils.sqlEscapeString(strName.trim());
         strQuery += ","+DatabaseUtils.sqlEscapeString(Vars.sendEmail);
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         // The email is stored trimmed and upper-cased, so the form loaded later shows it in
         // capitals.
         strQuery += ","+DatabaseUtils.sqlEscapeString(strEmail.trim().toUpperCase());
         strQuery += ","+DatabaseUtils.sqlEscapeString(strPhone.trim());
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         // This value fills apptype (19th column); the empty strings before it fill appphone's
         // neighbours from appstate through appmembercard.
         strQuery += ","+DatabaseUtils.sqlEscapeString("-1");
         // The apphotel value keeps prevhotid when it is "0" or "-1" and otherwise uses the
         // current Vars.hotid. For example, a loaded prevhotid of "12" is replaced by Vars.hotid.
         if(Vars.prevhotid.equals("0"))
         {
         	strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.prevhotid);
         }
         else if(Vars.prevhotid.equals("-1"))
         {
         	strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.prevhotid);
         }
         else
         {
         	strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.hotid);
         }
         strQuery += ","+DatabaseUtils.sqlEscapeString(Vars.salesid);
         // apppromo uses the default name only when prevhotid is "0"; in every other case it uses
         // Vars.hotelname, which onCreate may have loaded from the saved row.
         if(Vars.prevhotid.equals("0"))
         {
         	strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.hotelnamedef);
         }
         else
         {
         	strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.hotelname);
         }
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString(Vars.userlevel);
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ")";
         dba.execQuery(strQuery);
         
         // "Outbox" is shown unless the activity table has a 'Form:TempPage' row, in which case
         // that row's title is used.
         String outstr = "Outbox";
         
         c = dba.rawQuery("select * from activity where activity = 'Form:TempPage'", null);
         if (c != null) {
         	if (c.getCount()!=0) {
         		c.moveToFirst();
         		outstr = c.getString(c.getColumnIndex("title"));
         	}
         }
         Toast.makeText(this,"File Transmission saved in "+outstr, Toast.LENGTH_LONG).show();
         
         // finish() only queues closing the activity, so the cursor and database are still closed
         // afterwards.
         finish();
         c.close();
         dba.closeDB();
	}
	
	/**
	 * Returns false for null; otherwise the whole text must match Android's EMAIL_ADDRESS pattern,
	 * and a partial match isn't enough.
	 */
	public static final boolean isValidEmail(CharSequence target) {
	    if (target == null)
	        return false;
	    else
	        return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	/**
	 * Returns the current local date as text. cal.set writes back the same year, month and day, so
	 * the result is the same as formatting today directly.
	 */
	private String getTodayDate() {
		 Calendar cal = Calendar.getInstance();
		 cal.setTime(new Date());

		 int year = cal.get(Calendar.YEAR);
		 int month = cal.get(Calendar.MONTH);
		 int day = cal.get(Calendar.DAY_OF_MONTH);
		 
		 // Prints a two-digit day, a two-digit month and a four-digit year, joined by dashes. The
		 // month is printed 1-based even though Calendar.MONTH is 0-based.
		 SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy"); 
		 cal.set(year, month, day);
			
		 String curdate = formatter.format(cal.getTime());
		 
		 return curdate;
	}
	 
	/**
	 * Same layout as saveEnrollment but for the sentItems table. It replaces the row identified by
	 * Vars.sentfile_id, and in the appdob position it stores today's date.
	 */
	public void saveSentItems() {
	     Vars.salesid = getSalesID();
	     
	     
	     DBAdapter dba = new DBAdapter(this);
         dba.openDBAdapter();
         String todDate = getTodayDate();

         // Removing the old sent record first turns a resave into a replace; with an empty
         // sentfile_id this matches nothing.
         dba.execQuery("Delete from sentItems where _id = "+
                 DatabaseUtils.sqlEscapeString(Vars.sentfile_id));

         String strQuery = "INSERT INTO sentItems(apptitle,appfname,applname,appaddress,appaddress2,appadsress3,appcity,appemail,appphone,appstate,appzipcode,appcountry,appcompany,appbusinesstype,appwebsite,applanguage,appupdates,appmembercard,apptype,apphotel,appsalesperson,apppromo,apppassword,userlevel,appfax,appdob,approomnights,appmeetings,appmobile)";
         strQuery += " Values (";
         strQuery += DatabaseUtils.sqlEscapeString(strGender.trim());
         strQuery += ","+DatabaseUtils.sqlEscapeString(strName.trim());
         strQuery += ","+DatabaseUtils.sqlEscapeString(Vars.sendEmail);
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString(strEmail.trim().toUpperCase());
         strQuery += ","+DatabaseUtils.sqlEscapeString(strPhone.trim());
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("-1");
         if(Vars.prevhotid.equals("0"))
         {
         	strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.prevhotid);
         }
         else if(Vars.prevhotid.equals("-1"))
         {
         	strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.prevhotid);
         }
         else
         {
         	strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.hotid);
         }
         strQuery += ","+DatabaseUtils.sqlEscapeString(Vars.salesid);
         if(Vars.prevhotid.equals("0"))
         {
         	strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.hotelnamedef);
         }
         else
         {
         	strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.hotelname);
         }
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString(Vars.userlevel);
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         // 26th value, so it lands in appdob.
         strQuery += ","+DatabaseUtils.sqlEscapeString(todDate);
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ","+DatabaseUtils.sqlEscapeString("");
         strQuery += ")";
         dba.execQuery(strQuery);
         
         Toast.makeText(this,"Mail Transmission saved in Sent Items", Toast.LENGTH_LONG).show();
         
         finish();
         dba.closeDB();
	}
	
	/**
	 * Posts the form as multipart fields to emailfiles.aspx. An empty reply body counts as
	 * success; any other text is shown as an error.
	 */
	class SendEmailTask extends AsyncTask<Void, Void, String> {

		protected String doInBackground(Void... unsued) {
			try {
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();

	            
	            HttpClient httpClient = new DefaultHttpClient();
	            // Vars.baseURL is expected to end with a path separator, since the page name is
	            // appended directly.
	            HttpPost postRequest = new HttpPost(Vars.baseURL+"emailfiles.aspx");
	            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		    	reqEntity.addPart("name",new StringBody(strName));
		    	reqEntity.addPart("email",new StringBody(strEmail));
		    	reqEntity.addPart("phone",new StringBody(strPhone));
		    	reqEntity.addPart("gender",new StringBody(strGender));
		    	// Same hotel id rule as the local save: prevhotid is kept when it is "0" or "-1",
		    	// and otherwise Vars.hotid is sent.
		    	if(Vars.prevhotid.equals("0"))
		     	{
		     		reqEntity.addPart("hotid",new StringBody(Vars.prevhotid));
		     	}
		     	else if(Vars.prevhotid.equals("-1"))
		     	{
		     		reqEntity.addPart("hotid",new StringBody(Vars.prevhotid));
		     	}
		     	else
		     	{
		     		reqEntity.addPart("hotid",new StringBody(Vars.hotid));
		     	}
		    	
		    	reqEntity.addPart("filetype",new StringBody(Vars.filetype));
		    	// fileid sends Vars.sendEmail, the value that onCreate loaded from applname.
		    	reqEntity.addPart("fileid", new StringBody(Vars.sendEmail));
		    	reqEntity.addPart("salesid", new StringBody(Vars.salesid));
		    	
		    	postRequest.setEntity(reqEntity);
	            HttpResponse response = httpClient.execute(postRequest);
	            BufferedReader reader = new BufferedReader(new InputStreamReader(
	                    response.getEntity().getContent(), "UTF-8"));
	            String sResponse;
	            StringBuilder s = new StringBuilder();

	            // Lines are joined with no separator, so a reply made only of blank lines still
	            // counts as empty, which means success.
	            while ((sResponse = reader.readLine()) != null) {
	                s = s.append(sResponse);
	            }

	            return s.toString();
	        } 
			catch (Exception e) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// The "[Error]" prefix is removed in onPostExecute before the text is shown.
				return "[Error]Kindly check if you are connected to the internet. Kindly try again.";
	        }
		}

		protected void onProgressUpdate(Void... unsued) {
		}

		/**
		 * Runs on the UI thread. It closes the dialog, then either records the send in sentItems
		 * and closes the activity, or shows the server's text.
		 */
		protected void onPostExecute(String sResponse) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// On success saveSentItems both writes the record and calls finish(); the toast is
				// shown after that.
				if (sResponse.equals("")) {
					saveSentItems();
					Toast.makeText(getApplicationContext(), "Requested Documents have been sent",Toast.LENGTH_LONG).show();
					finish();
				} else {
					 Toast.makeText(getApplicationContext(), sResponse.replace("[Error]",""),Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), e.getMessage(),Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Request code that matches the AppSettings result in onActivityResult.
	 */
	private static final int LOGIN_REQUEST = 1890;
	/**
	 * Probes checkinternet.aspx with an empty multipart POST to decide whether to send online or
	 * save locally.
	 */
	class CheckInternetTask extends AsyncTask<Void, Void, String> {
		protected String doInBackground(Void... unsued) {
			// Returned when the request throws, for example when there is no network, so
			// onPostExecute takes the offline path.
			String resultnya = "[offline]";
			try {
	            ByteArrayOutputStream bos = new ByteArrayOutputStream();
	            
	             
	            HttpClient httpClient = new DefaultHttpClient();
	            HttpPost postRequest = new HttpPost(Vars.baseURL+"checkinternet.aspx");
	            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		    	
		    	postRequest.setEntity(reqEntity);
		    	
	            HttpResponse response = httpClient.execute(postRequest);
	            BufferedReader reader = new BufferedReader(new InputStreamReader(
	                    response.getEntity().getContent(), "UTF-8"));
	            String sResponse;
	            StringBuilder s = new StringBuilder();

	            while ((sResponse = reader.readLine()) != null) {
	                // Each line keeps a trailing newline, so a server reply that contains
	                // "[offline]" anywhere is also treated as offline.
	                s = s.append(sResponse + "\n");
	            }

	            return s.toString();
	        } 
			catch (Exception e) {
				return resultnya;
	        }
		}

		protected void onProgressUpdate(Void... unsued) {
		}

		/**
		 * Chooses one of three paths: save locally when offline; open AppSettings when no
		 * salesperson is stored; send when one is.
		 */
		protected void onPostExecute(String sResponse){
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				if (sResponse.indexOf("[offline]")>-1) {
					if (!Vars.sentfile_id.equals("")) {
						saveSentItems();
					}
					else {
						saveEnrollment();
					}
				}
				else {
					Vars.salesid = getSalesID();
				     
				    // An empty perid means nobody is logged in. The two flags are cleared before
				    // AppSettings is opened, and onActivityResult resumes the send.
				    if (Vars.salesid.length()==0) {
				    	Vars.willsend = false;
				    	Vars.frommenu = false;
				    	Intent intent = new Intent(EmailForm.this, AppSettings.class);
						startActivityForResult(intent, LOGIN_REQUEST);
				    }
				    else {
				    	// Locks the orientation again, because the previous onPostExecute set
				    	// landscape just above.
				    	lockOrientation();
						dialog = ProgressDialog.show(EmailForm.this, "Processing", "Please wait...", true);
						new SendEmailTask().execute();
				    }
				}
			} catch (Exception e) {
				// Any failure while choosing a path falls back to a local save, so the entered
				// data isn't lost.
				if (!Vars.sentfile_id.equals("")) {
					saveSentItems();
				}
				else {
					saveEnrollment();
				}
			}
		}
	}
}
