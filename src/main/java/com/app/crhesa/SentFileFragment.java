/*
 * Lists the rows of the local sentItems table in a grid and lets the user tick rows, delete the
 * ticked ones after a Yes/No prompt, or post each ticked row to the server again. The shared list
 * Vars.sentItemvalues holds one Values per row, and its selected flag marks the ticks. loadList,
 * the select-all box, the delete listener and the resend button all read or write that list.
 * loadList rebuilds the list from the database with every row ticked, and it runs on view
 * creation, on resume and after a delete. Resend starts one SendTasks per ticked row, and each
 * task posts a multipart form and reports the outcome in a toast.
 */
package com.app.crhesa;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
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
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class SentFileFragment extends Fragment {

	View v;
	/**
	 * ids collects the _id values of ticked rows, joined by commas, for the IN clause of the
	 * delete query.
	 */
	String data="",ids="";
	
	CheckBox chkAll;
	GridView gv;
	TextView txtNoRecords;
	TextView txtHotel;
	Button btnDelete,btnSave;
	AlertDialog.Builder builder;
	DialogInterface.OnClickListener dialogClickListener;
	
	public static SentFileFragment newInstance(String content) {
		SentFileFragment fragment = new SentFileFragment();
		return fragment;
	}

	
	@SuppressLint("NewApi") 
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// mContent is restored only when the saved state holds KEY_CONTENT; otherwise it keeps its
		// initial empty string.
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) 
		   mContent = savedInstanceState.getString(KEY_CONTENT);
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{				
		   v=inflater.inflate(R.layout.fragment_sent_file, container, false);
		   Vars.scaleViewAndChildren(v.getContext(),v, Vars.scale);
		   btnDelete=(Button) v.findViewById(R.id.btnDelete);	   
		   btnSave=(Button) v.findViewById(R.id.btnSave);	   
		   chkAll=(CheckBox) v.findViewById(R.id.chkAll);
			txtNoRecords=(TextView) v.findViewById(R.id.txtNoRecords);
			txtNoRecords.setText("No records found");
				gv=(GridView)v.findViewById(R.id.gridFiles);				
				builder = new AlertDialog.Builder(v.getContext());	
				
				// The save button is relabelled here because its listener below sends the ticked
				// rows again rather than saving anything.
				btnSave.setText("Resend");
		   
		   	 // Only the Yes button acts, since the switch handles BUTTON_POSITIVE alone; No just
		   	 // closes the prompt.
		   	 dialogClickListener = new DialogInterface.OnClickListener() {
			        @Override
			        public void onClick(DialogInterface dialog, int which) 
			        {
			            switch (which)
			            {
			            	case DialogInterface.BUTTON_POSITIVE:
			            		data="";ids="";
			            		for(int i=0;i<Vars.sentItemvalues.size();i++)
			            		{
			            			Values dumval=Vars.sentItemvalues.get(i);
			            			if(dumval.selected==1)
			            			{
			            				if(ids=="")
			            					ids=dumval._id;

			            				ids+=","+dumval._id;
			            			}
			            		}	 

			            		// With nothing ticked no query runs, and the user is asked to
			            		// select a form.
			            		if(ids.equals(""))
			            			Toast.makeText(v.getContext(), "Kindly select at least one Form to delete.",Toast.LENGTH_LONG).show();
			            		else
			            		{
			            			DBAdapter dba= new DBAdapter(v.getContext());
			            			dba.openDBAdapter();
			            			dba.execQuery("Delete From SentItems Where _id IN("+ids+")");
			            			dba.closeDB();
			            			
			            			Toast.makeText(v.getContext(), "Forms deleted.",Toast.LENGTH_LONG).show();
			            			// Reloading re-reads the table, drops the deleted rows from
			            			// the grid and ticks every remaining row again.
			            			loadList();
			            		}
			                    break;
			            }
			        }
			    };	
		   		
		   
		   // Each click shows a new dialog built from the one builder created in onCreateView.
		   btnDelete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					
					builder.setMessage("Are you sure you want to delete selected Forms?")
					         .setPositiveButton("Yes", dialogClickListener)
					        .setNegativeButton("No", dialogClickListener)
					        .show();
					
				}
			});
		   
		   btnSave.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) 
				{
					// getSalesID also refreshes Vars.userlevel, and each SendTasks reads it and
					// Vars.salesid while building its request, so this call must come before any
					// task starts.
					Vars.salesid= getSalesID();
					data="";
					DBAdapter dba= new DBAdapter(v.getContext());
					dba.openDBAdapter();
					// SendTasks dismisses this dialog when it finishes or fails; all tasks started
					// by this click share it. With no row selected none starts, so it is dismissed below.
					dialog = ProgressDialog.show(v.getContext(), "Sending", "Please wait...", true);
					boolean started = false;
					String[] values;
					for(int i=0;i<Vars.sentItemvalues.size();i++)
					{
						Values dumval=Vars.sentItemvalues.get(i);
						if(dumval.selected==1)
						{

							// Each ticked row is read back by its _id, and no task starts for a
							// row that is no longer in the table.
							Cursor c =dba.rawQuery("Select * from sentItems where _id ='"+dumval._id+"'",null);
	 						c.moveToFirst();
	 						if(c != null && c.getCount() != 0)
	 						{
								// SendTasks depends on this order: 0 first name, 1 email, 2 phone,
								// 3 title (posted as gender), 4 hotel, 5 last name (posted as
								// fileid).
								values= new String[]{
												c.getString(c.getColumnIndex("appfname")),
												c.getString(c.getColumnIndex("appemail")),
												c.getString(c.getColumnIndex("appphone")),
												c.getString(c.getColumnIndex("apptitle")),
												c.getString(c.getColumnIndex("apphotel")),
												c.getString(c.getColumnIndex("applname"))};   
								// Tasks are independent, so three ticked rows give three posts and
								// three toasts.
								new SendTasks().execute(values);
								started = true;
	 						}	
 						c.close();
						}
					}
					if (!started) dialog.dismiss();
					dba.closeDB();
				}
		   });
		   
		   
		   // Every row's flag is set to match the box, and invalidateViews then makes the grid
		   // redraw its cells so they show the new flags.
		   chkAll.setOnClickListener(new View.OnClickListener() 
		   {	
				@Override
				public void onClick(View arg0) 
				{
					CheckBox chkAll = (CheckBox) arg0;

			        for(int i=0;i<Vars.sentItemvalues.size();i++)
			        {
			        	if (chkAll.isChecked()) 
			        		Vars.sentItemvalues.get(i).selected=1;
			        	else 
			        		Vars.sentItemvalues.get(i).selected=0;
			        }
			        gv.invalidateViews();
				}
			});
		   loadList();
		   return v;
	}
	
	/**
	 * Discards the old list and builds a new one with one Values per sentItems row, then gives the
	 * cursor to the grid adapter and syncs the select-all box. txtNoRecords is shown when the
	 * cursor is null or has no rows.
	 */
	public void loadList()
	{
	       if(Vars.sentItemvalues!=null)
	       {
	    	   Vars.sentItemvalues.clear();
	    	   Vars.sentItemvalues=null;
	       }
	       Vars.sentItemvalues=new ArrayList<Values>();
	       DBAdapter dba =new DBAdapter(v.getContext());
	       dba.openDBAdapter();
	       Values val;
	       // Vars.salesname and Vars.userlevel are refreshed from the personnel table as a side
	       // effect.
	       Vars.salesid= getSalesID();
			Cursor c =dba.rawQuery("Select * from sentItems ",null);
			  if(c != null )
			   {
				    if(c.getCount() != 0)
					 {
						    txtNoRecords.setVisibility(View.GONE);
					    	do
							{
					    		val=new Values();
					    		val.apptype=c.getString(c.getColumnIndex("apptype"));
					    		val._id=c.getString(c.getColumnIndex("_id"));
								// appname becomes a three-line label. For example, first name A,
								// apptitle "1" and phone 123 give "A\nGender: Male\nTel #: 123";
								// any apptitle other than "1" reads Female.
								val.appname=c.getString(c.getColumnIndex("appfname"))+"\n";
								if(c.getString(c.getColumnIndex("apptitle")).equals("1")) 
									val.appname+="Gender: Male";							
								else 
									val.appname+="Gender: Female";	
								val.appemail=c.getString(c.getColumnIndex("appemail"));
								val.appname+="\nTel #: "+
							             c.getString(c.getColumnIndex("appphone"));
								val.appcompany=c.getString(c.getColumnIndex("apppromo"));
								val.appdate=c.getString(c.getColumnIndex("appdob"));
								// New rows start ticked, so after a reload the select-all box is
								// checked whenever at least one row exists.
								val.selected=1;

								Vars.sentItemvalues.add(val);
							}while(c.moveToNext());
					    }
					    else
					    	txtNoRecords.setVisibility(View.VISIBLE);
			   }
			   else
				   txtNoRecords.setVisibility(View.VISIBLE);
			   
			  	SentFileCusrsorAdapter cca = new SentFileCusrsorAdapter(v.getContext(), 
							c, 
			                0,this);
			    gv.setAdapter(cca);
			    dba.closeDB();
			    // This runs after the list is filled so the box reflects the new flags.
			    checkCheckbox();
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		// The table is re-read each time the fragment returns to the foreground, which also resets
		// any ticks the user changed.
		loadList();
		
	}


	/**
	 * Reads the first personnel row, stores its pername and userlevel in Vars, and returns its
	 * perid. Returns an empty string when the cursor is null or the table has no rows.
	 */
	protected String getSalesID() {
		String salesid = "";
		DBAdapter dba=new DBAdapter(v.getContext());
		 dba.openDBAdapter();
		 Cursor c =dba.rawQuery("select * from personnel",null);
		  if(c != null)
		  {
			  if(c.getCount() != 0)
			  {
				  c.moveToFirst();
				  Vars.salesname=	c.getString(c.getColumnIndex("pername"));
				  Vars.userlevel=	c.getString(c.getColumnIndex("userlevel"));
				  salesid=c.getString(c.getColumnIndex("perid"));
			  }
			  c.close();
		  }
		  dba.closeDB();
		  
		return salesid;
	}

	/**
	 * The box is checked only when the list is non-empty and no row has selected 0. An empty list,
	 * or one unticked row among ten, leaves it unchecked.
	 */
	public void checkCheckbox()
	{
		boolean allcheck=true;
		if(Vars.sentItemvalues.size()==0)
			allcheck=false;
		
		for(int i=0;i<Vars.sentItemvalues.size();i++)
		{
			if(Vars.sentItemvalues.get(i).selected==0)
			{
				allcheck=false;
				break;
			}
		}
		chkAll.setChecked(allcheck);
	}
	
	/**
	 * One progress dialog per fragment, shared by every SendTasks started from one resend click.
	 */
	private ProgressDialog dialog;
	private static final int LOGIN_REQUEST = 1890;
	private static final int EDIT_REQUEST = 1891;
	private static final String KEY_CONTENT = "Form:TempPage";
	private String mContent="";
	/**
	 * Posts one saved form to emailfiles.aspx under Vars.baseURL on a background thread and turns
	 * the reply into a toast. Its params must follow the order built in the resend listener.
	 */
	class SendTasks extends AsyncTask<String, Void, String> 
	{
		@Override
		protected String doInBackground(String... params) 
		{
			HttpClient httpClient = null;
			ByteArrayOutputStream bos2;
			try
			{
			     bos2 = new ByteArrayOutputStream();
			    
			     httpClient = new DefaultHttpClient();
			     HttpPost postRequest = new HttpPost(Vars.baseURL+"emailfiles.aspx");
			     MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

			     reqEntity.addPart("name", new StringBody(params[0]));
			     reqEntity.addPart("email", new StringBody(params[1]));
			     reqEntity.addPart("phone", new StringBody(params[2]));
			     reqEntity.addPart("gender", new StringBody(params[3]));
			     
			     // hotid passes Vars.prevhotid through only when it is "0" or "-1"; any other
			     // value, for example "12", is sent as "-1".
			     if(Vars.prevhotid.equals("0"))
			    	 reqEntity.addPart("hotid", new StringBody(Vars.prevhotid));
			     else if(Vars.prevhotid.equals("-1"))
			    	 reqEntity.addPart("hotid", new StringBody(Vars.prevhotid));
			     else
			    	 reqEntity.addPart("hotid", new StringBody("-1")); //hotel id
			     // filetype and salesid come from Vars, which getSalesID sets just before the
			     // tasks start.
			     reqEntity.addPart("filetype", new StringBody(Vars.userlevel));
			     reqEntity.addPart("fileid", new StringBody(params[5])); //file id
			     reqEntity.addPart("salesid", new StringBody(Vars.salesid)); //salesperson id
			      
			     postRequest.setEntity(reqEntity);
			     HttpResponse response = httpClient.execute(postRequest);
			     BufferedReader reader = new BufferedReader(new InputStreamReader(
			       response.getEntity().getContent(), "UTF-8"));
			     String sResponse;
			     StringBuilder s = new StringBuilder();
			     
			     // Reply lines are joined without their line breaks, so a two-line reply arrives
			     // as one string.
			     while ((sResponse = reader.readLine()) != null) 
			     {
			      s = s.append(sResponse);
			     }
			     return s.toString();
			    } catch (Exception e) {
			    	if(dialog.isShowing())
			    		   dialog.dismiss();
				   	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			    	// The [Error] prefix marks a failure for onPostExecute, which removes the
			    	// prefix before showing the text.
			    	return "[Error]Kindly check if you are connected to the internet. Kindly try again.";
			    }
			}

		@Override
		protected void onProgressUpdate(Void... unsued) 
		{
				
		}
		
		@Override
		protected void onPostExecute(String sResponse) 
		{
			try 
			{
				if(dialog.isShowing())
					dialog.dismiss();
				
			   	// Landscape is requested after every send attempt, whether it succeeded or failed.
			   	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// Any reply without the [Error] marker, including an empty one, counts as a
				// success.
				if(sResponse.indexOf("[Error]")<0)
				{
					Toast.makeText(v.getContext(),"Forms sent sucessfully.\n\nEmail Sent", Toast.LENGTH_SHORT).show();
				}
				else
					Toast.makeText(v.getContext(),sResponse.replace("[Error]", ""), Toast.LENGTH_SHORT).show();
			}
			
			catch (Exception e)
			{			
				// If the orientation or toast call throws, the dialog is still closed and the
				// exception message is shown and logged.
				if(dialog.isShowing())
					dialog.dismiss();
				Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
				Log.e(e.getClass().getName(), e.getMessage(), e);			
			}
			}
	}
	
}
