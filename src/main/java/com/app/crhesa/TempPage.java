/*
 * Shows the application records stored in the local applications table as a selectable grid, and
 * lets the user delete them or upload them to the server. loadList rebuilds the shared list
 * Vars.tempvalues from the database with every row marked selected. The select-all box, the delete
 * dialog and the send button all read or write that list's selected flags. Sending needs a sales
 * ID from the personnel table; without one it opens AppSettings, and onActivityResult repeats the
 * send after a successful return. SendTasks posts the text built in data and, if the reply has no
 * error marker, deletes the sent rows and reloads.
 */
package com.app.crhesa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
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

public class TempPage extends FragmentActivity {
	TextView txtNoRecords, txtHotel;
	GridView gv;
	CheckBox chkAll;
	Button btnDelete, btnSave;

	AlertDialog.Builder builder;
	private ProgressDialog dialog;

	/**
	 * Request code for AppSettings; onActivityResult matches it to decide whether to rebuild and
	 * resend the selected forms.
	 */
	private static final int LOGIN_REQUEST = 1890;
	/**
	 * Request code after which a successful result only reloads the list.
	 */
	private static final int EDIT_REQUEST = 1891;

	/**
	 * Text shared by the delete handler, the two payload builders and SendTasks. The send path
	 * must fill it before SendTasks starts, because doInBackground reads it on the worker thread.
	 */
	String data = "";

	public static TempPage newInstance(String content) {
		return new TempPage();
	}

	// Keeps the screen in its current orientation while forms are sent
	@SuppressLint("NewApi")
	private void lockOrientation() {
		// Picks the fixed orientation that matches both the current rotation and which side of the
		// screen is longer.
		Display display = getWindowManager().getDefaultDisplay();

		int rotation = display.getRotation();
		int height;
		int width;
		// Before API 13 the size comes from the older getHeight and getWidth calls; later levels
		// fill a Point through getSize.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			// /noinspection deprecation
			height = display.getHeight();
			// /noinspection deprecation
			width = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
			width = size.x;
		}
		// Example: ROTATION_90 on a 1280x800 screen has width > height, so landscape is kept; the
		// same rotation on an 800x1280 screen maps to reverse portrait.
		switch (rotation) {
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
		// ROTATION_0 and any other value give portrait when the screen is taller than wide, and
		// landscape otherwise.
		default:
			if (height > width)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Shared by both buttons of the delete confirmation; the which argument tells Yes from No.
	 */
	DialogInterface.OnClickListener dialogClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vars.tempheader = "";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.temppage);

		LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);
		builder = new AlertDialog.Builder(this);

		Vars.scaleViewAndChildren(this, containerView, Vars.scale);
		txtHotel = (TextView) findViewById(R.id.txtHotel);
		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
		// Looks up the screen title in the activity table by the key "Form:" plus this class's
		// simple name, i.e. "Form:TempPage". If no row matches, txtHotel keeps its layout text.
		Cursor c = dba.rawQuery("select * from activity where activity = 'Form:"
				+ getClass().getSimpleName() + "'", null);
		if (c != null) {
			if (c.getCount() != 0) {
				c.moveToFirst();
				txtHotel.setText(c.getString(c.getColumnIndex("title")));
			}
		}
		dba.closeDB();

		txtNoRecords = (TextView) findViewById(R.id.txtNoRecords);
		txtNoRecords.setText("No records found");
		gv = (GridView) findViewById(R.id.gridFiles);

		dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// Builds one string holding a delete statement for each selected row, each
					// ending in ';', and passes it to execQuery in a single call. With nothing
					// selected the string stays empty and only a hint is shown.
					data = "";
					for (int i = 0; i < Vars.tempvalues.size(); i++) {
						Values dumval = Vars.tempvalues.get(i);
						if (dumval.selected == 1) {
							data += "Delete from applications where _id ='"
									+ dumval._id + "';";
						}
					}

					if (!data.equals("")) {
						DBAdapter dba = new DBAdapter(TempPage.this);
						dba.openDBAdapter();
						dba.execQuery(data);
						dba.closeDB();
						Toast.makeText(TempPage.this,
								"Forms deleted.",
								Toast.LENGTH_LONG).show();
						// Reloads from the database so the grid and Vars.tempvalues drop the
						// deleted rows; the reload marks every remaining row selected again.
						loadList();
					} else {
						Toast.makeText(TempPage.this,
								"Kindly select at least one Form to delete.",
								Toast.LENGTH_LONG).show();
					}
					break;
				// No only closes the dialog and changes nothing.
				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}
			}
		};

		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only asks for confirmation; the deletion itself runs in dialogClickListener.
				builder.setMessage(
						"Are you sure you want to delete selected Forms?")
						.setPositiveButton("Yes", dialogClickListener)
						.setNegativeButton("No", dialogClickListener).show();
			}
		});

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Refreshes Vars.salesid, Vars.salesname and Vars.userlevel from the personnel
				// table before the payload is built.
				Vars.salesid = getSalesID();
				data = "";
				DBAdapter dba = new DBAdapter(TempPage.this);
				dba.openDBAdapter();
				// Each selected row becomes one record of 29 '|'-separated fields, and records are
				// joined by '~'. For example, two selected rows give "t1|f1|...|m1~t2|f2|...|m2".
				// A selected row whose _id no longer matches a row in the table adds nothing.
				for (int i = 0; i < Vars.tempvalues.size(); i++) {
					Values dumval = Vars.tempvalues.get(i);
					if (dumval.selected == 1) {
						Cursor c = dba
								.rawQuery("Select * from applications where _id ='"
										+ dumval._id + "'", null);
						c.moveToFirst();
						if (c != null) {
							if (c.getCount() != 0) {
								// The '~' goes before every record except the first, so no
								// separator leads or trails.
								if (!data.equals(""))
									data += "~";
								// Fields are identified only by position. Any column change must
								// therefore be made here and in the identical builder in
								// onActivityResult. A null column is appended as the text "null".
								data += c.getString(c.getColumnIndex("apptitle"));
								data += "|"
										+ c.getString(c.getColumnIndex("appfname"));
								data += "|"
										+ c.getString(c.getColumnIndex("applname"));
								data += "|"
										+ c.getString(c.getColumnIndex("appaddress"));
								data += "|"
										+ c.getString(c.getColumnIndex("appaddress2"));
								data += "|"
										+ c.getString(c.getColumnIndex("appadsress3"));
								data += "|"
										+ c.getString(c.getColumnIndex("appcity"));
								data += "|"
										+ c.getString(c.getColumnIndex("appemail"));
								data += "|"
										+ c.getString(c.getColumnIndex("appphone"));
								data += "|"
										+ c.getString(c.getColumnIndex("appstate"));
								data += "|"
										+ c.getString(c.getColumnIndex("appzipcode"));
								data += "|"
										+ c.getString(c.getColumnIndex("appcountry"));
								data += "|"
										+ c.getString(c.getColumnIndex("appcompany"));
								data += "|"
										+ c.getString(c.getColumnIndex("appbusinesstype"));
								data += "|"
										+ c.getString(c.getColumnIndex("appwebsite"));
								data += "|"
										+ c.getString(c.getColumnIndex("applanguage"));
								data += "|"
										+ c.getString(c.getColumnIndex("appupdates"));
								data += "|"
										+ c.getString(c.getColumnIndex("appmembercard"));
								data += "|"
										+ c.getString(c.getColumnIndex("apptype"));
								data += "|"
										+ c.getString(c.getColumnIndex("apphotel"));
								// The sales ID follows apphotel and the user level follows
								// apppassword; both come from getSalesID, not from the row.
								data += "|" + Vars.salesid;
								data += "|"
										+ c.getString(c.getColumnIndex("apppromo"));

								data += "|"
										+ c.getString(c.getColumnIndex("apppassword"));
								data += "|" + Vars.userlevel;
								data += "|"
										+ c.getString(c.getColumnIndex("appfax"));
								data += "|"
										+ c.getString(c.getColumnIndex("appdob"));
								data += "|"
										+ c.getString(c.getColumnIndex("approomnights"));
								data += "|"
										+ c.getString(c.getColumnIndex("appmeetings"));
								data += "|"
										+ c.getString(c.getColumnIndex("appmobile"));
							}
							c.close();
						}
					}
				}
				dba.closeDB();

				if (!data.equals("")) {
					// Without a sales ID the upload waits for AppSettings. It resumes in
					// onActivityResult only if AppSettings returns RESULT_OK.
					if (Vars.salesid.length() == 0) {
						Vars.willsend = false;
						Intent intent = new Intent(TempPage.this,
								AppSettings.class);
						startActivityForResult(intent, LOGIN_REQUEST);
					} else {
						// The orientation is locked and the progress dialog shown before the task
						// starts, because SendTasks dismisses this dialog when it finishes.
						lockOrientation();
						dialog = ProgressDialog.show(TempPage.this, "Sending",
								"Please wait...", true);
						new SendTasks().execute();
					}
				} else {
					Toast.makeText(TempPage.this,
							"Kindly select at least one Form to Send.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		chkAll = (CheckBox) findViewById(R.id.chkAll);
		chkAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Copies the box's new state to every row's selected flag; invalidateViews then
				// redraws the grid cells so their checkboxes match.
				CheckBox chkAll = (CheckBox) arg0;
				for (int i = 0; i < Vars.tempvalues.size(); i++) {
					if (chkAll.isChecked())
						Vars.tempvalues.get(i).selected = 1;
					else
						Vars.tempvalues.get(i).selected = 0;
				}
				gv.invalidateViews();
			}
		});
		// loadList runs here and again in onResume, which follows onCreate.
		loadList();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to this screen, which also resets every row to selected.
		loadList();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent dt) {
		super.onActivityResult(requestCode, responseCode, dt);
		if (requestCode == EDIT_REQUEST && responseCode == Activity.RESULT_OK) {
			loadList();
		} else if (requestCode == LOGIN_REQUEST
				&& responseCode == Activity.RESULT_OK) {

			// Repeats the send-button path after AppSettings succeeds. onActivityResult runs
			// before onResume, so the payload uses the selection as it stood before onResume
			// reloads the list. If personnel still has no ID, AppSettings opens again.
			Vars.salesid = getSalesID();
			data = "";
			DBAdapter dba = new DBAdapter(this);
			dba.openDBAdapter();
			for (int i = 0; i < Vars.tempvalues.size(); i++) {
				Values dumval = Vars.tempvalues.get(i);
				if (dumval.selected == 1) {
					Cursor c = dba
							.rawQuery("Select * from applications where _id ='"
									+ dumval._id + "'", null);
					c.moveToFirst();
					if (c != null) {
						if (c.getCount() != 0) {
							if (!data.equals(""))
								data += "~";
							data += c.getString(c.getColumnIndex("apptitle"));
							data += "|"
									+ c.getString(c.getColumnIndex("appfname"));
							data += "|"
									+ c.getString(c.getColumnIndex("applname"));
							data += "|"
									+ c.getString(c.getColumnIndex("appaddress"));
							data += "|"
									+ c.getString(c.getColumnIndex("appaddress2"));
							data += "|"
									+ c.getString(c.getColumnIndex("appadsress3"));
							data += "|"
									+ c.getString(c.getColumnIndex("appcity"));
							data += "|"
									+ c.getString(c.getColumnIndex("appemail"));
							data += "|"
									+ c.getString(c.getColumnIndex("appphone"));
							data += "|"
									+ c.getString(c.getColumnIndex("appstate"));
							data += "|"
									+ c.getString(c.getColumnIndex("appzipcode"));
							data += "|"
									+ c.getString(c.getColumnIndex("appcountry"));
							data += "|"
									+ c.getString(c.getColumnIndex("appcompany"));
							data += "|"
									+ c.getString(c.getColumnIndex("appbusinesstype"));
							data += "|"
									+ c.getString(c.getColumnIndex("appwebsite"));
							data += "|"
									+ c.getString(c.getColumnIndex("applanguage"));
							data += "|"
									+ c.getString(c.getColumnIndex("appupdates"));
							data += "|"
									+ c.getString(c.getColumnIndex("appmembercard"));
							data += "|"
									+ c.getString(c.getColumnIndex("apptype"));
							data += "|"
									+ c.getString(c.getColumnIndex("apphotel"));
							data += "|" + Vars.salesid;
							data += "|"
									+ c.getString(c.getColumnIndex("apppromo"));
							data += "|"
									+ c.getString(c.getColumnIndex("apppassword"));
							data += "|" + Vars.userlevel;
							data += "|"
									+ c.getString(c.getColumnIndex("appfax"));
							data += "|"
									+ c.getString(c.getColumnIndex("appdob"));
							data += "|"
									+ c.getString(c.getColumnIndex("approomnights"));
							data += "|"
									+ c.getString(c.getColumnIndex("appmeetings"));
							data += "|"
									+ c.getString(c.getColumnIndex("appmobile"));
						}
						c.close();
					}
				}
			}
			dba.closeDB();

			if (!data.equals("")) {
				if (Vars.salesid.length() == 0) {
					Vars.willsend = false;
					Intent intent = new Intent(this, AppSettings.class);
					startActivityForResult(intent, LOGIN_REQUEST);
				} else {
					lockOrientation();
					dialog = ProgressDialog.show(this, "Sending",
							"Please wait...", true);
					new SendTasks().execute();
				}
			} else {
				Toast.makeText(this,
						"Kindly select at least one Form to Send.",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Reads the first personnel row, stores its name and user level in Vars as a side effect, and
	 * returns its perid. With no rows it returns "" and leaves Vars.salesname and Vars.userlevel
	 * unchanged.
	 */
	protected String getSalesID() {
		String salesID = "";
		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
		Cursor c = dba.rawQuery("select * from personnel", null);
		if (c != null) {
			if (c.getCount() != 0) {
				c.moveToFirst();
				Vars.salesname = c.getString(c.getColumnIndex("pername"));
				Vars.userlevel = c.getString(c.getColumnIndex("userlevel"));
				salesID = c.getString(c.getColumnIndex("perid"));
			}
			c.close();
		}
		dba.closeDB();
		return salesID;
	}

	/**
	 * Ticks the select-all box only when the list is non-empty and no row has selected == 0; an
	 * empty list leaves it unticked.
	 */
	public void checkCheckbox() {
		boolean allcheck = true;
		if (Vars.tempvalues.size() == 0) {
			allcheck = false;
		}
		for (int i = 0; i < Vars.tempvalues.size(); i++) {
			if (Vars.tempvalues.get(i).selected == 0) {
				allcheck = false;
				break;
			}
		}
		chkAll.setChecked(allcheck);
	}

	/**
	 * Replaces Vars.tempvalues with a fresh list built from every applications row, each marked
	 * selected. It then toggles the empty-state text and syncs the select-all box.
	 */
	public void loadList() {
		if (Vars.tempvalues != null) {
			Vars.tempvalues.clear();
			Vars.tempvalues = null;
		}
		Vars.tempvalues = new ArrayList<Values>();

		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
		// Each reload also refreshes Vars.salesid and the user fields.
		Vars.salesid = getSalesID();
		Cursor c = dba.rawQuery("Select * from applications ", null);
		if (c != null) {
			if (c.getCount() != 0) {
				c.moveToFirst();
				do {
					Values val = new Values();

					val.apptype = c.getString(c.getColumnIndex("apptype"));

					// Rows with apptype "-1" get a three-line label. For example, appfname "A",
					// apptitle "1" and appphone "555" give "A\nGender: Male\nTel #: 555", and any
					// apptitle other than "1" gives Female. For these rows the company slot shows
					// apppromo instead of appcompany.
					if (val.apptype.equals("-1")) {
						val._id = c.getString(c.getColumnIndex("_id"));
						val.appname = c.getString(c.getColumnIndex("appfname"))
								+ "\n";
						if (c.getString(c.getColumnIndex("apptitle")).equals(
								"1")) {
							val.appname += "Gender: Male";
						} else {
							val.appname += "Gender: Female";
						}
						val.appemail = c.getString(c.getColumnIndex("appemail"));
						val.appname += "\nTel #: "
								+ c.getString(c.getColumnIndex("appphone"));
						val.appcompany = c.getString(c
								.getColumnIndex("apppromo"));
					} else {
						val._id = c.getString(c.getColumnIndex("_id"));
						// Other rows join title, first name and last name with spaces and trim the
						// ends. For example, an empty title with "A" and "B" gives " A B", which
						// is trimmed to "A B".
						val.appname = (c.getString(c.getColumnIndex("apptitle"))
								+ " "
								+ c.getString(c.getColumnIndex("appfname"))
								+ " " + c.getString(c.getColumnIndex("applname")))
								.trim();
						val.appemail = c.getString(c.getColumnIndex("appemail"));
						val.appcompany = c.getString(c
								.getColumnIndex("appcompany"));
					}
					// Every loaded row starts selected, so send and delete act on all rows unless
					// the user unticks some.
					val.selected = 1;

					Vars.tempvalues.add(val);
				} while (c.moveToNext());
				txtNoRecords.setVisibility(View.GONE);
			} else {
				txtNoRecords.setVisibility(View.VISIBLE);
			}
		} else {
			txtNoRecords.setVisibility(View.VISIBLE);
		}

		dba.closeDB();
		checkCheckbox();
	}

	/**
	 * Posts data on a worker thread and passes the reply text to onPostExecute on the UI thread.
	 * The "[Error]" marker is the only failure signal between the two.
	 */
	class SendTasks extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... unsued) {
			String sResponse = "";
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();

				HttpClient httpClient = new DefaultHttpClient();
				// The form goes out as one multipart field named "data" to Vars.baseURL plus
				// "uploadenrollment.aspx".
				HttpPost postRequest = new HttpPost(Vars.baseURL
						+ "uploadenrollment.aspx");

				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				reqEntity.addPart("data", new StringBody(data));
				postRequest.setEntity(reqEntity);
				HttpResponse response = httpClient.execute(postRequest);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(),
								"UTF-8"));
				StringBuilder s = new StringBuilder();
				// Reply lines are joined without their line breaks, so a two-line reply "OK" and
				// "3" becomes "OK3".
				while ((sResponse = reader.readLine()) != null) {
					s = s.append(sResponse);
				}
				sResponse = s.toString();
			} catch (Exception e) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// Any exception, including a failed connection, becomes a message marked
				// "[Error]", so onPostExecute shows it instead of deleting rows.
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

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// After the dialog closes, the screen is set to landscape rather than unlocked.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// A reply containing "[Error]" anywhere counts as a failure; any other reply is
				// shown under the success message.
				if (sResponse.indexOf("[Error]") < 0) {
					Toast.makeText(TempPage.this,
							"Forms sent sucessfully.\n\n"
									+ sResponse, Toast.LENGTH_SHORT)
							.show();
					DBAdapter dba = new DBAdapter(TempPage.this);
					dba.openDBAdapter();
					// Deletes each row still marked selected, one statement per row, then reloads
					// the list.
					for (int i = 0; i < Vars.tempvalues.size(); i++) {
						Values dumval = Vars.tempvalues.get(i);
						if (dumval.selected == 1) {
							dba.execQuery("Delete from applications where _id ='"
									+ dumval._id + "'");
						}
					}
					dba.closeDB();
					loadList();
				} else {
					Toast.makeText(
							TempPage.this,
							sResponse.replace(
									"[Error]",
									""), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				// Any exception while handling the reply is shown as a toast and logged.
				Toast.makeText(TempPage.this, e.getMessage(),
						Toast.LENGTH_LONG).show();
				Log.e(e.getClass().getName(), e.getMessage(), e);
			}
		}
	}
}
