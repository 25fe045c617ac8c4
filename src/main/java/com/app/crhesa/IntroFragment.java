/*
 * Builds a hotel introduction page: the description from the hotel row for Vars.hotid is shown as
 * HTML with clickable links, and image files listed in the hotelfiles table are loaded from
 * external storage into a QuiltView grid. Each image found on disk is paired with its FileValues
 * record in the shared Vars.fileinfos list. Tapping an image stores its position in
 * Vars.selectindex and opens ZoomPage. The images start hidden and are revealed 300 ms after the
 * view is created by loadAnimation, which staggers one animation per image.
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
import android.widget.TextView;

import com.welrovio.quiltview.QuiltView;

import java.io.File;
import java.util.ArrayList;

public final class IntroFragment extends Fragment 
{
	private static final String KEY_CONTENT = "Intro:Content";
	private String mContent = "";		
	TextView txtDesc;	
	QuiltView quiltView;
	String tempphoto,filePath;
	File fileout;
	Bitmap imageBitmap;
	ArrayList<ImageView> images;
	View v;
	/**
	 * Indexed by Vars.animType, which must lie in 0..20 for these parallel arrays; anims picks the
	 * animation resource and offdiv divides its duration to get the gap between consecutive
	 * images.
	 */
	int[] anims={R.anim.zoom_ino,R.anim.fade_in,R.anim.move_down,R.anim.move_up,R.anim.move_right,R.anim.move_left,R.anim.zoom_in,R.anim.move_downf,R.anim.move_upf,R.anim.move_rightf,R.anim.move_leftf,R.anim.zoom_inf,R.anim.move_downo,R.anim.move_upo,R.anim.move_righto,R.anim.move_lefto,R.anim.zoom_ino,R.anim.move_downfo,R.anim.move_upfo,R.anim.move_rightfo,R.anim.move_leftfo};
	int[] seq=		  {1	  ,1		 ,1 		  ,2 			,2 				,1 				,1		   ,1 				,2 				 ,2 				   ,1 			 ,1 				,1 			  ,2 			   ,2					 ,1 					,1		   ,1 				 ,2 			    ,2 			      	  ,1};
	int[] offdiv=	  {2	  ,2		 ,2 		  ,2 			,2 				,2 				,2		   ,2 				 ,2 			  ,2 				  ,2 			,2 				 ,2 			,2 				  ,2 					,2 					  ,2 		  ,2 			,2 				,2 			   ,2				};
	/**
	 * Counts only images actually added, so each new image takes the current value as its tag.
	 */
	int selectindex=0;
	public static IntroFragment newInstance(String content) 
	{
		IntroFragment fragment = new IntroFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		v=inflater.inflate(R.layout.introfragment, container, false);
		Vars.scaleViewAndChildren(v.getContext(),v,Vars.scale);	
		
		txtDesc=(TextView)v.findViewById(R.id.txtDesc);		
		Cursor c=null;
		DBAdapter dba=new DBAdapter(v.getContext());
		dba.openDBAdapter();			
		// If no hotel row is found, the description text view is left untouched.
		c=dba.rawQuery("select * from hotel where hotid =?", new String[]{String.valueOf(Vars.hotid)});
		if(c!=null && c.getCount()!=0)
		{			
			txtDesc.setText(Html.fromHtml(c.getString(c.getColumnIndex("hotdesc"))));
			txtDesc.setMovementMethod(LinkMovementMethod.getInstance());				
		}
		if(c!=null) c.close();
		filePath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/CRHESA/Files";
		File mFilePath=new File(filePath);	
		if(!mFilePath.exists()){if(!mFilePath.mkdirs()){}}
		
		quiltView = (QuiltView) v.findViewById(R.id.quilt);	  
		quiltView.setChildPadding(10);
				
		images=new ArrayList<ImageView>();
		
		if(Vars.fileinfos!=null)
		{
			// The shared list is rebuilt from scratch on every view creation so the image tags set
			// below match its positions.
			Vars.fileinfos.clear();
			Vars.fileinfos=null;
		}
		Vars.fileinfos=new ArrayList<FileValues>();
		
		// Lists only type-1 files flagged for rooms, active in both tables, whose hotid is 0 or
		// the current hotel, ordered by type sort, then file sort, header and name.
		c=dba.rawQuery("Select * from hotelfiles as hf inner join filetype as f on filetype = typeid where rooms = 1 and hf.active = 1 and f.active = 1 and filetype = 1 and (hotid = 0 or hotid =?)  order by f.sort, hf.sort asc, hf.fileheader, hf.filename ", new String[]{String.valueOf(Vars.hotid)});
		selectindex=0;
		if(c!=null && c.getCount()!=0)
		{			
			// The row is read before the first moveToNext, so the cursor must already sit on its
			// first row when rawQuery returns.
			do
			{
				FileValues val=new FileValues();
				val.fileid=c.getString(c.getColumnIndex("fileid"));
				val.active=c.getString(c.getColumnIndex("active"));
				val.fileheader=c.getString(c.getColumnIndex("fileheader"));
				val.filename=c.getString(c.getColumnIndex("filename"));
				val.filetype=c.getString(c.getColumnIndex("filetype"));
				val.hotid=c.getString(c.getColumnIndex("hotid"));				
				val.stat=c.getString(c.getColumnIndex("stat"));
				val.typename=c.getString(c.getColumnIndex("typename"));
				val.selected=c.getInt(c.getColumnIndex("selected"));
				
				fileout=new File(mFilePath.getAbsolutePath()+"/"+val.filename);
				
				// Rows whose file is absent are skipped without touching selectindex or
				// Vars.fileinfos, so with rows A (missing), B and C the images for B and C get
				// tags 0 and 1 and line up with fileinfos entries 0 and 1.
				if(fileout.exists())
				{
					ImageView image=new ImageView(v.getContext());
					image.setTag(selectindex);
					image.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View arg0) 
						{
							try
							{
								Vars.zoomtype=2;
								// Any exception here, such as a failed parse or activity start, is
								// caught and the tap does nothing.
								Vars.selectindex=Integer.parseInt(arg0.getTag().toString());
								
								Intent intent=new Intent(v.getContext(),ZoomPage.class);
								startActivity(intent);
							}
							catch(Exception ex){}
						}
					});
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					Bitmap imageBitmap = BitmapFactory.decodeFile(fileout.getAbsolutePath());					
				    image.setImageBitmap(imageBitmap); 
				    images.add(image);
				    // Hidden until loadAnimation makes it visible, so no image shows before its
				    // animation starts.
				    image.setVisibility(View.GONE);
				    
				    Vars.fileinfos.add(val);
					selectindex++;
				}
			}while(c.moveToNext());
			// Only reached when the query returned rows; otherwise the quilt stays empty.
			quiltView.addPatchImages(images); 
		}
		if(c!=null) c.close();
		dba.closeDB();
		// Runs loadAnimation 300 ms later on the thread that created the view, after onCreateView
		// has returned v.
		Handler h=new Handler();
		h.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				loadAnimation();
			}
		}, 300);
		
		
		return v;
	}
	
	/**
	 * Shows every image and starts its animation with offset duration/offdiv*i; with a 600 ms
	 * animation and offdiv 2, images 0, 1 and 2 start at 0, 300 and 600 ms, giving a cascade.
	 */
	public void loadAnimation()
	{
		for(int i=0;i<images.size();i++)
		{
		images.get(i).setVisibility(View.VISIBLE);
		Animation scale=AnimationUtils.loadAnimation(v.getContext(), anims[Vars.animType]);
		scale.setStartOffset(scale.getDuration()/offdiv[Vars.animType]*i);
		images.get(i).startAnimation(scale);
		}
	}

	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// mContent is carried through the saved state under KEY_CONTENT, and onCreate reads it
		// back under the same key.
		outState.putString(KEY_CONTENT, mContent);
	}	
}
