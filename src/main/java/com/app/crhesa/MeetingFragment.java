/*
 * Builds the meeting screen for the hotel in Vars.hotid from the local database. It shows the
 * hotel's meeting text as HTML with working links, a label that opens the first matching type-5
 * file in an outside viewer, and a quilt of meeting images read from the CRHESA/Files folder on
 * external storage. Each image row whose file exists becomes a hidden ImageView and a FileValues
 * entry in Vars.filemeetings, both in the same order. A Handler call 300 ms later reveals the
 * images with staggered animations. Tapping an image stores its position in Vars.selectindex and
 * opens ZoomPage.
 */
package com.app.crhesa;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovio.quiltview.QuiltView;

import java.io.File;
import java.util.ArrayList;

public final class MeetingFragment extends Fragment {
	String filePath;
	File fileout;
    private static final String KEY_CONTENT = "Intro:Content";
    private String mContent = "";
    QuiltView quiltView;
    ArrayList<ImageView> images;
    String tempphoto;
    TextView txtExperience;
    TextView txtView;
    View v;
	Bitmap imageBitmap;
	/**
	 * Animation resources picked by Vars.animType. This array, seq and offdiv each have 21
	 * entries, so Vars.animType must stay within 0..20 when loadAnimation indexes them.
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
	/**
	 * Divisor applied to an animation's duration to get the delay between images. Every entry is
	 * 2, so each image starts half an animation after the previous one.
	 */
	int[] offdiv = new int[] { 2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2};
	/**
	 * Counts only the images actually added. Each ImageView's tag is this count, which is also its
	 * position in images and in Vars.filemeetings.
	 */
	int selectindex = 0;

    public static MeetingFragment newInstance(String content) {
        MeetingFragment fragment = new MeetingFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a first start the bundle is null, so mContent keeps its empty default.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.meetingfragment, container, false);
        Vars.scaleViewAndChildren(v.getContext(), v,  Vars.scale);        
        txtExperience = (TextView) v.findViewById(R.id.txtExperience); 
        txtView = (TextView) v.findViewById(R.id.txtView); 
        DBAdapter dba = new DBAdapter(v.getContext());
        dba.openDBAdapter();
        // sqlEscapeString wraps the hotel id in single quotes, so it goes into the SQL as a quoted
        // literal. Only the first matching row is used; with no row the text keeps its layout
        // value.
        Cursor c = dba.rawQuery("select * from hotel where hotid =" + DatabaseUtils.sqlEscapeString(String.valueOf(Vars.hotid)), null);
        if (c != null) {
        	if (c.getCount() != 0) {
        		c.moveToFirst();
        		txtExperience.setText(Html.fromHtml(c.getString(c.getColumnIndex("hotmeetexp"))));
        		// Without LinkMovementMethod, taps on links in the HTML text would not be
        		// followed.
        		txtExperience.setMovementMethod(LinkMovementMethod.getInstance());                    
        	}
        	c.close();
        }   
        // Matches type-5 files for this hotel or for hotid 0. Only the first row is used: a
        // typename of " Menu " becomes a line break followed by "View Menu".
        c = dba.rawQuery("Select * from hotelfiles as hf inner join filetype as f on filetype = typeid where hf.active = 1 and f.active = 1 and filetype = 5 and (hotid = 0 or hotid =" + DatabaseUtils.sqlEscapeString(String.valueOf(Vars.hotid)) + ")  order by f.sort, hf.sort asc, hf.fileheader, hf.filename ", null);
        selectindex = 0;
        if (c!=null){
        	if(c.getCount()!=0){
        		c.moveToFirst();
        		txtView.setText("\n" + "View " + c.getString(c.getColumnIndex("typename")).trim());
        		txtView.setTag(c.getString(c.getColumnIndex("filename")));
        		txtView.setOnClickListener(new View.OnClickListener() {                    
                    public void onClick(View arg0) {
                    	// filePath is read when the label is tapped. By then the line further down
                    	// in this method has set it.
                    	openFile(filePath + "/" + arg0.getTag().toString());
                    }
                });
    		}
    		c.close();
    	}
        // Local folder that holds the files. It is created if missing; if mkdirs fails, the exists
        // checks below simply find no files.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";
        File mFilePath = new File(filePath);
        if (!mFilePath.exists()) {
            if (!mFilePath.mkdirs()) {
            }
        }
        quiltView = (QuiltView)v.findViewById(R.id.quilt);
        quiltView.setChildPadding(10);
        images = new ArrayList<ImageView>();
        // The old list is emptied before it is replaced, so any code still holding the previous
        // reference sees an empty list.
        if (Vars.filemeetings!=null) {
    		Vars.filemeetings.clear();
    		Vars.filemeetings = null;
    	}
    	Vars.filemeetings = new ArrayList<FileValues>();
        // Selects meeting images only: meeting = 1, filetype 1, active in both tables, for this
        // hotel or hotid 0.
        c = dba.rawQuery("Select * from hotelfiles as hf inner join filetype as f on filetype = typeid where meeting = 1 and hf.active = 1 and f.active = 1 and filetype = 1 and (hotid = 0 or hotid =" + DatabaseUtils.sqlEscapeString(String.valueOf(Vars.hotid)) + ")  order by f.sort, hf.sort asc, hf.fileheader, hf.filename ", null);
        selectindex = 0;
        if (c!=null){
        	if(c.getCount()!=0){
        		c.moveToFirst();
        		do {
        			FileValues val = new FileValues();
        			val.fileid = c.getString(c.getColumnIndex("fileid"));
        			val.active = c.getString(c.getColumnIndex("active"));
        			val.fileheader = c.getString(c.getColumnIndex("fileheader"));
        			val.filename = c.getString(c.getColumnIndex("filename"));
        			val.filetype = c.getString(c.getColumnIndex("filetype"));
        			val.hotid = c.getString(c.getColumnIndex("hotid"));
        			val.stat = c.getString(c.getColumnIndex("stat"));
        			val.typename = c.getString(c.getColumnIndex("typename"));
        			val.selected = c.getInt(c.getColumnIndex("selected"));
                	fileout = new File(mFilePath.getAbsolutePath() + "/" + val.filename);
                	// A row whose file is missing gets no image and no list entry, and selectindex
                	// does not advance. For rows A (missing), B and C, B gets tag 0, C gets tag 1,
                	// and Vars.filemeetings holds [B, C].
                	if(fileout.exists()){
                		ImageView image = new ImageView(v.getContext());
                		image.setTag(selectindex);
                		image.setOnClickListener(new View.OnClickListener() {                    
                			public void onClick(View arg0) {
                				try{
                					// Both globals are set before the activity starts. Any
                					// exception while launching is caught, and the user stays on
                					// this screen.
                					Vars.zoomtype = 3;
                					Vars.selectindex = Integer.parseInt(arg0.getTag().toString());
                					Intent intent = new Intent(v.getContext(), ZoomPage.class);
                					startActivity(intent);
                				} catch (Exception ex) {
                				}
                			}
                		});
                		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                		Bitmap imageBitmap = BitmapFactory.decodeFile(fileout.getAbsolutePath());
                		image.setImageBitmap(imageBitmap);                        				
                		images.add(image);
                		// Images start GONE and only loadAnimation shows them, so none appears
                		// before its animation begins.
                		image.setVisibility(View.GONE);        	
                		Vars.filemeetings.add(val);
                		selectindex++;
                	}
        		} while (c.moveToNext()); 
        		// The quilt receives all images at once, and only when the query returned rows.
        		quiltView.addPatchImages(images);
        	}
        	c.close();
        }
	   	dba.closeDB();
      	// The Handler is bound to the thread running onCreateView. loadAnimation therefore runs on
      	// that thread 300 ms after the view is returned.
      	Handler h = new Handler();
        h.postDelayed(new Runnable() {
            public void run() {
            	loadAnimation();
            }
        }, 300);	    
        return v;
    }
    
    public void loadAnimation() {        
    	for (int s = 0; s < images.size(); s++){
    		images.get(s).setVisibility(View.VISIBLE);
        	Animation scale = AnimationUtils.loadAnimation(v.getContext(), anims[Vars.animType]);
            // The offset is duration / divisor × index, computed in long arithmetic. A 600 ms
            // animation with divisor 2 starts images 0, 1 and 2 at 0, 300 and 600 ms.
            scale.setStartOffset(scale.getDuration()/offdiv[Vars.animType] * s);
        	images.get(s).startAnimation(scale);
        } 
       	
    }
    
    /**
     * Sends a file URI with a type guessed from the extension to any app that can view it. A
     * failure, such as no matching app, is shown as a short toast.
     */
    protected void openFile(String fileName) {
		try {
			File f = new File(fileName);
			Uri uri = Uri.fromFile(f);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, getMimeType(fileName));
			startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(v.getContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
    /**
     * Returns null when MimeTypeMap knows no type for the extension, and the intent then has no
     * type.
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
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
}
