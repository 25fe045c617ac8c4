/*
 * Builds the shared header bar (title, back button and dropdown menu), sends menu choices to other
 * screens, and runs the content update cycle. The flags read in onInflate decide which header
 * parts show and which title query onCreateView runs. An update starts from CheckUpdates, or from
 * onCreateView when Vars.updateNow is set. CheckUpdatesTask posts the stored status to the server;
 * its onPostExecute rewrites the local tables, then calls removeDownloads, CleanList and
 * checkFilesToDownload in that order. Download progress comes from queryStatus, driven by a
 * one-second Timer, a Handler and a download-complete receiver. Most state passes through static
 * Vars fields rather than arguments.
 */
package com.app.crhesa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public final class HeaderFragment extends Fragment {
	/**
	 * Scratch File references reused by every loop in checkFilesToDownload: fileout is the final
	 * name in the files directory and fileouttmp the tmp_-prefixed name that downloads are written
	 * to. After a run they hold only the last file checked.
	 */
	File fileout, fileouttmp;

	/**
	 * Non-null only while polling is armed. queryStatus also uses it as the sign that a run was in
	 * progress, showing the success message only when it is non-null, so stopTime must reset it to
	 * null.
	 */
	Timer progressTimer = null;

	/**
	 * Blocking dialog shown while CheckUpdatesTask runs; onPostExecute dismisses it on every path,
	 * including the catch block.
	 */
	private ProgressDialog dialog;
	/**
	 * Absolute path of the CRHESA/Files directory on external storage. It is set when the menu
	 * opens or when checkFilesToDownload finds rows, and openActivity builds local file paths from
	 * it, so one of those must have run first.
	 */
	String filePath;
	/**
	 * Directory listing taken by CleanList, and the directory it lists.
	 */
	File[] fileList;
	File masterfile;

	/**
	 * Progress strip and its text, shown by queryStatus while any download is pending, running or
	 * paused.
	 */
	LinearLayout linearProgress;
	TextView txtProgress;

	/**
	 * Download service obtained in onCreateView. removeDownloads, StillDownloading, queryStatus
	 * and checkFilesToDownload all need it set first.
	 */
	private DownloadManager mgr = null;

	/**
	 * Recreated on every menu click; the item listeners built in that click dismiss this shared
	 * reference, which by then is the current popup.
	 */
	PopupWindow popupWindow;
	/**
	 * txtHotel is the header title. txtItem is overwritten for each menu row built, so after the
	 * loop it refers to the last row only.
	 */
	TextView txtHotel, txtID, txtItem, txtType;
	/**
	 * The dropdown is anchored to this image, and the popup width is derived from its layout
	 * width.
	 */
	ImageView imageAnchor;

	/**
	 * Layout flags read from XML attributes in onInflate, which runs before onCreateView, so they
	 * are already set when the view is built. The defaults are given there.
	 */
	boolean logoClickable, homePage, mainPage, withTitle, clubcarlson,
			templist, signin, quizpage;
	String tempphoto;

	/**
	 * Root view of the header. Its context is used for every database, dialog and intent call, so
	 * methods here must not run before onCreateView.
	 */
	public View v;

	Button btnBack, btnMenu;
	LinearLayout lineBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * 
	 * This method is use to display ProgressBar when checking for updates
	 * 
	 */
	public void CheckUpdates() {
		// get the status of the last update
		Vars.stat = getStatus();

		// Pins the current orientation so the screen does not rotate while the dialog and
		// background task are live. onPostExecute later sets landscape rather than restoring the
		// earlier setting.
		lockOrientation();

		// set a message text to explain what is happening
		dialog = ProgressDialog.show(v.getContext(),
				"Checking for updated content", "Please wait...", true);

		// A second call made once the dialog is up; it computes the same orientation from the same
		// display state.
		lockOrientation();

		// start checking for updates in the background
		new CheckUpdatesTask().execute();

	}

	// lock the screen to its current orientation
	@SuppressLint("NewApi")
	private void lockOrientation() {
		// Locks the activity to whichever of the four orientations matches the current rotation
		// and size, so the display stays as it is.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int height;
		int width;
		// Display.getSize exists only from HONEYCOMB_MR2; older releases fall back to the
		// deprecated getWidth and getHeight.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			height = display.getHeight();
			width = display.getWidth();
		} else {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
			width = size.x;
		}
		// Rotation alone does not tell whether the device's natural orientation is portrait or
		// landscape, so each case also compares width with height. Example: a phone at ROTATION_90
		// reporting 1280x720 locks LANDSCAPE; a tablet with a landscape natural orientation at
		// ROTATION_90 reporting 800x1280 locks REVERSE_PORTRAIT.
		switch (rotation) {
		case Surface.ROTATION_90:
			if (width > height)
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		// Upside down from natural: a taller-than-wide display gives reverse portrait, otherwise
		// reverse landscape.
		case Surface.ROTATION_180:
			if (height > width)
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			else
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		// ROTATION_270 mirrors ROTATION_90: wider gives reverse landscape, taller gives plain
		// portrait.
		case Surface.ROTATION_270:
			if (width > height)
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			else
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		default:
			// Reached for ROTATION_0, the natural orientation; the size alone picks portrait or
			// landscape.
			if (height > width)
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	/**
	 * Returns the perid of the first personnel row, or an empty string when the table is empty or
	 * the cursor is null. Callers treat length 0 as signed out. As a side effect it refreshes
	 * Vars.salesname and Vars.userlevel from the same row, so those stay stale while signed out.
	 */
	protected String getSalesID() {
		// get the personnel id for "logging in"
		String id = "";
		// Each call opens its own adapter and closes it before returning. This lets menu code and
		// the background task both call it without sharing a handle.
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		Cursor cs = dba.rawQuery("select * from personnel", null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				cs.moveToFirst();
				Vars.salesname = cs.getString(cs.getColumnIndex("pername"));
				Vars.userlevel = cs.getString(cs.getColumnIndex("userlevel"));
				id = cs.getString(cs.getColumnIndex("perid"));
			}
			cs.close();
		}
		dba.closeDB();
		return id;
	}

	@SuppressWarnings("resource")
	@SuppressLint("NewApi")
	public String getStatus() {
		String stat = "";

		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		// this is to get the stat for querying the last stat of the last update
		// status
		Cursor cs = dba.rawQuery("select stat from status", null);
		// make sure the cursor is not null
		if (cs != null) {
			if (cs.getCount() != 0) {
				cs.moveToFirst();
				stat = cs.getString(cs.getColumnIndex("stat"));
			}
			cs.close();
		}
		dba.closeDB();

		return stat;
	}

	// inflate the header layout; this is where the login and the downloading
	// of files are managed
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with attachToRoot false because the fragment returns the view and the framework
		// attaches it.
		v = inflater.inflate(R.layout.headerfragment, container, false);

		linearProgress = (LinearLayout) v.findViewById(R.id.linearProgress);
		txtProgress = (TextView) v.findViewById(R.id.txtProgress);

		// reference the logo
		ImageView imageLogo = (ImageView) v.findViewById(R.id.imageLogo);
		// reference the textview of the hotel name to display
		txtHotel = (TextView) v.findViewById(R.id.txtHotelName);

		btnBack = (Button) v.findViewById(R.id.btnBack);
		btnMenu = (Button) v.findViewById(R.id.btnMenu);
		lineBack = (LinearLayout) v.findViewById(R.id.lineBack);

		// initialize the image where the dropdown is displayed
		imageAnchor = (ImageView) v.findViewById(R.id.imageAnchor);
		// reference the menu image
		ImageView imageMenu = (ImageView) v.findViewById(R.id.imageMenu);
		// hide the logo and show the menu and back button on the main page
		if (mainPage) {
			imageLogo.setVisibility(View.GONE);
			imageMenu.setVisibility(View.VISIBLE);
			lineBack.setVisibility(View.VISIBLE);
			btnBack.setVisibility(View.VISIBLE);
		} else {
			imageLogo.setVisibility(View.VISIBLE);
			imageMenu.setVisibility(View.GONE);
			// lineBack becomes INVISIBLE rather than GONE so it keeps its layout space; btnBack is
			// removed entirely.
			lineBack.setVisibility(View.INVISIBLE);
			btnBack.setVisibility(View.GONE);
		}

		btnBack.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Any exception from the back press is swallowed, so a tap while the fragment is
				// detached does nothing.
				try {
					getActivity().onBackPressed();
				} catch (Exception ex) {

				}
			}
		});

		// The title source depends on the flags. withTitle off hides it. Without clubcarlson,
		// quizpage shows the quizgroup title for Vars.quizgroupid, and otherwise the hotel name
		// for Vars.hotid. With clubcarlson, templist off shows the TempPage activity title, while
		// templist on shows Vars.header.
		if (withTitle) {
			if (!clubcarlson) {
				if (quizpage) {
					DBAdapter dba = new DBAdapter(v.getContext());
					dba.openDBAdapter();
					Cursor cs = dba
							.rawQuery(
									"select * from quizgroup where quizgroupid = '"
											+ Vars.quizgroupid + "'", null);
					// When no row matches, the title keeps whatever text the layout gave it.
					if (cs != null) {
						if (cs.getCount() != 0) {
							cs.moveToFirst();
							txtHotel.setText(cs.getString(cs
									.getColumnIndex("title")));
						}
					}
					if (cs != null) {
						cs.close();
					}
					dba.closeDB();
				} else {
					// show the hotel name from the database
					DBAdapter dba = new DBAdapter(v.getContext());
					dba.openDBAdapter();
					Cursor cs = dba.rawQuery(
							"select * from hotel where hotid ='" + Vars.hotid
									+ "'", null);
					if (cs != null) {
						if (cs.getCount() != 0) {
							cs.moveToFirst();

							txtHotel.setText(cs.getString(cs
									.getColumnIndex("hotname")));
						}
					}
					if (cs != null) {
						cs.close();
					}
					dba.closeDB();
				}
			} else {
				// With templist off the title is the TempPage activity title, with Vars.tempheader
				// added when that is non-empty.
				if (!templist) {
					DBAdapter dba = new DBAdapter(v.getContext());
					dba.openDBAdapter();
					Cursor cs = dba
							.rawQuery(
									"select * from activity where activity = 'Form:TempPage'",
									null);
					if (cs != null) {
						if (cs.getCount() != 0) {
							cs.moveToFirst();

							txtHotel.setText(cs.getString(cs
									.getColumnIndex("title")));
							// Example: activity title T and tempheader H give the text "T - H"; an
							// empty tempheader leaves just T.
							if (!Vars.tempheader.equals("")) {
								txtHotel.append(" - " + Vars.tempheader);
							}
						}
					}

					if (cs != null) {
						cs.close();
					}
					dba.closeDB();
				} else {
					// On AppSectionPage no query runs, so the title shows the Vars.header value
					// left by an earlier header.
					if (!getActivity().getClass().getSimpleName()
							.equals("AppSectionPage")) {
						DBAdapter dba = new DBAdapter(v.getContext());
						dba.openDBAdapter();
						// The lookup key is built from the hosting activity's class name, so
						// activity DetailsPage looks for the row 'Form:DetailsPage'.
						Cursor cs = dba.rawQuery(
								"select * from activity where activity = 'Form:"
										+ getActivity().getClass()
												.getSimpleName() + "'", null);
						Cursor cs2 = null;
						if (cs != null) {
							if (cs.getCount() != 0) {
								cs.moveToFirst();

								Vars.header = cs.getString(cs
										.getColumnIndex("title"));
								// For PromoPage rows, the page title for Vars.pageid overrides the
								// activity title when that page exists.
								if (cs.getString(cs.getColumnIndex("activity"))
										.indexOf("Form:PromoPage") > -1) {
									cs2 = dba
											.rawQuery(
													"select * from page where pageid = '"
															+ Vars.pageid
															+ "'", null);
									if (cs2 != null) {
										if (cs2.getCount() != 0) {
											cs2.moveToFirst();
											Vars.header = cs2.getString(cs2
													.getColumnIndex("title"));
										}
									}
								}
							}
						}
						if (cs != null) {
							cs.close();
						}
						if (cs2 != null) {
							cs2.close();
						}
						dba.closeDB();
					}
					// Runs on every templist path, including AppSectionPage, where Vars.header was
					// not refreshed.
					txtHotel.setText(Vars.header);
				}
			}
			txtHotel.setVisibility(View.VISIBLE);
		} else {
			txtHotel.setVisibility(View.GONE);
		}

		// touch listener for the logo and this will open the company website
		// when clicked on the header
		if (logoClickable) {
			imageLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Uri uri = Uri.parse("http://www.hotelgroup.example/");
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception ex) {

					}
				}
			});
		}

		// the click listener for the dropdown
		btnMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Recomputed on each menu open so openActivity, called from the item clicks below,
				// has the files directory.
				filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/CRHESA/Files";

				// Instantiate an instance of LayoutInflater
				LayoutInflater layoutInflater = LayoutInflater.from(v
						.getContext());
				// Inflate the custom layout/view
				View customView = layoutInflater.inflate(R.layout.popup, null);

				// The anchor must have an explicit pixel width, because the WRAP_CONTENT and
				// MATCH_PARENT constants are negative. Example: an anchor width of 60 gives a
				// 120-wide popup, and the drop-down call shifts it left by 60.
				int popupWidth = imageAnchor.getLayoutParams().width * 2;

				// Initialize a new instance of popup window
				popupWindow = new PopupWindow(customView, popupWidth,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);

				// Looked up in the hosting activity, not in this header, so it is null on screens
				// without that view; the Outbox check below handles both cases.
				final TextView txtHotelA = (TextView) getActivity()
						.findViewById(R.id.txtHotel);

				final TextView txtSignin = (TextView) customView
						.findViewById(R.id.txtSignin);
				final LinearLayout layoutLinks = (LinearLayout) customView
						.findViewById(R.id.layoutLinks);
				final LinearLayout layoutTemp = (LinearLayout) customView
						.findViewById(R.id.layoutTemp);
				final LinearLayout layoutHomePage = (LinearLayout) customView
						.findViewById(R.id.layoutHomePage);
				final LinearLayout layoutMainPage = (LinearLayout) customView
						.findViewById(R.id.layoutMainPage);
				final LinearLayout layoutCheckUpdates = (LinearLayout) customView
						.findViewById(R.id.layoutCheckUpdates);
				final LinearLayout layoutSignIn = (LinearLayout) customView
						.findViewById(R.id.layoutSignIn);

				// Refreshed on every open so the sign-in entry reflects a login or logout that
				// happened since the last open.
				Vars.salesid = getSalesID();

				// Only the mainPage header wires the Home entry, but the entry is hidden on the
				// next line either way.
				if (mainPage) {
					layoutHomePage
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent(
												v.getContext(), MainPage.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(intent);
									} catch (Exception ex) {

									}

									popupWindow.dismiss();
								}
							});
				}
				layoutHomePage.setVisibility(View.GONE);
				layoutMainPage
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent intent = new Intent(v.getContext(),
											MainScreen.class);
									// CLEAR_TOP with SINGLE_TOP returns to an existing MainScreen
									// instance, closing the activities above it instead of
									// stacking a new copy.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
								} catch (Exception ex) {

								}

								popupWindow.dismiss();
							}
						});
				layoutCheckUpdates
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// transtype 0 marks a full update: on success checkFilesToDownload
								// or queryStatus returns to MainPage with a success message.
								Vars.transtype = 0;
								CheckUpdates();

								popupWindow.dismiss();
							}
						});

				layoutSignIn.setVisibility(View.VISIBLE);
				// An empty salesid means signed out: the entry opens AppSettings, with willsend
				// cleared and frommenu set. Otherwise it signs out by deleting all personnel rows
				// and returning to MainPage.
				if (Vars.salesid.length() == 0) {
					layoutSignIn
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Vars.willsend = false;
									Vars.frommenu = true;
									Intent intent = new Intent(
											v.getContext(),
											AppSettings.class);
									startActivity(intent);

									popupWindow.dismiss();
								}
							});
					txtSignin.setText("Sign In");
				} else {
					layoutSignIn
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									DBAdapter dba = new DBAdapter(v
											.getContext());
									dba.openDBAdapter();
									// The delete goes through rawQuery; the cursor it returns is
									// closed at once.
									Cursor cs = dba
											.rawQuery(
													"delete from personnel",
													null);
									if (cs != null) {
										cs.close();
									}
									dba.closeDB();

									Intent intent = new Intent(
											v.getContext(), MainPage.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
											| Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);

									popupWindow.dismiss();
								}
							});
					txtSignin.setText("Sign Out - " + Vars.salesname);
				}

				layoutTemp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(v.getContext(),
									OutBoxView.class);
							startActivity(intent);

							// Closes the current screen after opening the outbox only on a
							// main-page header or one of the listed activity classes, so those
							// screens are not left beneath OutBoxView.
							if ((mainPage && clubcarlson)
									|| (mainPage && !logoClickable)
									|| getActivity().getClass()
											.getSimpleName()
											.equals("MainCC")
									|| getActivity().getClass()
											.getSimpleName()
											.equals("EmailForm")
									|| getActivity().getClass()
											.getSimpleName()
											.equals("AppSettings")
									|| getActivity().getClass()
											.getSimpleName()
											.equals("ZoomPage")
									|| getActivity().getClass()
											.getSimpleName()
											.equals("ViewPage")) {
								getActivity().finish();
							}
						} catch (Exception ex) {

						}
						popupWindow.dismiss();
					}
				});

				// Outbox is offered only when the activity title is not already the outbox label.
				// Example: tempheader H makes the label "Outbox - H".
				String strHotel = "Outbox";
				if (!Vars.tempheader.equals("")) {
					strHotel += " - " + Vars.tempheader;
				}

				if (txtHotelA == null) {
					layoutTemp.setVisibility(View.VISIBLE);
				} else if (!strHotel.equals(txtHotelA.getText().toString())) {
					layoutTemp.setVisibility(View.VISIBLE);
				}

				// All four fixed links are hidden here, overriding the visibility set above. They
				// come back only when mainmenu has no active rows or its query returns null.
				layoutMainPage.setVisibility(View.GONE);
				layoutCheckUpdates.setVisibility(View.GONE);
				layoutSignIn.setVisibility(View.GONE);
				layoutTemp.setVisibility(View.GONE);

				DBAdapter dba = new DBAdapter(v.getContext());
				dba.openDBAdapter();
				Cursor cs = null, cs2 = null;
				// sort is cast to real so numeric text orders numerically. Example: '10' comes
				// after '9' rather than between '1' and '2'.
				cs = dba
						.rawQuery(
								"select * from mainmenu where active = 1 order by cast(sort as real) asc",
								null);
				if (cs != null) {
					if (cs.getCount() != 0) {
						cs.moveToFirst();
						do {
							View customViewItem = layoutInflater.inflate(
									R.layout.popupitem, null);
							txtItem = (TextView) customViewItem
									.findViewById(R.id.txtItem);
							txtItem.setText(cs.getString(cs
									.getColumnIndex("title")));

							// The row's values travel to the click handler as the item view's tag.
							FileValues dummy = new FileValues();
							dummy.fileid = cs.getString(cs
									.getColumnIndex("fileid"));
							dummy.active = cs.getString(cs
									.getColumnIndex("active"));
							dummy.fileheader = cs.getString(cs
									.getColumnIndex("fileheader"));
							dummy.hotid = cs.getString(cs.getColumnIndex("hotid"));
							dummy.title = cs.getString(cs.getColumnIndex("title"));
							dummy.activityid = cs.getString(cs
									.getColumnIndex("activityid"));

							// cs2 is reassigned for every row. The lookup relabels AppSettings
							// items: the activity title when signed out, or its info text plus " -
							// " and the sales name when signed in.
							cs2 = dba.rawQuery(
									"select * from activity where activityid ='"
											+ dummy.activityid + "'", null);

							if (cs2 != null) {
								if (cs2.getCount() != 0) {
									cs2.moveToFirst();
									String locate = cs2.getString(cs2.getColumnIndex("activity"));
									if (locate.indexOf("Form:") > -1) {
										if (locate.indexOf("Form:AppSettings") > -1) {
											Vars.salesid = getSalesID();
											if (Vars.salesid.length() == 0) {
												txtItem.setText(cs2.getString(cs2
														.getColumnIndex("title")));
											} else {
												txtItem.setText(cs2.getString(cs2
														.getColumnIndex("info"))
														+ " - " + Vars.salesname);
											}
										}
									}
								}
							}

							customViewItem.setTag(dummy);

							customViewItem
									.setOnClickListener(new View.OnClickListener() {
										// On click the activity row is read again. Form entries
										// other than CheckForUpdates and AppSettings close the
										// current screen under the same conditions as the outbox
										// entry, then openActivity dispatches the row.
										public void onClick(View v) {
											try {
												FileValues dumVal = (FileValues) v
														.getTag();
												DBAdapter dba = new DBAdapter(v
														.getContext());
												dba.openDBAdapter();
												Cursor c = dba
														.rawQuery(
																"select * from activity where activityid ='"
																		+ dumVal.activityid
																		+ "'",
																null);
												if (c != null) {
													if (c.getCount() != 0) {
														c.moveToFirst();

														String locate = c
																.getString(
																		c.getColumnIndex(
																				"activity"));
														if (locate
																.indexOf(
																		"Form:") > -1) {
															if (locate
																	.indexOf(
																			"Form:CheckForUpdates") == -1) {
																if (locate
																		.indexOf(
																				"Form:AppSettings") == -1) {
																	if ((mainPage && clubcarlson)
																			|| (mainPage && !logoClickable)
																			|| getActivity()
																					.getClass()
																					.getSimpleName()
																					.equals("MainCC")
																			|| getActivity()
																					.getClass()
																					.getSimpleName()
																					.equals("EmailForm")
																			|| getActivity()
																					.getClass()
																					.getSimpleName()
																					.equals("AppSettings")
																			|| getActivity()
																					.getClass()
																					.getSimpleName()
																					.equals("ZoomPage")
																			|| getActivity()
																					.getClass()
																					.getSimpleName()
																					.equals("ViewPage")) {
																		getActivity()
																				.finish();
																	}
																}
															}
														}
													}
												}
												if (c != null) {
													c.close();
												}
												dba.closeDB();

												// Called after the adapter is closed, because
												// openActivity opens its own.
												openActivity(
														dumVal.activityid,
														dumVal.hotid,
														dumVal.fileheader);
											} catch (Exception ex) {

											}
											// The popup closes even when the dispatch threw, since
											// the catch above swallows the exception.
											popupWindow.dismiss();
										}
									});
							layoutLinks.addView(customViewItem);
						} while (cs.moveToNext());
					} else// if main menu is empty show the existing links
					{
						layoutMainPage.setVisibility(View.VISIBLE);
						layoutCheckUpdates.setVisibility(View.VISIBLE);
						layoutSignIn.setVisibility(View.VISIBLE);
						layoutTemp.setVisibility(View.VISIBLE);
					}
				} else {
					layoutMainPage.setVisibility(View.VISIBLE);
					layoutCheckUpdates.setVisibility(View.VISIBLE);
					layoutSignIn.setVisibility(View.VISIBLE);
					layoutTemp.setVisibility(View.VISIBLE);
				}
				if (cs != null) {
					cs.close();
				}
				if (cs2 != null) {
					cs2.close();
				}
				dba.closeDB();

				// Scales the popup and its children by Vars.scale, after all rows have been added,
				// so dynamic items are scaled too.
				Vars.scaleViewAndChildrenLayout(v.getContext(), customView,
						Vars.scale);

				// On older platform releases a PopupWindow needs a background drawable for outside
				// touches and the back key to dismiss it; an empty BitmapDrawable supplies one
				// without drawing anything.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);

				// Set a touch listener on the popup window
				popupWindow.setTouchInterceptor(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Only ACTION_OUTSIDE is consumed; returning false for other events lets
						// taps reach the popup items.
						boolean bool = false;
						if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
							// Close the popup window
							popupWindow.dismiss();
							bool = true;
						}
						return bool;
					}
				});

				popupWindow.showAsDropDown(imageAnchor, -(popupWidth / 2), 0);
			}
		});

		// Receivers registered here are unregistered in onDestroy; that pairing must be kept, or
		// the context holds a receiver for a destroyed fragment.
		mgr = (DownloadManager) v.getContext().getSystemService(
				Context.DOWNLOAD_SERVICE);
		v.getContext().registerReceiver(onComplete,
				new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		v.getContext()
				.registerReceiver(
						onNotificationClick,
						new IntentFilter(
								DownloadManager.ACTION_NOTIFICATION_CLICKED));

		// Run once on creation so the progress strip reflects downloads already queued by an
		// earlier screen.
		queryStatus();

		// A pending update request runs once here, the same way as CheckUpdates but with a single
		// orientation lock. The flag is cleared so the next header created does not start another
		// run.
		if (Vars.updateNow) {
			Vars.stat = getStatus();

			lockOrientation();

			// set a message text to explain what is happening
			dialog = ProgressDialog.show(v.getContext(),
					"Checking for updated content", "Please wait...", true);
			// start checking for updates in the background
			new CheckUpdatesTask().execute();

			Vars.updateNow = false;
		} else {
			Vars.start = false;
		}

		return v;
	}

	/**
	 * Dispatches a menu entry by its activity row. Form entries name a screen class in
	 * com.app.crhesa opened by reflection. URL:Raw opens fileheader as a link. File and URL
	 * entries look up hotid in hotelfiles, quizgroup or page, where type 0 opens a link and type 1
	 * a local file. The hotid argument carries whichever id that kind of row needs.
	 */
	public void openActivity(String activityid, String hotid, String fileheader) {
		// Cleared so the screen about to open does not pick up an id left by the previous one.
		Vars._id = "";
		Vars.sentfile_id = "";
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		Cursor c = null, cs = null, cs2 = null;
		c = dba.rawQuery("select * from activity where activityid ='"
				+ activityid + "'", null);
		if (c != null) {
			if (c.getCount() != 0) {
				c.moveToFirst();

				String locate = c.getString(c.getColumnIndex("activity"));
				String title = c.getString(c.getColumnIndex("title"));
				try {
					// Tests are substring matches taken in order, so Form:AppSectionPage must be
					// tested before Form:AppSection, which it contains.
					if (locate.indexOf("Form:") > -1) {
						if (locate.indexOf("Form:CheckForUpdates") > -1) {
							Vars.transtype = 0;
							CheckUpdates();
						} else if (locate.indexOf("Form:AppSectionPage") > -1) {
							Vars.appsecpageid = hotid;
							// The class name comes from the row. Example: 'Form:DetailsPage'
							// becomes com.app.crhesa.DetailsPage. An unknown name throws
							// ClassNotFoundException, which the catch below shows as a toast.
							Intent intent = new Intent(v.getContext(), Class
									.forName("com.app.crhesa."
											+ locate.replace("Form:", "")));
							v.getContext().startActivity(intent);
						} else if (locate.indexOf("Form:AppSection") > -1) {
							cs2 = dba
									.rawQuery(
											"Select * from appsection as hf where appsecid ='"
													+ hotid + "'", null);
							if (cs2 != null) {
								if (cs2.getCount() != 0) {
									cs2.moveToFirst();

									// Sections whose name contains "Library and Resources" require
									// sign-in; without it AppSettings opens instead.
									if (cs2.getString(
											cs2.getColumnIndex("appsecname"))
											.indexOf("Library and Resources") > -1) {
										Vars.salesid = getSalesID();
										if (Vars.salesid.length() == 0) {
											Vars.willsend = false;
											Intent intent = new Intent(v
													.getContext(),
													AppSettings.class);
											v.getContext().startActivity(
													intent);
										} else {
											Vars.appsecid = hotid;
											Intent intent = new Intent(
													v.getContext(),
													Class.forName("com.app.crhesa."
															+ locate.replace(
																	"Form:", "")));
											v.getContext().startActivity(
													intent);
										}
									} else {
										Vars.appsecid = hotid;
										Intent intent = new Intent(
												v.getContext(),
												Class.forName("com.app.crhesa."
														+ locate.replace(
																"Form:", "")));
										v.getContext().startActivity(intent);
									}
								}
							}
						} else if (locate.indexOf("Form:DetailsPage") > -1) {
							// The same argument is stored as Vars.hotid here, Vars.pageid for
							// PromoPage and Vars.appsecid for AppSection; the target screen reads
							// it from there.
							Vars.hotid = hotid;
							Intent intent = new Intent(v.getContext(), Class
									.forName("com.app.crhesa."
											+ locate.replace("Form:", "")));
							v.getContext().startActivity(intent);
						} else if (locate.indexOf("Form:PromoPage") > -1) {
							Vars.pageid = hotid;
							Intent intent = new Intent(v.getContext(), Class
									.forName("com.app.crhesa."
											+ locate.replace("Form:", "")));
							v.getContext().startActivity(intent);
						} else if (locate.indexOf("Form:TempPage") > -1) {
							Intent intent = new Intent(v.getContext(),
									OutBoxView.class);
							v.getContext().startActivity(intent);
						} else if (locate.indexOf("Form:AppSettings") > -1) {
							Vars.salesid = getSalesID();
							if (Vars.salesid.length() == 0) {
								Vars.willsend = false;
								Intent intent = new Intent(v.getContext(),
										AppSettings.class);
								v.getContext().startActivity(intent);
							} else {
								// Signed in, this entry signs out: all personnel rows are removed
								// and the app returns to MainPage.
								dba.execQuery("delete from personnel");

								Intent intent = new Intent(v.getContext(),
										MainPage.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
										| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								v.getContext().startActivity(intent);
							}
						} else if (locate.indexOf("Form:QuizForm") > -1) {
							Vars.salesid = getSalesID();
							if (Vars.salesid.length() == 0) {
								Vars.willsend = false;
								Intent intent = new Intent(v.getContext(),
										AppSettings.class);
								v.getContext().startActivity(intent);
							} else {
								cs = dba
										.rawQuery(
												"Select * from quizgroup where quizgroupid ='"
														+ hotid + "'", null);
								// load the selected quiz group
								if (cs != null) {
									if (cs.getCount() != 0) {
										cs.moveToFirst();
										FileValues dumVal = new FileValues();
										dumVal.fileid = cs.getString(cs
												.getColumnIndex("quizgroupid"));
										dumVal.fileheader = cs.getString(cs
												.getColumnIndex("title"));
										dumVal.filename = cs.getString(cs
												.getColumnIndex("filename"));

										dumVal.noquestion = cs.getInt(cs
												.getColumnIndex("noquestion"));
										dumVal.noanswer = cs.getInt(cs
												.getColumnIndex("noanswer"));
										dumVal.type = cs.getInt(cs
												.getColumnIndex("type"));

										// A quiz counts as finished only when noanswer equals
										// noquestion. Example: 10 questions with 4 answered clears
										// the 4 answers, resets noanswer to '0' and restarts
										// QuizForm; 10 of 10 opens ResultsForm instead.
										if (dumVal.noquestion != dumVal.noanswer) {
											Vars.quizloaded = 0;
											Vars.quizgroupid = dumVal.fileid;
											dba.execQuery("update  quiz set answer = '' where quizgroupid = '"
													+ Vars.quizgroupid + "'");
											dba.execQuery("update  quizgroup set noanswer = '0' where quizgroupid = '"
													+ Vars.quizgroupid + "'");

											Intent intent = new Intent(v
													.getContext(), QuizForm.class);
											v.getContext().startActivity(
													intent);
										} else {
											Vars.quizgroupid = dumVal.fileid;

											Intent intent = new Intent(
													v.getContext(),
													ResultsForm.class);
											v.getContext().startActivity(
													intent);
										}
									}
								}
							}
						} else if (title.indexOf("Loyalty") > -1) {
							Vars.salesid = getSalesID();
							if (Vars.salesid.length() == 0) {
								Vars.willsend = false;
								Intent intent = new Intent(v.getContext(),
										AppSettings.class);
								v.getContext().startActivity(intent);
							} else {
								Intent intent = new Intent(v.getContext(),
										Class.forName("com.app.crhesa."
												+ locate.replace("Form:", "")));
								v.getContext().startActivity(intent);
							}
						} else {
							Intent intent = new Intent(v.getContext(), Class
									.forName("com.app.crhesa."
											+ locate.replace("Form:", "")));
							v.getContext().startActivity(intent);
						}
					} else if (locate.indexOf("URL:Raw") > -1) {
						// URL:Raw rows open the menu's fileheader value directly as the link.
						openURL(fileheader);
					} else if (locate.indexOf("File:Hotel") > -1
							|| locate.indexOf("URL:Hotel") > -1
							|| locate.indexOf("File:Library") > -1
							|| locate.indexOf("URL:Library") > -1) {
						cs = dba
								.rawQuery(
										"select * from hotelfiles where fileid ='"
												+ hotid + "'", null);

						if (cs != null) {
							if (cs.getCount() != 0) {
								cs.moveToFirst();

								// type 0 opens the filename column as a link, type 1 opens the
								// local copy in the files directory; other values do nothing.
								int type = cs.getInt(cs.getColumnIndex("type"));
								if (type == 0) {
									openURL(cs.getString(cs
											.getColumnIndex("filename")));
								} else if (type == 1) {
									openFile(filePath
											+ "/"
											+ cs.getString(cs
													.getColumnIndex("filename")));
								}
							}
						}
					} else if (locate.indexOf("File:Training") > -1
							|| locate.indexOf("URL:Training") > -1) {
						cs = dba
								.rawQuery(
										"select * from quizgroup where quizgroupid ='"
												+ hotid + "'", null);
						if (cs != null) {
							if (cs.getCount() != 0) {
								cs.moveToFirst();

								int type = cs.getInt(cs.getColumnIndex("type"));
								if (type == 0) {
									openURL(cs.getString(cs
											.getColumnIndex("filename")));
								} else if (type == 1) {
									openFile(filePath
											+ "/"
											+ cs.getString(cs
													.getColumnIndex("filename")));
								}
							}
						}
					} else if (locate.indexOf("File:Promotion") > -1
							|| locate.indexOf("URL:Promotion") > -1) {
						cs = dba
								.rawQuery(
										"select * from page where pageid ='"
												+ hotid + "'", null);
						if (cs != null) {
							if (cs.getCount() != 0) {
								cs.moveToFirst();

								// For pages the link comes from the info column, while the local
								// file still uses filename.
								int type = cs.getInt(cs.getColumnIndex("type"));
								if (type == 0) {
									openURL(cs.getString(cs
											.getColumnIndex("info")));
								} else if (type == 1) {
									openFile(filePath
											+ "/"
											+ cs.getString(cs
													.getColumnIndex("filename")));
								}
							}
						}
					}
				} catch (Exception ex) {
					// Any failure in the dispatch, such as a missing class or no app to handle an
					// intent, becomes a short toast; cursors are still closed below.
					Toast.makeText(v.getContext(), ex.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		if (c != null) {
			c.close();
		}
		if (cs != null) {
			cs.close();
		}
		if (cs2 != null) {
			cs2.close();
		}
		dba.closeDB();
	}

	/**
	 * Opens a local file through a file Uri, typed by its extension. When getMimeType returns null
	 * the intent carries no type. Failures are reported as a toast rather than thrown.
	 */
	protected void openFile(String fileName) {
		try {
			File f = new File(fileName);
			Uri uri = Uri.fromFile(f);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, getMimeType(fileName));
			v.getContext().startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(v.getContext(), ex.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Hands the link to whatever app handles ACTION_VIEW; a string with no handler ends in the
	 * toast.
	 */
	public void openURL(String link) {
		try {
			Uri uri = Uri.parse(link);
			v.getContext()
					.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception ex) {
			Toast.makeText(v.getContext(), ex.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * String.valueOf turns a null into the text "null" before escaping, so a null never reaches
	 * the SQL as a bare NULL. sqlEscapeString wraps the value in single quotes and doubles inner
	 * ones. Example: O'Hare becomes 'O''Hare'.
	 */
	private static String sqlText(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Maps by extension only. Example: ".../guide.pdf" gives extension "pdf" and type
	 * application/pdf; a name without a known extension yields null.
	 */
	public static String getMimeType(String url) {
		String type = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			MimeTypeMap mime = MimeTypeMap.getSingleton();
			type = mime.getMimeTypeFromExtension(extension);
		}
		return type;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops the polling timer before unregistering, so a pending tick does not run queryStatus
		// after teardown.
		stopTime();

		// Uses the root view's context because the receivers were registered through it in
		// onCreateView.
		v.getContext().unregisterReceiver(onComplete);
		v.getContext().unregisterReceiver(onNotificationClick);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		// Runs when the fragment is declared in XML and before onCreateView, so the flags below
		// are ready when the view is built.
		super.onInflate(activity, attrs, savedInstanceState);

		// Fetches the attributes defined in the styleable resource
		TypedArray attributes = activity.obtainStyledAttributes(attrs,
				R.styleable.HeaderFragment);

		// Parses specific attributes defined in the XML layout
		// during fragment initialization
		logoClickable = attributes.getBoolean(R.styleable.HeaderFragment_logoClickable, true);
		// Defaults apply when the layout omits an attribute: logoClickable, homePage, mainPage and
		// templist default on; withTitle, clubcarlson, signin and quizpage default off.
		homePage = attributes.getBoolean(R.styleable.HeaderFragment_homePage, true);
		mainPage = attributes.getBoolean(R.styleable.HeaderFragment_mainPage, true);
		withTitle = attributes.getBoolean(R.styleable.HeaderFragment_withTitle, false);
		clubcarlson = attributes.getBoolean(R.styleable.HeaderFragment_clubcarlson, false);
		templist = attributes.getBoolean(R.styleable.HeaderFragment_templist, true);
		signin = attributes.getBoolean(R.styleable.HeaderFragment_signin, false);
		quizpage = attributes.getBoolean(R.styleable.HeaderFragment_quizpage, false);
	}

	/**
	 * Removes every download of this app's DownloadManager that is pending, running or paused;
	 * finished and failed entries stay. The status filter is a bit mask, so the three flags are
	 * ORed into one query.
	 */
	public void removeDownloads() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(DownloadManager.STATUS_PENDING
				| DownloadManager.STATUS_RUNNING
				| DownloadManager.STATUS_PAUSED);

		Cursor c = mgr.query(query);
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			do {
				long downloadId = c.getLong(c
						.getColumnIndex(DownloadManager.COLUMN_ID));
				mgr.remove(downloadId);
			} while (c.moveToNext());
		}

		if (c != null) {
			c.close();
		}
	}

	/**
	 * Reports whether any download is still pending, running or paused; a null cursor counts as
	 * none.
	 */
	public boolean StillDownloading() {
		boolean bool = false;
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(DownloadManager.STATUS_PENDING
				| DownloadManager.STATUS_RUNNING
				| DownloadManager.STATUS_PAUSED);

		Cursor c = mgr.query(query);
		if (c != null) {
			if (c.getCount() == 0) {
				bool = false;
				if (c != null) {
					c.close();
				}
			} else {
				bool = true;
				if (c != null) {
					c.close();
				}
			}
		}

		return bool;
	}

	/**
	 * Refreshes the progress strip whenever a download finishes, so completion is seen without
	 * waiting for the next timer tick.
	 */
	BroadcastReceiver onComplete = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			queryStatus();
		}
	};

	/**
	 * Registered for notification clicks but takes no action.
	 */
	BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
		}
	};

	/**
	 * Created on the main thread, so messages sent from the Timer thread run queryStatus on the
	 * main thread, where views may be touched.
	 */
	private Handler progressHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			queryStatus();
		}
	};

	/**
	 * Counts pending, running and paused downloads. When none remain after a transtype 0 run, the
	 * app returns to MainPage with a success toast. Example: 3 active downloads show "3 files
	 * downloading" and re-arm the one-second timer.
	 */
	public void queryStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterByStatus(DownloadManager.STATUS_PENDING
				| DownloadManager.STATUS_RUNNING
				| DownloadManager.STATUS_PAUSED);
		DownloadManager.Query query2 = new DownloadManager.Query();
		query2.setFilterByStatus(DownloadManager.STATUS_RUNNING);

		Cursor c = mgr.query(query);
		Cursor c2 = mgr.query(query2);
		// A null cursor is handled the same as an empty one.
		if (c == null) {
			if (Vars.transtype == 0) {
				if (progressTimer != null) {
					stopTime();
					Intent intent = new Intent(v.getContext(), MainPage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					Toast.makeText(v.getContext(),
							"CRHESA updated successfully", Toast.LENGTH_LONG)
							.show();
				}
			}
			stopTime();
			linearProgress.setVisibility(View.GONE);

		} else if (c.getCount() == 0) {
			if (Vars.transtype == 0) {
				// A non-null progressTimer is what separates the end of a download run from a
				// header that opened with nothing queued; stopTime runs first so the message is
				// not shown again on a later tick.
				if (progressTimer != null) {
					stopTime();
					Intent intent = new Intent(v.getContext(), MainPage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					Toast.makeText(v.getContext(),
							"CRHESA updated successfully", Toast.LENGTH_LONG)
							.show();
				}
			}
			stopTime();
			linearProgress.setVisibility(View.GONE);
		} else {
			if (c.getCount() == 1) {
				txtProgress.setText(c.getCount() + " file downloading");
				linearProgress.setVisibility(View.VISIBLE);
				// Re-arming on every poll keeps the timer alive only while downloads remain; the
				// branches above stop it.
				startTime();
			} else {
				txtProgress.setText(c.getCount() + " files downloading");
				linearProgress.setVisibility(View.VISIBLE);
				startTime();
			}

		}
		if (c != null) {
			c.close();
		}
		if (c2 != null) {
			c2.close();
		}
	}

	/**
	 * Queues every referenced file missing from the files directory, taking names from quizgroup,
	 * hotelfiles, activityfiles, pagefiles, page, mainfiles, appsectionpage and
	 * appsectionpagelink, and counts those queued. It then stores UpdateStatus in status. With
	 * nothing queued and an empty ErrorString, transtype picks the outcome: 0 returns to MainPage,
	 * 2 marks the Vars.sendEmail ids as selected, and any other value finishes with RESULT_OK.
	 */
	public void checkFilesToDownload(String UpdateStatus, String ErrorString) {
		int ctrfiles = 0;

		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();

		// Quiz groups of type 1 or 2 are the ones with a file to fetch.
		Cursor cs = dba
				.rawQuery(
						"Select * from quizgroup where type = 1 or type = 2",
						null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/CRHESA/Files";

				File mFilePath = new File(filePath);
				// The mkdirs result is not used; if the directory cannot be made, the checks below
				// see no files and every file is queued.
				if (!mFilePath.exists()) {
					if (!mFilePath.mkdirs()) {
					}
				}
				String filename = "";

				cs.moveToFirst();
				do {
					filename = cs
							.getString(cs.getColumnIndex("filename"));

					fileouttmp = new File(mFilePath.getAbsolutePath() + "/"
							+ "tmp_" + filename);
					// A leftover tmp_ copy from an interrupted download is deleted first. Only the
					// final name counts as already downloaded, so that partial file cannot be
					// mistaken for a finished one.
					if (fileouttmp.exists()) {
						fileouttmp.delete();
					}

					fileout = new File(mFilePath.getAbsolutePath() + "/"
							+ filename);

					// A file already present under its final name is skipped, so a run fetches
					// only what is missing.
					if (fileout.exists()) {
						// it exists do nothings probably downloaded already

					} else {
						// download the file
						Uri uri = Uri.parse(Vars.baseURL + "files/" + filename); // Path
																					// to
																					// your
																					// file
						DownloadManager.Request request = new DownloadManager.Request(
								uri)
								.setMimeType("application/octet-stream")
								.setAllowedNetworkTypes(
										DownloadManager.Request.NETWORK_WIFI
												| DownloadManager.Request.NETWORK_MOBILE)
								.setAllowedOverRoaming(false)
								.setVisibleInDownloadsUi(false)
								.setTitle("CRHESA - " + filename)
								.setDescription(filename)
								.setDestinationInExternalPublicDir(
										"/CRHESA/Files", "tmp_" + filename); // Name
																				// of
																				// your
																				// file
						mgr.enqueue(request);

						ctrfiles += 1;
					}
				} while (cs.moveToNext());
			}
		}

		// Only active hotelfiles rows of type 1 whose file type is also active are fetched; type 0
		// rows are links.
		cs = dba
				.rawQuery(
						"Select * from hotelfiles as hf inner join filetype as f on filetype = typeid where hf.type = 1 and "
								+ " hf.active = 1 and f.active = 1 order by f.sort, hf.sort asc, hf.fileheader, hf.filename ",
						null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/CRHESA/Files";

				File mFilePath = new File(filePath);
				if (!mFilePath.exists()) {
					if (!mFilePath.mkdirs()) {
					}
				}
				String filename = "";

				cs.moveToFirst();
				do {
					filename = cs
							.getString(cs.getColumnIndex("filename"));

					fileouttmp = new File(mFilePath.getAbsolutePath() + "/"
							+ "tmp_" + filename);
					if (fileouttmp.exists()) {
						fileouttmp.delete();
					}

					fileout = new File(mFilePath.getAbsolutePath() + "/"
							+ filename);

					if (fileout.exists()) {
						// it exists do nothings probably downloaded already

					} else {
						// download the file
						Uri uri = Uri.parse(Vars.baseURL + "files/" + filename); // Path
																					// to
																					// your
																					// file
						DownloadManager.Request request = new DownloadManager.Request(
								uri)
								.setMimeType("application/octet-stream")
								.setAllowedNetworkTypes(
										DownloadManager.Request.NETWORK_WIFI
												| DownloadManager.Request.NETWORK_MOBILE)
								.setAllowedOverRoaming(false)
								.setVisibleInDownloadsUi(false)
								.setTitle("CRHESA - " + filename)
								.setDescription(filename)
								.setDestinationInExternalPublicDir(
										"/CRHESA/Files", "tmp_" + filename); // Name
																				// of
																				// your
																				// file
						mgr.enqueue(request);

						ctrfiles += 1;
					}
				} while (cs.moveToNext());
			}
		}

		// Same fetch for active activity files.
		cs = dba
				.rawQuery(
						"Select hf.filename from activityfiles as hf where  hf.active = 1 order by hf.sort asc ",
						null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/CRHESA/Files";

				File mFilePath = new File(filePath);
				if (!mFilePath.exists()) {
					if (!mFilePath.mkdirs()) {
					}
				}
				String filename = "";

				cs.moveToFirst();
				do {
					filename = cs
							.getString(cs.getColumnIndex("filename"));

					fileouttmp = new File(mFilePath.getAbsolutePath() + "/"
							+ "tmp_" + filename);
					if (fileouttmp.exists()) {
						fileouttmp.delete();
					}

					fileout = new File(mFilePath.getAbsolutePath() + "/"
							+ filename);

					if (fileout.exists()) {
						// it exists do nothings probably downloaded already

					} else {
						// download the file
						Uri uri = Uri.parse(Vars.baseURL + "files/" + filename); // Path
																					// to
																					// your
																					// file
						DownloadManager.Request request = new DownloadManager.Request(
								uri)
								.setMimeType("application/octet-stream")
								.setAllowedNetworkTypes(
										DownloadManager.Request.NETWORK_WIFI
												| DownloadManager.Request.NETWORK_MOBILE)
								.setAllowedOverRoaming(false)
								.setVisibleInDownloadsUi(false)
								.setTitle("CRHESA - " + filename)
								.setDescription(filename)
								.setDestinationInExternalPublicDir(
										"/CRHESA/Files", "tmp_" + filename); // Name
																				// of
																				// your
																				// file
						mgr.enqueue(request);

						ctrfiles += 1;
					}
				} while (cs.moveToNext());
			}
		}

		// Page files are fetched only when both the file row and its page are active.
		cs = dba
				.rawQuery(
						"Select hf.filename from pagefiles as hf inner join page as f on hf.pageid = f.pageid where  hf.active = 1 "
								+ "and f.active = 1 order by hf.sort asc ",
						null);

		if (cs != null) {
			if (cs.getCount() != 0) {
				filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/CRHESA/Files";

				File mFilePath = new File(filePath);
				if (!mFilePath.exists()) {
					if (!mFilePath.mkdirs()) {
					}
				}
				String filename = "";

				cs.moveToFirst();
				do {
					filename = cs
							.getString(cs.getColumnIndex("filename"));

					fileouttmp = new File(mFilePath.getAbsolutePath() + "/"
							+ "tmp_" + filename);
					if (fileouttmp.exists()) {
						fileouttmp.delete();
					}

					fileout = new File(mFilePath.getAbsolutePath() + "/"
							+ filename);

					if (fileout.exists()) {
						// it exists do nothings probably downloaded already

					} else {
						// download the file
						Uri uri = Uri.parse(Vars.baseURL + "files/" + filename); // Path
																					// to
																					// your
																					// file
						DownloadManager.Request request = new DownloadManager.Request(
								uri)
								.setMimeType("application/octet-stream")
								.setAllowedNetworkTypes(
										DownloadManager.Request.NETWORK_WIFI
												| DownloadManager.Request.NETWORK_MOBILE)
								.setAllowedOverRoaming(false)
								.setVisibleInDownloadsUi(false)
								.setTitle("CRHESA - " + filename)
								.setDescription(filename)
								.setDestinationInExternalPublicDir(
										"/CRHESA/Files", "tmp_" + filename); // Name
																				// of
																				// your
																				// file
						mgr.enqueue(request);

						ctrfiles += 1;
					}
				} while (cs.moveToNext());
			}
		}

		// Each active page's own filename is fetched as well.
		cs = dba
				.rawQuery(
						"Select filename from page as f where f.active = 1 order by sort asc ",
						null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/CRHESA/Files";

				File mFilePath = new File(filePath);
				if (!mFilePath.exists()) {
					if (!mFilePath.mkdirs()) {
					}
				}
				String filename = "";

				cs.moveToFirst();
				do {
					filename = cs
							.getString(cs.getColumnIndex("filename"));

					fileouttmp = new File(mFilePath.getAbsolutePath() + "/"
							+ "tmp_" + filename);
					if (fileouttmp.exists()) {
						fileouttmp.delete();
					}

					fileout = new File(mFilePath.getAbsolutePath() + "/"
							+ filename);

					if (fileout.exists()) {
						// it exists do nothings probably downloaded already

					} else {
						// download the file
						Uri uri = Uri.parse(Vars.baseURL + "files/" + filename); // Path
																					// to
																					// your
																					// file
						DownloadManager.Request request = new DownloadManager.Request(
								uri)
								.setMimeType("application/octet-stream")
								.setAllowedNetworkTypes(
										DownloadManager.Request.NETWORK_WIFI
												| DownloadManager.Request.NETWORK_MOBILE)
								.setAllowedOverRoaming(false)
								.setVisibleInDownloadsUi(false)
								.setTitle("CRHESA - " + filename)
								.setDescription(filename)
								.setDestinationInExternalPublicDir(
										"/CRHESA/Files", "tmp_" + filename); // Name
																				// of
																				// your
																				// file
						mgr.enqueue(request);

						ctrfiles += 1;
					}
				} while (cs.moveToNext());
			}
		}

		// Each mainfiles row carries two names, filename and filename2, and both are checked in
		// turn with the same steps.
		cs = dba
				.rawQuery(
						"Select * from mainfiles as hf where hf.active = 1 order by sort asc",
						null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/CRHESA/Files";

				File mFilePath = new File(filePath);
				if (!mFilePath.exists()) {
					if (!mFilePath.mkdirs()) {
					}
				}
				String filename = "";

				cs.moveToFirst();
				do {
					filename = cs
							.getString(cs.getColumnIndex("filename"));

					fileouttmp = new File(mFilePath.getAbsolutePath() + "/"
							+ "tmp_" + filename);
					if (fileouttmp.exists()) {
						fileouttmp.delete();
					}

					fileout = new File(mFilePath.getAbsolutePath() + "/"
							+ filename);

					if (fileout.exists()) {
						// it exists do nothings probably downloaded already

					} else {
						// download the file
						Uri uri = Uri.parse(Vars.baseURL + "files/" + filename); // Path
																					// to
																					// your
																					// file
						DownloadManager.Request request = new DownloadManager.Request(
								uri)
								.setMimeType("application/octet-stream")
								.setAllowedNetworkTypes(
										DownloadManager.Request.NETWORK_WIFI
												| DownloadManager.Request.NETWORK_MOBILE)
								.setAllowedOverRoaming(false)
								.setVisibleInDownloadsUi(false)
								.setTitle("CRHESA - " + filename)
								.setDescription(filename)
								.setDestinationInExternalPublicDir(
										"/CRHESA/Files", "tmp_" + filename); // Name
																				// of
																				// your
																				// file
						mgr.enqueue(request);

						ctrfiles += 1;
					}

					filename = cs
							.getString(cs.getColumnIndex("filename2"));

					fileouttmp = new File(mFilePath.getAbsolutePath() + "/"
							+ "tmp_" + filename);
					if (fileouttmp.exists()) {
						fileouttmp.delete();
					}

					fileout = new File(mFilePath.getAbsolutePath() + "/"
							+ filename);

					if (fileout.exists()) {
						// it exists do nothings probably downloaded already

					} else {
						// download the file
						Uri uri = Uri.parse(Vars.baseURL + "files/" + filename); // Path
																					// to
																					// your
																					// file
						DownloadManager.Request request = new DownloadManager.Request(
								uri)
								.setMimeType("application/octet-stream")
								.setAllowedNetworkTypes(
										DownloadManager.Request.NETWORK_WIFI
												| DownloadManager.Request.NETWORK_MOBILE)
								.setAllowedOverRoaming(false)
								.setVisibleInDownloadsUi(false)
								.setTitle("CRHESA - " + filename)
								.setDescription(filename)
								.setDestinationInExternalPublicDir(
										"/CRHESA/Files", "tmp_" + filename); // Name
																				// of
																				// your
																				// file
						mgr.enqueue(request);

						ctrfiles += 1;
					}
				} while (cs.moveToNext());
			}
		}

		// Section pages have two image columns; an empty name is skipped rather than fetched.
		cs = dba.rawQuery("Select * from appsectionpage as hf order by sort asc",
				null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/CRHESA/Files";

				File mFilePath = new File(filePath);
				if (!mFilePath.exists()) {
					if (!mFilePath.mkdirs()) {
					}
				}
				String filename = "";

				cs.moveToFirst();
				do {
					filename = cs.getString(cs
							.getColumnIndex("imgfilename"));
					if (!filename.equals("")) {
						fileouttmp = new File(mFilePath.getAbsolutePath() + "/"
								+ "tmp_" + filename);
						if (fileouttmp.exists()) {
							fileouttmp.delete();
						}

						fileout = new File(mFilePath.getAbsolutePath() + "/"
								+ filename);

						if (fileout.exists()) {
							// it exists do nothings probably downloaded already

						} else {
							// download the file
							Uri uri = Uri.parse(Vars.baseURL + "files/"
									+ filename); // Path to your file
							DownloadManager.Request request = new DownloadManager.Request(
									uri)
									.setMimeType("application/octet-stream")
									.setAllowedNetworkTypes(
											DownloadManager.Request.NETWORK_WIFI
													| DownloadManager.Request.NETWORK_MOBILE)
									.setAllowedOverRoaming(false)
									.setVisibleInDownloadsUi(false)
									.setTitle("CRHESA - " + filename)
									.setDescription(filename)
									.setDestinationInExternalPublicDir(
											"/CRHESA/Files", "tmp_" + filename); // Name
																					// of
																					// your
																					// file
							mgr.enqueue(request);

							ctrfiles += 1;
						}
					}

					filename = cs.getString(cs
							.getColumnIndex("imgfilename2"));
					if (!filename.equals("")) {
						fileouttmp = new File(mFilePath.getAbsolutePath() + "/"
								+ "tmp_" + filename);
						if (fileouttmp.exists()) {
							fileouttmp.delete();
						}

						fileout = new File(mFilePath.getAbsolutePath() + "/"
								+ filename);

						if (fileout.exists()) {
							// it exists do nothings probably downloaded already

						} else {
							// download the file
							Uri uri = Uri.parse(Vars.baseURL + "files/"
									+ filename); // Path to your file
							DownloadManager.Request request = new DownloadManager.Request(
									uri)
									.setMimeType("application/octet-stream")
									.setAllowedNetworkTypes(
											DownloadManager.Request.NETWORK_WIFI
													| DownloadManager.Request.NETWORK_MOBILE)
									.setAllowedOverRoaming(false)
									.setVisibleInDownloadsUi(false)
									.setTitle("CRHESA - " + filename)
									.setDescription(filename)
									.setDestinationInExternalPublicDir(
											"/CRHESA/Files", "tmp_" + filename); // Name
																					// of
																					// your
																					// file
							mgr.enqueue(request);

							ctrfiles += 1;
						}
					}
				} while (cs.moveToNext());
			}
		}

		// Link files of every section page, with no active filter.
		cs = dba
				.rawQuery(
						"Select filename from appsectionpagelink as f order by sort asc ",
						null);

		if (cs != null) {
			if (cs.getCount() != 0) {
				filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/CRHESA/Files";

				File mFilePath = new File(filePath);
				if (!mFilePath.exists()) {
					if (!mFilePath.mkdirs()) {
					}
				}
				String filename = "";

				cs.moveToFirst();
				do {
					filename = cs
							.getString(cs.getColumnIndex("filename"));

					fileouttmp = new File(mFilePath.getAbsolutePath() + "/"
							+ "tmp_" + filename);
					if (fileouttmp.exists()) {
						fileouttmp.delete();
					}

					fileout = new File(mFilePath.getAbsolutePath() + "/"
							+ filename);

					if (fileout.exists()) {
						// it exists do nothings probably downloaded already

					} else {
						// download the file
						Uri uri = Uri.parse(Vars.baseURL + "files/" + filename); // Path
																					// to
																					// your
																					// file
						DownloadManager.Request request = new DownloadManager.Request(
								uri)
								.setMimeType("application/octet-stream")
								.setAllowedNetworkTypes(
										DownloadManager.Request.NETWORK_WIFI
												| DownloadManager.Request.NETWORK_MOBILE)
								.setAllowedOverRoaming(false)
								.setVisibleInDownloadsUi(false)
								.setTitle("CRHESA - " + filename)
								.setDescription(filename)
								.setDestinationInExternalPublicDir(
										"/CRHESA/Files", "tmp_" + filename); // Name
																				// of
																				// your
																				// file
						mgr.enqueue(request);

						ctrfiles += 1;
					}
				} while (cs.moveToNext());
			}
		}

		// The count only drives the toast text. Example: 1 gives "Downloading 1 file", 4 gives
		// "Downloading 4 files".
		if (ctrfiles > 0) {
			if (ctrfiles == 1) {
				Toast.makeText(v.getContext(), "Downloading " + ctrfiles + " file",
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(v.getContext(),
						"Downloading " + ctrfiles + " files", Toast.LENGTH_LONG)
						.show();
			}

			// Starts polling; queryStatus later sees the queue empty and shows the success message
			// for transtype 0.
			queryStatus();
			// The new status is stored even while downloads are still queued, so the next check
			// sends this status to the server.
			dba.execQuery("Update status set stat =" + sqlText(UpdateStatus));
		} else {
			dba.execQuery("Update status set stat =" + sqlText(UpdateStatus));

			// if there are no errors
			if (ErrorString.length() == 0) {
				if (Vars.transtype == 0) {
					Intent intent = new Intent(v.getContext(), MainPage.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

					Toast.makeText(v.getContext(),
							"CRHESA updated successfully", Toast.LENGTH_LONG)
							.show();
				} else if (Vars.transtype == 2) {
					// Vars.sendEmail is placed as is inside the IN list, so it must already be a
					// comma-separated list of ids.
					dba.execQuery("Update hotelfiles set selected = '1' where fileid in ("
							+ Vars.sendEmail + ")");
				} else {
					Intent data = new Intent();
					getActivity().setResult(Activity.RESULT_OK, data);

					getActivity().finish();
				}
				// Reset so the next run defaults to a full update.
				Vars.transtype = 0;
				dba.closeDB();
			} else {
				// there are errors
				Toast.makeText(v.getContext(), ErrorString, Toast.LENGTH_LONG)
						.show();
			}
		}

		if (cs != null) {
			cs.close();
		}
		dba.closeDB();
	}

	/**
	 * Sets stat to the given value on every hotelfiles row with that filename; the return value is
	 * always an empty string.
	 */
	public String UpdateFileDownload(String filename, int downloading) {
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
		dba.execQuery("update hotelfiles set stat = '" + downloading
				+ "' where filename = '" + filename + "'");
		dba.closeDB();

		return "";
	}

	/**
	 * Reports whether any table that checkFilesToDownload reads still names this file, checking
	 * the same columns in the same order. Matches ignore the active flags, so files of inactive
	 * rows are kept. The first match closes the adapter and returns true.
	 */
	public boolean ExistinDatabase(String filename) {
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();

		// Only quiz groups of type 1 or 2 count, matching the ones that are downloaded.
		Cursor cs = dba
				.rawQuery(
						"select * from quizgroup where (type = 1 or type = 2) and filename = '"
								+ filename + "'", null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				if (cs != null) {
					cs.close();
				}

				dba.closeDB();
				return true;
			} else {
				if (cs != null) {
					cs.close();
				}
			}
		}

		cs = dba.rawQuery("select * from page where filename = '" + filename
				+ "'", null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				if (cs != null) {
					cs.close();
				}

				dba.closeDB();
				return true;
			} else {
				if (cs != null) {
					cs.close();
				}
			}
		}

		cs = dba.rawQuery("select * from pagefiles where filename = '"
				+ filename + "'", null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				if (cs != null) {
					cs.close();
				}

				dba.closeDB();
				return true;
			} else {
				if (cs != null) {
					cs.close();
				}
			}
		}

		cs = dba.rawQuery("select * from activityfiles where filename = '"
				+ filename + "'", null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				if (cs != null) {
					cs.close();
				}

				dba.closeDB();
				return true;
			} else {
				if (cs != null) {
					cs.close();
				}
			}
		}

		cs = dba.rawQuery("select * from hotelfiles where filename = '"
				+ filename + "'", null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				if (cs != null) {
					cs.close();
				}

				dba.closeDB();
				return true;
			} else {
				if (cs != null) {
					cs.close();
				}
			}
		}

		cs = dba.rawQuery("select * from mainfiles where filename = '" + filename
				+ "'", null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				if (cs != null) {
					cs.close();
				}

				dba.closeDB();
				return true;
			} else {
				if (cs != null) {
					cs.close();
				}
			}
		}

		// mainfiles is checked on both name columns, as the download loop fetches both.
		cs = dba.rawQuery("select * from mainfiles where filename2 = '"
				+ filename + "'", null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				if (cs != null) {
					cs.close();
				}

				dba.closeDB();
				return true;
			} else {
				if (cs != null) {
					cs.close();
				}
			}
		}

		cs = dba.rawQuery("select * from appsectionpage where imgfilename = '"
				+ filename + "'", null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				if (cs != null) {
					cs.close();
				}

				dba.closeDB();
				return true;
			} else {
				if (cs != null) {
					cs.close();
				}
			}
		}

		cs = dba.rawQuery("select * from appsectionpage where imgfilename2 = '"
				+ filename + "'", null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				if (cs != null) {
					cs.close();
				}

				dba.closeDB();
				return true;
			} else {
				if (cs != null) {
					cs.close();
				}
			}
		}

		cs = dba.rawQuery("select * from appsectionpagelink where filename = '"
				+ filename + "'", null);
		if (cs != null) {
			if (cs.getCount() != 0) {
				if (cs != null) {
					cs.close();
				}

				dba.closeDB();
				return true;
			} else {
				if (cs != null) {
					cs.close();
				}
			}
		}

		dba.closeDB();

		return false;
	}

	// delete the downloaded files that are no longer referenced in the database
	public void CleanList() {

		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/CRHESA/Files";
		masterfile = new File(filePath);
		if (!masterfile.exists()) {
			masterfile.mkdirs();
		}

		// The empty filter makes BakFileFilter accept every name.
		fileList = masterfile.listFiles(new BakFileFilter(""));

		for (int i = 0; i < fileList.length; i++) {
			if (!ExistinDatabase(fileList[i].getName())) {
				fileList[i].delete();
			}
		}
	}

	/**
	 * Keeps at most one timer by stopping any existing one first. The task fires once after one
	 * second on the Timer thread, posts to progressHandler, then cancels and recreates the timer,
	 * so the 1000 ms period never gets a second turn.
	 */
	public void startTime() {
		stopTime();

		if (progressTimer == null) {
			progressTimer = new Timer();

			progressTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The tick only sends a message; the status work and view updates happen on
					// the main thread in progressHandler.
					progressHandler.sendEmptyMessage(0);
					stopTime();
					startTime();
				}
			}, 1000, 1000);
		}
	}

	/**
	 * Cancels and clears the timer; the null also tells queryStatus that no run is being polled.
	 */
	public void stopTime() {
		if (progressTimer != null) {
			progressTimer.cancel();
			progressTimer = null;
		}
	}

	FileObserver onprogress = new FileObserver(Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/CRHESA/Files") {
		@Override
		public void onEvent(int event, String file) {
			switch (event) {
			case FileObserver.MODIFY:
				// Data was written to a file in the monitored directory
				linearProgress.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * With an empty filter string every name is accepted; otherwise only names ending in .bak that
	 * contain the string. Example: filter "guide" accepts "guide_1.bak" and rejects "guide.pdf".
	 */
	class BakFileFilter implements FilenameFilter {
		String filename;

		public BakFileFilter(String file) {
			filename = file;
		}

		@Override
		public boolean accept(File dir, String name) {
			if (filename.equals("")) {
				return true;
			} else {
				return name.endsWith(".bak") && name.indexOf(filename) > -1;
			}
		}
	}

	/**
	 * Runs the server check off the main thread and applies the reply on it. doInBackground only
	 * builds the request and reads the reply; all database and file work happens in onPostExecute.
	 */
	class CheckUpdatesTask extends AsyncTask<Void, Void, String> {

		// Ask the server for updated content
		@Override
		protected String doInBackground(Void... unsued) {
			// The default reply is an [Error] string, so any exception, including no network,
			// leads onPostExecute down the error path with this text.
			String sResponse = "[Error]Kindly check if you are connected to the internet. Kindly try again.";
			try {
				// Stays true while the request is in flight; onPostExecute sets it back to false.
				Vars.start = true;

				ByteArrayOutputStream bos = new ByteArrayOutputStream();

				HttpClient httpClient = new DefaultHttpClient();

				HttpPost postRequest = new HttpPost(Vars.baseURL + "checkupdates.aspx");

				// A multipart form carrying perid, the last stored status, the current base URL
				// and transtype; the server reply depends on these four.
				MultipartEntity reqEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				// getSalesID opens the database from this background thread and also refreshes
				// Vars.salesname and Vars.userlevel.
				reqEntity.addPart("perid", new StringBody(getSalesID()));
				reqEntity.addPart("stat", new StringBody(Vars.stat));
				reqEntity.addPart("baseurl", new StringBody(Vars.baseURL));
				reqEntity.addPart("transtype", new StringBody(Vars.transtype
						+ ""));

				postRequest.setEntity(reqEntity);

				HttpResponse response = httpClient.execute(postRequest);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent(),
								"UTF-8"));

				StringBuilder s = new StringBuilder();
				// Each line is given back a trailing newline, so the reply, and its last ^
				// section, ends with one.
				while (true) {
					String line = reader.readLine();
					if (line == null) {
						sResponse = s.toString();
						break;
					} else {
						s = s.append(line + "\n");
					}
				}
			} catch (Exception e) {
			}
			return sResponse;
		}

		@Override
		protected void onProgressUpdate(Void... unsued) {

		}

		/**
		 * Do what needs to be done with the status returned from the server
		 */
		@Override
		protected void onPostExecute(String sResponse) {
			// Three reply shapes are handled. A [baseurl] marker moves to a new server and reruns
			// the check. An [Error] marker changes no tables and only reconciles files. Anything
			// else is table data.
			Vars.start = false;
			try {
				if (sResponse.indexOf("[baseurl]") > -1) {
					// Example: "[baseurl]X/" plus a newline becomes base URL "X/" after the marker
					// is removed and the text trimmed. The value is stored in baseurl and used by
					// the rerun.
					Vars.baseURL = sResponse.replace("[baseurl]", "").trim();
					DBAdapter dba = new DBAdapter(v.getContext());
					dba.openDBAdapter();

					dba.execQuery("Update baseurl set url ="
							+ DatabaseUtils.sqlEscapeString(Vars.baseURL));

					dba.closeDB();

					// The old dialog is dismissed because CheckUpdates shows a new one; the return
					// skips the orientation reset below.
					dialog.dismiss();
					CheckUpdates();
					return;
				} else if (sResponse.indexOf("[Error]") > -1) {
					DBAdapter dba = new DBAdapter(v.getContext());
					dba.openDBAdapter();

					// The error path reconciles files only when updatestatus has a row. Its stored
					// stat is reused and the error text is passed on, so checkFilesToDownload
					// shows the error instead of navigating when nothing is queued.
					Cursor c = dba.rawQuery("Select * from updatestatus", null);
					if (c != null) {
						if (c.getCount() != 0) {
							c.moveToFirst();

							removeDownloads();
							CleanList();
							checkFilesToDownload(
									c.getString(c.getColumnIndex("stat")),
									sResponse.replace("[Error]", ""));
						}
					}
					if (c != null) {
						c.close();
					}
					dba.closeDB();
				} else {
					// Sections are split on ^, rows on ~, fields on |. The position of a section
					// picks its table: 0 brand, 1 category, and so on through 23
					// appsectionpagelink. The last section is the new status string. Example:
					// "1|A|1~2|B|1" as section 0 replaces brand with two rows.
					String[] transAll = sResponse.split("\\^");
					int ctr = 0;
					String strQuery = "";
					String[] transVal;

					DBAdapter dba = new DBAdapter(v.getContext());
					dba.openDBAdapter();

					// The new status is recorded in updatestatus before any table is rewritten. If
					// a later step throws, the catch block writes the old Vars.stat back.
					dba.execQuery("Update updatestatus set stat ="
							+ sqlText(transAll[transAll.length - 1]));

					for (String val : transAll) {
						transVal = val.split("~");
						if (ctr == 0) {
							// Each section replaces its table completely: all rows are deleted,
							// then the section's rows are inserted.
							dba.execQuery("delete from brand");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								// Rows with fewer than two fields, such as an empty string from a
								// doubled ~, are skipped. A longer row must still carry every
								// listed column: String.split drops trailing empty fields, and a
								// short row throws on the index read. That sends the whole reply
								// to the catch block, keeping the tables rewritten so far.
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into brand (brdid,brdname,active) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 1) {
							dba.execQuery("delete from category");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into category (catid,catname,active) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 2) {
							dba.execQuery("delete from city");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into city (cityid,countid,cityname,active) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 3) {
							dba.execQuery("delete from country");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into country (countid,countname,active) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 4) {
							dba.execQuery("delete from hotel");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into hotel (hotid,hotcode,hotname,brdid,catid,cityid,hotdesc,hotloc,hotdist,hotemail,hotphone,hoturl,hotbookurl,hotmeetexp,hotfacilities,hotnorooms,active) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += "," + sqlText(newVal[6]);
									strQuery += "," + sqlText(newVal[7]);
									strQuery += "," + sqlText(newVal[8]);
									strQuery += "," + sqlText(newVal[9]);
									strQuery += "," + sqlText(newVal[10]);
									strQuery += "," + sqlText(newVal[11]);
									strQuery += "," + sqlText(newVal[12]);
									strQuery += "," + sqlText(newVal[13]);
									strQuery += "," + sqlText(newVal[14]);
									strQuery += "," + sqlText(newVal[15]);
									strQuery += "," + sqlText(newVal[16]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 5) {
							dba.execQuery("delete from filetype");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into filetype (typeid,typename,sort,hotelbase,active,activityid) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 6) {
							dba.execQuery("delete from hotelfiles");
							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into hotelfiles (fileid,filetype,fileheader,filename,stat,hotid,active,sort,meeting,rooms,type,sendemail,showonlist) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += "," + sqlText(newVal[6]);
									strQuery += "," + sqlText(newVal[7]);
									strQuery += "," + sqlText(newVal[8]);
									strQuery += "," + sqlText(newVal[9]);
									strQuery += "," + sqlText(newVal[10]);
									strQuery += "," + sqlText(newVal[11]);
									strQuery += "," + sqlText(newVal[12]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 7) {
							dba.execQuery("delete from banners");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into banners (banner1,banner2,banner3,banner4) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 8) {
							dba.execQuery("delete from mainfiles");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into mainfiles (fileid,hotid,fileheader,filename,filename2,activityid,stat,sort,type,active) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += "," + sqlText(newVal[6]);
									strQuery += "," + sqlText(newVal[7]);
									strQuery += "," + sqlText(newVal[8]);
									strQuery += "," + sqlText(newVal[9]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 9) {
							dba.execQuery("delete from hotelcategory");
							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into hotelcategory (hotid,catid) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 10) {
							dba.execQuery("delete from states");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into states (stateid,countid,statename,active) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 11) {
							dba.execQuery("delete from langs");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into langs (langid,langname,active) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 12) {
							dba.execQuery("delete from page");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into page (pageid,title,info,active,filename,showonlist,activityid,hotid,type,sort) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += "," + sqlText(newVal[6]);
									strQuery += "," + sqlText(newVal[7]);
									strQuery += "," + sqlText(newVal[8]);
									strQuery += "," + sqlText(newVal[9]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 13) {
							dba.execQuery("delete from pagefiles");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into pagefiles (pagefileid,pageid,filename,title,url,sort,showtitle,active) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += "," + sqlText(newVal[6]);
									strQuery += "," + sqlText(newVal[7]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 14) {
							dba.execQuery("delete from quizgroup");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into quizgroup (quizgroupid,title,filename,stat,sort,finished,timelimit,active,retest,noquestion,noanswer,type) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += "," + sqlText(newVal[6]);
									strQuery += "," + sqlText(newVal[7]);
									strQuery += "," + sqlText(newVal[8]);
									strQuery += "," + sqlText(newVal[9]);
									strQuery += "," + sqlText(newVal[10]);
									strQuery += "," + sqlText(newVal[11]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 15) {
							dba.execQuery("delete from quiz");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into quiz (quizid,quizgroupid,question,nochoices,answer0,answer1,answer2,answer3,sort,answer) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += "," + sqlText(newVal[6]);
									strQuery += "," + sqlText(newVal[7]);
									strQuery += "," + sqlText(newVal[8]);
									// The answer column is trimmed because it is the last field of
									// the row and can carry the newline added while reading.
									strQuery += "," + sqlText(newVal[9].trim());
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 16) {
							dba.execQuery("delete from activity");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into activity (activityid,title,info,activity,active,filter,sort) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += "," + sqlText(newVal[6]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 17) {
							dba.execQuery("delete from activityfiles");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into activityfiles (activityfileid,activityid,filename,title,url,showtitle,sort,active) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += "," + sqlText(newVal[6]);
									strQuery += "," + sqlText(newVal[7]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 18) {
							dba.execQuery("delete from mainmenu");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into mainmenu (fileid,hotid,fileheader,activityid,stat,sort,title,active) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += "," + sqlText(newVal[6]);
									strQuery += "," + sqlText(newVal[7]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 19) {
							dba.execQuery("delete from hotelactivity");
							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into hotelactivity (hotid,activityid) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 20) {
							dba.execQuery("delete from countryactivity");
							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into countryactivity (countid,activityid) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 21) {
							dba.execQuery("delete from appsection");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into appsection (appsecid,appsecname,appsecdesc,view) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 22) {
							dba.execQuery("delete from appsectionpage");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into appsectionpage (appsecpageid,appsecid,appsecpagename,appsecpagedesc,imgfilename,imgfilename2,sort) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += "," + sqlText(newVal[6]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}
						} else if (ctr == 23) {
							dba.execQuery("delete from appsectionpagelink");

							for (String values : transVal) {
								String[] newVal = values.split("\\|");
								if (newVal.length > 1) {
									strQuery = "";
									strQuery += "Insert Into appsectionpagelink (appsecpagelinkid,appsecpageid,appsecpagelinkname,appsecpagelinkdesc,filename,showonlist,sendemail,sort) Values(";
									strQuery += sqlText(newVal[0]);
									strQuery += "," + sqlText(newVal[1]);
									strQuery += "," + sqlText(newVal[2]);
									strQuery += "," + sqlText(newVal[3]);
									strQuery += "," + sqlText(newVal[4]);
									strQuery += "," + sqlText(newVal[5]);
									strQuery += "," + sqlText(newVal[6]);
									strQuery += "," + sqlText(newVal[7]);
									strQuery += ");";

									dba.execQuery(strQuery);
								}
							}

							// add the imported files to the library and
							// resources
							Cursor cs = dba
									.rawQuery(
											"Select * from appsectionpagelink as apl left join appsectionpage as ap on ap.appsecpageid = apl.appsecpageid left join appsection as a on ap.appsecid = a.appsecid order by appsecname, ap.sort, apl.sort asc",
											null);
							if (cs != null) {
								if (cs.getCount() != 0) {
									cs.moveToFirst();
									do {
										strQuery = "";
										strQuery += "Insert Into hotelfiles (fileid,filetype,fileheader,filename,stat,hotid,active,sort,meeting,rooms,type,sendemail,showonlist) Values(";
										strQuery += sqlText(cs.getString(cs
														.getColumnIndex("appsecpagelinkid")));
										strQuery += ",'18'";
										strQuery += ","
												+ sqlText(cs.getString(cs
														.getColumnIndex("appsecname"))
												+ " - "
												+ cs.getString(cs
														.getColumnIndex("appsecpagename"))
												+ " - "
												+ cs.getString(cs
														.getColumnIndex("appsecpagelinkname")));
										strQuery += ","
												+ sqlText(cs.getString(cs
														.getColumnIndex("filename")));
										strQuery += "," + sqlText(Vars.stat);
										strQuery += ",'-1'";
										strQuery += ",'1'";
										// last_insert_rowid() is the rowid of the previous insert
										// on this connection, so the sort value rises with each
										// copied row. Example: a previous rowid of 40 gives sort
										// 41.
										strQuery += ",last_insert_rowid() + 1";
										strQuery += ",'0'";
										strQuery += ",'0'";
										strQuery += ",'1'";
										strQuery += ",'1'";
										strQuery += ",'1'";
										strQuery += ");";
										dba.execQuery(strQuery);
									} while (cs.moveToNext());
								}
							}
						}

						// Sections after index 23, including the trailing status section, match no
						// branch and are skipped.
						ctr += 1;
					}

					Vars.salesid = getSalesID();

					// Restores the answers saved for this user and level. The answers column holds
					// quizid,answer pairs separated by ~. Example: "12,B~13,C" sets two answers
					// and noanswer '2'.
					Cursor cs = dba
							.rawQuery(
									"Select * from quizgrouptransmit where perid = '"
											+ Vars.salesid
											+ "' and userlevel = '"
											+ Vars.userlevel + "'", null);
					if (cs != null) {
						if (cs.getCount() != 0) {
							cs.moveToFirst();
							do {
								String[] newVal;
								String[] newquiz = cs.getString(
										cs.getColumnIndex("answers")).split(
										"~");

								for (int i = 0; i < newquiz.length; i++) {
									newVal = newquiz[i].split(",");

									dba.execQuery("Update quiz set answer = "
											+ sqlText(newVal[1]) + " where quizid = "
											+ sqlText(newVal[0]));
								}

								dba.execQuery("update quizgroup set noanswer = '"
										+ newquiz.length
										+ "' where quizgroupid = "
										+ sqlText(cs.getString(cs
												.getColumnIndex("quizgroupid"))));
							} while (cs.moveToNext());
						}
					}

					// Updated only now, so everything above still saw the previous status.
					Vars.stat = transAll[transAll.length - 1];
					// The order matters: in-flight downloads are cancelled first, then files no
					// row names (partial tmp_ copies included) are deleted, then missing files are
					// queued again.
					removeDownloads();
					CleanList();
					checkFilesToDownload(transAll[transAll.length - 1], "");

					if (cs != null) {
						cs.close();
					}
					dba.closeDB();
				}

				// Landscape is forced after a run instead of restoring the orientation that
				// lockOrientation pinned.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} catch (Exception ex) {
				// Any failure puts the previous Vars.stat back into updatestatus, so the next
				// check asks for the same changes again.
				DBAdapter dba = new DBAdapter(v.getContext());
				dba.openDBAdapter();
				dba.execQuery("Update updatestatus set stat ="
						+ sqlText(Vars.stat));
				dba.closeDB();
				// The empty-string prefix keeps the toast from failing on a null message; such an
				// exception shows the text "null".
				Toast.makeText(v.getContext(), "" + ex.getMessage(),
						Toast.LENGTH_LONG).show();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
	}
}
