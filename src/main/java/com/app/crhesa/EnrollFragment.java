/*
 * Runs an enrollment form whose visible sections and required fields depend on enrollType (0 to
 * 4), with country, state, city, hotel and language spinners filled from the local database
 * through DBAdapter. Each spinner is backed by a pair of arrays, display names and ids, with an
 * empty-id placeholder at index 0. A press on Save or Save later runs checkForm, then either
 * stores the entry locally in saveEnrollment or, for a new application, packs it into the
 * pipe-delimited data string, probes the server with CheckInternetTask and uploads it with
 * SendTasks. A missing sales id sends the user to AppSettings, and onActivityResult resumes the
 * save.
 */
package com.app.crhesa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Create instances through newInstance, so that applicationId and enrollType are set before
 * onCreateView reads them. An applicationId of "0" marks a new entry; any other value is an _id in
 * the applications table, which is loaded into the form for editing.
 */
public final class EnrollFragment extends Fragment {
	
	CustomScrollView scrollView;	
	TextView lblTop;
	RadioGroup rgTypes;
	RadioButton radioCC4B, radioCC4P, radioBoth;
	CheckBox chkMemberCard, chkReceiveUpdates;
	EditText txtAddress, txtAddress2, txtAddress3, txtBusinessType, txtCity, txtCompany, txtEmail, txtFname, txtLname, txtPhone,
			txtTitle, txtWebsite, txtZipCode, txtPromo, txtCPassword,txtPassword, txtFax, txtRoomNights, txtMeetings, txtMobile;
	LinearLayout layoutAddress, layoutBusinessType, layoutCity, layoutCompany, layoutCompanyInfo, layoutContactInfo, layoutCountry, layoutEmail,
			layoutDOB, layoutRoomNights, layoutMeetings, layoutMobile, layoutFname, layoutHotel, layoutLang, layoutLname, layoutMemberCard, layoutPhone, layoutReceiveUpdates, layoutState, layoutTitle,
			layoutWebsite, layoutZipCode, layoutPromo, layoutPassword, layoutFax;

	Spinner ddlCity, ddlCountry, ddlHotel, ddlLang, ddlState;
	TextView lblAddress, lblBusinessType, lblCity, lblCompany, lblCountry, lblHotel, lblEmail, lblFname, lblLang, lblLname, lblPhone, lblState, lblTitle,
			 lblWebsite, lblZipCode, lblMemberCard, lblPromo, lblPassword, txtDOB, lblFax, lblDOB, lblRoomNights, lblMeetings, lblMobile;
	TextView lblAddressErr, lblBusinessTypeErr, lblCityErr, lblCompanyErr, lblCountryErr, lblHotelErr, lblEmailErr, lblFnameErr, lblLangErr, lblLnameErr,
			lblPhoneErr, lblStateErr, lblTitleErr, lblWebsiteErr, lblZipCodeErr, lblMemberCardErr, lblPromoErr, lblPasswordErr, lblReceiveUpdates, lblContactInfo,
			lblFaxErr, lblDOBErr, lblRoomNightsErr, lblMeetingsErr, lblMobileErr;
	Button btnSave, btnSaveLater;
	LinearLayout btnSpace;

	/**
	 * Display names for the spinners, each index-aligned with the matching id array on the next
	 * line; index 0 holds the "Select ..." placeholder text.
	 */
	String[] countryArr, cityArr, stateArr, hotelsArr, langArr;
	/**
	 * Ids for the spinner rows. Index 0 is "" for the placeholder, so position 0 means nothing was
	 * picked, and it is saved as an empty value.
	 */
	String[] countryVArr, cityVArr, stateVArr, hotelsVArr, langVArr;

	/**
	 * Pipe-delimited snapshot of the form, built by the Save button for a new application.
	 * SendTasks uploads exactly this string, so it reflects the form as it was when Save was
	 * pressed.
	 */
	String data = "";
	/**
	 * Values that the set methods select after reloading their spinner. countryId, stateId,
	 * hotelId and langId are matched against ids, and cityname against the city display name. Each
	 * show method resets all of them to "".
	 */
	String countryId = "", cityname = "", stateId = "", hotelId = "", langId = "";
	/**
	 * Date of birth format used by setInitDate, with the day first: 7 May 1990 prints as
	 * 07/05/1990.
	 */
	SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Root view from onCreateView. Every database helper takes its Context from it, so none of
	 * them may run before onCreateView.
	 */
	View v;
	String curdate;
	/**
	 * init stays true while onCreateView fills the spinners, so the selection listeners do not
	 * cascade reloads during setup. savelater records which button was pressed last, and
	 * onActivityResult uses it to decide whether a login is followed by a local save or an upload.
	 */
	boolean init = true, savelater = true;
	/**
	 * Carried across instance state under KEY_CONTENT by onCreate and onSaveInstanceState.
	 */
	private String mContent = "";
	private static final String KEY_CONTENT = "Intro:Content";
	private String applicationId = "";
	/**
	 * Holds a value from 0 to 4 and chooses the show method, the checkForm rules and the apptype
	 * that is stored. Type 2 is stored as two rows, one of type 0 and one of type 1.
	 */
	int enrollType;
	/**
	 * Date picker state. The month is zero-based as in Calendar, so May is 4.
	 */
	private int mDobYear;
	private int mDobMonth;
	private int mDobDay;

	/**
	 * Progress dialog shown while a network task runs. Both tasks dismiss it in onPostExecute, and
	 * when CheckInternetTask chains to SendTasks it shows a new one.
	 */
	private ProgressDialog dialog;

	/**
	 * Request code for the AppSettings screen, which is started when no sales id is on file;
	 * onActivityResult matches on it.
	 */
	private static final int LOGIN_REQUEST = 1890;

	/**
	 * Creates a fragment for the given application id ("0" for a new one)
	 * and enrollment type.
	 */
	public static EnrollFragment newInstance(String applicationId, int type) {
		EnrollFragment fragment = new EnrollFragment();
		fragment.applicationId = applicationId;
		fragment.enrollType = type;
		return fragment;
	}
	
	/**
	 * Pins the activity to the orientation it shows now, so that a rotation does not change the
	 * screen while a send and its progress dialog run; the tasks later request landscape. Rotation
	 * alone cannot tell portrait from landscape, because devices differ in their natural
	 * orientation, so width and height are compared as well.
	 */
	@SuppressLint("NewApi")
	private void lockOrientation()
    {
    Display display = getActivity().getWindowManager().getDefaultDisplay();
    int rotation = display.getRotation();
    int height;
    int width;
    // getSize exists only from HONEYCOMB_MR2 on, so older releases read the size through getWidth
    // and getHeight.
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
    // Example: rotation 90 on a 1280 by 800 screen, wider than tall, locks landscape. Rotation 90
    // on an 800 by 1280 screen means the device is naturally landscape, so it locks reverse
    // portrait.
    switch (rotation)
    {
        case Surface.ROTATION_90:
            if (width > height)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            break;
        case Surface.ROTATION_180: 
            if (height > width)
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            else
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); 
            break;
        case Surface.ROTATION_270:
            if (width > height)
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            else
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        // Rotation 0 lands here: a screen taller than wide locks portrait, otherwise landscape.
        default :
            if (height > width)
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
	}
	
	/**
	 * Opens a date picker seeded with the stored date of birth parts. The chosen date replaces
	 * them, and setInitDate redraws txtDOB. It takes its Context from v, so it must only fire
	 * after onCreateView.
	 */
	private OnClickListener mDateClickListener = new OnClickListener() {
		public void onClick(View arg0) {
			DatePickerDialog dpg = new DatePickerDialog(v.getContext(), android.R.style.Theme_Holo_Dialog, 
					new DatePickerDialog.OnDateSetListener() {
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							mDobYear = year;
							mDobMonth = monthOfYear;
							mDobDay = dayOfMonth;
							setInitDate();
						}
					}, mDobYear, mDobMonth, mDobDay);
			dpg.show();
		}
	};
	
	/**
	 * Formats the stored year, month and day with formatter, keeps curdate in step and shows the
	 * result in txtDOB. Example: 1990, 4, 7 gives "07/05/1990", because Calendar months start at
	 * 0.
	 */
	private void setInitDate()
	{
		Calendar cal = Calendar.getInstance();
		
		cal.set(mDobYear, mDobMonth, mDobDay);
		
		curdate = formatter.format(cal.getTime());
		
		txtDOB.setText(curdate);						
	}

	/**
	 * Reloads ddlCountry with the countries that countryactivity links to an activity named
	 * "Form:" followed by the host activity's simple class name, then selects the row whose id
	 * equals countryId. strCond is still empty at this point, so the condition always starts with
	 * " where".
	 */
	public void setCountry() {
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();

		String strQuery = "select * from country as c";
		String strCond = "";

		if (strCond.equals("")) {
			strCond += " where";
		} else {
			strCond += " and";
		}

		strCond = strCond
				+ " exists(select * from countryactivity as ca inner join activity as a on ca.activityid = a.activityid where activity = 'Form:" + this.getActivity().getClass().getSimpleName() + "' and ca.countid = c.countid)";

		strQuery += strCond;
		strQuery += " order by countname asc";

		// The do-while reads a row before moving, so it expects the cursor from DBAdapter.rawQuery
		// to be on its first row already. Cursor row k goes to index k + 1, after the placeholder,
		// and idx tracks the same index. curidx therefore ends as the array index of the last row
		// whose id equals countryId, or 0 if no row matches.
		Cursor c;
		int idx = 0, curidx = 0;
		c = dba.rawQuery(strQuery, null);
		// An empty cursor and a null cursor both yield one-element arrays that hold only the
		// placeholder. The spinner is therefore never empty, and position 0 is always valid.
		if (c != null) {
			if (c.getCount() != 0) {
				countryVArr = new String[(c.getCount() + 1)];
				countryArr = new String[(c.getCount() + 1)];

				countryArr[0] = "Select Country";
				countryVArr[0] = "";
				idx++;

				do {
					countryArr[(c.getPosition() + 1)] = c.getString(c
							.getColumnIndex("countname"));
					countryVArr[(c.getPosition() + 1)] = c.getString(c
							.getColumnIndex("countid"));

					if (countryVArr[(c.getPosition() + 1)].equals(countryId)) {
						curidx = idx;
					}

					idx++;
				} while (c.moveToNext());
			} else {
				countryVArr = new String[(c.getCount() + 1)];
				countryArr = new String[(c.getCount() + 1)];

				countryArr[0] = "Select Country";
				countryVArr[0] = "";
			}
			c.close();
		} else {
			countryVArr = new String[1];
			countryArr = new String[1];

			countryArr[0] = "Select Country";
			countryVArr[0] = "";
		}
		// The database is closed before the adapter is built, because the arrays already hold
		// everything the spinner shows.
		dba.closeDB();

		listAdapter adapterCountry = new listAdapter(v.getContext(), R.layout.itemlist, Arrays.asList(countryArr));
		this.ddlCountry.setAdapter(adapterCountry);
		adapterCountry.setDropDownViewResource(R.layout.itemlist);
		
		// Example: with countryId "5" on the third cursor row, curidx is 3 and that country is
		// shown. With countryId "" nothing matches, so the placeholder stays selected.
		this.ddlCountry.setSelection(curidx);
	}

	/**
	 * Reloads ddlState from the states table. When a country is picked in ddlCountry (position
	 * above 0), only that country's states are loaded; otherwise all states are loaded. The entry
	 * whose id equals stateId is then selected. Because this reads ddlCountry's current selection,
	 * setCountry must run first. Rows are placed and matched as in setCountry.
	 */
	public void setState() {
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();

		String strQuery = "select * from states";
		String strCond = "";

		int i = ddlCountry.getSelectedItemPosition();
		if (i > 0) {
			if (strCond.equals("")) {
				strCond += " where";
			} else {
				strCond += " and";
			}

			// The id is taken from countryVArr at the spinner's position, so the array and the
			// adapter must come from the same setCountry run.
			strCond = strCond + " countid = '" + countryVArr[i] + "'";
		}

		 
		strQuery += strCond;
		strQuery += " order by statename asc";

		Cursor c;
		int idx = 0, curidx = 0;
		c = dba.rawQuery(strQuery, null);
		if (c != null) {
			if (c.getCount() != 0) {
				stateVArr = new String[(c.getCount() + 1)];
				stateArr = new String[(c.getCount() + 1)];

				stateArr[0] = "Select State/Province";
				stateVArr[0] = "";
				idx++;

				do {
					stateArr[(c.getPosition() + 1)] = c.getString(c
							.getColumnIndex("statename"));
					stateVArr[(c.getPosition() + 1)] = c.getString(c
							.getColumnIndex("stateid"));

					if (stateVArr[(c.getPosition() + 1)].equals(stateId)) {
						curidx = idx;
					}

					idx++;
				} while (c.moveToNext());

			} else {
				stateVArr = new String[(c.getCount() + 1)];
				stateArr = new String[(c.getCount() + 1)];

				stateArr[0] = "Select State/Province";
				stateVArr[0] = "";
			}
			c.close();
		} else {
			stateVArr = new String[1];
			stateArr = new String[1];

			stateArr[0] = "Select State/Province";
			stateVArr[0] = "";
		}
		dba.closeDB();

		listAdapter adapterState = new listAdapter(v.getContext(), R.layout.itemlist, Arrays.asList(stateArr));
		this.ddlState.setAdapter(adapterState);
		adapterState.setDropDownViewResource(R.layout.itemlist);
		ddlState.setSelection(curidx);
	}

	/**
	 * Same pattern as setState, applied to the city table. The saved pick, however, is matched by
	 * comparing cityname with the display names in cityArr, because stored applications hold the
	 * city name rather than its id.
	 */
	public void setCity() {
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();

		String strQuery = "select * from city";
		String strCond = "";

		int i = ddlCountry.getSelectedItemPosition();
		if (i > 0) {
			if (strCond.equals("")) {
				strCond += " where";
			} else {
				strCond += " and";
			}

			strCond = strCond + " countid = '" + countryVArr[i] + "'";
		}

		 
		strQuery += strCond;
		strQuery += " order by cityname asc";

		Cursor c;
		int idx = 0, curidx = 0;
		c = dba.rawQuery(strQuery, null);
		if (c != null) {
			if (c.getCount() != 0) {
				cityVArr = new String[(c.getCount() + 1)];
				cityArr = new String[(c.getCount() + 1)];

				cityArr[0] = "Select City";
				cityVArr[0] = "";
				idx++;

				do {
					cityArr[(c.getPosition() + 1)] = c.getString(c
							.getColumnIndex("cityname"));
					cityVArr[(c.getPosition() + 1)] = c.getString(c
							.getColumnIndex("cityid"));

					if (cityArr[(c.getPosition() + 1)].equals(cityname)) {
						curidx = idx;
					}

					idx++;
				} while (c.moveToNext());
			} else {
				cityVArr = new String[(c.getCount() + 1)];
				cityArr = new String[(c.getCount() + 1)];

				cityArr[0] = "Select City";
				cityVArr[0] = "";
			}
			c.close();
		} else {
			cityVArr = new String[1];
			cityArr = new String[1];

			cityArr[0] = "Select City";
			cityVArr[0] = "";
		}
		dba.closeDB();

		listAdapter adapterCity = new listAdapter(v.getContext(), R.layout.itemlist, Arrays.asList(cityArr));
		this.ddlCity.setAdapter(adapterCity);
		adapterCity.setDropDownViewResource(R.layout.itemlist);
		ddlCity.setSelection(curidx);
		// A saved city name that is not in the list leaves the placeholder selected and goes into
		// the free-text txtCity. checkForm and saveEnrollment accept that text in place of a
		// spinner pick.
		if (curidx == 0 && !cityname.equals(""))  {
			txtCity.setText(cityname);
		}
	}

	/**
	 * Reloads ddlHotel with distinct hotels that have a hotelcategory row, whose city's country is
	 * linked to this form's activity through countryactivity, and that hotelactivity links to the
	 * same activity. A city picked in ddlCity narrows the list to that city, so setCity must run
	 * before this. The hotel whose id equals hotelId is selected.
	 */
	public void setHotels() {
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();

		String strQuery = "select distinct h.hotid, hotname from hotel as h inner join city as c on h.cityid = c.cityid inner join hotelcategory on hotelcategory.hotid = h.hotid";
		String strCond = "";

		int i = ddlCountry.getSelectedItemPosition();

		if (strCond.equals("")) {
			strCond += " where";
		} else {
			strCond += " and";
		}

		strCond = strCond
				+ " exists(select * from countryactivity as ca inner join activity as a on ca.activityid = a.activityid where activity = 'Form:" + this.getActivity().getClass().getSimpleName() + "' and ca.countid = c.countid) and exists(select * from hotelactivity as ca inner join activity as a on ca.activityid = a.activityid where activity = 'Form:" + this.getActivity().getClass().getSimpleName() + "' and ca.hotid = h.hotid)";

		

		i = ddlCity.getSelectedItemPosition();
		if (i > 0) {
			if (strCond.equals("")) {
				strCond += " where";
			} else {
				strCond += " and";
			}

			// cityVArr holds city ids, so this filter compares ids even though saved applications
			// keep the city name.
			strCond = strCond + " h.cityid = '" + cityVArr[i] + "'";
		}

		strQuery += strCond;
		strQuery += " order by hotname asc";

		Cursor c;
		int idx = 0, curidx = 0;
		c = dba.rawQuery(strQuery, null);
		if (c != null) {
			if (c.getCount() != 0) {
				hotelsVArr = new String[(c.getCount() + 1)];
				hotelsArr = new String[(c.getCount() + 1)];

				hotelsArr[0] = "Select Hotel";
				hotelsVArr[0] = "";
				idx++;

				do {
					hotelsArr[(c.getPosition() + 1)] = c.getString(c
							.getColumnIndex("hotname"));
					hotelsVArr[(c.getPosition() + 1)] = c.getString(c
							.getColumnIndex("hotid"));

					if (hotelsVArr[(c.getPosition() + 1)].equals(hotelId)) {
						curidx = idx;
					}

					idx++;
				} while (c.moveToNext());
			} else {
				hotelsVArr = new String[(c.getCount() + 1)];
				hotelsArr = new String[(c.getCount() + 1)];

				hotelsArr[0] = "Select Hotel";
				hotelsVArr[0] = "";
			}
			c.close();
		} else {
			hotelsVArr = new String[1];
			hotelsArr = new String[1];

			hotelsArr[0] = "Select Hotel";
			hotelsVArr[0] = "";
		}
		dba.closeDB();

		listAdapter adapterHotel = new listAdapter(v.getContext(), R.layout.itemlist, Arrays.asList(hotelsArr));
		this.ddlHotel.setAdapter(adapterHotel);
		adapterHotel.setDropDownViewResource(R.layout.itemlist);
		ddlHotel.setSelection(curidx);
	}

	/**
	 * Reloads ddlLang from every row of langs in name order, with no filter, and selects the row
	 * whose id equals langId.
	 */
	public void setLanguage() {
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();

		String strQuery = "select * from langs";
		String strCond = "";


		strQuery += strCond;
		strQuery += " order by langname asc";

		Cursor c;
		int idx = 0, curidx = 0;
		c = dba.rawQuery(strQuery, null);
		if (c != null) {
			if (c.getCount() != 0) {
				langVArr = new String[(c.getCount() + 1)];
				langArr = new String[(c.getCount() + 1)];

				langArr[0] = "Select Language Preference";
				langVArr[0] = "";
				idx++;

				do {
					langArr[(c.getPosition() + 1)] = c.getString(c
							.getColumnIndex("langname"));
					langVArr[(c.getPosition() + 1)] = c.getString(c
							.getColumnIndex("langid"));

					if (langVArr[(c.getPosition() + 1)].equals(langId)) {
						curidx = idx;
					}
					idx++;
				} while (c.moveToNext());
			} else {
				langVArr = new String[(c.getCount() + 1)];
				langArr = new String[(c.getCount() + 1)];

				langArr[0] = "Select Language Preference";
				langVArr[0] = "";
			}
			c.close();
		} else {
			langVArr = new String[1];
			langArr = new String[1];

			langArr[0] = "Select Language Preference";
			langVArr[0] = "";
		}
		dba.closeDB();

		listAdapter adapterLang = new listAdapter(v.getContext(), R.layout.itemlist, Arrays.asList(langArr));
		this.ddlLang.setAdapter(adapterLang);
		adapterLang.setDropDownViewResource(R.layout.itemlist);
		ddlLang.setSelection(curidx);
	}

	/**
	 * Restores mContent when the saved state carries KEY_CONTENT. Without saved state, the field
	 * keeps its "" default.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	/**
	 * Builds the form in a fixed order. Views are looked up, labels are made focusable, the start
	 * type is shown, button handlers are attached, the spinners are filled and the spinner
	 * listeners are attached. For an existing application, the stored row is then loaded over the
	 * form. init is cleared at the end, for a new application or once a stored row is loaded, so
	 * the listeners do not reload the dependent lists during setup.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.enrollviewfragment, container, false);
		Vars.scaleViewAndChildren(v.getContext(), v, Vars.scale);

		// The date of birth starts as today's date, which setInitDate then shows in txtDOB.
		Calendar cal = Calendar.getInstance();
		
		cal.setTime(new Date());
		
		mDobYear = cal.get(Calendar.YEAR);
		mDobMonth = cal.get(Calendar.MONTH);
		mDobDay = cal.get(Calendar.DAY_OF_MONTH);
		
		scrollView = (CustomScrollView) v.findViewById(R.id.scrollView);
		lblTop = (TextView) v.findViewById(R.id.lblTop);
		rgTypes = (RadioGroup) v.findViewById(R.id.rgTypes);
		radioCC4B = (RadioButton) v.findViewById(R.id.radioCC4B);
		radioCC4P = (RadioButton) v.findViewById(R.id.radioCC4P);
		radioBoth = (RadioButton) v.findViewById(R.id.radioBoth);
		chkMemberCard = (CheckBox) v.findViewById(R.id.chkMemberCard);
		chkReceiveUpdates = (CheckBox) v.findViewById(R.id.chkReceiveUpdates);
		txtAddress = (EditText) v.findViewById(R.id.txtAddress);
		txtAddress2 = (EditText) v.findViewById(R.id.txtAddress2);
		txtAddress3 = (EditText) v.findViewById(R.id.txtAddress3);
		txtBusinessType = (EditText) v.findViewById(R.id.txtBusinessType);
		txtCity = (EditText) v.findViewById(R.id.txtCity);
		txtCompany = (EditText) v.findViewById(R.id.txtCompany);
		txtEmail = (EditText) v.findViewById(R.id.txtEmail);
		txtFname = (EditText) v.findViewById(R.id.txtFname);
		txtLname = (EditText) v.findViewById(R.id.txtLname);
		txtPhone = (EditText) v.findViewById(R.id.txtPhone);
		txtTitle = (EditText) v.findViewById(R.id.txtTitle);
		txtWebsite = (EditText) v.findViewById(R.id.txtWebsite);
		txtZipCode = (EditText) v.findViewById(R.id.txtZipCode);
		txtPromo = (EditText) v.findViewById(R.id.txtPromo);
		txtPassword = (EditText) v.findViewById(R.id.txtPassword);
		txtCPassword = (EditText) v.findViewById(R.id.txtCPassword);
		txtRoomNights = (EditText) v.findViewById(R.id.txtRoomNights);
		txtFax = (EditText) v.findViewById(R.id.txtFax);
		txtMeetings = (EditText) v.findViewById(R.id.txtMeetings);
		txtMobile = (EditText) v.findViewById(R.id.txtMobile);
		layoutAddress = (LinearLayout) v.findViewById(R.id.layoutAddress);
		layoutBusinessType = (LinearLayout) v
				.findViewById(R.id.layoutBusinessType);
		layoutCity = (LinearLayout) v.findViewById(R.id.layoutCity);
		layoutCompany = (LinearLayout) v.findViewById(R.id.layoutCompany);
		layoutCompanyInfo = (LinearLayout) v.findViewById(R.id.layoutCompanyInfo);
		layoutContactInfo = (LinearLayout) v.findViewById(R.id.layoutContactInfo);
		layoutCountry = (LinearLayout) v.findViewById(R.id.layoutCountry);
		layoutHotel = (LinearLayout) v.findViewById(R.id.layoutHotel);
		layoutEmail = (LinearLayout) v.findViewById(R.id.layoutEmail);
		layoutFname = (LinearLayout) v.findViewById(R.id.layoutFname);
		layoutLang = (LinearLayout) v.findViewById(R.id.layoutLang);
		layoutLname = (LinearLayout) v.findViewById(R.id.layoutLname);
		layoutMemberCard = (LinearLayout) v.findViewById(R.id.layoutMemberCard);
		layoutPhone = (LinearLayout) v.findViewById(R.id.layoutPhone);
		layoutReceiveUpdates = (LinearLayout) v.findViewById(R.id.layoutReceiveUpdates);
		layoutState = (LinearLayout) v.findViewById(R.id.layoutState);
		layoutTitle = (LinearLayout) v.findViewById(R.id.layoutTitle);
		layoutWebsite = (LinearLayout) v.findViewById(R.id.layoutWebsite);
		layoutZipCode = (LinearLayout) v.findViewById(R.id.layoutZipCode);
		layoutPromo = (LinearLayout) v.findViewById(R.id.layoutPromo);
		layoutPassword = (LinearLayout) v.findViewById(R.id.layoutPassword);
		layoutFax = (LinearLayout) v.findViewById(R.id.layoutFax);
		layoutDOB = (LinearLayout) v.findViewById(R.id.layoutDOB);
		layoutRoomNights = (LinearLayout) v.findViewById(R.id.layoutRoomNights);
		layoutMeetings = (LinearLayout) v.findViewById(R.id.layoutMeetings);
		layoutMobile = (LinearLayout) v.findViewById(R.id.layoutMobile);
		ddlCity = (Spinner) v.findViewById(R.id.ddlCity);
		ddlCountry = (Spinner) v.findViewById(R.id.ddlCountry);
		ddlHotel = (Spinner) v.findViewById(R.id.ddlHotel);
		ddlLang = (Spinner) v.findViewById(R.id.ddlLang);
		ddlState = (Spinner) v.findViewById(R.id.ddlState);
		lblAddress = (TextView) v.findViewById(R.id.lblAddress);
		lblBusinessType = (TextView) v.findViewById(R.id.lblBusinessType);
		lblCity = (TextView) v.findViewById(R.id.lblCity);
		lblCompany = (TextView) v.findViewById(R.id.lblCompany);
		lblCountry = (TextView) v.findViewById(R.id.lblCountry);
		lblHotel = (TextView) v.findViewById(R.id.lblHotel);
		lblEmail = (TextView) v.findViewById(R.id.lblEmail);
		lblFname = (TextView) v.findViewById(R.id.lblFname);
		lblLang = (TextView) v.findViewById(R.id.lblLang);
		lblLname = (TextView) v.findViewById(R.id.lblLname);
		lblPhone = (TextView) v.findViewById(R.id.lblPhone);
		lblState = (TextView) v.findViewById(R.id.lblState);
		lblTitle = (TextView) v.findViewById(R.id.lblTitle);
		lblWebsite = (TextView) v.findViewById(R.id.lblWebsite);
		lblZipCode = (TextView) v.findViewById(R.id.lblZipCode);
		lblMemberCard = (TextView) v.findViewById(R.id.lblMemberCard);
		lblPromo = (TextView) v.findViewById(R.id.lblPromo);
		lblPassword = (TextView) v.findViewById(R.id.lblPassword);
		txtDOB = (TextView) v.findViewById(R.id.txtDOB);
		lblFax = (TextView) v.findViewById(R.id.lblFax);
		lblDOB = (TextView) v.findViewById(R.id.lblDOB);
		lblRoomNights = (TextView) v.findViewById(R.id.lblRoomNights);
		lblMeetings = (TextView) v.findViewById(R.id.lblMeetings);
		lblMobile = (TextView) v.findViewById(R.id.lblMobile);
		
		
		lblAddressErr = (TextView) v.findViewById(R.id.lblAddressErr);
		lblBusinessTypeErr = (TextView) v.findViewById(R.id.lblBusinessTypeErr);
		lblCityErr = (TextView) v.findViewById(R.id.lblCityErr);
		lblCompanyErr = (TextView) v.findViewById(R.id.lblCompanyErr);
		lblCountryErr = (TextView) v.findViewById(R.id.lblCountryErr);
		lblHotelErr = (TextView) v.findViewById(R.id.lblHotelErr);
		lblEmailErr = (TextView) v.findViewById(R.id.lblEmailErr);
		lblFnameErr = (TextView) v.findViewById(R.id.lblFnameErr);
		lblLangErr = (TextView) v.findViewById(R.id.lblLangErr);
		lblLnameErr = (TextView) v.findViewById(R.id.lblLnameErr);
		lblPhoneErr = (TextView) v.findViewById(R.id.lblPhoneErr);
		lblStateErr = (TextView) v.findViewById(R.id.lblStateErr);
		lblTitleErr = (TextView) v.findViewById(R.id.lblTitleErr);
		lblWebsiteErr = (TextView) v.findViewById(R.id.lblWebsiteErr);
		lblZipCodeErr = (TextView) v.findViewById(R.id.lblZipCodeErr);
		lblMemberCardErr = (TextView) v.findViewById(R.id.lblMemberCardErr);
		lblPromoErr = (TextView) v.findViewById(R.id.lblPromoErr);
		lblPasswordErr = (TextView) v.findViewById(R.id.lblPasswordErr);
		lblReceiveUpdates = (TextView) v.findViewById(R.id.lblReceiveUpdates);
		lblContactInfo = (TextView) v.findViewById(R.id.lblContactInfo);
		lblFaxErr = (TextView) v.findViewById(R.id.lblFaxErr);
		lblDOBErr = (TextView) v.findViewById(R.id.lblDOBErr);
		lblRoomNightsErr = (TextView) v.findViewById(R.id.lblRoomNightsErr);
		lblMeetingsErr = (TextView) v.findViewById(R.id.lblMeetingsErr);
		lblMobileErr = (TextView) v.findViewById(R.id.lblMobileErr);
		
		
		btnSave = (Button) v.findViewById(R.id.btnSave);
		btnSaveLater = (Button) v.findViewById(R.id.btnSaveLater);
		btnSpace = (LinearLayout) v.findViewById(R.id.btnSpace);
		
		
		// Text labels and error labels are made focusable, including in touch mode, because a view
		// that is not focusable ignores requestFocus. checkForm and saveEnrollment move focus to
		// such labels.
		lblAddressErr.setFocusable(true);
		lblBusinessTypeErr.setFocusable(true);
		lblCityErr.setFocusable(true);
		lblCompanyErr.setFocusable(true);
		lblCountryErr.setFocusable(true);
		lblHotelErr.setFocusable(true);
		lblEmailErr.setFocusable(true);
		lblFnameErr.setFocusable(true);
		lblLangErr.setFocusable(true);
		lblLnameErr.setFocusable(true);
		lblPhoneErr.setFocusable(true);
		lblStateErr.setFocusable(true);
		lblTitleErr.setFocusable(true);
		lblWebsiteErr.setFocusable(true);
		lblZipCodeErr.setFocusable(true);
		lblMemberCardErr.setFocusable(true);
		lblPromoErr.setFocusable(true);
		lblPasswordErr.setFocusable(true);
		lblTop.setFocusable(true);
		chkReceiveUpdates.setFocusable(true);
		chkMemberCard.setFocusable(true);
		lblFaxErr.setFocusable(true);
		lblDOBErr.setFocusable(true);
		lblRoomNightsErr.setFocusable(true);
		lblMeetingsErr.setFocusable(true);
		lblMobileErr.setFocusable(true);
		
		
		lblAddressErr.setFocusableInTouchMode(true);
		lblBusinessTypeErr.setFocusableInTouchMode(true);
		lblCityErr.setFocusableInTouchMode(true);
		lblCompanyErr.setFocusableInTouchMode(true);
		lblCountryErr.setFocusableInTouchMode(true);
		lblHotelErr.setFocusableInTouchMode(true);
		lblEmailErr.setFocusableInTouchMode(true);
		lblFnameErr.setFocusableInTouchMode(true);
		lblLangErr.setFocusableInTouchMode(true);
		lblLnameErr.setFocusableInTouchMode(true);
		lblPhoneErr.setFocusableInTouchMode(true);
		lblStateErr.setFocusableInTouchMode(true);
		lblTitleErr.setFocusableInTouchMode(true);
		lblWebsiteErr.setFocusableInTouchMode(true);
		lblZipCodeErr.setFocusableInTouchMode(true);
		lblMemberCardErr.setFocusableInTouchMode(true);
		lblPromoErr.setFocusableInTouchMode(true);
		lblPasswordErr.setFocusableInTouchMode(true);
		lblTop.setFocusableInTouchMode(true);
		chkReceiveUpdates.setFocusableInTouchMode(true);
		chkMemberCard.setFocusableInTouchMode(true);
		lblFaxErr.setFocusableInTouchMode(true);
		lblDOBErr.setFocusableInTouchMode(true);
		lblRoomNightsErr.setFocusableInTouchMode(true);
		lblMeetingsErr.setFocusableInTouchMode(true);
		lblMobileErr.setFocusableInTouchMode(true);
		
		lblAddress.setFocusable(true);
		lblBusinessType.setFocusable(true);
		lblCity.setFocusable(true);
		lblCompany.setFocusable(true);
		lblCountry.setFocusable(true);
		lblHotel.setFocusable(true);
		lblEmail.setFocusable(true);
		lblFname.setFocusable(true);
		lblLang.setFocusable(true);
		lblLname.setFocusable(true);
		lblPhone.setFocusable(true);
		lblState.setFocusable(true);
		lblTitle.setFocusable(true);
		lblWebsite.setFocusable(true);
		lblZipCode.setFocusable(true);
		lblMemberCard.setFocusable(true);
		lblPromo.setFocusable(true);
		lblPassword.setFocusable(true);
		lblTop.setFocusable(true);
		lblFax.setFocusable(true);
		lblDOB.setFocusable(true);
		lblRoomNights.setFocusable(true);
		lblMeetings.setFocusable(true);
		lblMobile.setFocusable(true);
		
		lblAddress.setFocusableInTouchMode(true);
		lblBusinessType.setFocusableInTouchMode(true);
		lblCity.setFocusableInTouchMode(true);
		lblCompany.setFocusableInTouchMode(true);
		lblCountry.setFocusableInTouchMode(true);
		lblHotel.setFocusableInTouchMode(true);
		lblEmail.setFocusableInTouchMode(true);
		lblFname.setFocusableInTouchMode(true);
		lblLang.setFocusableInTouchMode(true);
		lblLname.setFocusableInTouchMode(true);
		lblPhone.setFocusableInTouchMode(true);
		lblState.setFocusableInTouchMode(true);
		lblTitle.setFocusableInTouchMode(true);
		lblWebsite.setFocusableInTouchMode(true);
		lblZipCode.setFocusableInTouchMode(true);
		lblMemberCard.setFocusableInTouchMode(true);
		lblPromo.setFocusableInTouchMode(true);
		lblPassword.setFocusableInTouchMode(true);
		lblTop.setFocusableInTouchMode(true);
		lblFax.setFocusableInTouchMode(true);
		lblDOB.setFocusableInTouchMode(true);
		lblRoomNights.setFocusableInTouchMode(true);
		lblMeetings.setFocusableInTouchMode(true);
		lblMobile.setFocusableInTouchMode(true);
		
		// Starts the form scrolled to the top.
		scrollView.fullScroll(ScrollView.FOCUS_UP);
		
		txtDOB.setOnClickListener(mDateClickListener);
	
		setInitDate();
		
		lblReceiveUpdates.setText("Yes, I would like to receive updates on news and special offers from Harbor Rewards and Northwind Hotel Group hotels. ");
		

		// Types 0 to 2 tick their radio button. Types 3 and 4 have no radio button and only switch
		// the layout. Each show method also refills all five spinners.
		rgTypes.clearCheck();
		if (enrollType == 0) {
			radioCC4B.setChecked(true);
			showCC4B();
		} else if (enrollType == 1) {
			radioCC4P.setChecked(true);
			showCC4P();
		} else if (enrollType == 2) {
			radioBoth.setChecked(true);
			showBoth();
		} else if (enrollType == 3) {
			showCC();
		} else if (enrollType == 4) {
			showYS();
		}
		

		// Save. For a new application, the form is checked, copied into data and sent online. For
		// a stored application, it is saved locally again under a freshly read sales id.
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Marks this press as a send, so that if a login turns out to be needed,
				// onActivityResult uploads the entry instead of only storing it.
				savelater = false;
				
				if(checkForm()) {
					if(applicationId.equals("0"))
					{
						// The 29 values follow the column order of the INSERT in saveEnrollment
						// and are joined by "|". A spinner left at position 0 contributes an empty
						// value, and the email is upper-cased as it is in the stored row.
						data = "";
						data += txtTitle.getText().toString().trim();
						data += "|" + txtFname.getText().toString().trim();
						data += "|" + txtLname.getText().toString().trim();
						data += "|" + txtAddress.getText().toString().trim();
						data += "|" + txtAddress2.getText().toString().trim();
						data += "|" + txtAddress3.getText().toString().trim();
						// The city is sent by name: the picked list entry when one is chosen,
						// otherwise the typed text.
						if (ddlCity.getSelectedItemPosition() > 0) {
							data += "|" + cityArr[ddlCity.getSelectedItemPosition()];
						} else {
							data += "|" + txtCity.getText().toString().trim();
						}
						data += "|" + txtEmail.getText().toString().trim().toUpperCase();
						data += "|" + txtPhone.getText().toString().trim();
						data += "|" + stateVArr[ddlState.getSelectedItemPosition()];
						data += "|" + txtZipCode.getText().toString().trim();
						data += "|" + countryVArr[ddlCountry.getSelectedItemPosition()];
						data += "|" + txtCompany.getText().toString().trim();
						data += "|" + txtBusinessType.getText().toString().trim();
						data += "|" + txtWebsite.getText().toString().trim();
						data += "|" + langVArr[ddlLang.getSelectedItemPosition()];
						if (chkReceiveUpdates.isChecked()) {
							data += "|1";
						} else {
							data += "|0";
						}
						if (chkMemberCard.isChecked()) {
							data += "|1";
						} else {
							data += "|0";
						}
						// The local save splits type 2 into rows of types 0 and 1, but the upload
						// carries enrollType unchanged.
						data += "|" + enrollType;
						data += "|" + hotelsVArr[ddlHotel.getSelectedItemPosition()];
						data += "|" + Vars.salesid;
						data += "|" + txtPromo.getText().toString().trim();
						data += "|" + txtPassword.getText().toString().trim();
						data += "|" + Vars.userlevel;
						data += "|" + txtFax.getText().toString().trim();
						data += "|" + txtDOB.getText().toString().trim();
						data += "|" + txtRoomNights.getText().toString().trim();
						data += "|" + txtMeetings.getText().toString().trim();
						data += "|" + txtMobile.getText().toString().trim();
						
						
						// Orientation is fixed before the dialog appears; landscape is requested
						// again when the task finishes.
						lockOrientation();
						
						dialog = ProgressDialog.show(v.getContext(), "Sending", "Please wait...", true);							
						// The probe decides whether the entry is uploaded or saved locally; see
						// CheckInternetTask.
						new CheckInternetTask().execute();
					}
					else
					{	
						// Refreshes Vars.salesid and Vars.userlevel from personnel before they are
						// written into the stored row.
						Vars.salesid = getSalesID();
						
						saveEnrollment();
					}
				}
			}
		});
		
		// Save later: checks the form and stores it locally, without contacting the server.
		btnSaveLater.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Read by onActivityResult to choose a local save after a login.
				savelater = true;
				
				if(checkForm())
				{	
					Vars.salesid = getSalesID();
					
					saveEnrollment();									
				}
			}
		});
		

		// The radio buttons switch the type directly. Showing a type clears the saved picks and
		// reloads every spinner.
		radioCC4B.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				enrollType = 0;
				radioCC4B.setChecked(true);
				showCC4B();
			}

		});

		radioCC4P.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				enrollType = 1;
				radioCC4P.setChecked(true);
				showCC4P();
			}

		});

		radioBoth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				enrollType = 2;
				radioBoth.setChecked(true);
				showBoth();
			}

		});

		// First fill of the lists. The order matters: state and city read the country selection,
		// and hotels read the city selection.
		setCountry();
		setCity();
		setState();
		setHotels();
		setLanguage();

		ddlCountry
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// Changing the country rebuilds the lists that depend on it: city, state
						// and hotel. This is skipped while init is still true.
						if (!init) {
							setCity();
							setState();
							setHotels();
						}
						
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

		ddlCity
				.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						// A new city choice only narrows the hotel list.
						if (!init) {
							setHotels();
						}
						
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}

				});

		// The type radio group is hidden in every case, so the type comes from newInstance or from
		// the stored row.
		rgTypes.setVisibility(View.GONE); 
		if(!applicationId.equals("0"))
		{
			DBAdapter dba = new DBAdapter(v.getContext());
			dba.openDBAdapter();

			// Loads the stored application by its _id, which is escaped as an SQL string literal.
			String strQuery = "Select * from applications where _id = " + DatabaseUtils.sqlEscapeString(applicationId);
			Cursor c = dba.rawQuery(strQuery, null);
			if(c != null)
			{
				// If no row matches, the form stays on the start type, both buttons stay visible
				// and init stays true.
				if(c.getCount() != 0)
				{
					txtTitle.setText(c.getString(c.getColumnIndex("apptitle")));
					txtFname.setText(c.getString(c.getColumnIndex("appfname")));
					txtLname.setText(c.getString(c.getColumnIndex("applname")));
					txtAddress.setText(c.getString(c.getColumnIndex("appaddress")));
					txtAddress2.setText(c.getString(c.getColumnIndex("appaddress2")));
					txtAddress3.setText(c.getString(c.getColumnIndex("appadsress3")));
					
					txtEmail.setText(c.getString(c.getColumnIndex("appemail")));
					txtPhone.setText(c.getString(c.getColumnIndex("appphone")));
					txtZipCode.setText(c.getString(c.getColumnIndex("appzipcode")));
					txtCompany.setText(c.getString(c.getColumnIndex("appcompany")));
					txtBusinessType.setText(c.getString(c.getColumnIndex("appbusinesstype")));
					txtWebsite.setText(c.getString(c.getColumnIndex("appwebsite")));
					txtPromo.setText(c.getString(c.getColumnIndex("apppromo")));
					txtPassword.setText(c.getString(c.getColumnIndex("apppassword")));
					
					txtFax.setText(c.getString(c.getColumnIndex("appfax")));
					txtDOB.setText(c.getString(c.getColumnIndex("appdob")));
					txtRoomNights.setText(c.getString(c.getColumnIndex("approomnights"))); 
					txtMeetings.setText(c.getString(c.getColumnIndex("appmeetings")));
					txtMobile.setText(c.getString(c.getColumnIndex("appmobile")));
					
					
				
					
					// saveEnrollment writes apptype per row, and for type 2 it writes 0 and 1. A
					// row it wrote therefore reopens as one of those single types.
					enrollType = c.getInt(c.getColumnIndex("apptype"));
					if (enrollType == 0) {
						radioCC4B.setChecked(true);
						showCC4B();
					} else if (enrollType == 1) {
						radioCC4P.setChecked(true);
						showCC4P();
					} else if (enrollType == 2) {
						radioBoth.setChecked(true);
						showBoth();
					} else if (enrollType == 3) {
						showCC();
					} else if (enrollType == 4) {
						showYS();
					}
					
					// appupdates and appmembercard are written by saveEnrollment as "1" or "0".
					// Any value other than "1" leaves the box unticked.
					if(c.getString(c.getColumnIndex("appupdates")).equals("1"))
					{
						chkReceiveUpdates.setChecked(true);
					}
					else
					{
						chkReceiveUpdates.setChecked(false);
					}
					if(c.getString(c.getColumnIndex("appmembercard")).equals("1"))
					{
						chkMemberCard.setChecked(true);
					}
					else
					{
						chkMemberCard.setChecked(false);
					}
					
					// Editing a stored application offers only a local save: Send is hidden and
					// Save later is relabelled Save.
					btnSave.setVisibility(View.GONE);
					btnSpace.setVisibility(View.GONE);
					btnSaveLater.setText("Save");
					// The saved picks are read only after the show method above has run, because
					// every show method clears these saved picks and rebuilds the lists. The set calls
					// below then select the saved entries.
					countryId = c.getString(c.getColumnIndex("appcountry"));
					cityname =c.getString(c.getColumnIndex("appcity"));
					stateId =c.getString(c.getColumnIndex("appstate"));
					hotelId= c.getString(c.getColumnIndex("apphotel"));
					langId = c.getString(c.getColumnIndex("applanguage"));
					
					setCountry();
					setCity();
					setState();
					setHotels();
					setLanguage();
					init = false;
				}
			}
			c.close();
			dba.closeDB();
		}
		else
		{
			// A new application offers only the online path: Save later is hidden and Save is
			// relabelled Send.
			btnSaveLater.setVisibility(View.GONE);
			btnSpace.setVisibility(View.GONE);
			btnSave.setText("Send");
			init = false;
		}
		
		
		return v;
	}

	/**
	 * Reads the first personnel row and, as side effects, sets Vars.salesname and Vars.userlevel.
	 * It returns that row's perid, or "" when the table is empty or the cursor is null. Callers
	 * treat "" as meaning no login.
	 */
	protected String getSalesID() {
		String result = "";
		
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();

				
		Cursor c = dba.rawQuery("select * from personnel", null);
		if(c != null)
		{
			if(c.getCount() != 0)
			{
				c.moveToFirst();
				Vars.salesname = c.getString(c.getColumnIndex("pername"));
				Vars.userlevel = c.getString(c.getColumnIndex("userlevel"));
				result = c.getString(c.getColumnIndex("perid"));
			}
			c.close();
		}
		dba.closeDB();
		
		return result;
	}	
	
	/**
	 * Resumes a save after the AppSettings screen, which CheckInternetTask starts, returns. Only
	 * RESULT_OK is acted on; any other result leaves the form filled and saves nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	     if (requestCode == LOGIN_REQUEST) {
	         if(resultCode == Activity.RESULT_OK){
	        	Vars.salesid = getSalesID();
	        	
	        	// A Save later request, or a login that still left no sales id, ends in a local
	        	// save. Otherwise the snapshot in data is uploaded under a new lock and dialog.
	        	if(savelater)
				{	
					saveEnrollment();		 		
				}
				else
				{						
					if(Vars.salesid.length() == 0)
					{
						saveEnrollment();
					}
					else
					{
						lockOrientation();
						
						dialog = ProgressDialog.show(v.getContext(), "Sending", "Please wait...", true);							
						new SendTasks().execute();
					}
				}
	         }
	     }
	}
	
	
	/**
	 * Writes the form to the applications table, then resets the form and reports where the entry
	 * was saved. For an edited application, the old row is deleted first and the hosting activity
	 * is finished at the end. Rows are keyed on Vars.salesid and Vars.userlevel as they stand when
	 * this is called.
	 */
	public void saveEnrollment() {
		boolean saveapp = true;
		
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		
		String strQuery = "Select * from applications where (apptype = '2' or apptype = " + DatabaseUtils.sqlEscapeString(enrollType + "") + ") and appsalesperson = " + DatabaseUtils.sqlEscapeString(Vars.salesid) + " and appemail = " + DatabaseUtils.sqlEscapeString(txtEmail.getText().toString().trim());
		
		Cursor c = dba.rawQuery(strQuery, null);
		if(c != null)
		{
			if(c.getCount() != 0)
			{
				
			}
		}
		
		// Removes the row being edited, so the insert below replaces it instead of adding a copy.
		dba.execQuery("Delete from applications where _id = " + DatabaseUtils.sqlEscapeString(applicationId));
		
		if(saveapp)
		{
			// type 2 stores one application for each of types 0 and 1
			int firstType = enrollType == 2 ? 0 : enrollType;
			// Example: enrollType 2 runs i = 0 and then i = 1, writing two rows; enrollType 4 runs
			// once with i = 4.
			int lastType = enrollType == 2 ? 1 : enrollType;
			for(int i = firstType; i <= lastType; i++)
			{
				// Drops any earlier row with the same upper-cased email, sales person, user level
				// and type. Saving the same person again therefore replaces the earlier row
				// instead of adding another.
				dba.execQuery("Delete from applications where appemail = " + DatabaseUtils.sqlEscapeString(txtEmail.getText().toString().trim().toUpperCase()) + " and appsalesperson = " + DatabaseUtils.sqlEscapeString(Vars.salesid) + " and userlevel = " + DatabaseUtils.sqlEscapeString(Vars.userlevel) + " and apptype = " + DatabaseUtils.sqlEscapeString(i + ""));
				
				strQuery = "INSERT INTO applications(apptitle,appfname,applname,appaddress,appaddress2,appadsress3,appcity,appemail,appphone,appstate,appzipcode,appcountry,appcompany,appbusinesstype,appwebsite,applanguage,appupdates,appmembercard,apptype,apphotel,appsalesperson,apppromo,apppassword,userlevel,appfax,appdob,approomnights,appmeetings,appmobile)";
				strQuery += " Values (";
				strQuery += DatabaseUtils.sqlEscapeString(txtTitle.getText().toString().trim()); 
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtFname.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtLname.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtAddress.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtAddress2.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtAddress3.getText().toString().trim());
			
				// As in the upload string, the city is stored by name, taken from the list or from
				// the typed text. setCity later matches on that name.
				if (ddlCity.getSelectedItemPosition() > 0) {
					strQuery += "," + DatabaseUtils.sqlEscapeString(cityArr[ddlCity.getSelectedItemPosition()]);
				} else {
					strQuery += "," + DatabaseUtils.sqlEscapeString(txtCity.getText().toString().trim());
				}
				// The email is stored upper-cased here and in the upload record, as the delete
				// above compares it.
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtEmail.getText().toString().trim().toUpperCase());
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtPhone.getText().toString().trim());
				// Spinner ids at position 0 are "", so an unpicked state, country, language or
				// hotel is stored as an empty string.
				strQuery += "," + DatabaseUtils.sqlEscapeString(stateVArr[ddlState.getSelectedItemPosition()]);
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtZipCode.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(countryVArr[ddlCountry.getSelectedItemPosition()]);
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtCompany.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtBusinessType.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtWebsite.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(langVArr[ddlLang.getSelectedItemPosition()]);
				
				if (chkReceiveUpdates.isChecked()) {
					strQuery += "," + DatabaseUtils.sqlEscapeString("1");
				} else {
					strQuery += "," + DatabaseUtils.sqlEscapeString("0");
				}
				if (chkMemberCard.isChecked()) {
					strQuery += "," + DatabaseUtils.sqlEscapeString("1");
				} else {
					strQuery += "," + DatabaseUtils.sqlEscapeString("0");
				}
				// The row's type is the loop value, not enrollType.
				strQuery += "," + DatabaseUtils.sqlEscapeString(i + "");
				strQuery += "," + DatabaseUtils.sqlEscapeString(hotelsVArr[ddlHotel.getSelectedItemPosition()]);
				strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.salesid);
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtPromo.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtPassword.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(Vars.userlevel);
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtFax.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtDOB.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtRoomNights.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtMeetings.getText().toString().trim());
				strQuery += "," + DatabaseUtils.sqlEscapeString(txtMobile.getText().toString().trim());
				strQuery += ")";
				dba.execQuery(strQuery);
			}
			
			// Resets the form for the next entry: both boxes are ticked and all text is cleared.
			// SendTasks repeats the same reset after a successful upload, so the two lists of
			// cleared fields must be kept alike.
			chkMemberCard.setChecked(true);
			chkReceiveUpdates.setChecked(true);
			txtAddress.setText("");
			txtAddress2.setText("");
			txtAddress3.setText("");
			txtBusinessType.setText("");
			txtCity.setText("");
			txtCompany.setText("");
			txtEmail.setText("");
			txtFname.setText("");
			txtLname.setText("");
			txtPhone.setText("");
			txtTitle.setText("");
			txtWebsite.setText("");
			txtZipCode.setText("");
			txtPromo.setText("");
			txtCPassword.setText("");
			txtPassword.setText("");
			txtFax.setText("");
			// setInitDate below immediately replaces this placeholder text with today's date.
			txtDOB.setText("dd/mm/yyyy");
			txtRoomNights.setText("");
			txtMeetings.setText("");
			txtMobile.setText("");
			
			txtTitle.requestFocus();		

			Calendar cal = Calendar.getInstance();
			
			cal.setTime(new Date());
			
			mDobYear = cal.get(Calendar.YEAR);
			mDobMonth = cal.get(Calendar.MONTH);
			mDobDay = cal.get(Calendar.DAY_OF_MONTH);
			
			setInitDate();
			
			// The lists reload using whatever values countryId and the other preselect fields hold
			// at this point.
			setCountry();
			setCity();
			setState();
			setHotels();
			setLanguage();
			txtTitle.requestFocus();	
			
			// The toast names the destination using the title of the activity row 'Form:TempPage'.
			// When there is no such row, it falls back to "Outbox".
			String outstr = "Outbox";
			c = dba.rawQuery("select * from activity where activity = 'Form:TempPage'",  null);
			if (c != null)
			{
				if (c.getCount() != 0 )
				{
					c.moveToFirst();

					
					outstr = c.getString(c.getColumnIndex("title"));
					
				}
			}
			
			Toast.makeText(v.getContext(), "Enrollment Form saved in " + outstr, Toast.LENGTH_LONG).show();
			
			// Posted rather than run now, so the scroll happens after the focus requests above.
			// Those requests can scroll the view themselves.
			Handler handler = new Handler(); 
		    handler.post(new Runnable() { 
		         public void run() { 
		              scrollView.scrollTo(0,0); 
		         } 
		    });
		    
		    
		    // The screen was opened to edit one application, so it closes once that application is
		    // saved.
		    if(!applicationId.equals("0")) {
		    	getActivity().finish();
		    }
		}
		else
		{
			lblEmailErr.setText("Email Address already exists");
			lblEmailErr.requestFocus();
			lblEmail.requestFocus();
		}
		c.close();
		dba.closeDB();
	}

	/**
	 * Label and error view of the first failing check in the current checkForm run; the label is
	 * the scroll target.
	 */
	TextView firstInvalidLabel, firstInvalidErr;
	
	/**
	 * Keeps the first label and error pair reported since checkForm cleared firstInvalidLabel.
	 * Later calls are ignored.
	 */
	public void setFirstInvalid(TextView label, TextView err) {
		if(firstInvalidLabel == null) {
			firstInvalidLabel = label;
			firstInvalidErr = err;
		}
	}
	
	/**
	 * Clears every error label, then runs the checks for enrollType. It sets an error text for
	 * each failing field and does not stop at the first failure. It returns true when every check
	 * passes, and also for a type outside 0 to 4, which has no checks. On failure, the form
	 * scrolls to the first failing field. Example: type 0 with an empty title and the email "abc"
	 * marks both fields and scrolls to lblTitle.
	 */
	public boolean checkForm() {
		// firstInvalidLabel is cleared so that setFirstInvalid keeps only the first failing field's
		// label, in check order. That label is the scroll target below.
		firstInvalidLabel = null;
		boolean check = true;
		
		lblTitleErr.setText("");
		lblAddressErr.setText("");
		lblBusinessTypeErr.setText("");
		lblCityErr.setText("");
		lblCompanyErr.setText("");
		lblCountryErr.setText("");
		lblHotelErr.setText("");
		lblEmailErr.setText("");
		lblFnameErr.setText("");
		lblLangErr.setText("");
		lblLnameErr.setText("");
		lblPhoneErr.setText("");
		lblStateErr.setText("");
		lblTitleErr.setText("");
		lblWebsiteErr.setText("");
		lblZipCodeErr.setText("");
		lblMemberCardErr.setText("");
		lblPromoErr.setText("");
		lblPasswordErr.setText("");
		
		lblFaxErr.setText("");
		lblDOBErr.setText("");
		lblRoomNightsErr.setText("");
		lblMeetingsErr.setText("");
		lblMobileErr.setText("");
		
		// Type 0 checks title, names, email, company, business type, address, city, country and
		// language, plus the member card rules.
		if (enrollType == 0) {
			
			String email = txtEmail.getText().toString().trim();
			
			if (txtTitle.getText().toString().trim().equals("")) {
				lblTitleErr.setText("Title is required");
				setFirstInvalid(lblTitle, lblTitleErr);
				check = false;
			}
			if (txtFname.getText().toString().trim().equals("")) {
				lblFnameErr.setText("First Name is required");
				setFirstInvalid(lblFname, lblFnameErr);
				check = false;
			}
			if (txtLname.getText().toString().trim().equals("")) {
				lblLnameErr.setText("Last Name is required");
				setFirstInvalid(lblLname, lblLnameErr);
				check = false;
			}
			if (txtEmail.getText().toString().trim().equals("")) {
				lblEmailErr.setText("Email Address is required");
				
				setFirstInvalid(lblEmail, lblEmailErr);
				check = false;
			} else if (!isValidEmail(email)) {	
				
					lblEmailErr.setText("Your Email Address is invalid ");
					setFirstInvalid(lblEmail, lblEmailErr);
					check = false;
			}
			if (txtCompany.getText().toString().trim().equals("")) {
				lblCompanyErr.setText("Company Name is required");
				setFirstInvalid(lblCompany, lblCompanyErr);
				check = false;
			}
			if (txtBusinessType.getText().toString().trim().equals("")) {
				lblBusinessTypeErr.setText("Business Type is required");
				setFirstInvalid(lblBusinessType, lblBusinessTypeErr);
				check = false;
			}
			if (txtAddress.getText().toString().trim().equals("")) {
				lblAddressErr.setText("Address 1 is required");
				setFirstInvalid(lblAddress, lblAddressErr);
				check = false;
			}
			// A city counts as given when either a list entry is picked or text is typed.
			if (txtCity.getText().toString().trim().equals("") && ddlCity.getSelectedItemPosition() == 0) {
				lblCityErr.setText("City is required");
				setFirstInvalid(lblCity, lblCityErr);
				check = false;
			}
			if (ddlCountry.getSelectedItemPosition() == 0) {
				lblCountryErr.setText("Country is required");
				setFirstInvalid(lblCountry, lblCountryErr);
				check = false;
			} else {
				int i = ddlCountry.getSelectedItemPosition();
				// For the three country ids listed here, state and zip code also become required;
				// any other country skips both checks.
				if (countryVArr[i].equals("233")
						|| countryVArr[i].equals("40")
						|| countryVArr[i].equals("141")) {
					if (ddlState.getSelectedItemPosition() == 0) {
						lblStateErr.setText("State/Province is required");
						setFirstInvalid(lblState, lblStateErr);
						check = false;
					}
					if (txtZipCode.getText().toString().trim()
							.equals("")) {
						lblZipCodeErr.setText("Zip/Postal Code is required");
						setFirstInvalid(lblZipCode, lblZipCodeErr);
						check = false;
					}
				}
			}
			if (ddlLang.getSelectedItemPosition() == 0) {
				lblLangErr.setText("Preferred Language is required");
				setFirstInvalid(lblLang, lblLangErr);
				check = false;
			}
			// When a printed card is requested, address, city and country are checked again, plus
			// state and zip for the three listed ids. Every failure writes the same message to
			// lblMemberCardErr. lblMemberCard becomes the scroll target only if no earlier field
			// failed.
			if (chkMemberCard.isChecked()) {
				if (txtCity.getText().toString().trim().equals("") && ddlCity.getSelectedItemPosition() == 0) {
					lblMemberCardErr
							.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
				if (txtAddress.getText().toString().trim().equals("")) {
					lblMemberCardErr
							.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
				if (ddlCountry.getSelectedItemPosition() == 0) {
					lblMemberCardErr
							.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				} else {
					int i = ddlCountry.getSelectedItemPosition();
					if (countryVArr[i].equals("233")
							|| countryVArr[i].equals("40")
							|| countryVArr[i].equals("141")) {
						if (ddlState.getSelectedItemPosition() == 0) {
							lblMemberCardErr
									.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
							setFirstInvalid(lblMemberCard, lblMemberCardErr);
							check = false;
						}
						if (txtZipCode.getText().toString().trim()
								.equals("")) {
							lblMemberCardErr
									.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
							setFirstInvalid(lblMemberCard, lblMemberCardErr);
							check = false;
						}
					}
				}
			} else {
				// Without a card, only email and country are needed. These repeat earlier checks,
				// so a miss shows an error under both the field and the card option.
				if (txtEmail.getText().toString().trim().equals("")) {
					lblMemberCardErr
							.setText("Both an Email Address and Country are required to opt out of receiving a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
				if (ddlCountry.getSelectedItemPosition() == 0) {
					lblMemberCardErr
							.setText("Both an Email Address and Country are required to opt out of receiving a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
			}
		} else if (enrollType == 2) {
			
			// Type 2 runs the same checks as type 0 from a separate copy, so a change to one copy
			// needs the same change in the other.
			String email = txtEmail.getText().toString().trim();
			
			if (txtTitle.getText().toString().trim().equals("")) {
				lblTitleErr.setText("Title is required");
				setFirstInvalid(lblTitle, lblTitleErr);
				check = false;
			}
			if (txtFname.getText().toString().trim().equals("")) {
				lblFnameErr.setText("First Name is required");
				setFirstInvalid(lblFname, lblFnameErr);
				check = false;
			}
			if (txtLname.getText().toString().trim().equals("")) {
				lblLnameErr.setText("Last Name is required");
				setFirstInvalid(lblLname, lblLnameErr);
				check = false;
			}
			if (txtEmail.getText().toString().trim().equals("")) {
				lblEmailErr.setText("Email Address is required");
				
				setFirstInvalid(lblEmail, lblEmailErr);
				check = false;
			} else if (!isValidEmail(email)) {	
				
					lblEmailErr.setText("Your Email Address is invalid ");
					setFirstInvalid(lblEmail, lblEmailErr);
					check = false;
			}
			if (txtCompany.getText().toString().trim().equals("")) {
				lblCompanyErr.setText("Company Name is required");
				setFirstInvalid(lblCompany, lblCompanyErr);
				check = false;
			}
			if (txtBusinessType.getText().toString().trim().equals("")) {
				lblBusinessTypeErr.setText("Business Type is required");
				setFirstInvalid(lblBusinessType, lblBusinessTypeErr);
				check = false;
			}
			if (txtAddress.getText().toString().trim().equals("")) {
				lblAddressErr.setText("Address 1 is required");
				setFirstInvalid(lblAddress, lblAddressErr);
				check = false;
			}
			if (txtCity.getText().toString().trim().equals("") && ddlCity.getSelectedItemPosition() == 0) {
				lblCityErr.setText("City is required");
				setFirstInvalid(lblCity, lblCityErr);
				check = false;
			}
			if (ddlCountry.getSelectedItemPosition() == 0) {
				lblCountryErr.setText("Country is required");
				setFirstInvalid(lblCountry, lblCountryErr);
				check = false;
			} else {
				int i = ddlCountry.getSelectedItemPosition();
				if (countryVArr[i].equals("233")
						|| countryVArr[i].equals("40")
						|| countryVArr[i].equals("141")) {
					if (ddlState.getSelectedItemPosition() == 0) {
						lblStateErr.setText("State/Province is required");
						setFirstInvalid(lblState, lblStateErr);
						check = false;
					}
					if (txtZipCode.getText().toString().trim()
							.equals("")) {
						lblZipCodeErr.setText("Zip/Postal Code is required");
						setFirstInvalid(lblZipCode, lblZipCodeErr);
						check = false;
					}
				}
			}
			if (ddlLang.getSelectedItemPosition() == 0) {
				lblLangErr.setText("Preferred Language is required");
				setFirstInvalid(lblLang, lblLangErr);
				check = false;
			}
			if (chkMemberCard.isChecked()) {
				if (txtCity.getText().toString().trim().equals("") && ddlCity.getSelectedItemPosition() == 0) {
					lblMemberCardErr
							.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
				if (txtAddress.getText().toString().trim().equals("")) {
					lblMemberCardErr
							.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
				if (ddlCountry.getSelectedItemPosition() == 0) {
					lblMemberCardErr
							.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				} else {
					int i = ddlCountry.getSelectedItemPosition();
					if (countryVArr[i].equals("233")
							|| countryVArr[i].equals("40")
							|| countryVArr[i].equals("141")) {
						if (ddlState.getSelectedItemPosition() == 0) {
							lblMemberCardErr
									.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
							setFirstInvalid(lblMemberCard, lblMemberCardErr);
							check = false;
						}
						if (txtZipCode.getText().toString().trim()
								.equals("")) {
							lblMemberCardErr
									.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
							setFirstInvalid(lblMemberCard, lblMemberCardErr);
							check = false;
						}
					}
				}
			} else {
				if (txtEmail.getText().toString().trim().equals("")) {
					lblMemberCardErr
							.setText("Both an Email Address and Country are required to opt out of receiving a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
				if (ddlCountry.getSelectedItemPosition() == 0) {
					lblMemberCardErr
							.setText("Both an Email Address and Country are required to opt out of receiving a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
			}
		} else if (enrollType == 1) {
			
			// Types 1 and 3 use the type 0 rules without the title, company and business type
			// checks.
			String email = txtEmail.getText().toString().trim();
			
			if (txtFname.getText().toString().trim().equals("")) {
				lblFnameErr.setText("First Name is required");
				setFirstInvalid(lblFname, lblFnameErr);
				check = false;
			}
			if (txtLname.getText().toString().trim().equals("")) {
				lblLnameErr.setText("Last Name is required");
				setFirstInvalid(lblLname, lblLnameErr);
				check = false;
			}
			if (txtEmail.getText().toString().trim().equals("")) {
				lblEmailErr.setText("Email Address is required");
				
				setFirstInvalid(lblEmail, lblEmailErr);
				check = false;
			} else if (!isValidEmail(email)) {	
				
					lblEmailErr.setText("Your Email Address is invalid ");
					setFirstInvalid(lblEmail, lblEmailErr);
					check = false;
			}
			if (txtAddress.getText().toString().trim().equals("")) {
				lblAddressErr.setText("Address 1 is required");
				setFirstInvalid(lblAddress, lblAddressErr);
				check = false;
			}
			if (txtCity.getText().toString().trim().equals("") && ddlCity.getSelectedItemPosition() == 0) {
				lblCityErr.setText("City is required");
				setFirstInvalid(lblCity, lblCityErr);
				check = false;
			}
			if (ddlCountry.getSelectedItemPosition() == 0) {
				lblCountryErr.setText("Country is required");
				setFirstInvalid(lblCountry, lblCountryErr);
				check = false;
			} else {
				int i = ddlCountry.getSelectedItemPosition();
				if (countryVArr[i].equals("233")
						|| countryVArr[i].equals("40")
						|| countryVArr[i].equals("141")) {
					if (ddlState.getSelectedItemPosition() == 0) {
						lblStateErr.setText("State/Province is required");
						setFirstInvalid(lblState, lblStateErr);
						check = false;
					}
					if (txtZipCode.getText().toString().trim()
							.equals("")) {
						lblZipCodeErr.setText("Zip/Postal Code is required");
						setFirstInvalid(lblZipCode, lblZipCodeErr);
						check = false;
					}
				}
			}
			if (ddlLang.getSelectedItemPosition() == 0) {
				lblLangErr.setText("Preferred Language is required");
				setFirstInvalid(lblLang, lblLangErr);
				check = false;
			}
			if (chkMemberCard.isChecked()) {
				if (txtCity.getText().toString().trim().equals("") && ddlCity.getSelectedItemPosition() == 0) {
					lblMemberCardErr
							.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
				if (txtAddress.getText().toString().trim().equals("")) {
					lblMemberCardErr
							.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
				if (ddlCountry.getSelectedItemPosition() == 0) {
					lblMemberCardErr
							.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				} else {
					int i = ddlCountry.getSelectedItemPosition();
					if (countryVArr[i].equals("233")
							|| countryVArr[i].equals("40")
							|| countryVArr[i].equals("141")) {
						if (ddlState.getSelectedItemPosition() == 0) {
							lblMemberCardErr
									.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
							setFirstInvalid(lblMemberCard, lblMemberCardErr);
							check = false;
						}
						if (txtZipCode.getText().toString().trim()
								.equals("")) {
							lblMemberCardErr
									.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
							setFirstInvalid(lblMemberCard, lblMemberCardErr);
							check = false;
						}
					}
				}
			} else {
				if (txtEmail.getText().toString().trim().equals("")) {
					lblMemberCardErr
							.setText("Both an Email Address and Country are required to opt out of receiving a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
				if (ddlCountry.getSelectedItemPosition() == 0) {
					lblMemberCardErr
							.setText("Both an Email Address and Country are required to opt out of receiving a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
			}
		} else if (enrollType == 3) {
			
			// Type 3 repeats the type 1 checks exactly.
			String email = txtEmail.getText().toString().trim();
			
			if (txtFname.getText().toString().trim().equals("")) {
				lblFnameErr.setText("First Name is required");
				setFirstInvalid(lblFname, lblFnameErr);
				check = false;
			}
			if (txtLname.getText().toString().trim().equals("")) {
				lblLnameErr.setText("Last Name is required");
				setFirstInvalid(lblLname, lblLnameErr);
				check = false;
			}
			if (txtEmail.getText().toString().trim().equals("")) {
				lblEmailErr.setText("Email Address is required");
				
				setFirstInvalid(lblEmail, lblEmailErr);
				check = false;
			} else if (!isValidEmail(email)) {	
				
					lblEmailErr.setText("Your Email Address is invalid ");
					setFirstInvalid(lblEmail, lblEmailErr);
					check = false;
			}
			if (txtAddress.getText().toString().trim().equals("")) {
				lblAddressErr.setText("Address 1 is required");
				setFirstInvalid(lblAddress, lblAddressErr);
				check = false;
			}
			if (txtCity.getText().toString().trim().equals("") && ddlCity.getSelectedItemPosition() == 0) {
				lblCityErr.setText("City is required");
				setFirstInvalid(lblCity, lblCityErr);
				check = false;
			}
			if (ddlCountry.getSelectedItemPosition() == 0) {
				lblCountryErr.setText("Country is required");
				setFirstInvalid(lblCountry, lblCountryErr);
				check = false;
			} else {
				int i = ddlCountry.getSelectedItemPosition();
				if (countryVArr[i].equals("233")
						|| countryVArr[i].equals("40")
						|| countryVArr[i].equals("141")) {
					if (ddlState.getSelectedItemPosition() == 0) {
						lblStateErr.setText("State/Province is required");
						setFirstInvalid(lblState, lblStateErr);
						check = false;
					}
					if (txtZipCode.getText().toString().trim()
							.equals("")) {
						lblZipCodeErr.setText("Zip/Postal Code is required");
						setFirstInvalid(lblZipCode, lblZipCodeErr);
						check = false;
					}
				}
			}
			if (ddlLang.getSelectedItemPosition() == 0) {
				lblLangErr.setText("Preferred Language is required");
				setFirstInvalid(lblLang, lblLangErr);
				check = false;
			}
			if (chkMemberCard.isChecked()) {
				if (txtCity.getText().toString().trim().equals("") && ddlCity.getSelectedItemPosition() == 0) {
					lblMemberCardErr
							.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
				if (txtAddress.getText().toString().trim().equals("")) {
					lblMemberCardErr
							.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
				if (ddlCountry.getSelectedItemPosition() == 0) {
					lblMemberCardErr
							.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				} else {
					int i = ddlCountry.getSelectedItemPosition();
					if (countryVArr[i].equals("233")
							|| countryVArr[i].equals("40")
							|| countryVArr[i].equals("141")) {
						if (ddlState.getSelectedItemPosition() == 0) {
							lblMemberCardErr
									.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
							setFirstInvalid(lblMemberCard, lblMemberCardErr);
							check = false;
						}
						if (txtZipCode.getText().toString().trim()
								.equals("")) {
							lblMemberCardErr
									.setText("Address, City, Country (also State and Zip/Postal if United States, Canada, Mexico) are required to receive a printed member card.");
							setFirstInvalid(lblMemberCard, lblMemberCardErr);
							check = false;
						}
					}
				}
			} else {
				if (txtEmail.getText().toString().trim().equals("")) {
					lblMemberCardErr
							.setText("Both an Email Address and Country are required to opt out of receiving a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
				if (ddlCountry.getSelectedItemPosition() == 0) {
					lblMemberCardErr
							.setText("Both an Email Address and Country are required to opt out of receiving a printed member card.");
					setFirstInvalid(lblMemberCard, lblMemberCardErr);
					check = false;
				}
			}
		} else if (enrollType == 4) {
			
			// Type 4 checks title, names, email, company, address, city and country. For the three
			// listed country ids it requires only the zip code, not the state, whose field showYS
			// hides. It adds a required hotel and has no language or member card checks.
			String email = txtEmail.getText().toString().trim();
			
			if (txtTitle.getText().toString().trim().equals("")) {
				lblTitleErr.setText("Title is required");
				setFirstInvalid(lblTitle, lblTitleErr);
				check = false;
			}
			if (txtFname.getText().toString().trim().equals("")) {
				lblFnameErr.setText("First Name is required");
				setFirstInvalid(lblFname, lblFnameErr);
				check = false;
			}
			if (txtLname.getText().toString().trim().equals("")) {
				lblLnameErr.setText("Last Name is required");
				setFirstInvalid(lblLname, lblLnameErr);
				check = false;
			}
			if (txtEmail.getText().toString().trim().equals("")) {
				lblEmailErr.setText("Email Address is required");
				
				setFirstInvalid(lblEmail, lblEmailErr);
				check = false;
			} else if (!isValidEmail(email)) {	
				
					lblEmailErr.setText("Your Email Address is invalid ");
					setFirstInvalid(lblEmail, lblEmailErr);
					check = false;
			}
			if (txtCompany.getText().toString().trim().equals("")) {
				lblCompanyErr.setText("Company Name is required");
				setFirstInvalid(lblCompany, lblCompanyErr);
				check = false;
			}
			if (txtAddress.getText().toString().trim().equals("")) {
				lblAddressErr.setText("Address 1 is required");
				setFirstInvalid(lblAddress, lblAddressErr);
				check = false;
			}
			if (txtCity.getText().toString().trim().equals("") && ddlCity.getSelectedItemPosition() == 0) {
				lblCityErr.setText("City is required");
				setFirstInvalid(lblCity, lblCityErr);
				check = false;
			}
			if (ddlCountry.getSelectedItemPosition() == 0) {
				lblCountryErr.setText("Country is required");
				setFirstInvalid(lblCountry, lblCountryErr);
				check = false;
			} else {
				int i = ddlCountry.getSelectedItemPosition();
				if (countryVArr[i].equals("233")
						|| countryVArr[i].equals("40")
						|| countryVArr[i].equals("141")) {
					if (txtZipCode.getText().toString().trim()
							.equals("")) {
						lblZipCodeErr.setText("Zip/Postal Code is required");
						setFirstInvalid(lblZipCode, lblZipCodeErr);
						check = false;
					}
				}
			}
			// Position 0 is the placeholder, so a hotel list with no rows can never pass this
			// check.
			if (ddlHotel.getSelectedItemPosition() == 0) {
				lblHotelErr.setText("Hotel is required");
				setFirstInvalid(lblHotel, lblHotelErr);
				check = false;
			}
		}
		
		// Posted, so it runs after this method has returned. Focus moves to the checkbox and then
		// to lblTop, taking it away from any edit field. Every failing check calls
		// setFirstInvalid, so firstInvalidLabel is set whenever check is false; any new check must
		// do the same.
		if(!check) {
			Handler handler = new Handler(); 
		    handler.post(new Runnable() { 
		         public void run() { 
		        		chkMemberCard.requestFocus();
		        		lblTop.requestFocus();
		    			int[] location = new int[]{0, 0};
		    			int[] locationSV = new int[]{0, 0};
		    			lblTop.getLocationOnScreen(new int[]{0, 0});
		    			scrollView.getLocationOnScreen(locationSV);
		    			lblTitle.getLocationOnScreen(location);
		    			// scroll to the label of the first invalid field
		    			firstInvalidLabel.getLocationOnScreen(location);
		    			// Scrolls by the label's on-screen offset below the top of the scroll
		    			// view. Example: with the scroll view's top at screen y 200 and the label
		    			// at y 950, this calls scrollTo(0, 750).
		    			scrollView.scrollTo(0, location[1] - locationSV[1]);
		         } 
		    });
		}
		return check;
	}
	
	
	/**
	 * True only when the view lies strictly inside the scroll view's hit rectangle. getY gives the
	 * view's position in its parent's coordinates. Example: bounds from 100 to 900 and a view from
	 * 150 to 250 give true; a view whose top is exactly 100 gives false.
	 */
	private boolean isViewVisible(View view) {
		  Rect scrollBounds = new Rect();
		  scrollView.getHitRect(scrollBounds);
		  float top = view.getY();
		  float bottom = top + view.getHeight();

		  if (scrollBounds.top < top && scrollBounds.bottom > bottom) {
		    return true;
		  } else {
		    return false;
		  }
		}
	
	/**
	 * Returns the share of the view's area inside its local visible rectangle as a whole percent,
	 * truncated toward zero, or -1 when the view is not shown. Example: a 200 by 100 view with 200
	 * by 50 visible gives 50. A zero-sized view divides 0 by 0; the double result is NaN, and the
	 * int cast turns it into 0.
	 */
	public static int getVisiblePercent(View v) {
	    if (v.isShown()) {
	        Rect r = new Rect();
	        v.getLocalVisibleRect(r);
	        double sVisible = r.width() * r.height();
	        double sTotal = v.getWidth() * v.getHeight();

	        return (int) (100 * sVisible / sTotal);
	    } else {
	        return -1;
	    }
	}
	

	/**
	 * Null is rejected before matching. Otherwise the whole input must match
	 * Patterns.EMAIL_ADDRESS, so surrounding spaces fail, which is why callers pass trimmed text.
	 */
	public final static boolean isValidEmail(CharSequence target) {
		
		if (target == null) return false;
		
		
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
		
	}

	/**
	 * Layout for type 0. It clears all error texts and shows the company section with business
	 * type, website and fax, plus the member card option. It hides promo, password, room nights,
	 * meetings and date of birth. It then clears the preselect values and refills all five lists.
	 */
	public void showCC4B() {
		lblTitleErr.setText("");
		lblAddressErr.setText("");
		lblBusinessTypeErr.setText("");
		lblCityErr.setText("");
		lblCompanyErr.setText("");
		lblCountryErr.setText("");
		lblHotelErr.setText("");
		lblEmailErr.setText("");
		lblFnameErr.setText("");
		lblLangErr.setText("");
		lblLnameErr.setText("");
		lblPhoneErr.setText("");
		lblStateErr.setText("");
		lblTitleErr.setText("");
		lblWebsiteErr.setText("");
		lblZipCodeErr.setText("");
		lblMemberCardErr.setText("");
		lblPromoErr.setText("");
		lblPasswordErr.setText("");
		
		lblFaxErr.setText("");
		lblDOBErr.setText("");
		lblRoomNightsErr.setText("");
		lblMeetingsErr.setText("");
		lblMobileErr.setText("");
		
		lblContactInfo.setText("Contact Information");
		
		layoutCompanyInfo.setVisibility(View.VISIBLE);
		layoutCompany.setVisibility(View.VISIBLE);
		layoutBusinessType.setVisibility(View.VISIBLE);
		layoutWebsite.setVisibility(View.VISIBLE);
		layoutPromo.setVisibility(View.GONE);
		layoutPassword.setVisibility(View.GONE);
		
		layoutRoomNights.setVisibility(View.GONE);
		layoutMeetings.setVisibility(View.GONE);
		layoutFax.setVisibility(View.VISIBLE);
		layoutDOB.setVisibility(View.GONE);
		layoutMemberCard.setVisibility(View.VISIBLE);
		
		countryId = "";
		cityname = "";
		stateId = "";
		hotelId = "";
		langId = "";
		
		setCountry();
		setCity();
		setState();
		setHotels();
		setLanguage();
	}
	
	/**
	 * Layout for type 4. It changes the wording of the updates option and shows company, room
	 * nights, meetings, fax and date of birth. It hides business type, website, promo, password,
	 * member card, state and language. No other show method makes state or language visible again.
	 */
	public void showYS() {
		lblReceiveUpdates.setText("Yes, I would like to receive updates on news and special offers from Yours Sincerely. ");
		
		rgTypes.setVisibility(View.GONE);
		
		lblTitleErr.setText("");
		lblAddressErr.setText("");
		lblBusinessTypeErr.setText("");
		lblCityErr.setText("");
		lblCompanyErr.setText("");
		lblCountryErr.setText("");
		lblHotelErr.setText("");
		lblEmailErr.setText("");
		lblFnameErr.setText("");
		lblLangErr.setText("");
		lblLnameErr.setText("");
		lblPhoneErr.setText("");
		lblStateErr.setText("");
		lblTitleErr.setText("");
		lblWebsiteErr.setText("");
		lblZipCodeErr.setText("");
		lblMemberCardErr.setText("");
		lblPromoErr.setText("");
		lblPasswordErr.setText("");
		
		lblFaxErr.setText("");
		lblDOBErr.setText("");
		lblRoomNightsErr.setText("");
		lblMeetingsErr.setText("");
		lblMobileErr.setText("");
		
		lblContactInfo.setText("Personal Information");
		
		layoutCompanyInfo.setVisibility(View.VISIBLE);
		layoutCompany.setVisibility(View.VISIBLE);
		layoutBusinessType.setVisibility(View.GONE);
		layoutWebsite.setVisibility(View.VISIBLE);
		layoutPromo.setVisibility(View.GONE);
		layoutPassword.setVisibility(View.GONE);
		
		layoutRoomNights.setVisibility(View.VISIBLE);
		layoutMeetings.setVisibility(View.VISIBLE);
		layoutFax.setVisibility(View.VISIBLE);
		layoutDOB.setVisibility(View.VISIBLE);
		layoutMemberCard.setVisibility(View.GONE);
		
		layoutState.setVisibility(View.GONE);
		layoutLang.setVisibility(View.GONE);
		// Website is set visible earlier in this method and hidden here; this later call is the
		// one that takes effect.
		layoutWebsite.setVisibility(View.GONE);
		
		countryId = "";
		cityname = "";
		stateId = "";
		hotelId = "";
		langId = "";
		
		setCountry();
		setCity();
		setState();
		setHotels();
		setLanguage();
		
	}

	/**
	 * Layout for type 2: the type 0 layout, with the promo field shown as well.
	 */
	public void showBoth() {
		lblTitleErr.setText("");
		lblAddressErr.setText("");
		lblBusinessTypeErr.setText("");
		lblCityErr.setText("");
		lblCompanyErr.setText("");
		lblCountryErr.setText("");
		lblHotelErr.setText("");
		lblEmailErr.setText("");
		lblFnameErr.setText("");
		lblLangErr.setText("");
		lblLnameErr.setText("");
		lblPhoneErr.setText("");
		lblStateErr.setText("");
		lblTitleErr.setText("");
		lblWebsiteErr.setText("");
		lblZipCodeErr.setText("");
		lblMemberCardErr.setText("");
		lblPromoErr.setText("");
		lblPasswordErr.setText("");
		
		lblFaxErr.setText("");
		lblDOBErr.setText("");
		lblRoomNightsErr.setText("");
		lblMeetingsErr.setText("");
		lblMobileErr.setText("");
		
		lblContactInfo.setText("Contact Information");
		
		layoutCompanyInfo.setVisibility(View.VISIBLE);
		layoutCompany.setVisibility(View.VISIBLE);
		layoutBusinessType.setVisibility(View.VISIBLE);
		layoutWebsite.setVisibility(View.VISIBLE);
		layoutPromo.setVisibility(View.VISIBLE);
		layoutPassword.setVisibility(View.GONE);
		
		layoutRoomNights.setVisibility(View.GONE);
		layoutMeetings.setVisibility(View.GONE);
		layoutFax.setVisibility(View.VISIBLE);
		layoutDOB.setVisibility(View.GONE);
		layoutMemberCard.setVisibility(View.VISIBLE);
		
		countryId = "";
		cityname = "";
		stateId = "";
		hotelId = "";
		langId = "";
		
		setCountry();
		setCity();
		setState();
		setHotels();
		setLanguage();
	}
	
	/**
	 * Layout for type 1: personal heading, with the whole company section and fax hidden, and
	 * promo and member card shown.
	 */
	public void showCC4P() {
		lblTitleErr.setText("");
		lblAddressErr.setText("");
		lblBusinessTypeErr.setText("");
		lblCityErr.setText("");
		lblCompanyErr.setText("");
		lblCountryErr.setText("");
		lblHotelErr.setText("");
		lblEmailErr.setText("");
		lblFnameErr.setText("");
		lblLangErr.setText("");
		lblLnameErr.setText("");
		lblPhoneErr.setText("");
		lblStateErr.setText("");
		lblTitleErr.setText("");
		lblWebsiteErr.setText("");
		lblZipCodeErr.setText("");
		lblMemberCardErr.setText("");
		lblPromoErr.setText("");
		lblPasswordErr.setText("");
		
		lblFaxErr.setText("");
		lblDOBErr.setText("");
		lblRoomNightsErr.setText("");
		lblMeetingsErr.setText("");
		lblMobileErr.setText("");
		
		lblContactInfo.setText("Personal Information");
		
		layoutCompanyInfo.setVisibility(View.GONE);
		layoutCompany.setVisibility(View.GONE);
		layoutBusinessType.setVisibility(View.GONE);
		layoutWebsite.setVisibility(View.GONE);
		layoutPromo.setVisibility(View.VISIBLE);
		layoutPassword.setVisibility(View.GONE);
		
		layoutRoomNights.setVisibility(View.GONE);
		layoutMeetings.setVisibility(View.GONE);
		layoutFax.setVisibility(View.GONE);
		layoutDOB.setVisibility(View.GONE);
		layoutMemberCard.setVisibility(View.VISIBLE);
		
		countryId = "";
		cityname = "";
		stateId = "";
		hotelId = "";
		langId = "";
		
		setCountry();
		setCity();
		setState();
		setHotels();
		setLanguage();
		
	}
	
	/**
	 * Layout for type 3: the same fields as showCC4P, and it also hides the type radio group.
	 */
	public void showCC() {
		rgTypes.setVisibility(View.GONE);
		lblTitleErr.setText("");
		lblAddressErr.setText("");
		lblBusinessTypeErr.setText("");
		lblCityErr.setText("");
		lblCompanyErr.setText("");
		lblCountryErr.setText("");
		lblHotelErr.setText("");
		lblEmailErr.setText("");
		lblFnameErr.setText("");
		lblLangErr.setText("");
		lblLnameErr.setText("");
		lblPhoneErr.setText("");
		lblStateErr.setText("");
		lblTitleErr.setText("");
		lblWebsiteErr.setText("");
		lblZipCodeErr.setText("");
		lblMemberCardErr.setText("");
		lblPromoErr.setText("");
		lblPasswordErr.setText("");
		
		lblFaxErr.setText("");
		lblDOBErr.setText("");
		lblRoomNightsErr.setText("");
		lblMeetingsErr.setText("");
		lblMobileErr.setText("");
		
		lblContactInfo.setText("Personal Information");
		
		layoutCompanyInfo.setVisibility(View.GONE);
		layoutCompany.setVisibility(View.GONE);
		layoutBusinessType.setVisibility(View.GONE);
		layoutWebsite.setVisibility(View.GONE);
		layoutPromo.setVisibility(View.VISIBLE);
		layoutPassword.setVisibility(View.GONE);
		
		layoutRoomNights.setVisibility(View.GONE);
		layoutMeetings.setVisibility(View.GONE);
		layoutFax.setVisibility(View.GONE);
		layoutDOB.setVisibility(View.GONE);
		layoutMemberCard.setVisibility(View.VISIBLE);
			
		
		countryId = "";
		cityname = "";
		stateId = "";
		hotelId = "";
		langId = "";
		
		setCountry();
		setCity();
		setState();
		setHotels();
		setLanguage();
		
	}
	

	/**
	 * Only mContent is written here; onCreate reads it back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
	
	/**
	 * Probes the server off the main thread with an empty multipart POST to checkinternet.aspx.
	 * The reply body is returned as text. Any failure returns "[offline]", which onPostExecute
	 * reads as no connection.
	 */
	class CheckInternetTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... unsued) {
                String sResponse = "[offline]";
                
                try {
    				ByteArrayOutputStream bos = new ByteArrayOutputStream();

    				HttpClient httpClient = new DefaultHttpClient();
    				HttpPost postRequest = new HttpPost(
    						Vars.baseURL + "checkinternet.aspx");

    				MultipartEntity reqEntity = new MultipartEntity( HttpMultipartMode.BROWSER_COMPATIBLE);
    				
    				postRequest.setEntity(reqEntity);
  
    				HttpResponse response = httpClient.execute(postRequest);
    				
    				
    				BufferedReader reader = new BufferedReader(
    						new InputStreamReader(response.getEntity().getContent(),
    								"UTF-8"));
    				String sResponse1;
    				StringBuilder s1 = new StringBuilder();

    				// Each line is kept with a trailing newline, so a one-line reply "OK" comes
    				// back as "OK\n".
    				while ((sResponse1 = reader.readLine()) != null) {
    					s1 = s1.append(sResponse1 + "\n");
    				}
    				sResponse = s1.toString();

    			} catch (Exception e) {
    		}
                
                // After an exception, sResponse still holds its "[offline]" starting value.
                return sResponse;
        }
        
        
        @Override
        protected void onProgressUpdate(Void... unsued) {
        }
 
        /**
         * Back on the main thread, ends the dialog and then does one of three things: saves
         * locally when offline, asks for a login when no sales id is on file, or starts the
         * upload. Any reply without "[offline]" counts as online. Any exception here, such as
         * getActivity returning null on a detached fragment, falls back to a local save.
         */
        @Override
        protected void onPostExecute(String sResponse) {
        	try {                
            	if (dialog.isShowing()) {
            		dialog.dismiss();
            	}
            	
            	// The lock set by lockOrientation is replaced by a fixed landscape request, not by
            	// the orientation in use before the lock.
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            		                
            	if (sResponse.indexOf("[offline]") > -1) {
            		saveEnrollment();
            	} else {
            		
            		Vars.salesid = getSalesID();
            		
            		if(Vars.salesid.length() == 0)
            		{
            			// Vars.willsend and Vars.frommenu are cleared before AppSettings opens.
            			// The login result comes back through onActivityResult under
            			// LOGIN_REQUEST.
            			Vars.willsend = false;
            			Vars.frommenu = false;
            			final Intent intent = new Intent(v.getContext(), AppSettings.class);           	        
            			startActivityForResult(intent, LOGIN_REQUEST);
            		}
            		else
            		{
            			// A new lock and dialog cover the upload, because the previous dialog was
            			// dismissed above.
            			lockOrientation();
            			dialog = ProgressDialog.show(v.getContext(), "Sending", "Please wait...", true);							
            			new SendTasks().execute();
            		}
            	}
                  
            } catch (Exception e) {
            	saveEnrollment();
            }
        }
    }
	
	/**
	 * Uploads the data snapshot as the multipart part "data" to uploadenrollment.aspx and returns
	 * the reply text. A failure yields "[offline]", so onPostExecute stores the entry locally
	 * instead.
	 */
	class SendTasks extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... unsued) {
                String sResponse;
                
                try {
    				ByteArrayOutputStream bos = new ByteArrayOutputStream();

    				HttpClient httpClient = new DefaultHttpClient();
    				HttpPost postRequest = new HttpPost(
    						Vars.baseURL + "uploadenrollment.aspx");

    				MultipartEntity reqEntity = new MultipartEntity( HttpMultipartMode.BROWSER_COMPATIBLE);
    				
    				reqEntity.addPart("data",
    						new StringBody(data));

    				postRequest.setEntity(reqEntity);
  
    				HttpResponse response = httpClient.execute(postRequest);
    				
    				
    				BufferedReader reader = new BufferedReader(
    						new InputStreamReader(response.getEntity().getContent(),
    								"UTF-8"));
    				String sResponse1;
    				StringBuilder s1 = new StringBuilder();

    				while ((sResponse1 = reader.readLine()) != null) {
    					s1 = s1.append(sResponse1 + "\n");
    				}
    				sResponse = s1.toString();

    			} catch (Exception e) {
                	// On failure, the dialog is dismissed and landscape is requested here, and
                	// onPostExecute then does both again.
                	if (dialog.isShowing()) {
                		dialog.dismiss();
                	}
                	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                	sResponse = "[offline]";
    		}
                
                return sResponse;
        }
        
        
        @Override
        protected void onProgressUpdate(Void... unsued) {
        }
 
        /**
         * Handles three outcomes. "[offline]" saves the entry locally. A reply without "[Error]"
         * counts as success: the form is reset and the reply is shown. Any other reply is shown
         * with its "[Error]" marker removed, and the form stays filled so it can be corrected and
         * sent again. Exceptions are shown as a toast and logged.
         */
        @Override
        protected void onPostExecute(String sResponse) {
        	try {                
            	if (dialog.isShowing()) {
            		dialog.dismiss();
            	}
            	
            	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            		                
            	if (sResponse.indexOf("[offline]") > -1) {
            		saveEnrollment();
            	} else if (sResponse.indexOf("[Error]") < 0) {            		
            		// Same reset as in saveEnrollment, but nothing is written to the applications
            		// table after a successful upload.
            		chkMemberCard.setChecked(true);
        			chkReceiveUpdates.setChecked(true);
        			txtAddress.setText("");
        			txtAddress2.setText("");
        			txtAddress3.setText("");
        			txtBusinessType.setText("");
        			txtCity.setText("");
        			txtCompany.setText("");
        			txtEmail.setText("");
        			txtFname.setText("");
        			txtLname.setText("");
        			txtPhone.setText("");
        			txtTitle.setText("");
        			txtWebsite.setText("");
        			txtZipCode.setText("");
        			txtPromo.setText("");
        			txtCPassword.setText("");
        			txtPassword.setText("");
        			txtFax.setText("");
        			txtDOB.setText("dd/mm/yyyy");
        			txtRoomNights.setText("");
        			txtMeetings.setText("");
        			txtMobile.setText("");
        			
        			txtTitle.requestFocus();		

        			Calendar cal = Calendar.getInstance();
        			
        			cal.setTime(new Date());
        			
        			mDobYear = cal.get(Calendar.YEAR);
        			mDobMonth = cal.get(Calendar.MONTH);
        			mDobDay = cal.get(Calendar.DAY_OF_MONTH);
        			
        			setInitDate();
        			
        			setCountry();
        			setCity();
        			setState();
        			setHotels();
        			setLanguage();

        			
					Handler handler = new Handler(); 
				    handler.post(new Runnable() { 
				         public void run() { 
				              scrollView.scrollTo(0,0); 
				         } 
				    });

        			
        			Toast.makeText(v.getContext(), "Enrollment Forms sent sucessfully.\n\n" + sResponse, Toast.LENGTH_SHORT).show();
        		} else {
        			// The form keeps its values and data keeps its old snapshot; a new press on
        			// Send rebuilds data before sending again.
        			Toast.makeText(v.getContext(), sResponse.replace("[Error]", ""), Toast.LENGTH_SHORT).show(); 
        		}
            		 
            } catch (Exception e) {
            	Toast.makeText(v.getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            	Log.e(e.getClass().getName(), e.getMessage(), e);
            }
        }
    }

}
