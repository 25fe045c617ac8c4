/*
 * Hosts a six-tab icon pager for the selected hotel, with a header showing its name from the hotel
 * table. When created, it first sets Vars.showpresentation, starts PresentPage and finishes
 * itself. Because finish only schedules the close, the layout and pager are still built. Whenever
 * the activity resumes, changes configuration or has a page selected, it looks up the showing
 * fragment by its pager tag and reloads its list if it is the Files tab.
 */
package com.app.crhesa;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

public class DetailsPage extends FragmentActivity {

	TextView txtHotel;

	/**
	 * ICONS and CONTENT are parallel by tab position; ICONS.length sets the tab count.
	 */
	private static final int[] ICONS = new int[] { R.drawable.ic_gallery_b,
			R.drawable.ic_usp_b, R.drawable.ic_loc_contact_b,
			R.drawable.ic_intro_b, R.drawable.ic_meet_b,
			R.drawable.ic_view_email_b };

	private static final String[] CONTENT = new String[] { "Images", "USPs",
			"Location", "Information", "Meetings", "Files" };

	/**
	 * Assigned in onCreate and read by onResume and onConfigurationChanged to find the current
	 * page.
	 */
	ViewPager pager;

	@Override
	protected void onResume() {
		super.onResume();
		// FragmentPagerAdapter tags each fragment "android:switcher:" + container id + ":" +
		// position. Only the Files page casts to ViewEmailFragment. Any other page throws
		// ClassCastException, and a page not yet created gives null; both are swallowed here.
		try {
			ViewEmailFragment viewEmailFragment = (ViewEmailFragment) this
					.getSupportFragmentManager().findFragmentByTag(
							"android:switcher:" + R.id.pager + ":"
									+ pager.getCurrentItem());
			// hotid is refreshed before loadList so the list reflects the current Vars.hotid.
			viewEmailFragment.hotid =Vars.hotid;
			viewEmailFragment.loadList();
		} catch (Exception e) {

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			ViewEmailFragment viewEmailFragment = (ViewEmailFragment) this
					.getSupportFragmentManager().findFragmentByTag(
							"android:switcher:" + R.id.pager + ":"
									+ pager.getCurrentItem());
			viewEmailFragment.hotid =Vars.hotid;
			viewEmailFragment.loadList();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The flag is set before PresentPage starts.
		Vars.showpresentation = 1;
		Intent intent = new Intent(DetailsPage.this, PresentPage.class);
		startActivity(intent);
		finish();

		setContentView(R.layout.detailspage);

		LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);
		// The header subtree is resized by the shared Vars.scale factor.
		Vars.scaleViewAndChildren(this, containerView, Vars.scale);

		txtHotel = (TextView) findViewById(R.id.txtHotel);

		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
		Cursor c = dba.rawQuery("select * from hotel where hotid =?",
				new String[] { String.valueOf(Vars.hotid) });
		if (c != null) {
			if (c.getCount() != 0) {
				c.moveToFirst();
				txtHotel.setText(c.getString(c.getColumnIndex("hotname")));
				Vars.hotelname = c.getString(c.getColumnIndex("hotname"));
			}
			c.close();
		}
		dba.closeDB();

		FragmentPagerAdapter adapter = new LazyAdapter(
				getSupportFragmentManager());

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);

		// Selecting the Files tab reloads its list; the lookup uses the selected position rather
		// than the pager's current item.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				try {
					ViewEmailFragment viewEmailFragment = (ViewEmailFragment) getSupportFragmentManager()
							.findFragmentByTag(
									"android:switcher:" + R.id.pager + ":"
											+ position);
					viewEmailFragment.hotid =Vars.hotid;
					viewEmailFragment.loadList();
				} catch (Exception e) {

				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private class LazyAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {
		public LazyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are empty, so tabs show icons only.
			return "";
		}

		@Override
		public int getIconResId(int index) {
			return ICONS[index];
		}

		@Override
		public int getCount() {
			return ICONS.length;
		}

		/**
		 * Maps each tab position to its fragment; every tab gets its CONTENT label except Files,
		 * which gets Vars.hotid. For positions 0 to 5, position % CONTENT.length equals position.
		 */
		@Override
		public Fragment getItem(int position) {
			return position == 0 ? GalleryFragment.newInstance(CONTENT[position % CONTENT.length])
					: position == 3 ? IntroFragment.newInstance(CONTENT[position % CONTENT.length])
					: position == 2 ? LocationContactFragment.newInstance(CONTENT[position % CONTENT.length])
					: position == 1 ? USPFragment.newInstance(CONTENT[position % CONTENT.length])
					: position == 4 ? MeetingFragment.newInstance(CONTENT[position % CONTENT.length]) : 
						position == 5 ? ViewEmailFragment.newInstance(Vars.hotid)
						: position == 6 ? LinkFragment.newInstance(CONTENT[position % CONTENT.length])
					: TestFragment.newInstance(CONTENT[position % CONTENT.length]);
		}
	}
}
