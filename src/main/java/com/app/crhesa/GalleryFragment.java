/*
 * Shows active image files of file type 1 as a quilt of tiles, for hotid 0 or the current
 * Vars.hotid. onCreateView reads hotelfiles joined with filetype in sort order and keeps only rows
 * whose file exists under the external CRHESA/Files folder. For each kept row it adds a hidden
 * ImageView and a matching entry in the shared Vars.filevalues list. A tap stores that tile's
 * index in Vars.selectindex and opens ZoomPage. About 300 ms after the view is built,
 * loadAnimation reveals the tiles with staggered animations.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.welrovio.quiltview.QuiltView;

import java.io.File;
import java.util.ArrayList;

public final class GalleryFragment extends Fragment {
    View v;
    Bitmap imageBitmap;
    QuiltView quiltView;
    private static final String KEY_CONTENT = "Intro:Content";
    ArrayList<ImageView> images;
    String filePath, tempphoto;
    File fileout;
    /**
     * anims and offdiv both hold 21 entries indexed by Vars.animType, so that value must stay
     * between 0 and 20.
     */
    int[] anims = new int[]{R.anim.zoom_ino, R.anim.fade_in, R.anim.move_down, R.anim.move_up, R.anim.move_right, R.anim.move_left, R.anim.zoom_in,
            R.anim.move_downf, R.anim.move_upf, R.anim.move_rightf, R.anim.move_leftf, R.anim.zoom_inf,
            R.anim.move_downo, R.anim.move_upo, R.anim.move_righto, R.anim.move_lefto, R.anim.zoom_ino,
            R.anim.move_downfo, R.anim.move_upfo, R.anim.move_rightfo, R.anim.move_leftfo};

    int[] seq = new int[] { 1,1,1,2,2,1,1, 1,2,2,1,1, 1,2,2,1,1, 1,2,2,1 };
    int[] offdiv = new int[]{2,2,2,2,2,2,2, 2,2,2,2,2, 2,2,2,2,2, 2,2,2,2};
    int selectindex = 0;

    public static GalleryFragment newInstance(String content) {
        GalleryFragment fragment = new GalleryFragment();

        return fragment;
    }

    /**
     * Saved in onSaveInstanceState and restored in onCreate under KEY_CONTENT.
     */
    private String mContent = "";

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
        DBAdapter dba;
        Cursor c;
        File mFilePath;

        v = inflater.inflate(R.layout.galleryfragment, container, false);


        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";
        mFilePath = new File(filePath);
        if (!mFilePath.exists()) {
            if(!mFilePath.mkdirs()){
            }
        }

        quiltView = (QuiltView) v.findViewById(R.id.quilt);
        quiltView.setChildPadding(10);

        images = new ArrayList<ImageView>();

        if (Vars.filevalues != null) {
            // The shared list is rebuilt on each view creation, so its indexes match the tiles
            // made below.
            Vars.filevalues.clear();
            Vars.filevalues = null;
        }
        Vars.filevalues = new ArrayList<FileValues>();


        dba = new DBAdapter(v.getContext());
        dba.openDBAdapter();


        // Single quotes in the hotel id are doubled before it goes into the SQL literal. Rows with
        // hotid 0 appear for every hotel.
        c = dba.rawQuery("Select * from hotelfiles as hf inner join filetype as f on filetype = typeid where hf.active = 1 and f.active = 1 and filetype = 1 and (hotid = 0 or hotid ='" + String.valueOf(Vars.hotid).replace("'", "''") + "')  order by f.sort, hf.sort asc, hf.fileheader, hf.filename ", null);


        selectindex = 0;

        if (c != null){
            if (c.getCount() != 0) {
                // Each row is read before moveToNext, so this relies on the cursor from
                // DBAdapter.rawQuery being on its first row.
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
                    // A row whose file is not on disk gets no tile and no Vars.filevalues entry,
                    // so selectindex counts only shown tiles. With rows A, B and C and B missing,
                    // C gets tag 1.
                    if (fileout.exists()) {

                        ImageView image = new ImageView(v.getContext());
                        image.setTag(selectindex);

                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Vars.zoomtype = 1;
                                    // The tag is the tile's position in Vars.filevalues. Any
                                    // exception here is swallowed, and the tap does nothing.
                                    Vars.selectindex = Integer.parseInt(view.getTag().toString());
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
                        // Tiles stay hidden until loadAnimation makes them visible, so none shows
                        // before its animation starts.
                        image.setVisibility(View.GONE);
                        Vars.filevalues.add(val);
                        selectindex++;
                    }
                }while(c.moveToNext());

                quiltView.addPatchImages(images);
            }
            c.close();
        }
        dba.closeDB();

        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAnimation();
            }
        }, 300);

        return v;
    }

    public void loadAnimation(){
        Animation scale;
        for (int i = 0; i < images.size(); i++){
            images.get(i).setVisibility(View.VISIBLE);
            scale = AnimationUtils.loadAnimation(v.getContext(), anims[Vars.animType]);
            // Each tile starts later than the one before by the duration divided by offdiv. With a
            // 600 ms animation and offdiv 2, tiles start at 0, 300, 600 ms and so on.
            scale.setStartOffset((scale.getDuration() / offdiv[Vars.animType]) * i);
            images.get(i).startAnimation(scale);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_CONTENT, mContent);
    }
}
