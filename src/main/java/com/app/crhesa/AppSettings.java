/*
 * Collects an ID, name, user level and hotel code, and on sign-in stores them as the single row of
 * the personnel table, copying the first three into the shared Vars fields that other screens
 * read. Only the first empty required field is reported, checked in the order ID, name, level; the
 * hotel code may be empty. Every successful sign-in leaves this screen, with or without the email
 * form opened first.
 */
package com.app.crhesa;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * The sign-in screen. It keeps the one personnel row the app reads back (perid, pername,
 * userlevel, perhotcode), returns RESULT_OK to a caller waiting for it, and with Vars.willsend
 * goes on to the email form.
 */
public class AppSettings extends FragmentActivity {
	EditText txtID, txtName, txtLevel, txtHotelCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView adds content, or Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.appsettings);

		LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);
		// Runs after setContentView so the whole inflated tree exists to be scaled by Vars.scale.
		Vars.scaleViewAndChildren(AppSettings.this, containerView, Vars.scale);

		txtID = (EditText) findViewById(R.id.txtID);
		txtName = (EditText) findViewById(R.id.txtName);
		txtLevel = (EditText) findViewById(R.id.txtLevel);
		txtHotelCode = (EditText) findViewById(R.id.txtHotelCode);

		Button btnSignIn = (Button) findViewById(R.id.btnSignIn);
		btnSignIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String id = txtID.getText().toString().trim();
				String name = txtName.getText().toString().trim();
				String level = txtLevel.getText().toString().trim();
				// Each branch shows one toast and returns to the form, so a user with two empty
				// fields sees only the first message.
				if (id.length() == 0) {
					Toast.makeText(getApplicationContext(), "Kindly enter ID.", Toast.LENGTH_LONG).show();
				} else if (name.length() == 0) {
					Toast.makeText(getApplicationContext(), "Kindly enter Name.", Toast.LENGTH_LONG).show();
				} else if (level.length() == 0) {
					Toast.makeText(getApplicationContext(), "Kindly enter User Level.", Toast.LENGTH_LONG).show();
				} else {
					DBAdapter dba = new DBAdapter(AppSettings.this);
					dba.openDBAdapter();
					// Emptying the table first keeps it at one row, so a second sign-in replaces
					// the earlier person instead of adding a second row.
					dba.execQuery("delete from personnel");
					// a query's cursor runs the insert when it is moved to its first row
					Cursor c = dba.rawQuery("insert into personnel (perid, pername, userlevel, perhotcode) values (?, ?, ?, ?)",
							new String[] { id, name, level, txtHotelCode.getText().toString().trim() });
					// DBAdapter.rawQuery gives null when the statement fails, so the cursor is
					// closed only when one came back.
					if (c != null) {
						c.close();
					}
					dba.closeDB();
					// The globals take the trimmed text typed in, not values read back from the
					// table.
					Vars.salesid = id;
					Vars.salesname = name;
					Vars.userlevel = level;

					// Both ids are emptied before EmailForm opens, so it starts with none carried
					// over from an earlier screen.
					if (Vars.willsend) {
						Vars._id = "";
						Vars.sentfile_id = "";
						startActivity(new Intent(AppSettings.this, EmailForm.class));
					}
					// Set after EmailForm is started, so finishing this screen leaves the email
					// form on top while the caller still gets RESULT_OK.
					setResult(Activity.RESULT_OK, new Intent());
					finish();
				}
			}
		});
	}
}
