/*
 * Shows the list of quiz groups in a grid. onCreateView and every onResume call loadList, so
 * returning from a quiz shows updated counts. loadList rebuilds Vars.filequiz from the quizgroup
 * table ordered by type and sort, and checks that attached files exist under CRHESA/Files on
 * external storage. It then hands the rows to a QuizCursorAdapter that receives this fragment.
 * mContent survives recreation through the saved-state Bundle under KEY_CONTENT.
 */
package com.app.crhesa;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovio.quiltview.QuiltView;

import java.io.File;
import java.util.ArrayList;

public final class QuizFragment extends Fragment {
    /**
     * Bundle key shared by onSaveInstanceState and onCreate.
     */
    private static final String KEY_CONTENT = "Intro:Content";
     View v;
    LinearLayout linearImages;
    QuiltView quiltView;
    GridView gv;
    TextView txtDesc;
    ArrayList<ImageView> images;
    String filePath,tempphoto;
    /**
     * Indexed by Vars.animType in loadAnimation, together with offdiv.
     */
    int[] anims = {R.anim.zoom_ino,R.anim.fade_in,R.anim.move_down,R.anim.move_up,
    			   R.anim.move_right,R.anim.move_left, R.anim.zoom_in,
    			   R.anim.move_downf,R.anim.move_upf,
    			   R.anim.move_rightf,R.anim.move_leftf, R.anim.zoom_inf,
    			   R.anim.move_downo,R.anim.move_upo,
    			   R.anim.move_righto,R.anim.move_lefto, R.anim.zoom_ino,
    			   R.anim.move_downfo,R.anim.move_upfo,
    			   R.anim.move_rightfo,R.anim.move_leftfo	
    		};
    int[] seq = {1,1,1,2,2,1,1,1,2,2,1,1,1,2,2,1,1,1,2,2,1};
    /**
     * Every divisor is 2, so each image starts half an animation duration after the one before.
     * With an 800 ms animation, the offsets are 0, 400 and 800 ms.
     */
    int[] offdiv = {2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2,2};
  	File fileout;
    
    
    private String mContent = "";
    int selectindex = 0;

    public static QuizFragment newInstance(String content) {
        QuizFragment fragment = new QuizFragment();
        return fragment;    
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Restores the value written by onSaveInstanceState.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        v = inflater.inflate(R.layout.quizfragment, container, false);
        Vars.scaleViewAndChildren(v.getContext(), v, Vars.scale);
        gv = (GridView) v.findViewById(R.id.gridFiles);
        loadList();
        return v;
    }
    @Override
    public void onResume() {
    	super.onResume();
    	loadList();
    }
    protected String getSalesID() {
    	String result;
    	Cursor c;
		// Uses the inflated view's context, so this works only after onCreateView has set v.
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();
    	c = dba.rawQuery("select * from personnel", null);
    	if (c != null) {
    		if (c.getCount() != 0){
    			c.moveToFirst();
    			Vars.salesname = c.getString(c.getColumnIndex("pername"));
    			Vars.userlevel = c.getString(c.getColumnIndex("userlevel"));
    			result = c.getString(c.getColumnIndex("perid"));    			
    		}
    		else
    			result = "";
    		c.close();
    	}else{
    		result = "";
    	}
    	dba.closeDB();
		return result;
    }
    // Rebuilds the quiz group list; file names of types 1 and 2 are cleared when the file is missing locally.
    public void loadList(){
  		Cursor c;
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";
    	File mFilePath =  new File(filePath);
  	    if (!mFilePath.exists()) {
  	        if (!mFilePath.mkdirs()) {
  	        }
  	    }
  	    if(Vars.filequiz!=null){
  	    	// A new list replaces the old one on each call, so entries do not pile up across
  	    	// resumes.
  	    	Vars.filequiz.clear();
  	    	Vars.filequiz = null;
  	    }
	  	    Vars.filequiz = new ArrayList<FileValues>();
	  	    DBAdapter dba = new DBAdapter(v.getContext());
	  		dba.openDBAdapter();
	  		Vars.salesid = getSalesID();
	  		c = dba.rawQuery("Select * from quizgroup order by type, sort ", null);
	     	if (c != null) {
	     		if (c.getCount() != 0){
	     			do{
	     				FileValues val = new FileValues();
	     				val.fileid = c.getString(c.getColumnIndex("quizgroupid"));
	     				val.fileheader = c.getString(c.getColumnIndex("title"));
	     				val.filename = c.getString(c.getColumnIndex("filename"));
	     				val.noquestion = c.getInt(c.getColumnIndex("noquestion"));
	     				val.noanswer = c.getInt(c.getColumnIndex("noanswer"));
	     				val.type = c.getInt(c.getColumnIndex("type"));
	     				// Only types 1 and 2 are checked for a local file; an empty filename marks
	     				// one that is absent.
	     				if(val.type == 1 || val.type == 2){
		     				fileout = new File(mFilePath.getAbsolutePath() + "/" + val.filename);
		     				if(!fileout.exists())
		     					val.filename = "";
	     				}
	     				Vars.filequiz.add(val);
	     			}while(c.moveToNext());
	     		}
	        }
	     	// The adapter receives this fragment as well as the context and cursor.
	     	QuizCursorAdapter cca = new QuizCursorAdapter(v.getContext(), c, 0, this);
	        gv.setAdapter(cca);    	
	    	dba.closeDB();
	}
   
    public void loadAnimation(){
	    Animation scale;
    	for(int i = 0; i < images.size(); i++){
    		images.get(i).setVisibility(ImageView.VISIBLE);
    		scale = AnimationUtils.loadAnimation(v.getContext(),anims[Vars.animType]);
    		// Delay grows with the image's position, so the images animate in turn rather than
    		// together.
    		scale.setStartOffset(scale.getDuration()/offdiv[Vars.animType]*i);
	    	images.get(i).startAnimation(scale);
    	}
    	
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);        
        outState.putString(KEY_CONTENT, mContent);
    }

}
