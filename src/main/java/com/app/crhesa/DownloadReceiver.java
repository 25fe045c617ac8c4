/*
 * Handles a download-manager broadcast for one download. onReceive saves the context and the
 * DownloadManager. updateStatus then looks that download up by id and, if it succeeded, renames
 * its local file by dropping "tmp_", so it replaces any earlier copy. It always ends by calling
 * queryStatus, which checks whether any download is still pending, running or paused and calls
 * CleanList when none is. UpdateFileDownload and ExistinDatabase open the database with the
 * context saved by onReceive, so they need a broadcast to have arrived first.
 */
package com.app.crhesa;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.io.FilenameFilter;

public class DownloadReceiver extends BroadcastReceiver {

    /**
     * Set on each onReceive and used to open a DBAdapter in UpdateFileDownload and
     * ExistinDatabase.
     */
    Context context;
    File[] fileList;
    File masterfile;

    private DownloadManager mgr = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        mgr = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The id comes from the broadcast's EXTRA_DOWNLOAD_ID extra and names the download that
        // just ended.
        updateStatus(intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
    }

    public void updateStatus(long id) {
        Cursor c = mgr.query(new DownloadManager.Query().setFilterById(id));
        File fileTmp, file;
        String fileName, fileNameTmp;

        if (c != null) {
            // On an empty result the cursor has no row to read, so columns are read only after
            // getCount confirms one exists.
            c.moveToFirst();

            if (c.getCount() > 0) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                fileNameTmp = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // Removes every "tmp_" anywhere in the URI, not only in the file name. For
                    // example, ".../Files/tmp_menu.pdf" becomes ".../Files/menu.pdf". A failed
                    // download may have no local URI, so this is done for a finished one only.
                    fileName = fileNameTmp.replace("tmp_", "");
                    fileTmp = new File(Uri.parse(fileNameTmp).getPath());
                    file = new File(Uri.parse(fileName).getPath());
                    //Delete old name
                    if (file.exists()) {
                        file.delete();
                    }

                    //If file is successfully downloaded, rename file
                    if (fileTmp.exists()) {
                        fileTmp.renameTo(file);
                    }
                }
            }

            c.close();
        }

        // Runs whether or not this download succeeded, so the queue check follows every broadcast.
        queryStatus();
    }

    /**
     * Writes the downloading value into stat on every hotelfiles row with this file name. The
     * returned string is always empty.
     */
    public String UpdateFileDownload (String filename, int downloading){
        DBAdapter dba = new DBAdapter(this.context);

        dba.openDBAdapter();
        dba.execQuery("update hotelfiles set stat = '" + downloading + "' where filename = '" + escapeSql(filename) + "'");
        dba.closeDB();
        return "";
    }

    /**
     * The status flags are OR-ed into one filter, so the cursor holds every unfinished download. A
     * null cursor also resets Vars.transtype to 0. Null and empty results both call CleanList; a
     * non-empty queue leaves things as they are.
     */
    public void queryStatus() {
        Cursor c = mgr.query(new DownloadManager.Query().setFilterByStatus(
                DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED));

        if (c == null) {
            Vars.transtype = 0;
            CleanList();
        }
        else{
            if (c.getCount() == 0){
                c.close();
                CleanList();
            }
            else c.close();
        }
    }

    /**
     * Checks seven columns in order: pagefiles, hotelfiles, both mainfiles name columns, both
     * appsectionpage image columns and appsectionpagelink. The first match closes the cursor and
     * the database and returns true. It returns false only after every query finds nothing or
     * returns null.
     */
    public boolean ExistinDatabase(String filename){
        DBAdapter dba = new DBAdapter(this.context);
        Cursor c;

        // Escaped once and reused by all seven queries; "O'Hare.pdf" becomes "O''Hare.pdf".
        filename = escapeSql(filename);
        dba.openDBAdapter();
        c = dba.rawQuery("select * from pagefiles where filename = '" + filename + "'", null);
        if (c != null){
            if (c.getCount() != 0){
                c.close();
                dba.closeDB();
                return true;
            }
            else c.close();
        }

        c = dba.rawQuery("select * from hotelfiles where filename = '" + filename + "'", null);
        if (c != null){
            if (c.getCount() != 0){
                c.close();
                dba.closeDB();
                return true;
            }
            else c.close();
        }

        c = dba.rawQuery("select * from mainfiles where filename = '" + filename + "'", null);
        if (c != null){
            if (c.getCount() != 0){
                c.close();
                dba.closeDB();
                return true;
            }
            else c.close();
        }

        c = dba.rawQuery("select * from mainfiles where filename2 = '" + filename + "'", null);
        if (c != null){
            if (c.getCount() != 0){
                c.close();
                dba.closeDB();
                return true;
            }
            else c.close();
        }

        c = dba.rawQuery("select * from appsectionpage where imgfilename = '" + filename + "'", null);
        if (c != null){
            if (c.getCount() != 0){
                c.close();
                dba.closeDB();
                return true;
            }
            else c.close();
        }

        c = dba.rawQuery("select * from appsectionpage where imgfilename2 = '" + filename + "'", null);
        if (c != null){
            if (c.getCount() != 0){
                c.close();
                dba.closeDB();
                return true;
            }
            else c.close();
        }

        c = dba.rawQuery("select * from appsectionpagelink where filename = '" + filename + "'", null);
        if (c != null){
            if (c.getCount() != 0){
                c.close();
                dba.closeDB();
                return true;
            }
            else c.close();
        }

        dba.closeDB();

        return false;
    }

    public void CleanList(){
    }

    // Doubles single quotes so a value cannot end its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Accepts every name when filename is empty. Otherwise it accepts only names that end in
     * ".bak" and contain filename, so for "menu" both "menu.bak" and "old_menu.pdf.bak" pass.
     */
    class BakFileFilter implements FilenameFilter
    {
        String filename;

        public BakFileFilter(String filename){
            this.filename = filename;
        }

        @Override
        public boolean accept(File dir, String name) {
            return this.filename.equals("") ?  true : name.endsWith(".bak") && name.indexOf(filename) > -1;
        }
    }
}
