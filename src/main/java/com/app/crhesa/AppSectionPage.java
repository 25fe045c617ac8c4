/*
 * Full-screen activity for one section page. It reads the page row, joined to its section, for
 * Vars.appsecpageid, stores the title, description and page name in Vars, and shows the title in
 * its own TextView and in the header fragment. A ViewPager then hosts a single page, an
 * AppSectionPageEmailFragment for Vars.hotid. On resume and on configuration change, that fragment
 * is found again by its pager tag and reloads its list. openFileURL opens an item either as a link
 * or as a local file under filePath.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.IconPagerAdapter;

import java.io.File;

public class AppSectionPage extends FragmentActivity{
	Context context;
	File fileout;
	TextView txtHotel;
	ViewPager pager;
	TextView viewpresentation;
	HeaderFragment headerpage;
	String filePath;	
	String tempphoto;
	@Override
    protected void onResume()
	{
		super.onResume();
		try {
		    // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives the
		    // fragments it adds. If no fragment carries that tag yet, the null result makes the
		    // next line throw, and the catch ignores it.
		    AppSectionPageEmailFragment fragment = (AppSectionPageEmailFragment)getSupportFragmentManager().
   		   	 							findFragmentByTag("android:switcher:"+R.id.pager+":"+pager.getCurrentItem());
		    fragment.hotid = Vars.hotid;
            fragment.loadList();
        } catch (Exception e) {
        	
        }		
	}
	@Override
   public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	   try {
	   	   AppSectionPageEmailFragment fragment = (AppSectionPageEmailFragment)getSupportFragmentManager().
	   			   findFragmentByTag("android:switcher:"+R.id.pager+":"+pager.getCurrentItem());
	   	   fragment.hotid = Vars.hotid;
	       fragment.loadList();
	   } catch (Exception e) {
	        	
	   }
   }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CRHESA/Files";
        // requestWindowFeature has to run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);        
        setContentView(R.layout.appsectionpage);
		LinearLayout containerView = (LinearLayout)findViewById(R.id.splashID);
        Vars.scaleViewAndChildren(this, containerView, Vars.scale); 
        txtHotel=(TextView)findViewById(R.id.txtHotel);
        headerpage = (HeaderFragment)getSupportFragmentManager().findFragmentById(R.id.header);
        DBAdapter dba = new DBAdapter(this);
        dba.openDBAdapter();
       	// The left join keeps the page row even when it has no matching section. appsecname is
       	// then null, and the header reads "null - " followed by the page name.
       	Cursor c = dba.rawQuery("select * from appsectionpage as ap left join appsection as a on ap.appsecid = a.appsecid where appsecpageid = ?", new String[] { String.valueOf(Vars.appsecpageid) });
        if (c != null)
        {
         	if (c.getCount() != 0)
        	{	
        		c.moveToFirst();
		        Vars.header = c.getString(c.getColumnIndex("appsecname")) + " - "+c.getString(c.getColumnIndex("appsecpagename")) ;
        		txtHotel.setText(Vars.header ); 
        		Vars.decription = c.getString(c.getColumnIndex("appsecpagedesc"));
        		Vars.hotelname = c.getString(c.getColumnIndex("appsecpagename"));
        		
        	}
        	c.close();
        } 
		// When no page row is found, the header fragment shows whatever Vars.header held before.
		headerpage.txtHotel.setText(Vars.header);
    	dba.closeDB();
    	FragmentPagerAdapter adapter = new LazyAdapter(getSupportFragmentManager());
        pager = (ViewPager)findViewById(R.id.pager);
        pager.setAdapter(adapter);
    }
    		
    private class LazyAdapter extends FragmentPagerAdapter implements IconPagerAdapter  {

        public LazyAdapter(FragmentManager fm) {
           super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	// Every position gets a fresh fragment for the current Vars.hotid.
        	// FragmentPagerAdapter calls this only when no fragment with that position's tag
        	// exists yet.
        	return AppSectionPageEmailFragment.newInstance(Vars.hotid);
 
        }

        @Override
        public CharSequence getPageTitle(int position) {
           return "";
       }
       public int getIconResId(int index) {
          return ICONS[index];
       }

       @Override
       public int getCount() {
          // The page count follows ICONS, which has one entry, so the pager shows a single page.
          return ICONS.length;
       }

    }

    private static final String[] CONTENT = new String[] { "Files"};

    private static final int[] ICONS = new int[] {
        R.drawable.ic_view_email_b
    };

    /**
     * Type 0 treats filename as a URL; any other type opens filename relative to filePath.
     */
    protected void openFileURL(FileValues dumVal)
    {
    	if (dumVal.type == 0)
    		openURL(dumVal.filename);
    	else
    	   openFile(filePath+"/"+dumVal.filename);
    }
	/**
	 * Opens the file with a viewer chosen by the MIME type guessed from its extension. Failures
	 * are shown as a toast.
	 */
	protected void openFile(String fileName)
    {
	    try {
		    File f = new File(fileName);
		    Uri uri = Uri.fromFile(f);
		    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		    intent.setDataAndType(uri, getMimeType(fileName));
		    context.startActivity(intent);
	     } catch (Exception e){
		    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
	     } 
    }
    /**
     * Starts ACTION_VIEW on the parsed link; when no app can handle it, the error is shown as a
     * toast.
     */
    public void openURL(String link)
    {
       try {
    	    Uri uri = Uri.parse(link);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
       } catch (Exception ex) {
    	   Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
       }
    } 
    /**
     * Returns null when the extension is missing or unknown to MimeTypeMap.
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
