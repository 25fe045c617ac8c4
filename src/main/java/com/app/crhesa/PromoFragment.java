/*
 * Hosts the grid of promotion pages and rebuilds its data from the local database each time it is
 * shown. loadList reads the listed pages into the shared list Vars.filepromo and then attaches a
 * new PromoCursorAdapter that takes its rows from that list. onCreateView must run first, because
 * loadList and getSalesID use the inflated view v and its grid. The fragment also keeps one saved
 * string across restarts and can run staggered entrance animations over a list of images.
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

public final class PromoFragment extends Fragment {
	private static final String KEY_CONTENT = "Intro:Content";
	private String mContent = "";
	View v;
	GridView gv;
	QuiltView quiltView;
	LinearLayout linearImages;
	TextView txtDesc; 
	ArrayList<ImageView> images; 
	/**
	 * Vars.animType indexes both this array and offdiv, so it has to stay within 0 to 20, the
	 * range of their 21 entries.
	 */
	int[] anims = new int[] {
		R.anim.zoom_ino,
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
		R.anim.move_leftfo
	};
	
	int[] seq = new int[] {
		1, 1, 1, 2, 2, 1, 1, 1, 2, 2, 1, 1, 1, 2, 2, 1, 1, 1, 2, 2, 1
	};
	int[] offdiv = new int[] {
		2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2
	};
	
	int selectindex=0; 
	String filePath, tempphoto;
	File fileout;
	
    public static PromoFragment newInstance(String content) {
    	PromoFragment fragment = new PromoFragment();
	    return fragment;
    }

 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT ) ) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		v = inflater.inflate( R.layout.promofragment, container, false);
  		Vars.scaleViewAndChildren(v.getContext(),v,Vars.scale); 		
  		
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
	String res="";
	  DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();	
		 Cursor c = dba.rawQuery("select * from personnel", null);
			if (c!=null){
				if (c.getCount()!=0) {
					 c.moveToFirst();
					 Vars.salesname  = c.getString(c.getColumnIndex("pername"));
					 Vars.userlevel =  c.getString(c.getColumnIndex("userlevel"));
					 
					 res = c.getString(c.getColumnIndex("perid"));
					
				}
				c.close();
			}
			dba.closeDB();
			return res;
}

	public void loadList() {
		filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/CRHESA/Files";
		File mFilePath = new File(filePath);
		if (!mFilePath.exists()) {
			if (!mFilePath.mkdirs()) {

			}
		}
		
		if (Vars.filepromo !=null) {
			Vars.filepromo.clear();
			Vars.filepromo = null; 
		}
		
		// The adapter reads Vars.filepromo on each call, so after this assignment it sees the new
		// list.
		Vars.filepromo = new ArrayList<FileValues>(); 
		
		DBAdapter dba = new DBAdapter(v.getContext());
		dba.openDBAdapter();	
		Vars.salesid =getSalesID(); 
		// Only pages flagged showonlist = 1 are listed, in sort order; each one becomes a
		// FileValues with pageid as fileid and title as fileheader. With no matching rows the list
		// stays empty and the grid shows nothing.
		Cursor c = dba.rawQuery("select * from page where showonlist = 1 order by sort ", null);
		if (c != null && c.getCount()!=0) {
			c.moveToFirst();
			do {
				FileValues val = new FileValues(); 
				val.fileid = c.getString(c.getColumnIndex("pageid"));
				
				val.fileheader = c.getString(c.getColumnIndex("title"));
				Vars.filepromo.add(val);

			}
			while (c.moveToNext());
		} 
			
        PromoCursorAdapter cca = new PromoCursorAdapter(v.getContext(), c, 0, this);
        gv.setAdapter(cca);
		dba.closeDB();			
	}
	
	
	/**
	 * Each image is made visible and gets its own copy of the chosen animation, delayed by its
	 * index: with an 800 ms duration and offdiv 2, image i starts at 400*i ms, so the images
	 * appear at 0, 400 and 800 ms.
	 */
	public void loadAnimation() {
	 for (int i=0; i< images.size(); i++) {
		 images.get(i).setVisibility(View.VISIBLE);
		 Animation scale =  AnimationUtils.loadAnimation(v.getContext(), anims[Vars.animType]);
		 scale.setStartOffset((scale.getDuration()/offdiv[Vars.animType])*i); 
		 images.get(i).startAnimation(scale);
		 }
	}

	/**
	 * Saves mContent under KEY_CONTENT so that onCreate can restore it.
	 */
	@Override 
	public void onSaveInstanceState(Bundle outState) { 
		super.onSaveInstanceState(outState); 
		outState.putString(KEY_CONTENT, mContent);
	}
}
