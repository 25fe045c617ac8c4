/*
 * Builds the page screen for Vars.pageid from the local database. The page's info HTML goes into
 * txtDesc with working links. Each pagefiles row whose image exists under CRHESA/Files becomes a
 * hidden ImageView in a quilt and a FileValues entry in Vars.filepromos, both in the same order. A
 * Handler call 300 ms later reveals the images with staggered animations. Tapping an image records
 * its position in Vars.selectindex and opens ViewPage.
 */
package com.app.crhesa;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovio.quiltview.QuiltView;

import java.io.File;
import java.util.ArrayList;

public final class PageFragment extends Fragment {
	String filePath;
	File fileout;
	TextView txtDesc;
    private static final String KEY_CONTENT = "Intro:Content";
    ArrayList<ImageView> images;
    LinearLayout linearImages;
    QuiltView quiltView;
    String tempphoto;
    View v;
	/**
	 * Indexed by Vars.animType. Like seq and offdiv it has 21 entries, so the index must stay
	 * within 0..20.
	 */
	int[] anims = new int[] { R.anim.zoom_ino,
			R.anim.fade_in,
			R.anim.move_down,
			R.anim.move_up,
			R.anim.move_right,
			R.anim.move_left,
			R.anim.zoom_in,
			R.anim.move_downf,
			R.anim.move_upf,
			R.anim.move_rightf,
			R.anim.move_leftf,
			R.anim.zoom_inf,
			R.anim.move_downo,
			R.anim.move_upo,
			R.anim.move_righto,
			R.anim.move_lefto,
			R.anim.zoom_ino,
			R.anim.move_downfo,
			R.anim.move_upfo,
			R.anim.move_rightfo,
			R.anim.move_leftfo};
    
	int[] seq = new int[] { 1,1,1,2,2,1,1,1,2,2,1,1,1,2,2,1,1,1,2,2,1};
	int[] offdiv = new int[] { 2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2};
	private String mContent = "";
	/**
	 * Counts only the images that were added. It supplies each image's tag, which is its index in
	 * images and in Vars.filepromos.
	 */
	int selectindex = 0;

    public static PageFragment newInstance(String content) {
        PageFragment fragment = new PageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.pagefragment, container, false);
        Vars.scaleViewAndChildren(v.getContext(), v,  Vars.scale);
        txtDesc = (TextView) v.findViewById(R.id.txtDesc);
    	String htmlText;
        htmlText = "";
        DBAdapter dba = new DBAdapter(v.getContext());
        dba.openDBAdapter();
        // The page id is quoted as an SQL literal. Only the first row's info is used; with no row,
        // htmlText stays empty and txtDesc shows nothing.
        Cursor c = dba.rawQuery("select * from page where pageid = " + DatabaseUtils.sqlEscapeString(String.valueOf(Vars.pageid)), null);
        if (c != null) {
        	if (c.getCount() != 0) {
        		c.moveToFirst();
        		htmlText = c.getString(c.getColumnIndex("info"));        		
        	}
        	c.close();
        }
        // This cursor is opened here but read only after the folder and quilt setup. The query has
        // no ORDER BY, so rows come in whatever order SQLite returns.
        c = dba.rawQuery("select * from pagefiles where pageid = " + DatabaseUtils.sqlEscapeString(String.valueOf(Vars.pageid)), null);
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";
        File mFilePath = new File(filePath);
        if (!mFilePath.exists()) {
            if (!mFilePath.mkdirs()) {
            }
        }
        quiltView = (QuiltView)v.findViewById(R.id.quilt);
        quiltView.setChildPadding(10);
        images = new ArrayList<ImageView>();
        // The old list is emptied before it is replaced, so holders of the previous reference see
        // it empty.
        if (Vars.filepromos!=null) {
    		Vars.filepromos.clear();
    		Vars.filepromos = null;
    	}
    	Vars.filepromos = new ArrayList<FileValues>();
    	selectindex = 0;
        if (c!=null){
        	if(c.getCount()!=0){
        		c.moveToFirst();
        		do {
        			FileValues val = new FileValues();        			
        			val.filename = c.getString(c.getColumnIndex("filename"));
        			// The url column is stored as the entry's link.
        			val.link = c.getString(c.getColumnIndex("url"));
        			val.title = c.getString(c.getColumnIndex("title"));
        			val.showtitle = c.getInt(c.getColumnIndex("showtitle"));
                	fileout = new File(mFilePath.getAbsolutePath() + "/" + c.getString(c.getColumnIndex("filename")));
                	// Rows without a local file are skipped and do not advance selectindex. For
                	// rows A (missing), B and C, the tags are B = 0 and C = 1.
                	if(fileout.exists()){
                		ImageView image = new ImageView(v.getContext());
                		image.setTag(selectindex);
                		image.setOnClickListener(new View.OnClickListener() {                    
                			public void onClick(View arg0) {
                				try{                						
                					// The tag gives the tapped image's index in Vars.filepromos.
                					// Launch failures are caught silently.
                					Vars.selectindex = Integer.parseInt(arg0.getTag().toString());
                					Intent intent = new Intent(v.getContext(), ViewPage.class);
                					startActivity(intent);
                				} catch (Exception ex) {
                				}
                			}
                		});
                		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                		Bitmap imageBitmap = BitmapFactory.decodeFile(fileout.getAbsolutePath());
                		image.setImageBitmap(imageBitmap);
                		images.add(image);
                		// Kept GONE until loadAnimation, so no image shows before its animation
                		// starts.
                		image.setVisibility(View.GONE);        	
                		Vars.filepromos.add(val);
                		selectindex++;
                	}
        		} while (c.moveToNext()); 
        		quiltView.addPatchImages(images);
        	}
        	c.close();
        }
	   	dba.closeDB();
      	// loadAnimation runs 300 ms later on the thread that created this Handler.
      	Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
            	loadAnimation();
            }
        }, 300);
        // The description is set after the database is closed, from the string saved earlier.
        txtDesc.setText(Html.fromHtml(htmlText));
        txtDesc.setMovementMethod(LinkMovementMethod.getInstance());        
        return v;
    }
    
    public void loadAnimation() {        
    	for (int s = 0; s < images.size(); s++){
    		images.get(s).setVisibility(View.VISIBLE);
        	Animation scale = AnimationUtils.loadAnimation(v.getContext(), anims[Vars.animType]);
            // With a 600 ms animation and divisor 2, images 0, 1 and 2 start at 0, 300 and 600 ms.
            scale.setStartOffset(scale.getDuration()/offdiv[Vars.animType] * s);
        	images.get(s).startAnimation(scale);
        } 
       	
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
}
