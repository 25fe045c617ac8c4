/*
 * Feeds ResultsForm's result list from Vars.fileresult instead of its cursor: getCount and getView
 * both read that list, and the cursor callbacks do nothing. Each row shows "Q n." with the
 * question and either the answer in blue or the correct answer in red, depending on iscorrect.
 * Rows are recycled through a ViewHolder that records whether the row has been scaled yet. The
 * constructor also refreshes Vars.salesid from the personnel table. openFile hands a local path to
 * any app that can view its MIME type.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class ResultCursorAdapter extends CursorAdapter{
	Cursor cr,cur;
	ResultsForm p;
	Context context;
	LayoutInflater li;
	String filePath;
	public ResultCursorAdapter(Context ctx,Cursor c, int flags,ResultsForm v) {
		super(ctx, c, flags);
		context = ctx;
		li = LayoutInflater.from(ctx);
		p = v;
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CRHESA/Files";
		Vars.salesid = getSalesID();
    	
	}
	@Override
  	public int getCount() {
		// The row count follows the shared result list, not the cursor passed to the constructor.
		return Vars.fileresult.size();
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
     
        ViewHolder holder ;
        if (convertView == null) {
        	convertView = li.inflate(R.layout.resulttem, null);
            holder = new ViewHolder();
           	holder.txtHeader = (TextView) convertView.findViewById(R.id.txtHeader);
           	holder.txtAnswer = (TextView) convertView.findViewById(R.id.txtAnswer);
        	convertView.setTag(holder);
        	// A new holder always starts unscaled, so each inflated row is scaled exactly once.
        	// Recycled rows skip it through the flag.
        	if(holder.scaled == false){
               	Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
  		    	holder.scaled = true;	
           }
        }
       else{
    	   holder = (ViewHolder) convertView.getTag();
    	   if(holder.scaled == false){
           		Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
      		    holder.scaled = true;
                }
        }
        final FileValues dumVal = Vars.fileresult.get(position);
        holder.ref = position;
       	holder.txtHeader.setText("Q " + dumVal.index + ". " + dumVal.fileheader);
       	// An iscorrect of 1 shows the answer in blue; any other value shows the correct answer in
       	// red. The header is white in both cases.
       	if(dumVal.iscorrect == 1){
       		holder.txtHeader.setTextColor(Color.parseColor("#FFFFFF"));
       		holder.txtAnswer.setText("Answer: " + dumVal.correct);
       		holder.txtAnswer.setTextColor(Color.parseColor("#0099FF"));
       		}
       	else{
       		holder.txtHeader.setTextColor(Color.parseColor("#FFFFFF"));
       		holder.txtAnswer.setText("Correct Answer: " + dumVal.correct);
       		holder.txtAnswer.setTextColor(Color.parseColor("#921D16"));
       	}
       	
        return convertView;
    }
    class ViewHolder {
        boolean scaled = false;
    	int ref;
    	TextView txtHeader,txtAnswer;
    }
    protected String getSalesID() {
    	String result;
    	Cursor c;
		DBAdapter dba = new DBAdapter(context);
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
    protected void openFile(String fileName){
    	try{
    		// An empty name does nothing. Any failure, such as no app able to open the file, is
    		// shown as a toast instead of being thrown.
    		if(!fileName.equals("")){
	    		File f = new File(fileName);
	    		Uri uri = Uri.fromFile(f);
	    		Intent intent = new Intent(Intent.ACTION_VIEW);
	    		intent.setDataAndType(uri, getMimeType(fileName));
	    		context.startActivity(intent);
    		}
    	}catch(Exception e){
    		Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
    	}
    }
    public static String getMimeType(String url) {
        String type = null;
        // For "report.pdf" the extension is "pdf" and the lookup gives "application/pdf". An
        // unknown extension leaves the result null.
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
