/*
 * Shows a full-screen pager with one ZoomFragment per file from the shared list picked by
 * Vars.zoomtype, and lets the user mark files and pass their ids to an email screen. onCreate
 * picks the list, shows the hotel name from the database and wires the select-all box and email
 * button. It then fills files from the list's filenames so LazyAdapter can size and fill the
 * pager. Ticking select-all writes every item's flag to the list and to the hotelfiles table, and
 * updates each page fragment already created; changing page resyncs the shown fragment's box from
 * the list.
 */
package com.app.crhesa;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class ZoomPage extends FragmentActivity {
	TabPageIndicator indicator;
	ViewPager pager;
	private static final String[] CONTENT = new String[] { "1", "2", "3", "4",
			"5" };
	/**
	 * Holds the filenames of zoomvalues in the same order; the adapter count and the select-all
	 * loops use its length, so it must be filled before the pager gets its adapter.
	 */
	String[] files = new String[] {};
	CheckBox chkAll;
	Button btnEmail;
	ArrayList<FileValues> zoomvalues;
	TextView txtHotel;

	/**
	 * Returns the perid of the first personnel row, or an empty string when there is no cursor or
	 * no row; the email button treats the empty result as no salesperson set.
	 */
	protected String getSalesID() {
		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
		Cursor c = dba.rawQuery("select * from personnel", null);
		String res = "";
		if (c != null) {
			if (c.getCount() != 0) {
				c.moveToFirst();
				res = c.getString(c.getColumnIndex("perid"));
			}
			c.close();
		}
		dba.closeDB();
		return res;
	}

	/**
	 * Ticks select-all only if no item among the first files.length has selected equal to 0; with
	 * no files the loop is skipped and the box is ticked.
	 */
	public void checkCheckbox() {
		boolean allcheck = true;
		for (int i = 0; i < files.length; i++) {
			if (zoomvalues.get(i).selected == 0) {
				allcheck = false;
				break;
			}
		}
		chkAll.setChecked(allcheck);
	}

	/**
	 * Joins the fileid of each item with selected equal to 1 into a comma list: ids 4 and 9 marked
	 * give "4,9", none marked give "", which stops the email button.
	 */
	public String getSelected() {
		String res = "";
		for (int i = 0; i < zoomvalues.size(); i++) {
			if (zoomvalues.get(i).selected == 1) {
				if (res.length() > 0) {
					res += ",";
				}
				res += zoomvalues.get(i).fileid;
			}
		}
		return res;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.zoompage);
		// zoomvalues points at the list held in Vars, so flag changes made here are seen through
		// Vars too.
		if (Vars.zoomtype == 1) {
			zoomvalues = Vars.filevalues;
		} else if(Vars.zoomtype == 2){
			zoomvalues = Vars.fileinfos;
		}else if (Vars.zoomtype == 3){
			zoomvalues = Vars.filemeetings;
		}

		txtHotel = (TextView) findViewById(R.id.txtHotel);

		DBAdapter dba = new DBAdapter(ZoomPage.this);
		dba.openDBAdapter();
		// Shows the name of the hotel matching Vars.hotid; with no match the label keeps its
		// layout text.
		Cursor c = dba.rawQuery("select * from hotel where hotid ='"
				+ Vars.hotid + "'", null);
		if (c != null) {
			if (c.getCount() != 0) {
				c.moveToFirst();
				txtHotel.setText(c.getString(c.getColumnIndex("hotname")));
			}
		}
		dba.closeDB();
		chkAll = (CheckBox) findViewById(R.id.chkAll);
		chkAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				CheckBox chkAll = (CheckBox) arg0;
				// For each item the flag follows the box, is saved to hotelfiles by fileid and is
				// pushed to that page's fragment only if the pager has made it; later pages get
				// their state in onPageSelected.
				for (int i = 0; i < files.length; i++) {
					if (chkAll.isChecked()) {
						zoomvalues.get(i).selected = 1;
					} else {
						zoomvalues.get(i).selected = 0;
					}
					DBAdapter dba = new DBAdapter(ZoomPage.this);
					dba.openDBAdapter();
					dba.execQuery("Update hotelfiles set selected = '"
							+ zoomvalues.get(i).selected
							+ "' where fileid = '" + zoomvalues.get(i).fileid
							+ "'");
					dba.closeDB();

					// tag under which FragmentPagerAdapter stores the page fragment
					ZoomFragment fragment = (ZoomFragment) getSupportFragmentManager()
							.findFragmentByTag(
									"android:switcher:" + R.id.pager + ":" + i);
					if (fragment != null) {
						fragment.setCheckbox(chkAll.isChecked());
					}
				}
			}
		});

		btnEmail = (Button) findViewById(R.id.btnEmail);
		btnEmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Vars.salesid = getSalesID();
				Vars.sendEmail = getSelected();
				if (Vars.sendEmail.length() > 0) {
					// With no salesperson stored, the settings screen opens with willsend set;
					// otherwise _id is cleared and the email form opens.
					if (Vars.salesid.equals("")) {
						Vars.willsend = true;
						Intent intent = new Intent(ZoomPage.this,
								AppSettings.class);
						startActivity(intent);
					} else {
						Vars._id = "";
						Intent intent = new Intent(ZoomPage.this,
								EmailForm.class);
						startActivity(intent);
					}
				} else {
					Toast.makeText(ZoomPage.this,
							"Kindly select files to send.", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);
		Vars.scaleViewAndChildren(ZoomPage.this, containerView, Vars.scale);
		// Must run after zoomvalues is chosen and before the adapter is set, since getCount and
		// getItem read files.
		files = new String[zoomvalues.size()];
		for (int i = 0; i < files.length; i++) {
			files[i] = zoomvalues.get(i).filename;
		}
		FragmentPagerAdapter adapter = new LazyAdapter(
				getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Finds the page fragment by the tag FragmentPagerAdapter gives it (pager id plus
				// position) and sets its box from the item's flag.
				ZoomFragment fragment = (ZoomFragment) getSupportFragmentManager()
						.findFragmentByTag(
								"android:switcher:" + R.id.pager + ":"
										+ position);
				if (zoomvalues.get(position).selected == 1) {
					if (fragment != null) {
						fragment.setCheckbox(true);
					}
				} else {
					if (fragment != null) {
						fragment.setCheckbox(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		try {
			// Opens on the page in Vars.selectindex; any exception from the jump is ignored.
			indicator.setCurrentItem(Vars.selectindex);
		} catch (Exception ex) {
		}
		// Runs last so the select-all box matches the flags already in the list.
		checkCheckbox();
	}

	/**
	 * Makes one ZoomFragment per entry of files from its filename and position; the tab indicator
	 * gets no titles and icon id 0.
	 */
	private class LazyAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		public LazyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return ZoomFragment.newInstance(files[position], position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return null;
		}

		@Override
		public int getIconResId(int index) {
			return 0;
		}

		@Override
		public int getCount() {
			return files.length;
		}

	}
}
