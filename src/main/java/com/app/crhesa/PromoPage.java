/*
 * Full-screen host that scales its layout and, on first creation only, adds one PageFragment made
 * from the value Vars.pageid holds at that moment.
 */
package com.app.crhesa;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Shows the page Vars.pageid (its text and images, PageFragment) under the header.
 */
public class PromoPage extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.promopage);

		LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);
		Vars.scaleViewAndChildren(PromoPage.this, containerView, Vars.scale);

		// the fragment scales its own view
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.frameContent, PageFragment.newInstance(Vars.pageid)).commit();
		}
	}
}
