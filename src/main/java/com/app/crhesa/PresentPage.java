/*
 * Runs a full-screen hotel screen for Vars.hotid. onCreate shows the hotel name, also storing it
 * in Vars.hotelname, and sets up a one-page ViewPager holding a ViewEmailFragment. It also wires
 * the viewpresentation label to openPresentation. openPresentation takes the first matching type-2
 * hotel file and, if it exists locally, hands it to openFileURL. openFileURL calls openURL or
 * openFile, which start an ACTION_VIEW intent and report failures as toasts. onResume and
 * onConfigurationChanged push Vars.hotid into the visible page and reload its list.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.IconPagerAdapter;

import java.io.File;

public class PresentPage extends FragmentActivity {

    TextView txtHotel;
	/**
	 * Holds this activity, which is used to start viewers and show toasts.
	 */
	Context context;

    TextView viewpresentation;
    
	String tempphoto;
	String filePath;
	File fileout;

	@Override
    protected void onResume() {
        super.onResume();
	    try{
	    	// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>"
	    	ViewEmailFragment fragment = (ViewEmailFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
	        // If the pager has not yet added its fragment, the lookup returns null. The resulting
	        // exception is caught, and the refresh is skipped.
	        fragment.hotid = Vars.hotid;
	        fragment.loadList();
	    } catch (Exception e) {}
	}
    
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    try{
	    	ViewEmailFragment fragment = (ViewEmailFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
	        fragment.hotid = Vars.hotid;
	        fragment.loadList();
	    } catch (Exception e) {}
	}

    ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";        
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		setContentView(R.layout.presentpage);		
		LinearLayout containerView = (LinearLayout) findViewById(R.id.splashID);
	    Vars.scaleViewAndChildren(this, containerView,  Vars.scale);
	    txtHotel = (TextView) findViewById(R.id.txtHotel);
	    viewpresentation = (TextView) findViewById(R.id.viewpresentation);
	    viewpresentation.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View v) {
	    		openPresentation();
	    	}
	    });
	    DBAdapter dba = new DBAdapter(this);
        dba.openDBAdapter();
        // Only the first hotel row is read. With no row, txtHotel and Vars.hotelname are left
        // unchanged.
        Cursor c = dba.rawQuery("select * from hotel where hotid =" + DatabaseUtils.sqlEscapeString(String.valueOf(Vars.hotid)), null);
        if (c != null) {
        	if (c.getCount() != 0) {
        		c.moveToFirst();
        		txtHotel.setText(c.getString(c.getColumnIndex("hotname")));
        		Vars.hotelname = c.getString(c.getColumnIndex("hotname"));
        	}
        }
        dba.closeDB();
	    FragmentPagerAdapter adapter = new LazyAdapter(getSupportFragmentManager());
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);       
        // The flag is cleared before opening, so the presentation opens once each time the flag is
        // set to 1.
        if (Vars.showpresentation == 1) {
        	Vars.showpresentation = 0;
        	openPresentation();	    
        }
        
    }
    
    private void openPresentation() {
	    DBAdapter dba = new DBAdapter(this);
        dba.openDBAdapter(); 
        File mFilePath = new File(filePath);
		if (!mFilePath.exists()) {
		    if (!mFilePath.mkdirs()) {
		    }
	    } 
	    // The escaped id is built once and used in both places it appears in the query.
	    String hotidLiteral = DatabaseUtils.sqlEscapeString(String.valueOf(Vars.hotid));
	    // The file's type must have no activity, or an activity linked to this hotel in
	    // hotelactivity. The file must also be listed, active, of filetype 2, for this hotel or
	    // hotid 0, with hotelbase 0 or 1.
	    Cursor c = dba.rawQuery("Select * from hotelfiles as hf inner join filetype as f on filetype = typeid where (f.activityid = '' or f.activityid is null or exists(select * from hotelactivity as h where f.activityid = h.activityid and h.hotid = " + hotidLiteral + ")) and showonlist = 1 and hf.active = 1 and f.active = 1 and hf.filetype == 2 and (hotid = 0 or hotid =" + hotidLiteral + ") and " +
	    		"(hotelbase = 0  or hotelbase = 1)  order by f.sort, hf.sort asc, hf.fileheader, hf.filename ", null);
	    if (c != null){
	    	// Only the first row in sort order is considered.
	    	if (c.getCount() != 0){
	    		c.moveToFirst();
	    		FileValues val = new FileValues();
	    		val.fileid = c.getString(c.getColumnIndex("fileid"));
	    		val.active = c.getString(c.getColumnIndex("active"));
	    		val.fileheader = c.getString(c.getColumnIndex("fileheader"));
	    		val.filename = c.getString(c.getColumnIndex("filename"));
	    		val.filetype = c.getString(c.getColumnIndex("filetype"));
	    		val.hotid = c.getString(c.getColumnIndex("hotid"));
	    		val.stat = c.getString(c.getColumnIndex("stat"));
	    		val.typename = c.getString(c.getColumnIndex("typename"));
	    		val.type = c.getInt(c.getColumnIndex("type"));
	    		val.selected = c.getInt(c.getColumnIndex("selected"));
	    		val.showonlist = c.getInt(c.getColumnIndex("showonlist"));
	    		val.sendemail = c.getInt(c.getColumnIndex("sendemail"));
	        	fileout = new File(mFilePath.getAbsolutePath() + "/" + val.filename);
	        	// The item opens only when a local file of that name exists, even for type 0
	        	// entries that are opened as URLs.
	        	if (fileout.exists()) {	
	        		openFileURL(val);	        			
	        	}
          	}
	    	c.close();
      	}
      	dba.closeDB();	    	
    }
    
    protected void openFileURL(FileValues dumVal) {
		// Type 0 treats filename as a URL to open. Any other type opens the local file.
		if (dumVal.type == 0){
			openURL(dumVal.filename);
		} else {
			openFile(filePath + "/" + dumVal.filename);
		}
		
	}
	
	protected void openFile(String fileName) {
		try {
			File f = new File(fileName);
			Uri uri = Uri.fromFile(f);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, getMimeType(fileName));
			context.startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The link is parsed into a URI for ACTION_VIEW. A failure, such as no app for the link, shows
	 * the exception message as a toast.
	 */
	public void openURL(String link) {
		try {
			Uri uri = Uri.parse(link);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception ex) {
			Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();			
		}
	}
	
    private static final String[] CONTENT = new String[] { "Files" };
    /**
     * The number of icons fixes the pager's page count, and each icon is shown for its page.
     */
    private static final int[] ICONS = new int[] {
            R.drawable.ic_view_email_b
    };
    
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }

    private class LazyAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        public LazyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Every position gets a new ViewEmailFragment for the current Vars.hotid.
            // FragmentPagerAdapter calls getItem only when no fragment with that position's tag
            // already exists.
            return ViewEmailFragment.newInstance(Vars.hotid);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getIconResId(int index) {
          return ICONS[index];
        }

        @Override
        public int getCount() {
            // ICONS has one entry, so the pager has a single page.
            return ICONS.length;
        }
    }
}
