/*
 * Displays one hotel's record, selected by Vars.hotid, from the local hotel table. It shows text
 * details, a swipeable gallery of up to five images and six file sections (fact, sales, club and
 * three promotions). Image and file names are resolved against one folder on external storage,
 * held in filePath, and a name is used only when that file exists there. Each file section has two
 * buttons. The view button opens the stored file in another app through ACTION_VIEW. The email
 * button records the file type in Vars and opens EmailForm, or opens AppSettings if the personnel
 * table has no sales id yet.
 */
package com.app.crhesa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class Details extends Activity {

	TextView txtHotel, txtDesc, txtLoc, txtDist, txtPhone, txtEmail, txtURL,
			txtBookURL, txtNoRooms, txtFacilities, txtExperience, txtImageCount;

	/**
	 * filePath is the folder that every image and file name is resolved against; dumImg is a
	 * scratch holder reused by the image loading and by each view button.
	 */
	String filePath, dumImg;

	/**
	 * These views hold file names rather than prose; an empty name hides the matching layout
	 * section below.
	 */
	TextView txtFact, txtSales, txtClub, txtPromo1, txtPromo2, txtPromo3;
	/**
	 * Promotion titles, shown with a "Promotion - " prefix.
	 */
	TextView txttPromo1, txttPromo2, txttPromo3;

	LinearLayout layoutFact, layoutSales, layoutClub, layoutPromo1,
			layoutPromo2, layoutPromo3;

	ImageView imageView;
	/**
	 * Names of image files known to exist, kept in column order image1..image5, so the list has
	 * between 0 and 5 entries.
	 */
	public ArrayList<String> images;
	
	CustomScrollView scrollView;

	LinearLayout imageLayout;

	/**
	 * Index into images of the picture currently shown; swipes wrap it around both ends.
	 */
	int curpos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.details);

		ImageView imageLogo = (ImageView) findViewById(R.id.imageLogo);
		imageLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent(Details.this, Welcome.class);
					startActivity(intent);
				} catch (Exception e) {

				}
			}
		});

		// All image and file lookups use this folder, so it is created when absent; a failed
		// mkdirs is not acted on and later existence checks simply find nothing.
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/CRHESA/Files";
		File mFilePath = new File(filePath);
		if (!mFilePath.exists()) {
			if (!mFilePath.mkdirs()) {
			}
		}

		images = new ArrayList<String>();

		txtHotel = (TextView) findViewById(R.id.txtHotel);
		txtDesc = (TextView) findViewById(R.id.txtDesc);
		txtLoc = (TextView) findViewById(R.id.txtLoc);
		txtDist = (TextView) findViewById(R.id.txtDist);
		txtPhone = (TextView) findViewById(R.id.txtPhone);
		txtEmail = (TextView) findViewById(R.id.txtEmail);
		txtURL = (TextView) findViewById(R.id.txtURL);
		txtBookURL = (TextView) findViewById(R.id.txtBookURL);
		txtNoRooms = (TextView) findViewById(R.id.txtNoRooms);
		txtFacilities = (TextView) findViewById(R.id.txtFacilities);
		txtExperience = (TextView) findViewById(R.id.txtExperience);
		txtImageCount = (TextView) findViewById(R.id.txtImageCount);

		txtFact = (TextView) findViewById(R.id.txtFact);
		txtSales = (TextView) findViewById(R.id.txtSales);
		txtClub = (TextView) findViewById(R.id.txtClub);
		txtPromo1 = (TextView) findViewById(R.id.txtPromo1);
		txtPromo2 = (TextView) findViewById(R.id.txtPromo2);
		txtPromo3 = (TextView) findViewById(R.id.txtPromo3);

		txttPromo1 = (TextView) findViewById(R.id.txttPromo1);
		txttPromo2 = (TextView) findViewById(R.id.txttPromo2);
		txttPromo3 = (TextView) findViewById(R.id.txttPromo3);

		layoutFact = (LinearLayout) findViewById(R.id.layoutFact);
		layoutSales = (LinearLayout) findViewById(R.id.layoutSales);
		layoutClub = (LinearLayout) findViewById(R.id.layoutClub);
		layoutPromo1 = (LinearLayout) findViewById(R.id.layoutPromo1);
		layoutPromo2 = (LinearLayout) findViewById(R.id.layoutPromo2);
		layoutPromo3 = (LinearLayout) findViewById(R.id.layoutPromo3);

		scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		
		imageView = (ImageView) findViewById(R.id.imageView);
		imageLayout = (LinearLayout) findViewById(R.id.imageLayout);

		// Swipes move through the gallery with wraparound. With 3 images, a left swipe at curpos 0
		// gives -1, which wraps to 2; a right swipe at 2 gives 3, which wraps to 0.
		imageView.setOnTouchListener(new OnSwipeTouchListener(Details.this) {
			@Override
			public void onSwipeLeft() {
				// A single image has nowhere to move, so curpos stays 0 and nothing is redrawn.
				if (images.size() > 1) {
					curpos--;
					if (curpos < 0) {
						curpos = images.size() - 1;
					}
					loadImage();
				}
			}

			@Override
			public void onSwipeRight() {
				if (images.size() > 1) {
					curpos++;
					if (curpos > images.size() - 1) {
						curpos = 0;
					}
					loadImage();
				}
			}

			@Override
			public void onSwipeUp() {

			}

			@Override
			public void onSwipeDown() {

			}

		});

		// Reset before images are loaded so the first picture drawn is index 0.
		curpos = 0;

		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
		Cursor c = dba.rawQuery("select * from hotel where hotid =?",
				new String[] { String.valueOf(Vars.hotid) });
		if (c != null) {
			if (c.getCount() != 0) {
				c.moveToFirst();
				// The hotel name is also stored globally for use outside this screen.
				Vars.hotelname = c.getString(c.getColumnIndex("hotname"));
				txtHotel.setText(c.getString(c.getColumnIndex("hotname")));
				txtDesc.setText(c.getString(c.getColumnIndex("hotdesc")));
				dumImg = c.getString(c.getColumnIndex("image1"));
				// Each image column is kept only if it is non-empty and its file is present, so a
				// missing image leaves no gap in the list.
				if (!dumImg.equals("")) {
					if (checkFile(dumImg)) {
						images.add(dumImg);
					}
				}
				dumImg = c.getString(c.getColumnIndex("image2"));
				if (!dumImg.equals("")) {
					if (checkFile(dumImg)) {
						images.add(dumImg);
					}
				}
				dumImg = c.getString(c.getColumnIndex("image3"));
				if (!dumImg.equals("")) {
					if (checkFile(dumImg)) {
						images.add(dumImg);
					}
				}
				dumImg = c.getString(c.getColumnIndex("image4"));
				if (!dumImg.equals("")) {
					if (checkFile(dumImg)) {
						images.add(dumImg);
					}
				}
				dumImg = c.getString(c.getColumnIndex("image5"));
				if (!dumImg.equals("")) {
					if (checkFile(dumImg)) {
						images.add(dumImg);
					}
				}

				// The gallery is shown only when at least one image survived the checks; loadImage
				// then draws images[0].
				if (images.size() > 0) {
					imageLayout.setVisibility(View.VISIBLE);
					if (images.size() > 1) {
						txtImageCount.setText((curpos + 1) + " of "
								+ images.size());
						
						txtImageCount.setVisibility(View.GONE);
					} else {
						txtImageCount.setVisibility(View.GONE);
					}
					loadImage();
				} else {
					imageLayout.setVisibility(View.GONE);
				}

				txtLoc.setText(c.getString(c.getColumnIndex("hotloc")));
				txtDist.setText(c.getString(c.getColumnIndex("hotdist")));
				txtPhone.setText(c.getString(c.getColumnIndex("hotphone")));
				txtEmail.setText(c.getString(c.getColumnIndex("hotemail")));
				txtURL.setText(c.getString(c.getColumnIndex("hoturl")));
				// The URL text itself is the link target; failures such as no app able to open it
				// are silently ignored.
				txtURL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							Uri uri = Uri.parse(txtURL.getText().toString());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
				txtBookURL.setText(c.getString(c.getColumnIndex("hotbookurl")));
				txtBookURL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							Uri uri = Uri.parse(txtBookURL.getText().toString());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				});
				txtNoRooms.setText(c.getString(c.getColumnIndex("hotnorooms")));
				txtFacilities.setText(c
						.getString(c.getColumnIndex("hotfacilities")));
				txtExperience.setText(c
						.getString(c.getColumnIndex("hotmeetexp")));

				txtFact.setText(c.getString(c.getColumnIndex("hotfact")));
				txtSales.setText(c.getString(c.getColumnIndex("hotsales")));
				txtClub.setText(c.getString(c.getColumnIndex("hotclub")));
				txtPromo1.setText(c.getString(c.getColumnIndex("hotdeal1")));
				txtPromo2.setText(c.getString(c.getColumnIndex("hotdeal2")));
				txtPromo3.setText(c.getString(c.getColumnIndex("hotdeal3")));

				// The prefix is added even when the promo column is empty, so these titles are
				// never blank.
				txttPromo1.setText("Promotion - "
						+ c.getString(c.getColumnIndex("hotpromo1")));
				txttPromo2.setText("Promotion - "
						+ c.getString(c.getColumnIndex("hotpromo2")));
				txttPromo3.setText("Promotion - "
						+ c.getString(c.getColumnIndex("hotpromo3")));

				// A section's visibility depends on its file-name column, not on its promotion
				// title.
				if (txtFact.getText().toString().equals("")) {
					layoutFact.setVisibility(View.GONE);
				}

				if (txtSales.getText().toString().equals("")) {
					layoutSales.setVisibility(View.GONE);
				}

				if (txtClub.getText().toString().equals("")) {
					layoutClub.setVisibility(View.GONE);
				}

				if (txtPromo1.getText().toString().equals("")) {
					layoutPromo1.setVisibility(View.GONE);
				}

				if (txtPromo2.getText().toString().equals("")) {
					layoutPromo2.setVisibility(View.GONE);
				}

				if (txtPromo3.getText().toString().equals("")) {
					layoutPromo3.setVisibility(View.GONE);
				}
			}
			// The cursor is closed before the database it came from.
			c.close();
		}
		dba.closeDB();

		Button btnvFact = (Button) findViewById(R.id.btnvFact);
		Button btneFact = (Button) findViewById(R.id.btneFact);
		// Each email button stores a file type tag in Vars before branching on whether a sales id
		// exists.
		btneFact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Vars.salesid = getSalesID();
				Vars.filetype = "Fact";
				// With no sales id, willsend is set and settings open first; otherwise _id and
				// sentfile_id are cleared before EmailForm opens.
				if (Vars.salesid.equals("")) {
					Vars.willsend = true;
					Intent intent = new Intent(Details.this, AppSettings.class);
					startActivity(intent);
				} else {
					Vars._id = "";
					Vars.sentfile_id = "";
					Intent intent = new Intent(Details.this, EmailForm.class);
					startActivity(intent);
				}
			}
		});

		// Opens the file only when a name is set and the file exists in filePath; otherwise the
		// tap does nothing.
		btnvFact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dumImg = txtFact.getText().toString();
				if (!dumImg.equals("")) {
					if (checkFile(dumImg)) {
						openFile(filePath + "/" + dumImg);
					}
				}
			}
		});

		Button btnvSales = (Button) findViewById(R.id.btnvSales);
		Button btneSales = (Button) findViewById(R.id.btneSales);
		// Same pairing as the fact buttons, tagged "Sales".
		btneSales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Vars.salesid = getSalesID();
				Vars.filetype = "Sales";
				if (Vars.salesid.equals("")) {
					Vars.willsend = true;
					Intent intent = new Intent(Details.this, AppSettings.class);
					startActivity(intent);
				} else {
					Vars._id = "";
					Vars.sentfile_id = "";
					Intent intent = new Intent(Details.this, EmailForm.class);
					startActivity(intent);
				}
			}
		});

		btnvSales.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dumImg = txtSales.getText().toString();
				if (!dumImg.equals("")) {
					if (checkFile(dumImg)) {
						openFile(filePath + "/" + dumImg);
					}
				}
			}
		});

		Button btnvClub = (Button) findViewById(R.id.btnvClub);
		Button btneClub = (Button) findViewById(R.id.btneClub);
		// Same pairing, tagged "Club".
		btneClub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Vars.salesid = getSalesID();
				Vars.filetype = "Club";
				if (Vars.salesid.equals("")) {
					Vars.willsend = true;
					Intent intent = new Intent(Details.this, AppSettings.class);
					startActivity(intent);
				} else {
					Vars._id = "";
					Vars.sentfile_id = "";
					Intent intent = new Intent(Details.this, EmailForm.class);
					startActivity(intent);
				}
			}
		});

		btnvClub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dumImg = txtClub.getText().toString();
				if (!dumImg.equals("")) {
					if (checkFile(dumImg)) {
						openFile(filePath + "/" + dumImg);
					}
				}
			}
		});

		Button btnvPromo1 = (Button) findViewById(R.id.btnvPromo1);
		Button btnePromo1 = (Button) findViewById(R.id.btnePromo1);
		// Each promotion row repeats the pattern with its own tag, "Promo1" to "Promo3".
		btnePromo1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Vars.salesid = getSalesID();
				Vars.filetype = "Promo1";
				if (Vars.salesid.equals("")) {
					Vars.willsend = true;
					Intent intent = new Intent(Details.this, AppSettings.class);
					startActivity(intent);
				} else {
					Vars._id = "";
					Vars.sentfile_id = "";
					Intent intent = new Intent(Details.this, EmailForm.class);
					startActivity(intent);
				}
			}
		});

		btnvPromo1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dumImg = txtPromo1.getText().toString();
				if (!dumImg.equals("")) {
					if (checkFile(dumImg)) {
						openFile(filePath + "/" + dumImg);
					}
				}
			}
		});

		Button btnvPromo2 = (Button) findViewById(R.id.btnvPromo2);
		Button btnePromo2 = (Button) findViewById(R.id.btnePromo2);
		btnePromo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Vars.salesid = getSalesID();
				Vars.filetype = "Promo2";
				if (Vars.salesid.equals("")) {
					Vars.willsend = true;
					Intent intent = new Intent(Details.this, AppSettings.class);
					startActivity(intent);
				} else {
					Vars._id = "";
					Vars.sentfile_id = "";
					Intent intent = new Intent(Details.this, EmailForm.class);
					startActivity(intent);
				}
			}
		});

		btnvPromo2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dumImg = txtPromo2.getText().toString();
				if (!dumImg.equals("")) {
					if (checkFile(dumImg)) {
						openFile(filePath + "/" + dumImg);
					}
				}
			}
		});

		Button btnvPromo3 = (Button) findViewById(R.id.btnvPromo3);
		Button btnePromo3 = (Button) findViewById(R.id.btnePromo3);
		btnePromo3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Vars.salesid = getSalesID();
				Vars.filetype = "Promo3";
				if (Vars.salesid.equals("")) {
					Vars.willsend = true;
					Intent intent = new Intent(Details.this, AppSettings.class);
					startActivity(intent);
				} else {
					Vars._id = "";
					Vars.sentfile_id = "";
					Intent intent = new Intent(Details.this, EmailForm.class);
					startActivity(intent);
				}
			}
		});

		btnvPromo3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dumImg = txtPromo3.getText().toString();
				if (!dumImg.equals("")) {
					if (checkFile(dumImg)) {
						openFile(filePath + "/" + dumImg);
					}
				}
			}
		});
	}

	/**
	 * Opens its own adapter per call and returns perid from the first personnel row, or "" when
	 * the table is empty or the cursor is null.
	 */
	protected String getSalesID() {
		String result = "";
		DBAdapter dba = new DBAdapter(this);
		dba.openDBAdapter();
		Cursor c = dba.rawQuery("select * from personnel", null);
		if (c != null) {
			if (c.getCount() != 0) {
				c.moveToFirst();
				result = c.getString(c.getColumnIndex("perid"));
			}
			c.close();
		}
		dba.closeDB();
		return result;
	}

	/**
	 * Scales the current image to the screen width while keeping its aspect ratio. For example, a
	 * width of 1080 and a 1600x1200 photo give a ratio of 0.675 and a 1080x810 bitmap. Any
	 * failure, such as an undecodable file that leaves photo null, is swallowed and leaves the
	 * previous bitmap and counter in place.
	 */
	protected void loadImage() {
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = display.getWidth();

		Bitmap photo;
		int newwidth, newheight;
		try {
			photo = BitmapFactory.decodeFile(filePath + "/"
					+ images.get(curpos));
			float ratio = (float) width / (float) photo.getWidth();
			newwidth = (int) (photo.getWidth() * ratio);
			newheight = (int) (photo.getHeight() * ratio);
			Bitmap resized = Bitmap.createScaledBitmap(photo, newwidth,
					newheight, true);
			imageView.setImageBitmap(resized);
			// The counter is updated only after a successful draw, for example "2 of 3" at curpos
			// 1.
			txtImageCount.setText((curpos + 1) + " of " + images.size());
		} catch (Exception e) {
		}
	}

	/**
	 * fileName is relative to filePath.
	 */
	protected boolean checkFile(String fileName) {
		File curFile = new File(filePath + "/" + fileName);
		return curFile.exists();
	}

	/**
	 * Expects a full path. The file is handed to any app registered for its MIME type, and a
	 * failure is shown as a short toast with the exception message.
	 */
	protected void openFile(String fileName) {
		try {
			File f = new File(fileName);
			Uri uri = Uri.fromFile(f);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, getMimeType(fileName));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The type is looked up from the extension, so "brochure.pdf" gives "pdf" and then
	 * "application/pdf"; null is returned when no type is known.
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
}
