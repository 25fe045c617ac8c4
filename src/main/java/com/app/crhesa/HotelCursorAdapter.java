/*
 * Lists the files in the shared Vars.filesend list as email rows for a ViewEmailFragment; getCount
 * and getView read that list rather than the cursor. Each row shows a type name and header that
 * open the file or link when tapped, a checkbox that marks the file for sending, and a send button
 * for that file alone. Selection changes go to the selected column of hotelfiles. The fragment is
 * told through checkCheckbox, uncheckCheckbox and sendEmails.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

public class HotelCursorAdapter extends CursorAdapter {
    LayoutInflater li;
    Context context;
    Cursor cr, cur;
    ViewEmailFragment p;
    String filePath;

    public HotelCursorAdapter  (Context ctx, Cursor c, int flags, ViewEmailFragment v){
        super(ctx, c, flags);
        this.context = ctx;
        li = LayoutInflater.from(context);
        p = v;
        // The same external CRHESA/Files folder that GalleryFragment reads; openFileURL appends
        // the file name to it.
        filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";
    }

    @Override
    public int getCount() {
        // The row count follows Vars.filesend, so that list must be filled before the list view
        // asks for rows.
        return Vars.filesend.size();
    }

    @Override
    public void bindView(View v, Context ctx, Cursor c) {

    }

    @Override
    public View newView(Context ctx, Cursor c, ViewGroup vg) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Overriding getView bypasses CursorAdapter's newView and bindView, so neither is called
        // for these rows.
        ViewHolder holder;
        if (convertView == null) {

            convertView = li.inflate(R.layout.hotelemail_item, null);
            holder = new ViewHolder();
            holder.txtHeader = ((TextView) convertView.findViewById(R.id.txtHeader));
            holder.btnView = ((Button) convertView.findViewById(R.id.btnView));
            holder.btnSend = ((Button) convertView.findViewById(R.id.btnSend));

            holder.chkSend = ((CheckBox) convertView.findViewById(R.id.chkSend));
            // Listeners are attached only when a row is inflated, and they read holder1.ref at
            // click time. getView updates ref on each bind, so a recycled row acts on the item it
            // now shows.
            ViewHolder holder1 = holder;
            holder.chkSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    // Keeps the in-memory flag and the hotelfiles row with the same fileid in
                    // step.
                    if (checkBox.isChecked()) Vars.filesend.get(holder1.ref).selected = 1;
                    else Vars.filesend.get(holder1.ref).selected = 0;

                    DBAdapter dba = new DBAdapter(context);
                    dba.openDBAdapter();

                    dba.execQuery("Update hotelfiles set selected = '" + Vars.filesend.get(holder1.ref).selected + "' where fileid = '" + escapeSql(Vars.filesend.get(holder1.ref).fileid) + "'");

                    dba.closeDB();
                    p.checkCheckbox();
                }
            });

            holder.btnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder1.chkSend.setChecked(true);
                    p.uncheckCheckbox();
                    Vars.filesend.get(holder1.ref).selected = 1;

                    DBAdapter dba = new DBAdapter(context);
                    dba.openDBAdapter();

                    // Clearing selected on every row first leaves this file as the only selected
                    // one in the table before sendEmails runs.
                    dba.execQuery("Update hotelfiles set selected = '0'");
                    dba.execQuery("Update hotelfiles set selected = '" + Vars.filesend.get(holder1.ref).selected + "' where fileid = '" + escapeSql(Vars.filesend.get(holder1.ref).fileid) + "'");

                    dba.closeDB();
                    p.checkCheckbox();
                    p.sendEmails();
                }
            });

            holder.txtHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFileURL(holder1.ref);
                }
            });

            holder.btnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    openFileURL(holder1.ref);
                }
            });

            convertView.setTag(holder);
            // scaled makes Vars.scaleViewAndChildrenLayout run once per inflated view. A recycled
            // view keeps its holder, so it is not scaled twice.
            if (holder.scaled == false) {
                Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
                holder.scaled = true;
            }
        }
        else {
            holder = ((ViewHolder) convertView.getTag());
            if (holder.scaled == false) {
                Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
                holder.scaled = true;
            }
        }

        FileValues dumVal = Vars.filesend.get(position);
        holder.ref = position;

        holder.txtHeader.setText(dumVal.typename);
        // Blank headers are skipped; type "Menu" with header "Dinner" shows "Menu - Dinner".
        if (dumVal.fileheader.trim().length() > 0) holder.txtHeader.append(" - " + dumVal.fileheader);

        // Files with sendemail 0 show as checked with their controls hidden. btnView is hidden in
        // both branches, so the header text is the way to open a file.
        if (dumVal.selected == 1 || (dumVal.sendemail == 0)){
            holder.chkSend.setChecked(true);
        }
        else holder.chkSend.setChecked(false);


        if (dumVal.sendemail == 0) {
            holder.chkSend.setVisibility(View.INVISIBLE);
            holder.btnSend.setVisibility(View.INVISIBLE);
            holder.btnView.setVisibility(View.INVISIBLE);
        }
        else {
            holder.chkSend.setVisibility(View.VISIBLE);
            holder.btnSend.setVisibility(View.VISIBLE);
            holder.btnView.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    // Doubles single quotes so a value cannot end its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    class ViewHolder {
        TextView txtHeader;
        CheckBox chkSend;
        Button btnView, btnSend;
        int ref;
        boolean scaled = false;
    }

    protected void openFileURL(int ref) {
        FileValues dumVal = Vars.filesend.get(ref);
        // Type 0 treats filename as a link. Any other type opens that file from the files folder.
        if (dumVal.type == 0) {
            openURL(dumVal.filename);
        } else {
            openFile(filePath + "/" + dumVal.filename);
        }
    }

    protected void openFile(String fileName) {

        try {

            File f = new File(fileName);

            Uri uri = Uri.fromFile(f);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The MIME type comes from the file extension. Failures, such as no app to handle the
            // intent, end in a short toast with the exception message.
            intent.setDataAndType(uri, getMimeType(fileName));

            context.startActivity(intent);

        } catch (Exception ex) {

            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    public void openURL(String link){
        try {
            Uri uri = Uri.parse(link);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        catch (Exception ex){
            Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public static String getMimeType(String url) {

        String type = null;

        // For "guide.pdf" the extension is "pdf", which the system map turns into
        // "application/pdf". An extension the map does not know gives null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        if (extension != null) {

            MimeTypeMap mime = MimeTypeMap.getSingleton();

            type = mime.getMimeTypeFromExtension(extension);

        }

        return type;

    }

}
