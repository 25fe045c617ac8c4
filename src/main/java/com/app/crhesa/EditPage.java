/*
 * Full-screen host for one EnrollFragment, built from the values Vars._id and Vars.enrollType hold
 * when the screen is first created. The activity only scales its layout and adds the fragment;
 * loading and saving the form belong to the fragment.
 */
package com.app.crhesa;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Edits the saved form Vars._id of the Outbox in an EnrollFragment, which saves it and closes
 * this screen.
 */
public class EditPage extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.editpage);

		LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);
		Vars.scaleViewAndChildren(EditPage.this, containerView, Vars.scale);

		// the fragment scales its own view
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frameContent, EnrollFragment.newInstance(Vars._id, Vars.enrollType)).commit();
		}
	}
}
