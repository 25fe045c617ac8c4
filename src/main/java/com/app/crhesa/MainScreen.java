/*
 * Builds the main hotel search screen from the local database. onCreate first loads the
 * salesperson's record into Vars, then fills parallel label/id arrays for the country, brand, city
 * and category spinners and reads the banner links. Selecting a spinner rebuilds the hotel list
 * through refreshHotels; choosing a country also reloads the city list first. Tapping a hotel, or
 * the salesperson's own hotel, stores its id in Vars.hotid and opens DetailsPage. lockOrientation
 * pins the screen orientation while the loading dialog is up, and onResume dismisses that dialog.
 */
package com.app.crhesa;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

public class MainScreen extends FragmentActivity {
	ImageView img1;
	ImageView img2;
	ImageView img3;
	ImageView img4;
	ImageView img5;
	/**
	 * Link targets read from the first row of the banners table; each is attached as the tag of
	 * one banner image and parsed as a URI on click.
	 */
	String banner1;
	String banner2;
	String banner3;
	String banner4;
	Spinner ddlCountry;
	Spinner ddlBrand;
	Spinner ddlCity;
	Spinner ddlCategory;
	TextView txtHotel;
	ListView listHotels;
	TextView txtHotelSales;
	RelativeLayout contHotelSales;
	/**
	 * Shown only when opening the salesperson's own hotel; onResume dismisses it when the user
	 * comes back to this screen.
	 */
	private ProgressDialog dialog;
	@Override
    protected void onPause() {
		super.onPause();  
    }
	@Override
    protected void onResume() {
         super.onResume();
         // The dialog is still showing when DetailsPage returns to this screen, so it is closed
         // here and the orientation lock from lockOrientation is replaced by landscape.
         if (dialog != null && dialog.isShowing()) {
 			dialog.dismiss();
 			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
 		}
     }
	// Array Variables
	String[] countryVArr;
	String[] countryArr;
	String[] brandVArr;
	String[] brandArr;
	String[] cityVArr;
	String[] cityArr;
	String[] categoryVArr;
	String[] categoryArr;
	String[] hotelsVArr;
	String[] hotelsArr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the perhotid check further down, because getSalesID is what sets
		// Vars.perhotid and Vars.perhotname.
		Vars.salesid = getSalesID();
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.mainscreen);
		
		LinearLayout containerView = (LinearLayout)findViewById(R.id.splashID);
        // Scales the whole layout tree by the shared Vars.scale factor once the content view
        // exists.
        Vars.scaleViewAndChildren(MainScreen.this, containerView, Vars.scale);
        
		DBAdapter dba = new DBAdapter(MainScreen.this);
		dba.openDBAdapter();
		// Lists only countries linked through countryactivity to the activity named "Form:" plus
		// this class's simple name, e.g. "Form:MainScreen", sorted by name.
		Cursor c = dba.rawQuery("select * from country as c where exists(select * from countryactivity as ca inner join activity as a on ca.activityid = a.activityid where activity = 'Form:" + this.getClass().getSimpleName() + "' and ca.countid = c.countid) order by countname asc", null);
		if (c != null){
			if (c.getCount() != 0) {
				// One slot more than the row count to hold the placeholder; with 3 rows the arrays
				// have length 4 and rows 0..2 land at indexes 1..3.
				countryVArr = new String[c.getCount() + 1];
				countryArr = new String[c.getCount() + 1];
				
				countryArr[0] = "Select Country";
				countryVArr[0] = "";
				
				// The body runs before moveToNext, so this loop needs the cursor to be on its
				// first row already when rawQuery returns it.
				do {
					countryArr[c.getPosition() + 1] = c.getString(c.getColumnIndex("countname"));
					countryVArr[c.getPosition() + 1] = c.getString(c.getColumnIndex("countid"));
				} while (c.moveToNext());
				
			}else{
				// With no rows the count is 0, so this gives the same one-slot placeholder arrays
				// as the null-cursor branch.
				countryVArr = new String[c.getCount() + 1];
				countryArr = new String[c.getCount() + 1];
				
				countryArr[0] = "Select Country";
				countryVArr[0] = "";
			}
			c.close();
		}else{
			countryVArr = new String[1];
			countryArr = new String[1];
			
			countryArr[0] = "Select Country";
			countryVArr[0] = "";
		}
		
		dba.closeDB();
		
		dba = new DBAdapter(MainScreen.this);
		dba.openDBAdapter();
		// Only the current (first) row is read, so at most one set of four banner links is used;
		// if the table is empty the banner fields stay null.
		c = dba.rawQuery("select * from banners", null);
		if (c != null){
			if (c.getCount() != 0) {
				banner1 = c.getString(c.getColumnIndex("banner1"));
				banner2 = c.getString(c.getColumnIndex("banner2"));
				banner3 = c.getString(c.getColumnIndex("banner3"));
				banner4 = c.getString(c.getColumnIndex("banner4"));
			}
		}
		dba.closeDB();
		
		dba = new DBAdapter(MainScreen.this);
		dba.openDBAdapter();
		// Brands are not filtered by activity, unlike countries.
		c = dba.rawQuery("select * from brand order by brdname asc", null);
		if (c != null){
			if (c.getCount() != 0) {
				brandVArr = new String[c.getCount() + 1];
				brandArr = new String[c.getCount() + 1];
				
				brandArr[0] = "Select Brand";
				brandVArr[0] = "";
				
				do {
					brandArr[c.getPosition() + 1] = c.getString(c.getColumnIndex("brdname"));
					brandVArr[c.getPosition() + 1] = c.getString(c.getColumnIndex("brdid"));
				} while (c.moveToNext());
				
			}else{
				brandVArr = new String[c.getCount() + 1];
				brandArr = new String[c.getCount() + 1];
				
				brandArr[0] = "Select Brand";
				brandVArr[0] = "";
			}
			c.close();
		}else{
			brandVArr = new String[1];
			brandArr = new String[1];
			
			brandArr[0] = "Select Brand";
			brandVArr[0] = "";
		}
		
		dba.closeDB();
		
		dba = new DBAdapter(MainScreen.this);
		dba.openDBAdapter();
		// This initial city list is unfiltered; the country listener replaces it with an
		// activity-filtered list, optionally narrowed to one country.
		c = dba.rawQuery("select * from city order by cityname asc", null);
		if (c != null){
			if (c.getCount() != 0) {
				cityVArr = new String[c.getCount() + 1];
				cityArr = new String[c.getCount() + 1];
				
				cityArr[0] = "Select City";
				cityVArr[0] = "";
				
				do {
					cityArr[c.getPosition() + 1] = c.getString(c.getColumnIndex("cityname"));
					cityVArr[c.getPosition() + 1] = c.getString(c.getColumnIndex("cityid"));
				} while (c.moveToNext());
				
			}else{
				cityVArr = new String[c.getCount() + 1];
				cityArr = new String[c.getCount() + 1];
				
				cityArr[0] = "Select City";
				cityVArr[0] = "";
			}
			c.close();
		}else{
			cityVArr = new String[1];
			cityArr = new String[1];
			
			cityArr[0] = "Select City";
			cityVArr[0] = "";
		}
		
		dba.closeDB();
		
		dba = new DBAdapter(MainScreen.this);
		dba.openDBAdapter();
		c = dba.rawQuery("select * from category order by catname asc", null);
		if (c != null){
			if (c.getCount() != 0) {
				categoryVArr = new String[c.getCount() + 1];
				categoryArr = new String[c.getCount() + 1];
				
				categoryArr[0] = "Select Category";
				categoryVArr[0] = "";
				
				do {
					categoryArr[c.getPosition() + 1] = c.getString(c.getColumnIndex("catname"));
					categoryVArr[c.getPosition() + 1] = c.getString(c.getColumnIndex("catid"));
				} while (c.moveToNext());
				
			}else{
				categoryVArr = new String[c.getCount() + 1];
				categoryArr = new String[c.getCount() + 1];
				
				categoryArr[0] = "Select Category";
				categoryVArr[0] = "";
			}
			c.close();
		}else{
			categoryVArr = new String[1];
			categoryArr = new String[1];
			
			categoryArr[0] = "Select Category";
			categoryVArr[0] = "";
		}
		
		dba.closeDB();
		img1 = (ImageView)findViewById(R.id.img1);
		img1.setTag(banner1);
        img1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// A null tag (no banner row) throws inside the try, so the tap does nothing;
					// the same goes for a link no installed app can open.
					Uri uri = Uri.parse(v.getTag().toString());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));  
				} catch (Exception e){
			        // do nothing
			    } 
			}
		});
        img2 = (ImageView)findViewById(R.id.img2);
        img2.setTag(banner2);
        img2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Uri uri = Uri.parse(v.getTag().toString());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));  
				} catch (Exception e){
			        // do nothing
			    }  
			}
		});
        img3 = (ImageView)findViewById(R.id.img3);
        img3.setTag(banner3);
        img3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Uri uri = Uri.parse(v.getTag().toString());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));  
				} catch (Exception e){
			        // do nothing
			    }  
			}
		});
        img4 = (ImageView)findViewById(R.id.img4);
        img4.setTag(banner4);
        img4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Uri uri = Uri.parse(v.getTag().toString());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));  
				} catch (Exception e){
			        // do nothing
			    }  
			}
		});
        img5 = (ImageView)findViewById(R.id.img5);
        img5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Unlike the other four images, this one opens a fixed address instead of a
					// value from the banners table.
					String url = "https://www.hotel-brand.example/en/";
				    Uri uri = Uri.parse(url);
				    startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (Exception e){
			        // do nothing
			    }  
			}
		});
        
		ddlCountry = (Spinner) findViewById(R.id.ddlCountry);
		ddlBrand = (Spinner) findViewById(R.id.ddlBrand);
		ddlCity = (Spinner) findViewById(R.id.ddlCity);
		ddlCategory = (Spinner) findViewById(R.id.ddlCategory);
		txtHotel = (TextView) findViewById(R.id.txtHotel);
		listHotels = (ListView) findViewById(R.id.listHotels);
		txtHotelSales = (TextView) findViewById(R.id.txtHotelSales);
		contHotelSales = (RelativeLayout) findViewById(R.id.contHotelSales);
		
		// getSalesID can leave perhotid null when the personnel row has no matching hotel in the
		// left join; turning that into "" lets the length test below hide the shortcut.
		if (Vars.perhotid == null){
			Vars.perhotid = "";
		}
		if (Vars.perhotid.length() == 0){
			contHotelSales.setVisibility(View.GONE);
		}else{
			txtHotelSales.setText(Vars.perhotname);
			txtHotelSales.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Pins the current orientation so a rotation does not recreate the activity
					// while the progress dialog is showing.
					lockOrientation();
					dialog = ProgressDialog.show(MainScreen.this,
				            "Loading Hotel Information",
				            "Please wait...", true);
					lockOrientation();
					// DetailsPage takes the hotel to show from Vars.hotid, so it is set before the
					// intent is started.
					Vars.hotid = Vars.perhotid;
					Intent intent = new Intent(MainScreen.this, DetailsPage.class);
					startActivity(intent);
				}
			});
			contHotelSales.setVisibility(View.VISIBLE);
		}
		
		// Adapters are built over the label arrays only; the id for a choice is later read from
		// the matching V array at the spinner's selected position.
		listAdapter adapterCountry = new listAdapter(MainScreen.this, R.layout.itemlist, Arrays.asList(countryArr));
		ddlCountry.setAdapter(adapterCountry);
		adapterCountry.setDropDownViewResource(R.layout.itemlist);
		
		listAdapter adapterBrand = new listAdapter(MainScreen.this, R.layout.itemlist, Arrays.asList(brandArr));
		ddlBrand.setAdapter(adapterBrand);
		adapterBrand.setDropDownViewResource(R.layout.itemlist);
		
		listAdapter adapterCity = new listAdapter(MainScreen.this, R.layout.itemlist, Arrays.asList(cityArr));
		ddlCity.setAdapter(adapterCity);
		adapterCity.setDropDownViewResource(R.layout.itemlist);
		
		listAdapter adapterCategory = new listAdapter(MainScreen.this, R.layout.itemlist, Arrays.asList(categoryArr));
		ddlCategory.setAdapter(adapterCategory);
		adapterCategory.setDropDownViewResource(R.layout.itemlist);
		
		// Android spinners also report their first selection once layout is done, so this listener
		// runs at startup as well as on user changes.
		ddlCountry.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				
				
				DBAdapter dba = new DBAdapter(MainScreen.this);
				dba.openDBAdapter();
				
				// Cities are kept only when their country is linked to this screen's activity, the
				// same rule as the country list.
				String strQuery1 = "select * from city as c where exists(select * from countryactivity as ca inner join activity as a on ca.activityid = a.activityid where activity = 'Form:" + MainScreen.this.getClass().getSimpleName() + "' and ca.countid = c.countid) ", strQuery2 = "", strQuery3 = "order by cityname asc";
				
				// With a country chosen at position 2, this adds "c.countid = '<id at
				// countryVArr[2]>' " and the prefix below turns it into "and c.countid = ... ",
				// giving a query of the form "select ... exists(...) and c.countid = '...' order
				// by cityname asc".
				if(ddlCountry.getSelectedItemPosition() > 0){
					strQuery2 += "c.countid = '" + countryVArr[ddlCountry.getSelectedItemPosition()] + "' ";
				}
				
				if (!strQuery2.equals("")){
					strQuery2 = "and " + strQuery2;
				}
				
				Cursor c = dba.rawQuery(strQuery1 + strQuery2 + strQuery3, null);
				
				if (c != null){
					if (c.getCount() != 0) {
						cityVArr = new String[c.getCount() + 1];
						cityArr = new String[c.getCount() + 1];
						
						cityArr[0] = "Select City";
						cityVArr[0] = "";
						
						do {
							cityArr[c.getPosition() + 1] = c.getString(c.getColumnIndex("cityname"));
							cityVArr[c.getPosition() + 1] = c.getString(c.getColumnIndex("cityid"));
						} while (c.moveToNext());
						
					}else{
						cityVArr = new String[c.getCount() + 1];
						cityArr = new String[c.getCount() + 1];
						
						cityArr[0] = "Select City";
						cityVArr[0] = "";
					}
					c.close();
				}else{
					cityVArr = new String[1];
					cityArr = new String[1];
					
					cityArr[0] = "Select City";
					cityVArr[0] = "";
				}
				
				dba.closeDB();
				
				// Setting a new adapter resets the city spinner to its placeholder, so an earlier
				// city choice from another country is dropped before the hotels are refreshed.
				listAdapter adapterCity = new listAdapter(MainScreen.this, R.layout.itemlist, Arrays.asList(cityArr));
				ddlCity.setAdapter(adapterCity);
				adapterCity.setDropDownViewResource(R.layout.itemlist);
				
				refreshHotels();
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
				
			}
        });
		
		ddlCity.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				refreshHotels();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
        });
		
		ddlBrand.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				refreshHotels();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
        });
		
		ddlCategory.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				refreshHotels();
			}
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
        });
		
		listHotels.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clears the selected flag on every hotelfiles row before a new hotel is opened.
				DBAdapter dba = new DBAdapter(MainScreen.this);
    			dba.openDBAdapter();
    			String strQuery = "";
    			strQuery = "Update hotelfiles set selected = 0";
    			dba.execQuery(strQuery);
    			dba.closeDB();
				
    			String item = (String)listHotels.getItemAtPosition(position);
				String[] hotelInfo = item.split("\\|");
				
				// hotelsVArr is filled in the same row order as the list's items, so the clicked
				// position indexes the matching hotel id.
				Vars.hotid = hotelsVArr[position];
					
				Intent intent = new Intent(MainScreen.this, DetailsPage.class);
				startActivity(intent);
			}
		});
		
		// Fills the list for the initial spinner state; with every spinner on its placeholder this
		// just shows "Hotels: 0".
		refreshHotels();
	}
	
	/**
	 * Rebuilds the hotel list from the four spinner choices. Each spinner past its placeholder
	 * adds one condition, joined with "and"; e.g. country at position 2 plus category at position
	 * 1 gives "countid = '<c>' and hotelcategory.catid = '<k>' ". If no spinner has a choice the
	 * database is not queried and the list stays empty, since the reset steps run first.
	 */
	public void refreshHotels(){
		
		// Reset first, so a query that returns nothing or is skipped leaves an empty list and a
		// zero count rather than the previous results.
		txtHotel.setText("Hotels: 0");
		listHotels.setAdapter(null);
		hotelsArr = null;
		hotelsVArr = null;
		
		// distinct collapses the repeated rows the hotelcategory join yields for a hotel with
		// several categories.
		String strQuery1 = "select distinct h.hotid, hotname from hotel as h inner join city c on h.cityid = c.cityid inner join hotelcategory on hotelcategory.hotid = h.hotid ", strQuery2 = "", strQuery3 = "order by hotname asc";
		
		if(ddlCountry.getSelectedItemPosition() > 0){
			strQuery2 += "countid = '" + countryVArr[ddlCountry.getSelectedItemPosition()] + "' ";
		}
		
		if(ddlCity.getSelectedItemPosition() > 0){
			if (!strQuery2.equals("")){
				strQuery2 += "and ";
			}
			strQuery2 += "h.cityid = '" + cityVArr[ddlCity.getSelectedItemPosition()] + "' ";
		}
		
		if(ddlBrand.getSelectedItemPosition() > 0){
			if (!strQuery2.equals("")){
				strQuery2 += "and ";
			}
			strQuery2 += "brdid = '" + brandVArr[ddlBrand.getSelectedItemPosition()] + "' ";
		}
		
		if(ddlCategory.getSelectedItemPosition() > 0){
			if (!strQuery2.equals("")){
				strQuery2 += "and ";
			}
			strQuery2 += "hotelcategory.catid = '" + categoryVArr[ddlCategory.getSelectedItemPosition()] + "' ";
		}
		
		if (!strQuery2.equals("")){
			// Prepends the activity rules: the hotel's city must be in a country linked to this
			// screen's activity, and the hotel itself must be linked to it in hotelactivity.
			strQuery2 = "where exists(select * from countryactivity as ca inner join activity as a on ca.activityid = a.activityid where activity = 'Form:" + this.getClass().getSimpleName() + "' and ca.countid = c.countid) and exists(select * from hotelactivity as ca inner join activity as a on ca.activityid = a.activityid where activity = 'Form:" + this.getClass().getSimpleName() + "' and ca.hotid = h.hotid) and " + strQuery2;
			
			DBAdapter dba = new DBAdapter(MainScreen.this);
			dba.openDBAdapter();
			Cursor c = dba.rawQuery(strQuery1 + strQuery2 + strQuery3, null);
			
			if (c != null){
				if (c.getCount() != 0) {
					hotelsArr = new String[c.getCount()];
					hotelsVArr = new String[c.getCount()];
					
					do {
						// Each list item is "hotid|hotname", the format passed to
						// HotelsArrayAdapter and split by the list click handler.
						hotelsArr[c.getPosition()] = c.getString(c.getColumnIndex("hotid")) + "|" + c.getString(c.getColumnIndex("hotname"));
						hotelsVArr[c.getPosition()] = c.getString(c.getColumnIndex("hotid"));
					} while (c.moveToNext());
					
				}
				c.close();
			}
			
			dba.closeDB();
			
			// hotelsArr stays null when the cursor is null or empty, so no adapter is set and the
			// count stays at 0.
			if (hotelsArr != null){
				txtHotel.setText("Hotels: " + hotelsArr.length);
				HotelsArrayAdapter cca = new HotelsArrayAdapter(MainScreen.this, 0, hotelsArr);
				listHotels.setAdapter(cca);
			}
		}
	}
	
	/**
	 * Reads the first personnel row, joined to the hotel whose hotcode matches perhotcode, and
	 * copies the name, user level and that hotel's code, id and name into Vars. The three
	 * per-hotel fields are cleared first so no old values remain when the table is empty. Returns
	 * perid, or "" when there are no rows.
	 */
	protected String getSalesID(){
		String perId = "";
		Vars.perhotcode = "";
		Vars.perhotid = "";
		Vars.perhotname = "";
		DBAdapter db = new DBAdapter(getApplicationContext());
        db.openDBAdapter();
        Cursor c = db.rawQuery("select * from personnel as p left join hotel as h on perhotcode = hotcode", null);
        if (c != null){
			if (c.getCount() != 0){
				c.moveToFirst();
				Vars.salesname = c.getString(c.getColumnIndex("pername"));
				Vars.userlevel = c.getString(c.getColumnIndex("userlevel"));
				// Because of the left join these hotel columns are null when no hotel matches
				// perhotcode; onCreate turns a null perhotid into "".
				Vars.perhotcode = c.getString(c.getColumnIndex("hotcode"));
				Vars.perhotid = c.getString(c.getColumnIndex("hotid"));
				System.out.print(Vars.perhotid);
				Vars.perhotname = c.getString(c.getColumnIndex("hotname"));
				perId = c.getString(c.getColumnIndex("perid"));	
			}
			c.close();
        }
        db.closeDB();
		return perId;
	}
	
	/**
	 * Turns the current rotation and screen size into a fixed requested orientation, so the screen
	 * stays as it is. The size test tells whether the device's natural orientation is portrait or
	 * landscape. For example, with ROTATION_90 and 1280 by 800, width exceeds height, so landscape
	 * is locked; with 800 by 1280 at the same rotation the natural orientation is landscape, so
	 * reverse portrait is locked.
	 */
	private void lockOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int height, width;
		// Display.getSize first appeared in API 13 (HONEYCOMB_MR2); older releases use the
		// getHeight and getWidth calls.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
		{
		    height = display.getHeight();
		    width = display.getWidth();
		}
		else
		{
			Point size = new Point();
		    display.getSize(size);
		    height = size.y;
		    width = size.x;
		}
		switch (rotation) 
		{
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
			// ROTATION_0 lands here: the natural orientation is the one the size shows, portrait
			// when height exceeds width and landscape otherwise.
			default :
				if (height > width)
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
		}
	}
}
