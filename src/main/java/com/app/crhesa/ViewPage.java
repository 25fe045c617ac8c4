/*
 * Scales a full-screen layout and fills its ViewPager from Vars.filepromos through a
 * FragmentPagerAdapter, then jumps to Vars.selectindex. The adapter reads the shared list on every
 * call, so the list has to keep its size while the screen is open; a changed count without
 * notifyDataSetChanged makes ViewPager throw.
 */
package com.app.crhesa;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Pages through the images of Vars.filepromos, one ViewFragment each, opened at
 * Vars.selectindex.
 */
public class ViewPage extends FragmentActivity {
	ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.viewpage);

		LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);
		Vars.scaleViewAndChildren(ViewPage.this, containerView, Vars.scale);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new LazyAdapter(getSupportFragmentManager()));
		// Called after setAdapter so the pager has a count; an index outside the list is clamped
		// by ViewPager to the first or last page.
		pager.setCurrentItem(Vars.selectindex);
	}

	private class LazyAdapter extends FragmentPagerAdapter {
		public LazyAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * A FragmentPagerAdapter keeps the fragments it made, so this runs once per position while
		 * the fragment manager holds that page.
		 */
		@Override
		public Fragment getItem(int position) {
			return ViewFragment.newInstance(Vars.filepromos.get(position).filename, position);
		}

		@Override
		public int getCount() {
			return Vars.filepromos.size();
		}
	}
}
