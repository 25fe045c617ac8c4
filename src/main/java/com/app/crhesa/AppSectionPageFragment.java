/*
 * Shows one promo page inside the ViewPage activity: a zoomable image decoded from the file named
 * by mContent under CRHESA/Files, and a title bar that opens the promo's link. position indexes
 * Vars.filepromos for the title, the link and the showtitle flag. Both values are written in
 * onSaveInstanceState and read back in onCreate, so they survive recreation.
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

public final class AppSectionPageFragment extends Fragment {

    private String mContent = "";
    LinearLayout LayoutLink;
    private int position = 0;
    View v;
    Bitmap imageBitmap;
    File fileout;
    String tempphoto;
    ViewPage parent;
    TouchImageView imageZoom;
    TextView txtLink;

    String filePath;
    /**
     * content is a file name relative to the CRHESA/Files folder; position must be a valid index
     * into Vars.filepromos.
     */
    public static AppSectionPageFragment newInstance(String content, int position) {
        AppSectionPageFragment fragment = new AppSectionPageFragment();

        fragment.mContent = content;

        fragment.position = position;

        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each value is restored only if its key was saved, so one present without the other
        // leaves the other at its newInstance value.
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
        // The host activity has to be a ViewPage, or this cast throws ClassCastException.
        parent = (ViewPage) getActivity();
        // Throws IndexOutOfBoundsException if position is outside Vars.filepromos.
        FileValues dumval=Vars.filepromos.get(position);
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";
        File mFilePath = new File(filePath);
        if (!mFilePath.exists()) {

            if (!mFilePath.mkdirs()) {

            }
        }

        imageZoom = (TouchImageView)v.findViewById(R.id.imageZoom);
        LayoutLink=(LinearLayout)v.findViewById(R.id.LayoutLink);
        txtLink=(TextView)v.findViewById(R.id.txtLink);

        txtLink.setText(dumval.title);



        // The bar is shown for a valid URL or when showtitle is 1; in the second case the link may
        // be blank, and the click handler then does nothing.
        if(URLUtil.isValidUrl(dumval.link)||dumval.showtitle==1){

               // The link travels in the view's tag, so the listener reads it from the clicked
               // view.
               LayoutLink.setTag(dumval.link);
                LayoutLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any failure, such as a malformed link or no app able to open it, is
                        // swallowed, so the tap simply does nothing.
                        try{
                        if (!v.getTag().toString().equals("")) {
                            Uri uri = Uri.parse(v.getTag().toString());
                            startActivity(new Intent(Intent.ACTION_VIEW, uri));

                        }
                        }catch(Exception ex){

                        }

                    }
                });
                LayoutLink.setVisibility(View.VISIBLE);

        }else{
            LayoutLink.setVisibility(View.GONE);
        }



        fileout = new File(mFilePath.getAbsolutePath() + "/"
                + mContent);
        tempphoto = fileout.getAbsolutePath();

       // decodeFile returns null when the file is missing or cannot be decoded.
       imageBitmap = BitmapFactory.decodeFile(tempphoto);

        imageZoom.setImageBitmap(imageBitmap);



        return v;
    }

    /**
     * Saves both the file name and the list index under the keys that onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
        outState.putInt(INDEX_CONTENT, position);
    }

    private static final String KEY_CONTENT = "Intro:Content";
    private static final String INDEX_CONTENT = "Intro:Index";

}
