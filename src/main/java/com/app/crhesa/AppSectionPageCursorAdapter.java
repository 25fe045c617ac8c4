/*
 * Renders each entry of the shared Vars.fileapppage list as a grid cell with a header, a checkbox
 * and send and view buttons, and ignores the cursor it is built with. Checkbox and send taps write
 * the entry's selected flag both to the list entry and to the appsectionpagelink table. They then
 * call back into the owning AppSectionPageEmailFragment to refresh its select-all box or to start
 * sending. Header and view taps open the entry through an ACTION_VIEW intent, either as a URL or
 * as a file under the external CRHESA/Files folder.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class AppSectionPageCursorAdapter extends CursorAdapter {
    Cursor cr;
    Context context;
    LayoutInflater li;

    Cursor cur;
    AppSectionPageEmailFragment emailFragment;
    /**
     * Base folder for file entries, built once in the constructor; openFileURL appends the entry's
     * filename to it.
     */
    String filePath;
    /**
     * ref is the fragment that receives checkCheckbox, uncheckCheckbox and sendEmails callbacks,
     * so it must already have built its view and grid.
     */
    public AppSectionPageCursorAdapter(Context context, Cursor c, int flags,AppSectionPageEmailFragment ref) {

        super(context, c, flags);

        this.context = context;
        li = LayoutInflater.from(context);
        this.emailFragment=ref;
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";
    }


    @Override
    public int getCount() {
        // Rows come from Vars.fileapppage, not from the cursor
        return Vars.fileapppage.size();
    }




    /**
     * CursorAdapter's own getView is what calls newView and bindView, and it is overridden below,
     * so these two are never reached from the grid.
     */
    @Override
    public void bindView(View arg0, Context arg1, Cursor arg2) {

    }

    @Override
    public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {
        return null;
    }



    /**
     * Listeners are attached and the layout is scaled only when a cell is first inflated; every
     * call, new or recycled, then rebinds the cell to the entry at position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ViewHolder holder;


        if (convertView == null) {
            convertView = li.inflate(R.layout.hotelemail_item, null);

            holder = new ViewHolder();
            holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
            holder.btnView=(Button)convertView.findViewById(R.id.btnView);
            holder.btnSend=(Button)convertView.findViewById(R.id.btnSend);
            holder.chkSend=(CheckBox)convertView.findViewById(R.id.chkSend);
            // The listeners read holder1.ref at click time rather than capturing position, and ref
            // is rewritten on each bind, so a recycled cell acts on the row it currently shows.
            final ViewHolder holder1 = holder;

            holder.chkSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox=(CheckBox)v;

                    // The new checked state becomes the entry's selected value, 1 or 0.
                    if(checkBox.isChecked()) Vars.fileapppage.get(holder1.ref).selected=1;
                    else  Vars.fileapppage.get(holder1.ref).selected=0;

                    DBAdapter dba=new DBAdapter(context);
                    dba.openDBAdapter();



                    // Persists the flag so it survives a reload; the value is written as the
                    // quoted text '1' or '0', and the id is quoted by sqlEscapeString.
                    dba.execQuery("Update appsectionpagelink set selected = '"+Vars.fileapppage.get(holder1.ref).selected+"' where appsecpagelinkid = "+DatabaseUtils.sqlEscapeString(Vars.fileapppage.get(holder1.ref).fileid));
                    dba.closeDB();

                    // Recomputes the select-all box, because this toggle may have completed or
                    // broken a full selection.
                    emailFragment.checkCheckbox();

                }
            });
            holder.btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Send only this file: clear every other selection first
                    holder1.chkSend.setChecked(true);

                    // uncheckCheckbox zeroes selected in the list and the table for every entry,
                    // so the flag must be set to 1 for this entry only after this call, or it
                    // would be wiped.
                    emailFragment.uncheckCheckbox();


                      Vars.fileapppage.get(holder1.ref).selected=1;

                    DBAdapter dba=new DBAdapter(context);
                    dba.openDBAdapter();


                    // Clears selected for every row of the table, not only this page's rows,
                    // before the next statement marks this one row.
                    dba.execQuery("Update appsectionpagelink set selected = '0'");

                    dba.execQuery("Update appsectionpagelink set selected = '"+Vars.fileapppage.get(holder1.ref).selected+"' where appsecpagelinkid = "+DatabaseUtils.sqlEscapeString(Vars.fileapppage.get(holder1.ref).fileid));
                    dba.closeDB();

                    emailFragment.checkCheckbox();

                    // sendEmails builds the send list from entries whose selected is 1, which at
                    // this point is only this entry.
                    emailFragment.sendEmails();

                }
            });
            holder.txtHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFileURL(holder1.ref);

                }
            });
            holder.btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openFileURL(holder1.ref);

                }
            });



            convertView.setTag(holder);

            // A freshly built holder always has scaled false, so a newly inflated cell is scaled
            // exactly once here.
            if(holder.scaled==false){


                Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
                holder.scaled=true;
            }
        }
        else

        {
            holder = (ViewHolder) convertView.getTag();



            if(holder.scaled==false){
                Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
                holder.scaled=true;
            }
        }

        FileValues dumVal;
        dumVal=Vars.fileapppage.get(position);
        holder.ref=position;
        // A blank or whitespace-only header skips setText, so the text view keeps whatever it
        // showed before.
        if(dumVal.fileheader.trim().length()>0){
            holder.txtHeader.setText(dumVal.fileheader);
        }
        // An entry with sendemail 0 is shown as checked even when not selected; its checkbox is
        // hidden just below.
        if(dumVal.selected==1||dumVal.sendemail==0) holder.chkSend.setChecked(true);
        else holder.chkSend.setChecked(false);

        // The view button stays invisible in both branches, so files open only by tapping the
        // header.
        if(dumVal.sendemail==0){
            holder.chkSend.setVisibility(View.INVISIBLE);
            holder.btnSend.setVisibility(View.INVISIBLE);
            holder.btnView.setVisibility(View.INVISIBLE);
        }else{
            holder.chkSend.setVisibility(View.VISIBLE);
            holder.btnSend.setVisibility(View.VISIBLE);
            holder.btnView.setVisibility(View.INVISIBLE);
        }

        return convertView;

    }
    /**
     * ref is the list position last bound to the cell; scaled records whether
     * scaleViewAndChildrenLayout has already run on it.
     */
    class ViewHolder {
        TextView txtHeader;
        Button btnSend;
        Button btnView;
        CheckBox chkSend;
        int ref;
        boolean scaled=false;
    }
    /**
     * type 0 treats filename as a URL; any other type treats it as a file name, for example
     * "menu.pdf" becomes filePath + "/menu.pdf".
     */
    protected void openFileURL(int ref) {
        FileValues dumVal;
        dumVal=Vars.fileapppage.get(ref);
        if(dumVal.type==0){
            openURL(dumVal.filename);
        }else{
            openFile(filePath + "/" + dumVal.filename);
        }

    }

    /**
     * Builds a file Uri and picks the MIME type from the extension; any exception, such as no app
     * able to handle the intent, is reported in a short toast with its message.
     */
    protected void openFile(String fileName) {
        try{
            File fileIn = new File(fileName);
            Uri u1 = Uri.fromFile(fileIn);
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
            intent.setDataAndType(u1, getMimeType(fileName));
            context.startActivity(intent);
        }catch(Exception ex){
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();

        }

    }
    /**
     * Any failure to parse or launch the link shows the exception message in a toast instead of
     * propagating.
     */
    public void openURL(String strlink) {
        try {
            Uri uri = Uri.parse(strlink);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }catch (Exception ex){
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Returns null when the name has no extension MimeTypeMap can map; for example "a.pdf" yields
     * extension "pdf" and type "application/pdf".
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

}
