/*
 * Sets up the full-screen Outbox layout, scales it by Vars.scale, and on first creation puts a
 * pending-forms fragment and a sent-items fragment into their two frames in one transaction, both
 * made with the same argument string.
 */
package com.app.crhesa;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * The Outbox: the saved forms (PendingFragment) beside the sent items (SentFileFragment), under
 * the header.
 */
public class OutBoxView extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.outboxview);

		LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);
		Vars.scaleViewAndChildren(OutBoxView.this, containerView, Vars.scale);

		// the fragments scale their own views
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.framePending, PendingFragment.newInstance("Form:TempPage"))
					.add(R.id.frameSent, SentFileFragment.newInstance("Form:TempPage")).commit();
		}
	}
}
