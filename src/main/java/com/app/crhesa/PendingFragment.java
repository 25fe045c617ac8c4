/*
 * Shows the locally stored pending forms from the applications table in a grid, lets the user tick
 * them, and then deletes or uploads the ticked ones. loadList rebuilds the shared Vars.tempvalues
 * list from the database, marks every row selected and hands it to TempCursorAdapter, while the
 * tick-all box and checkCheckbox keep the two in step. Saving starts one background task per
 * ticked row: SendEmailTasks for rows whose apptype is "-1" and SendTasks for the rest. Each task
 * appends the local _id to the server reply, so onPostExecute can delete that row, and for
 * email-only rows first copy it into sentItems. All tasks share one progress dialog, which is
 * dismissed by whichever task reaches it first.
 */
package com.app.crhesa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
 * A fragment in the support library whose views are created in onCreateView; the listeners,
 * dialogs and tasks below all reach them through these instance fields.
 */
public class PendingFragment extends Fragment{
	
	/**
	 * Assigned in onCreateView; loadList and checkCheckbox assume those assignments have already
	 * run.
	 */
	Button btnSave,btnDelete;
	CheckBox chkAll;TextView txtNoRecords;
	GridView gv;
	/**
	 * The inflated root view; its context is used for every DBAdapter, toast and dialog, so
	 * methods that use it must not run before onCreateView.
	 */
	View v;
	DialogInterface.OnClickListener dialogClickListener ;
	AlertDialog.Builder builder ;
	/**
	 * Scratch string reused by the delete handler to build its statements and cleared by the save
	 * handler.
	 */
	String data ="";
	/**
	 * One progress dialog shared by every task the save button starts, so the first task to finish
	 * or fail closes it for all of them.
	 */
	private ProgressDialog dialog;

	private static final String KEY_CONTENT = "Form:TempPage";
	 private static final int LOGIN_REQUEST = 1890;
	 private static final int EDIT_REQUEST = 1891;
	private String mContent = "";
	TextView txtHotel ;
	/**
	 * Always returns a new fragment with no arguments, whatever content is passed in.
	 */
	public static PendingFragment newInstance(String content) {
		PendingFragment pf = new PendingFragment();
	    return pf;
	}
	
	/**
	 * Restores mContent from the saved state only when the key is present; otherwise it stays the
	 * empty string.
	 */
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
		
    }
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.fragment_pending, container, false);
		
		
		// Applies the app-wide scale factor to the whole inflated tree before any child is looked
		// up.
		Vars.scaleViewAndChildren(v.getContext(),v, Vars.scale);
		
		btnDelete = (Button) v.findViewById(R.id.btnDelete);
		btnSave = (Button) v.findViewById(R.id.btnSave);
		 
		chkAll= (CheckBox) v.findViewById(R.id.chkAll);
		
		
		txtNoRecords = (TextView) v.findViewById(R.id.txtNoRecords);
		
		txtNoRecords.setText("No records found");
		
		gv = (GridView) v.findViewById(R.id.gridFiles);
		
		// A single builder is kept and reused, so each delete click shows a new dialog with the
		// same message and buttons.
		builder = new AlertDialog.Builder(v.getContext());
		
		 // Handles both buttons of the delete confirmation; only the positive button does any
		 // work.
		 dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	
		        	// Builds one string of DELETE statements, one per ticked row, each ending in a
		        	// semicolon; for example ticked ids 4 and 7 give two statements run in a
		        	// single execQuery call.
		        	data="";
		        	for (int i=0; i< Vars.tempvalues.size(); i++){
		        		Values dumval =  Vars.tempvalues.get(i);
		        		if (dumval.selected == 1){
		        			data = data + "Delete from applications where _id ='" +  dumval._id + "';";
		        		}
		        	}
		        	
		        	// An empty string means no row was ticked, so nothing is sent to the database
		        	// and the user is asked to choose a form.
		        	if (!data.equals("")){
		        		DBAdapter dba = new DBAdapter(v.getContext());
		    			dba.openDBAdapter();
		    			dba.execQuery(data);
		    			dba.closeDB();
		    			
		    			Toast.makeText(v.getContext(), "Forms deleted.", Toast.LENGTH_LONG).show();
		    			
		    			// Reloading rebuilds the grid from the table and marks every remaining row
		    			// as ticked again.
		    			loadList();
		        	}else{
		        		Toast.makeText(v.getContext(), "Kindly select at least one Form to delete.", Toast.LENGTH_LONG).show();
		        	}
		        	
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		            break;
		        }
		    }

		};
		
		
		btnDelete.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				
				builder.setMessage("Are you sure you want to delete selected Forms?").setPositiveButton("Yes", dialogClickListener).setNegativeButton("No", dialogClickListener).show();
			}
		});
		
		btnSave.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {

				// Refreshed first because the upload payload below reads Vars.salesid, and
				// getSalesID also resets Vars.userlevel.
				Vars.salesid = getSalesID();
				
				data="";
				DBAdapter dba = new DBAdapter(v.getContext());
				dba.openDBAdapter();
				
				// The dialog is shown before any task is started; it is indeterminate and
				// cancelable.
				dialog = ProgressDialog.show(v.getContext(), "Sending", "Please wait...", true);
				// Records whether any task was launched, since only a launched task will later
				// dismiss the dialog.
				boolean started = false;
				
				for (int i=0; i< Vars.tempvalues.size(); i++){
	        		Values dumval =  Vars.tempvalues.get(i);
	        		if (dumval.selected == 1){
	        			// Each ticked row is read back from the table by _id, so the payload holds
	        			// the stored values rather than what the grid shows.
	        			Cursor c = dba.rawQuery("Select * from applications where _id ='" +  dumval._id + "'", null);
						c.moveToFirst();
						if (c != null && c.getCount() != 0){
							// apptype "-1" marks an email-only form
							if (c.getString(c.getColumnIndex("apptype")).equals("-1")){
								// Positional array read by SendEmailTasks: 0 appfname, 1 appemail,
								// 2 appphone, 3 apptitle, 4 apphotel, 5 applname and 6 _id, which
								// comes back appended to the server reply.
								String[] values = {c.getString(c.getColumnIndex("appfname")),c.getString(c.getColumnIndex("appemail")), c.getString(c.getColumnIndex("appphone")), c.getString(c.getColumnIndex("apptitle")), c.getString(c.getColumnIndex("apphotel")),c.getString(c.getColumnIndex("applname")), c.getString(c.getColumnIndex("_id")) };
								
								new SendEmailTasks().execute(values);
								
							}else{
								// Builds a pipe-separated record of 29 fields in a fixed order,
								// where the sales id and user level come from Vars rather than the
								// row. A null column turns into the text "null" when concatenated.
								// A field that itself holds a pipe adds an extra field.
								String passdata="";
								passdata = passdata + c.getString(c.getColumnIndex("apptitle"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appfname"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("applname"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appaddress"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appaddress2"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appadsress3"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appcity"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appemail"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appphone"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appstate"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appzipcode"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appcountry"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appcompany"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appbusinesstype"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appwebsite"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("applanguage"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appupdates"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appmembercard"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("apptype"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("apphotel"));
								passdata = passdata + "|" + Vars.salesid;
								passdata = passdata + "|" + c.getString(c.getColumnIndex("apppromo"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("apppassword"));
								passdata = passdata + "|" + Vars.userlevel;
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appfax"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appdob"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("approomnights"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appmeetings"));
								passdata = passdata + "|" + c.getString(c.getColumnIndex("appmobile"));
								
								// The second element is the local _id, which SendTasks appends to
								// the server reply so the row can be deleted once the upload
								// works.
								String[] values = {passdata, c.getString(c.getColumnIndex("_id"))};
								// Each row gets its own AsyncTask, so several uploads may be in
								// flight at once and may finish in any order.
								new SendTasks().execute(values);
							}
							started = true;
						}
						c.close();
	        		}
	        	}
				// The tasks dismiss the dialog; with no form selected none starts.
				if (!started) dialog.dismiss();
				// Closed right after the loop because the tasks open their own DBAdapter when they
				// finish.
				dba.closeDB();
			}
		});
		
		chkAll.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	
		    	// This parameter hides the fragment's field v, so the context-based calls in this
		    	// listener would use the checkbox.
		    	CheckBox chkAll = (CheckBox) v;
		    	
		    	// Applies the box's new state to every row, setting selected to 1 or 0 with no
		    	// partial states.
		    	for (int i=0; i< Vars.tempvalues.size(); i++){
		    		if (chkAll.isChecked()){
		    			Vars.tempvalues.get(i).selected = 1;
		    		}else{
		    			Vars.tempvalues.get(i).selected = 0;
		    		}
		    	}
		    	
		    	// Makes the grid redraw its cells so each row's checkbox reflects the updated
		    	// selected flags.
		    	gv.invalidateViews();
		    	
		    }
		});
		
		loadList();
        
        return v;
	}


	@Override
	public void onResume() {
	    super.onResume();
	    
	    // Runs on every resume, which rereads the table and ticks all rows again, so any earlier
	    // unticking is lost.
	    loadList();
	}
	
	/**
	 * Returns today's date as dd-MM-yyyy; for example day 5 of month index 2 is formatted as 05-03
	 * followed by the four-digit year. Calendar.MONTH is zero-based, but the same value is passed
	 * back to set, so the date does not change.
	 */
	private String getTodayDate() {
		
		String curdate="";
	    Calendar cal = Calendar.getInstance();
	    cal.setTime(new Date());
	    int year = cal.get(Calendar.YEAR);
	    int month = cal.get(Calendar.MONTH);
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
	    
	    // Resets only year, month and day; the time of day stays but is not part of the output
	    // pattern.
	    cal.set(year, month, day);
	    curdate = formatter.format(cal.getTime());
	    
	    return curdate;

	}
	
	/**
	 * Copies every ticked email-only row (apptype "-1") into sentItems, and leaves the
	 * applications table unchanged.
	 */
	public void saveSentItems(){
		Vars.salesid = getSalesID();
		
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		
		String todDate = getTodayDate();
		
		for (int i=0; i< Vars.tempvalues.size(); i++){
    		Values dumval =  Vars.tempvalues.get(i);
    		// Other rows are skipped entirely, so only email-only forms are recorded as sent.
    		if (dumval.selected == 1 && dumval.apptype.equals("-1")){
    			Cursor c = dba.rawQuery("Select * from applications where _id ='" +  dumval._id + "'", null);
				c.moveToFirst();
				if (c != null && c.getCount() != 0){
					 
					// The VALUES list is matched to this column list by position: 29 columns and
					// 29 values. Most address and profile columns are blank, apptype is "-1", and
					// today's date fills the appdob slot.
					String strQuery = "INSERT INTO sentItems(apptitle,appfname,applname,appaddress,appaddress2,appadsress3,appcity,appemail,appphone,appstate,appzipcode,appcountry,appcompany,appbusinesstype,appwebsite,applanguage,appupdates,appmembercard,apptype,apphotel,appsalesperson,apppromo,apppassword,userlevel,appfax,appdob,approomnights,appmeetings,appmobile)";
	    	        strQuery += " Values (";
	    	        // sqlEscapeString quotes each value and doubles any single quotes, so names
	    	        // with apostrophes do not break the statement.
	    	        strQuery += DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("apptitle")));
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("appfname")));
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("applname")));
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("appemail")));
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("appphone")));
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("-1");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("apphotel")));
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.salesid);
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("apppromo")));
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.userlevel);
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        // Today's date goes into the appdob position of the column list, which is how
	    	        // the row records when it was sent.
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString(todDate);
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	    	        strQuery +=  ")";
	    	        
	    	        dba.execQuery(strQuery);
	    	        
				}
    			
    		}
		}
		dba.closeDB();
	}
	
	
	/**
	 * Same copy as saveSentItems, but for one row given by _id. It is called after a successful
	 * email send and must run before that row is deleted, because it reads the row from
	 * applications.
	 */
	public void saveSentItem(String id){
		Vars.salesid = getSalesID();
		
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		
		String todDate = getTodayDate();
		
		Cursor c = dba.rawQuery("Select * from applications where _id ='" +  id + "'", null);
		c.moveToFirst();
		// If no row has this _id, nothing is inserted and the method only closes the database.
		if (c != null && c.getCount() != 0){
			 
			// The column and value order matches saveSentItems exactly; a change to one list must
			// be made to both methods.
			String strQuery = "INSERT INTO sentItems(apptitle,appfname,applname,appaddress,appaddress2,appadsress3,appcity,appemail,appphone,appstate,appzipcode,appcountry,appcompany,appbusinesstype,appwebsite,applanguage,appupdates,appmembercard,apptype,apphotel,appsalesperson,apppromo,apppassword,userlevel,appfax,appdob,approomnights,appmeetings,appmobile)";
	        strQuery += " Values (";
	        strQuery += DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("apptitle")));
	        strQuery += "," + DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("appfname")));
	        strQuery += "," + DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("applname")));
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("appemail")));
	        strQuery += "," + DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("appphone")));
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("-1");
	        strQuery += "," + DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("apphotel")));
	        strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.salesid);
	        strQuery += "," + DatabaseUtils.sqlEscapeString(c.getString(c.getColumnIndex("apppromo")));
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.userlevel);
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString(todDate);
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery += "," + DatabaseUtils.sqlEscapeString("");
	        strQuery +=  ")";
	        
	        dba.execQuery(strQuery);
	        
		}
			
    		
		dba.closeDB();
	}
	
	
	
	/**
	 * Sends one email-only form to the server in the background and, if it succeeds, records the
	 * row in sentItems and removes it from the pending list.
	 */
	class SendEmailTasks extends AsyncTask<String, Void, String> {
    	
		
		@Override
		protected String doInBackground(String... params)  {
			String sResponse="";
			try {
					
					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					HttpClient httpClient = new DefaultHttpClient(); 
					HttpPost postRequest = new HttpPost(Vars.baseURL +"emailfiles.aspx");
					
					MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					
					// Parts are filled from the array built by the save handler: name is appfname,
					// gender is apptitle, and fileid is applname at index 5.
					reqEntity.addPart("name", new StringBody(params[0]));
					reqEntity.addPart("email", new StringBody(params[1]));
					reqEntity.addPart("phone", new StringBody(params[2]));
					reqEntity.addPart("gender", new StringBody(params[3]));
					
					// When Vars.prevhotid is "0" or "-1", that value is sent as hotid; any other
					// value sends the row's own apphotel.
					if (Vars.prevhotid.equals("0")){
						reqEntity.addPart("hotid", new StringBody(Vars.prevhotid));
					}else if(Vars.prevhotid.equals("-1")){
						reqEntity.addPart("hotid", new StringBody(Vars.prevhotid));
					}else{
						reqEntity.addPart("hotid", new StringBody(params[4]));
					}
					reqEntity.addPart("filetype", new StringBody(Vars.userlevel));
					reqEntity.addPart("fileid", new StringBody(params[5]));
					reqEntity.addPart("salesid", new StringBody(Vars.salesid));
					 
					postRequest.setEntity(reqEntity);
					
					
					HttpResponse response = httpClient.execute(postRequest);
					// The body is read as UTF-8, and its lines are joined with no separators.
					BufferedReader reader = new BufferedReader(new InputStreamReader(
					  response.getEntity().getContent(), "UTF-8"));
					StringBuilder s = new StringBuilder();
					String sResponse2;
					while ((sResponse2 = reader.readLine()) != null) {
						s = s.append(sResponse2);
					}
					// append the local record id so onPostExecute knows which row was sent
					s.append("|" + params[6]);
					sResponse = s.toString();
						
			}
			catch(Exception e)
			{
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				PendingFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
				// The "[Error]" prefix is the signal onPostExecute checks; a failed send keeps the
				// row in the table so it can be retried.
				sResponse = "[Error]Kindly check if you are connected to the internet. Kindly try again.";
					  
			}
			
	    return sResponse;
	  }
		@Override
		protected void onProgressUpdate(Void... unsued) {
	  
	  }
		
	  @Override
	  protected void onPostExecute(String sResponse) {
	  
		  try {
			  
			if (dialog.isShowing()){
				dialog.dismiss();
			}
			
			PendingFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			
			// Any reply containing "[Error]" anywhere counts as a failure, even one that comes
			// from the server body.
			if (sResponse.indexOf("[Error]") < 0) {
				
				Toast.makeText(v.getContext(), "Forms sent sucessfully.\n\nEmail Sent", Toast.LENGTH_SHORT).show();

				
				// Takes the text after the last pipe; for a reply "OK|12" this gives the id "12".
				String id = sResponse.substring(sResponse.lastIndexOf("|")+1);
				
				
				// Must come before the delete below, because saveSentItem reads the row from
				// applications.
				saveSentItem(id);
				
				DBAdapter dba = new DBAdapter(v.getContext());
				dba.openDBAdapter();
				dba.execQuery("Delete from applications where _id ='" + id + "'");
				dba.closeDB();
				
				// Reloading reflects the removed row and ticks all remaining rows again.
				loadList();
				
			}else{
				Toast.makeText(v.getContext(), sResponse.replace("[Error]", ""), Toast.LENGTH_SHORT).show();
				
			}
			  
		  }catch (Exception e) {
			  if (dialog.isShowing()){
					dialog.dismiss();
			  }
			  
			  Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
	      }
	  }

	}

	/**
	 * Uploads one full form as a single pipe-separated data field and deletes the local row once
	 * the reply has no error marker.
	 */
	class SendTasks extends AsyncTask<String, Void, String> {
		
	
		@Override
		protected String doInBackground(String... params)  {
			String sResponse="";
			try {
					

					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
					HttpClient httpClient = new DefaultHttpClient(); 
					HttpPost postRequest = new HttpPost(Vars.baseURL +"uploadenrollment.aspx");
					
					MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					
					// The whole 29-field record built by the save handler goes in one multipart
					// part named data.
					reqEntity.addPart("data", new StringBody(params[0]));
					 
					postRequest.setEntity(reqEntity);
					
					HttpResponse response = httpClient.execute(postRequest);
					BufferedReader reader = new BufferedReader(new InputStreamReader(
					  response.getEntity().getContent(), "UTF-8"));
					StringBuilder s = new StringBuilder();
					String sResponse2;
					while ((sResponse2 = reader.readLine()) != null) {
						s = s.append(sResponse2);
						
					}
					// append the local record id so onPostExecute knows which row was sent
					s.append("|" + params[1]);
					sResponse = s.toString();
			

			}
			catch(Exception e)
			{
				if (dialog.isShowing()){
					dialog.dismiss();
				}
				
				PendingFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				
				sResponse = "[Error]Kindly check if you are connected to the internet. Kindly try again.";
				  
			}
			
	    return sResponse;
	  }
		@Override
		protected void onProgressUpdate(Void... unsued) {
	  
	  }
		
	  @Override
	  protected void onPostExecute(String sResponse) {
	  
		  try {
			  
			if (dialog.isShowing()){
				dialog.dismiss();
			}
			
			PendingFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			
			
			if (sResponse.indexOf("[Error]") < 0) {
				
				// The shown reply still ends in the appended "|id", since the whole string is
				// displayed.
				Toast.makeText(v.getContext(), "Forms sent sucessfully.\n\n" + sResponse, Toast.LENGTH_SHORT).show();
				
				// Id extraction works as in the email task; for example "Saved|3" gives "3".
				String id = sResponse.substring(sResponse.lastIndexOf("|")+1);
				
				DBAdapter dba = new DBAdapter(v.getContext());
				dba.openDBAdapter();
				// Unlike the email path, no sentItems copy is made before the row is deleted.
				dba.execQuery("Delete from applications where _id ='" + id + "'");
				dba.closeDB();
				
				loadList();
				
			}else{
				Toast.makeText(v.getContext(), sResponse.replace("[Error]", ""), Toast.LENGTH_SHORT).show();
				
			}
			  
		  }catch (Exception e) {
			  if (dialog.isShowing()){
					dialog.dismiss();
			  }
			  
			  Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			  
			  Log.e(e.getClass().getName(), e.getMessage(), e);
	      }
	  }

	}

	/**
	 * Reads the first personnel row only. As a side effect it sets Vars.salesname and
	 * Vars.userlevel, and it returns perid, or "" when the table is empty or the query gives no
	 * cursor.
	 */
	protected String getSalesID() {
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		
		String salesid="";
		
		Cursor c = dba.rawQuery("select * from personnel", null);
     // Those globals change only when a row exists; with an empty table they keep their earlier
     // values.
     if (c != null){
         if (c.getCount() != 0){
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
	 * Ticks the select-all box only when the list is non-empty and every row has selected 1; for
	 * example rows with flags 1, 0 and 1 leave it unticked.
	 */
	public void checkCheckbox(){
		boolean allcheck = true;
		
		// An empty list counts as not all selected, so the box is never shown ticked with no rows.
		if (Vars.tempvalues.size() == 0){
			allcheck = false;
		}
		
		for (int i=0; i< Vars.tempvalues.size(); i++){
			if (Vars.tempvalues.get(i).selected == 0 ){
				allcheck = false;
				break;
			}
		}
		
		chkAll.setChecked(allcheck);
	}

	/**
	 * Replaces the shared Vars.tempvalues with a fresh list, so adapters or code still holding the
	 * old list see it emptied.
	 */
	public void loadList(){
		
		if (Vars.tempvalues != null){
			Vars.tempvalues.clear();
			Vars.tempvalues = null;
		}
		
		Vars.tempvalues = new ArrayList<Values>();
		
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		
		// Refreshes the sales id and, through getSalesID, the user level, using a second DBAdapter
		// while this one is open.
		Vars.salesid = getSalesID();
		
		Cursor c = dba.rawQuery("Select * from applications ", null);
		if (c != null){
			if (c.getCount() != 0){
				do {
					Values val = new Values();
					val.apptype = c.getString(c.getColumnIndex("apptype"));
					
					// Email-only rows build a three-line label; for example appfname "Ana",
					// apptitle "2" and phone "555" give "Ana", "Gender: Female" and "Tel #: 555".
					// Any apptitle other than "1" is shown as female.
					if (val.apptype.equals("-1")){
						val._id = c.getString(c.getColumnIndex("_id"));
						val.appname = c.getString(c.getColumnIndex("appfname")) + "\n";
						
						if (c.getString(c.getColumnIndex("apptitle")).equals("1")){
							val.appname = val.appname + "Gender: Male";
						}else{
							val.appname = val.appname + "Gender: Female";
						}
						
						val.appemail = c.getString(c.getColumnIndex("appemail"));
						val.appname = val.appname + "\nTel #: " + c.getString(c.getColumnIndex("appphone"));
						// For email-only rows the company slot carries apppromo, so the grid shows
						// the promo where other rows show a company.
						val.appcompany = c.getString(c.getColumnIndex("apppromo"));
					}else{
						val._id = c.getString(c.getColumnIndex("_id"));
						// Title, first and last name are joined with spaces and trimmed, so a
						// blank title leaves no leading space.
						val.appname = ((c.getString(c.getColumnIndex("apptitle")) + " " + c.getString(c.getColumnIndex("appfname")) + " " + c.getString(c.getColumnIndex("applname")) ).trim());
						val.appemail = c.getString(c.getColumnIndex("appemail"));
						val.appcompany = c.getString(c.getColumnIndex("appcompany"));
					}
					
					// Every loaded row starts ticked, so by default save and delete act on all
					// pending forms.
					val.selected = 1;
					Vars.tempvalues.add(val);
						
				}while (c.moveToNext());
				
				txtNoRecords.setVisibility(View.GONE);
			
			}else{
				txtNoRecords.setVisibility(View.VISIBLE);
			}
		}else{
			txtNoRecords.setVisibility(View.VISIBLE);
		}
		
		
		// The adapter gets the cursor and this fragment, which lets its cells read the shared list
		// and call checkCheckbox; the cursor may be null when the query gave none.
		TempCursorAdapter cca = new TempCursorAdapter(v.getContext(), c, 0, this);
		gv.setAdapter(cca);
		
		dba.closeDB();
		
		// Run last so the select-all box matches the freshly loaded, all-selected list.
		checkCheckbox();
	}
}
