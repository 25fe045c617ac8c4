/*
 * Shows a description and a quilt of images for the hosting activity, both looked up in the local
 * database by that activity's simple class name. onCreateView reads the activity row for its id
 * and HTML info. It then walks that activity's file rows, and for each image file found under
 * CRHESA/Files on external storage it records the metadata in the shared Vars.filepromos list and
 * adds a hidden ImageView to the quilt. After 300 ms loadAnimation reveals the images with a
 * staggered animation picked by Vars.animType. Tapping an image stores its position in
 * Vars.selectindex and opens ViewPage.
 */
package com.app.crhesa;

import android.content.Intent;
import android.database.Cursor;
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

public final class ActivityFragment extends Fragment {
	QuiltView quiltView;
	TextView txtDesc;
	  String filePath;
	    File fileout;
	    ArrayList <ImageView> images ;
	    LinearLayout linearImages;
	    View rootView;
	   String tempphoto;
	  /**
	   * Entry animations indexed by Vars.animType; offdiv below is read with the same index, so
	   * both arrays must keep the same length and order.
	   */
	  int anims[] = new int[]{R.anim.zoom_ino,R.anim.fade_in,R.anim.move_down,R.anim.move_up,
	    		   R.anim.move_right,R.anim.move_left,R.anim.zoom_in,R.anim.move_downf,
	    		   R.anim.move_upf,R.anim.move_rightf,R.anim.move_leftf,R.anim.zoom_inf,R.anim.move_downo,R.anim.move_upo,
	    		   R.anim.move_righto,R.anim.move_lefto,R.anim.zoom_ino,R.anim.move_downfo,R.anim.move_upfo,R.anim.move_rightfo,R.anim.move_leftfo};
	    
		  int seq[]    = new int[]{1,1,1,2, 2,1,1,1,2,2,1,1,1,2,2,1,1,1,2,2,1};
			  /**
			   * Divisor per animation type for the stagger step: with 2 and a 600 ms animation,
			   * each image starts 300 ms after the one before it.
			   */
			  int offdiv[]    = new int[]{2, 2,2,   2, 2, 2,2,2,2,2,2,2,2,2,2, 2,2,2,2,2,2};
	private static final String KEY_CONTENT = "Intro:Content";
	 

	  
    public static ActivityFragment newInstance(String content) {
    	ActivityFragment fragment = new ActivityFragment();

        return fragment;
    }
 
    private String mContent = "";
    
     /*
	  * Restore the content saved in the bundle.
	  */
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
	         mContent = savedInstanceState.getString(KEY_CONTENT);
	         
	     }
	 }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout
        rootView = inflater.inflate(R.layout.activityfragment, container, false);
        Vars.scaleViewAndChildren(rootView.getContext(), rootView, Vars.scale);
        txtDesc =(TextView) rootView.findViewById(R.id.txtDesc);
        
        int activityid = 0;
        String htmlText="";
        DBAdapter dba = new DBAdapter(rootView.getContext());
        dba.openDBAdapter();
        // The row is matched on "Form:" plus the hosting activity's simple class name, so each
        // screen that embeds this fragment gets its own text and files; activityid stays 0 when no
        // row matches.
        Cursor c =       dba.rawQuery("select * from activity where activity = 'Form:"+this.getActivity().getClass().getSimpleName()+"'", null);
    	if (c != null && c.getCount() != 0) 
    	{
    		 activityid = c.getInt(c.getColumnIndex("activityid"));
    		 htmlText = c.getString(c.getColumnIndex("info"));
    	}
    	 
    	c =       dba.rawQuery("select * from activityfiles where activityid = '"+activityid+"'", null);
    	filePath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";
        File mFilePath = new File(filePath);
        if(!mFilePath.exists()){
	         if(!mFilePath.mkdirs()){
	         } 
	        }
        quiltView = (QuiltView) rootView.findViewById(R.id.quilt);
    	quiltView.setChildPadding(10);
        images = new ArrayList <ImageView>();
        // The shared list is replaced on every view creation so it holds only this screen's files;
        // clearing it first also empties it for anything still holding the old reference.
        if (Vars.filepromos != null)
        {
        	Vars.filepromos.clear();
        	Vars.filepromos = null;
        	
        }
    	Vars.filepromos = new ArrayList <FileValues>();
    	// Counts only files that exist on disk, so tag n, images entry n and Vars.filepromos entry
    	// n all describe the same file.
    	selectindex = 0;
        
        if (c != null && c.getCount() != 0) 
		{
        	c.moveToFirst();
        	do
        	{
        		FileValues val = new FileValues() ;
        		val.filename = c.getString(c.getColumnIndex("filename"));
        		val.link = c.getString(c.getColumnIndex("url"));
        		val.title = c.getString(c.getColumnIndex("title"));
        		val.showtitle = c.getInt(c.getColumnIndex("showtitle"));
        		
        		fileout = new File(mFilePath.getAbsolutePath() + "/" + c.getString(c.getColumnIndex("filename")));
        		 // Rows whose file is missing are skipped entirely, adding nothing to either list
        		 // and not advancing selectindex.
        		 if (fileout.exists())
        		 {
        			 
    				  ImageView image = new ImageView(rootView.getContext());
    				  // The position travels in the tag so the shared click handler can tell which
    				  // image was tapped.
    				  image.setTag(selectindex);
    				  image.setOnClickListener(new View.OnClickListener() {
   					 @Override  
   					 public void onClick(View view) {  
   				        try {
   				        		 Vars.selectindex = Integer.parseInt(view.getTag().toString());
   				        		 Intent intent = new Intent(rootView.getContext(),ViewPage.class);
	   							 startActivity(intent);
					        } catch (Exception e) {
					        	
					        	
					        }
   						 
   					      }
   					   });		
    				  image.setScaleType(ImageView.ScaleType.CENTER_CROP);
    					
    				 Bitmap imageBitmap =  BitmapFactory.decodeFile(fileout.getAbsolutePath());
    				 image.setImageBitmap(imageBitmap);
    				 images.add(image);
    				 // Kept hidden until loadAnimation makes it visible at the start of its own
    				 // entry animation.
    				 image.setVisibility(View.GONE);
    		        	Vars.filepromos.add(val);
    		        	  
    			     selectindex++;
    			  }
        	} while ( c.moveToNext());
        	quiltView.addPatchImages(images);
        }
        
        
        dba.closeDB();
  	  
        // The Handler posts loadAnimation to run 300 ms after the view is built, on the thread
        // that created it.
        Handler h = new Handler();
		h.postDelayed(new Runnable(){
			
			@Override
			public void run() {
	        	loadAnimation();
			}
    	}, 300);
		
		// The info column is rendered as HTML, and LinkMovementMethod makes any links in it
		// tappable.
		txtDesc.setText(Html.fromHtml(htmlText));
		txtDesc.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }
	
	    int selectindex=0;
	public void loadAnimation(){
			for (int i=0;i<images.size(); i++){
				
				  images.get(i).setVisibility(View.VISIBLE);
				 Animation a = AnimationUtils.loadAnimation(rootView.getContext(),anims[Vars.animType]);
				 // Offset is duration / offdiv * i in integer math: a 400 ms animation with
				 // divisor 2 starts images 0, 1, 2 at 0, 200 and 400 ms.
				 a.setStartOffset(a.getDuration()/offdiv[Vars.animType]*i);
				 images.get(i).startAnimation(a);
			}
	}
	
	@Override
	 public void onSaveInstanceState(Bundle outState) {
	     super.onSaveInstanceState(outState);
	     // Only mContent is saved; onCreate restores it from the same key.
	     outState.putString(KEY_CONTENT, mContent);
	     
	 }
}
