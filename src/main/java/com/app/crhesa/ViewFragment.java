/*
 * Shows one page of a pager hosted by ViewPage. The page is an image stored in the CRHESA/Files
 * folder, plus an optional link bar taken from the matching Vars.filepromos entry. newInstance
 * sets the file name and position, and onSaveInstanceState and onCreate keep both across
 * recreation. onCreateView decodes the file into a zoomable view and, when the entry has a valid
 * link or showtitle is 1, shows the title bar and opens the link when tapped.
 */
package com.app.crhesa;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

public final class ViewFragment extends Fragment {
    
    private static final String KEY_CONTENT = "Intro:Content";
    private static final String INDEX_CONTENT = "Intro:Index";
    
    private String mContent = "";
    private int position = 0;
    
    View v;
    
    ViewPage parent;
    
    String filePath ;
    File fileout;
    TouchImageView imageZoom;
    
    Bitmap imageBitmap;
    
    TextView txtLink;
    LinearLayout LayoutLink;
    
    String tempphoto ;
    
    /**
     * content is a file name relative to the CRHESA/Files folder. position must be a valid index
     * into Vars.filepromos when the view is created.
     */
    public static ViewFragment newInstance(String content, int position) {
        ViewFragment fragment = new ViewFragment();
        
        fragment.mContent = content;
        fragment.position = position;
        
        return fragment;
    }
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        
        if ((savedInstanceState != null) && savedInstanceState.containsKey(INDEX_CONTENT)) {
            position = savedInstanceState.getInt(INDEX_CONTENT);
        }
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	v = inflater.inflate(R.layout.viewfragment, container, false);
    	Vars.scaleViewAndChildren(v.getContext(), v, Vars.scale);
    	// The host must be a ViewPage, or this cast throws.
    	parent = ((ViewPage) getActivity());
    			
    	FileValues dumval = Vars.filepromos.get(position);
    	
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/CRHESA/Files";
	    File mFilePath = new File(filePath);
	    if(!mFilePath.exists())
	    {
	    	if(mFilePath.mkdirs())
	    	{
	    		
	    	}
	    }
	    
	    imageZoom = (TouchImageView)v.findViewById(R.id.imageZoom);

	    LayoutLink = (LinearLayout)v.findViewById(R.id.LayoutLink);
	    txtLink = (TextView)v.findViewById(R.id.txtLink);
	    txtLink.setText(dumval.title);
	    // The bar shows when the link is a valid URL or when showtitle is 1. In the second case
	    // the tag may hold an unusable link, which the click handler tolerates.
	    if(URLUtil.isValidUrl(dumval.link) || dumval.showtitle == 1)
	    {
	    	LayoutLink.setTag(dumval.link);
	    	LayoutLink.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					try
					{
						// An empty tag does nothing. Parse errors, or a device with no app for the
						// URI, are caught and ignored.
						if(!view.getTag().toString().equals(""))
						{
							Uri uri = Uri.parse(view.getTag().toString());
							startActivity(new Intent(Intent.ACTION_VIEW, uri));}
					}catch(Exception c)
					{
						
					}
				}
	    	});
	    	LayoutLink.setVisibility(View.VISIBLE);
	    }else
	    {
	    	LayoutLink.setVisibility(View.GONE);
	    }
	    
	    fileout = new File(mFilePath.getAbsolutePath()
				+ "/" + mContent);
	
	    tempphoto = fileout.getAbsolutePath();
		// BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded,
		// which leaves the image view empty.
		imageBitmap = BitmapFactory.decodeFile(tempphoto);
		imageZoom.setImageBitmap(imageBitmap);
    	
		return v;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        outState.putString(KEY_CONTENT, mContent);
        outState.putInt(INDEX_CONTENT, position);
    }

}
