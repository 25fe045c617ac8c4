/*
 * Lists the quiz groups from the shared list Vars.filequiz and handles the two actions of each
 * row: viewing the group's material and taking its test. Viewing looks the group up in the
 * quizgroup table and opens a link or a local file; for files it also starts OpenFileTask, which
 * posts the group id, file name and the user's sales id and level to the server in the background.
 * Taking the test needs a sales id from the personnel table: without one the settings screen
 * opens, otherwise the group either restarts with cleared answers or goes to its results.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class QuizCursorAdapter extends CursorAdapter{
	LayoutInflater li;
	Cursor cr;
	Context context;
	/**
	 * _id and filename hold the quiz clicked last. openQuiz and OpenFileTask both read them, so
	 * they are set before openQuiz is called.
	 */
	String _id,filename, filePath; 
	Cursor cur;
	QuizFragment p;
	
	public QuizCursorAdapter(Context ctx, Cursor c, int flags, QuizFragment v) {
		super(ctx, c, flags);
		context = ctx;
		li = LayoutInflater.from(ctx);
		p = v;

		filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/CRHESA/Files";
		Vars.salesid = getSalesID();
	}
	
	/**
	 * The row count follows Vars.filequiz, which must be filled before the grid asks for rows; the
	 * cursor is not read.
	 */
	@Override
	public int getCount() {
		return Vars.filequiz.size();
	}
	@Override
	public void bindView(View v, Context ctx, Cursor c) {
	}
	@Override
	public View newView(Context ctx, Cursor c, ViewGroup vg) {
		return null;
	}
	
	/**
	 * ref is the list position last bound to the row, read by all three listeners at click time,
	 * so a recycled row acts on the item it shows now; scaled limits layout scaling to once per
	 * inflated view.
	 */
	class ViewHolder { 
	    TextView txtHeader; 
	    Button btnView;
	    Button btnTest;
	    int ref; 
	    boolean scaled=false; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        	/* create a new view of my layout and inflate it in the row */
		        ViewHolder holder; 
		        if (convertView == null) {
		    		convertView = li.inflate(R.layout.quizitem, null);
		            holder = new ViewHolder(); 
		            
		            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
		            holder.btnView = (Button) convertView.findViewById(R.id.btnView);
		            holder.btnTest = (Button) convertView.findViewById(R.id.btnTest);
		            
		            final ViewHolder capturedHolder = holder; 
		            holder.btnTest.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The sales id is read again at click time, so a user who was set up
							// after the rows were drawn can take the test without a reload.
							Vars.salesid =getSalesID();
							if (Vars.salesid.length()==0) {
								Vars.willsend=false; 
								Intent intent = new Intent(context, AppSettings.class);
								context.startActivity(intent);								
							}
							else 
							{
								FileValues  dumVal = Vars.filequiz.get(capturedHolder.ref);
								
								// A group is finished when noquestion and noanswer match. For 10
								// questions and 10 answers the results open. For 10 and 4, every
								// stored answer of the group is cleared, its noanswer goes to 0,
								// and QuizForm starts from the beginning with quizloaded at 0.
								if (dumVal.noquestion!=dumVal.noanswer) {
									Vars.quizloaded=0;
									// The chosen group id is set first: the reset below and
									// QuizForm both read it.
									Vars.quizgroupid = dumVal.fileid; 
									DBAdapter dba = new DBAdapter(context);
									dba.openDBAdapter();
									// sqlEscapeString wraps the id in single quotes and doubles
									// any quote inside, so the id ab'c becomes the literal 'ab''c'
									// and stays one value.
									dba.execQuery("update  quiz set answer = '' where quizgroupid = " + DatabaseUtils.sqlEscapeString(Vars.quizgroupid));
									dba.execQuery("update  quizgroup set noanswer = '0' where quizgroupid = " + DatabaseUtils.sqlEscapeString(Vars.quizgroupid));
									dba.closeDB(); 
								
									Intent intent = new Intent(context, QuizForm.class);
									context.startActivity(intent);								
								}
								else {
									Vars.quizgroupid = dumVal.fileid; 
									
									Intent intent = new Intent(context, ResultsForm.class);
									context.startActivity(intent);								
									
								}

							}
							
							
						}
		            });
		            holder.btnView.setOnClickListener(new View.OnClickListener() {
		            	@Override
						public void onClick(View arg0) {
		            		FileValues dumVal = Vars.filequiz.get(capturedHolder.ref);
		    				_id = dumVal.fileid; 
		    				filename = dumVal.filename;
		    				openQuiz();
						}
		            });
		            holder.txtHeader.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
		            		FileValues dumVal = Vars.filequiz.get(capturedHolder.ref);
		    				_id = dumVal.fileid; 
		    				filename = dumVal.filename;
		    				openQuiz();
						}
		            });
		 
		            convertView.setTag(holder); 
		            if (!holder.scaled) {
		            	Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
		            	holder.scaled = true; 
		            }
		        } else { 
		            holder = (ViewHolder) convertView.getTag(); 
		            if (! holder.scaled) {
		            	Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
		            	holder.scaled = true; 
		            }
		        } 
		        
		        FileValues  dumVal = Vars.filequiz.get(position);
		        holder.ref = position;  
		        holder.txtHeader.setText(dumVal.fileheader);
		        // The view button is hidden when the group has no file name; the test button shows
		        // only for type 2 groups, and only when a sales id is known at bind time.
		        if (dumVal.filename.equals("")) {
		        	holder.btnView.setVisibility(View.GONE); 
		        } else  	        {
		        	holder.btnView.setVisibility(View.VISIBLE); 
		        }
		        
		        if (Vars.salesid.length()==0) {
		        	holder.btnTest.setVisibility(View.GONE);
		        } else {
		        	if (dumVal.type==2) 
		        		holder.btnTest.setVisibility(View.VISIBLE);
		        	else
		        		holder.btnTest.setVisibility(View.GONE);
		        }
			    
		    return convertView;
	}

	
	/**
	 * Looks up the group by the _id field. Type 0 treats the filename column as a link. Types 1
	 * and 2 open the file under filePath and then report it with OpenFileTask; openFile catches
	 * its own failures, so the report is sent even if no viewer started. An unknown id or any
	 * other type opens nothing.
	 */
	protected void openQuiz() {
		DBAdapter dba = new DBAdapter(context);
		dba.openDBAdapter();
		Cursor c1 = dba.rawQuery("select * from quizgroup where quizgroupid = ?", new String[] { _id });
		if (c1 != null && c1.getCount() != 0) {
			c1.moveToFirst();
			int type =  c1.getInt(c1.getColumnIndex("type"));
			if (type==0) {
				openURL(c1.getString(c1.getColumnIndex("filename")));
			} else if (type==1) {
				openFile(filePath + "/" + c1.getString(c1.getColumnIndex("filename")));
				new OpenFileTask().execute();
			} else if (type==2) {
				openFile(filePath + "/" + c1.getString(c1.getColumnIndex("filename")));
				new OpenFileTask().execute();
			}
		}
		dba.closeDB();
	}
	
	protected void openFile(String fileName) {
		try {
		    File file = new File(fileName);
		 Uri uri = Uri.fromFile(file);
		 
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		 intent.setDataAndType(uri, getMimeType(fileName));
		 
		 context.startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT)
			.show();
		}
	}
	
	public void openURL(String link) {
		try {
			Uri uri = Uri.parse(link);
			Intent newAct =  new Intent(Intent.ACTION_VIEW, uri);
			context.startActivity(newAct);
		}
		catch (Exception ex) {
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT)
			.show();
		}
		
	}

	/**
	 * Reads the first personnel row like the promotion adapter does: it sets Vars.salesname and
	 * Vars.userlevel and returns perid, or returns "" with nothing set when the table is empty.
	 * That empty result hides the test buttons and sends a test tap to the settings screen.
	 */
	protected String getSalesID() {
		String res="";
		  DBAdapter dba = new DBAdapter(context);
			dba.openDBAdapter();	
			 Cursor c = dba.rawQuery("select * from personnel", null);
				if (c!=null){
					if (c.getCount()!=0) {
						 c.moveToFirst();
						 Vars.salesname = c.getString(c.getColumnIndex("pername"));
						 Vars.userlevel =  c.getString(c.getColumnIndex("userlevel"));
						 
						 res = c.getString(c.getColumnIndex("perid"));
						
					}
					c.close();
				}
				dba.closeDB();
				return res;
	}

	
	/**
	 * For "quiz1.pdf" this gives "application/pdf"; an unknown extension gives null, and the view
	 * intent then carries only the Uri.
	 */
	public static String getMimeType(String url)
    {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
             MimeTypeMap mime = MimeTypeMap.getSingleton();
             type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
	

    // Reports the opened quiz file to the server
    class OpenFileTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... unsued) {
				String s = "";
				 try { 
				  ByteArrayOutputStream bos = new ByteArrayOutputStream();
				 
				  HttpClient httpClient = new DefaultHttpClient();
				  HttpPost postRequest = new HttpPost(
				                    Vars.baseURL + "openfile.aspx");
				  
				  MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
				  reqEntity.addPart("quizroupid", new StringBody(_id));
				  reqEntity.addPart("filename", new StringBody(filename));
				  reqEntity.addPart("salesid",new StringBody(Vars.salesid));
				  reqEntity.addPart("userlevel", new StringBody(Vars.userlevel));

				  postRequest.setEntity(reqEntity);
				  
		            
					HttpResponse response = httpClient.execute(postRequest);
					BufferedReader reader = new BufferedReader(
						    new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
						String sResponse;
						StringBuilder s1 = new StringBuilder();

						while ((sResponse = reader.readLine()) != null) {
						           s1 = s1.append(sResponse);
						      }
						
						s = s1.toString();
				 } catch (Exception e) {
				}
		    	return s;
			 }

			 @Override
			 protected void onProgressUpdate(Void... unsued) {

			 }

			 @Override
			 protected void onPostExecute(String sResponse) {
			  
			 }
		}		
}
