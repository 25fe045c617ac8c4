/*
 * Lists the files linked to the current app section page (Vars.appsecpageid) and lets the user
 * pick some of them to email. loadList rebuilds the shared Vars.fileapppage from
 * appsectionpagelink rows, keeps those whose file exists under CRHESA/Files, and gives the grid a
 * fresh AppSectionPageCursorAdapter. A selection is held both in each entry's selected field and
 * in the table's selected column, and every method here that changes it writes both. sendEmails
 * gathers the selected entries into Vars fields and opens EmailForm. onCreateView has to run
 * first, because the other methods use v, gv and chkAll.
 */
package com.app.crhesa;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public final class AppSectionPageEmailFragment extends Fragment {
    /**
     * The argument is stored in hotid on the new instance, not in a Bundle.
     */
    public static AppSectionPageEmailFragment newInstance(String content) {
        AppSectionPageEmailFragment fragment = new AppSectionPageEmailFragment();
        fragment.hotid=content;

        return fragment;
    }
    File fileout;
    String tempphoto;
    View v;
    CheckBox chkAll;
    TextView txt1;
    Button btnEmail;
    public String hotid="";
    GridView gv;
    private String mContent = "";
    String filePath;
    /**
     * Restores mContent under KEY_CONTENT, the key written in onSaveInstanceState.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    /**
     * The select-all box is ticked unless some entry that is emailable (sendemail 1) and listed
     * (showonlist 1) is unselected; an empty list therefore ticks it.
     */
    public void checkCheckbox(){
        boolean allcheck=true;
        for(int i=0;i<Vars.fileapppage.size();i++){
            if(Vars.fileapppage.get(i).selected==0 && Vars.fileapppage.get(i).sendemail==1&& Vars.fileapppage.get(i).showonlist==1){
                allcheck=false;
                break;
            }
        }

        chkAll.setChecked(allcheck);

    }
    /**
     * Joins the ids of selected entries in list order, each with "APC" appended; for example,
     * selected ids 4 and 9 give "4APC,9APC", and no selection gives "".
     */
    public String getSelected() {
        String res="";
        for(int i=0;i<Vars.fileapppage.size();i++){
            if(Vars.fileapppage.get(i).selected==1){

                if(res.length()>0){
                    res+=",";
                }
                res+=Vars.fileapppage.get(i).fileid+"APC";
            }
        }

        return res;
    }
    /**
     * Same walk as getSelected, so the headers come out in the same order as the ids, comma
     * separated.
     */
    public String getHeaderName(){
        String header="";
        for(int i=0;i<Vars.fileapppage.size();i++){
            if(Vars.fileapppage.get(i).selected==1){

                if(header.length()>0){
                    header+=",";
                }
                header+=Vars.fileapppage.get(i).fileheader;
            }
        }

        return header;
    }
    /**
     * Takes perid from the first personnel row; the result is "" when the cursor is null or has no
     * rows.
     */
    protected String getSalesID() {

        String res = "";
        DBAdapter dba = new DBAdapter(v.getContext());

        dba.openDBAdapter();
        Cursor c = dba.rawQuery("select * from personnel", null);
        if (c != null) {
            if (c.getCount() != 0) {
                c.moveToFirst();
                res = c.getString(c.getColumnIndex("perid"));

            }
            c.close();
        }
        dba.closeDB();

        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v=inflater.inflate(R.layout.appsectionpageemailfragment, container, false);
        Vars.scaleViewAndChildren(v.getContext(), v, Vars.scale);

        gv=( GridView)v.findViewById(R.id.gridFiles);
        chkAll=( CheckBox)v.findViewById(R.id.chkAll);
        txt1=(TextView)v.findViewById(R.id.txt1);
         // The shared description is shown only when it is non-empty; otherwise the view takes no
         // space (GONE).
         if(!Vars.decription.equals("")){
             txt1.setText(Vars.decription);
            txt1.setVisibility(View.VISIBLE);
         }else{
             txt1.setVisibility(View.GONE);
         }

        // Applies the box's new state to every entry, including hidden or non-emailable ones, and
        // opens and closes one DB connection per entry.
        chkAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox chkAll=(CheckBox)v;
                for(int i=0;i<Vars.fileapppage.size();i++){
                    if(chkAll.isChecked()) Vars.fileapppage.get(i).selected=1;
                    else  Vars.fileapppage.get(i).selected=0;

                    DBAdapter dba=new DBAdapter(AppSectionPageEmailFragment.this.v.getContext());
                    dba.openDBAdapter();



                    dba.execQuery("Update appsectionpagelink set selected = '"+Vars.fileapppage.get(i).selected+"' where appsecpagelinkid = "+DatabaseUtils.sqlEscapeString(Vars.fileapppage.get(i).fileid));
                    dba.closeDB();

                }
                // Redraws the cells so each checkbox re-reads its entry's selected value.
                gv.invalidateViews();

            }
        });
        btnEmail=( Button)v.findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendEmails();

            }
        });
        // Runs last because loadList needs v and gv, and its closing checkCheckbox call needs
        // chkAll, all set above.
        loadList();
        return v;
    }
    /**
     * Leaves chkAll as it is; the adapter's send handler calls checkCheckbox right after this.
     */
    public void uncheckCheckbox(){

        for(int i=0;i<Vars.fileapppage.size();i++){


            Vars.fileapppage.get(i).selected=0;

            DBAdapter dba=new DBAdapter(v.getContext());
            dba.openDBAdapter();



            dba.execQuery("Update appsectionpagelink set selected = '"+Vars.fileapppage.get(i).selected+"' where appsecpagelinkid = "+DatabaseUtils.sqlEscapeString(Vars.fileapppage.get(i).fileid));
            dba.closeDB();

        }
        gv.invalidateViews();

    }

    /**
     * EmailForm is started only when at least one entry is selected; otherwise a toast asks for a
     * selection. Vars.salesid, sendEmail, hotelname, _id and prevhotid are all set before the
     * activity starts.
     */
    public void sendEmails(){
        Vars.salesid=getSalesID();
        Vars.sendEmail=getSelected();
        Vars.hotelname="";
        if(Vars.sendEmail.length()>0){
            if(Vars.salesid.equals("")){

                Vars._id="";
                Vars.prevhotid="-1";
                Intent intent = new Intent(v.getContext() ,EmailForm.class);
                startActivity(intent);
            }else{
                Vars._id="";
                Vars.prevhotid="-1";
                Intent intent = new Intent(v.getContext() ,EmailForm.class);
                startActivity(intent);
            }
        }else{
            Toast.makeText(v.getContext(), "Kindly select files to send.", Toast.LENGTH_SHORT).show();
        }
    }
    public void loadList() {
        // The files folder is created if it is missing, so the existence checks below work against
        // a real directory.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";
        File mFilePath = new File(filePath);
        if (!mFilePath.exists()) {

            if (!mFilePath.mkdirs()) {

            }
        }


        // The shared list is replaced, not appended to, so the adapter's getCount sees only the
        // rows loaded by this call.
        if (Vars.fileapppage != null) {
            Vars.fileapppage.clear();
            Vars.fileapppage = null;
        }

        Vars.fileapppage = new ArrayList<FileValues>();


        DBAdapter dba = new DBAdapter(v.getContext());

        dba.openDBAdapter();
        // Only this page's links are read, in ascending sort order, which becomes the grid order.
        Cursor c = dba.rawQuery("Select * from appsectionpagelink where appsecpageid = ? order by sort asc", new String[]{String.valueOf(Vars.appsecpageid)});


        FileValues val;
        if (c != null && c.getCount() != 0) {

            do {

                val = new FileValues();


                val.fileid = c
                        .getString(c.getColumnIndex("appsecpagelinkid"));

                val.active = "1";
                val.fileheader = c.getString(c
                        .getColumnIndex("appsecpagelinkname"));


                val.filename = c.getString(c
                        .getColumnIndex("filename"));


                val.filetype = "";
                val.hotid = "-1";
                val.stat = "";
                val.typename = Vars.header;
                // type is set to 1 for every row, so each entry goes through the file existence
                // check below and is later opened from the files folder.
                val.type = 1;

                val.selected = c
                        .getInt(c.getColumnIndex("selected"));
                val.showonlist = c
                        .getInt(c.getColumnIndex("showonlist"));
                val.sendemail = c
                        .getInt(c.getColumnIndex("sendemail"));


                // Local files are listed only if they exist on storage
                if (val.type == 0) {
                    Vars.fileapppage.add(val);
                } else {

                    // For example, filename "menu.pdf" is checked at <files folder>/menu.pdf; rows
                    // whose file is absent are left out of the list.
                    fileout = new File(mFilePath.getAbsolutePath() + "/"
                            + val.filename);
                    if (fileout.exists()) {
                        Vars.fileapppage.add(val);
                    }

                }



            } while (c.moveToNext()) ;

        }



        // A new adapter is built on each load; the cursor goes to the superclass, while the rows
        // come from the list built above.
        final AppSectionPageCursorAdapter cca = new AppSectionPageCursorAdapter(v.getContext(), c,
                0,this);


        gv.setAdapter(cca);


        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

            }
        });
        dba.closeDB();

       // Syncs the select-all box with the selected values just loaded.
       checkCheckbox();
    }



    /**
     * Only mContent is saved; the file list is rebuilt from the database by loadList.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

    private static final String KEY_CONTENT = "Intro:Content";
}
