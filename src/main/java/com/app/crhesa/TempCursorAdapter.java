/*
 * Lists the entries of the shared list Vars.tempvalues rather than the cursor's rows: getCount
 * uses the list size, and getView inflates, scales and fills each row itself. Tapping a row stores
 * that entry's _id in Vars, clears Vars.sentfile_id, sets Vars.tempheader from apptype, and opens
 * EmailForm for "-1" or EditPage otherwise. Ticking a row's checkbox writes selected into the
 * entry, then calls checkCheckbox on the PendingFragment given to the constructor.
 */
package com.app.crhesa;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TempCursorAdapter extends CursorAdapter{

	LayoutInflater li;
	/**
	 * Fragment told after every checkbox change so it can react to the new selection.
	 */
	PendingFragment p;
	Cursor cur;
	Cursor cr;
	Context context;
	public TempCursorAdapter(Context context, Cursor c, int flags, PendingFragment v) {
		super(context, c, flags);
		this.context = context;
		li = LayoutInflater.from(context);
		p = v;
	}

	/**
	 * The cursor passed in does not decide the row count; only the size of Vars.tempvalues does.
	 */
	@Override
	public int getCount() {
		return Vars.tempvalues.size();
	}
	
	/**
	 * Left empty because the overridden getView builds and fills every row without calling newView
	 * or bindView.
	 */
	@Override
    public void bindView(View view, Context context, Cursor cursor) {
    
    }
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Listeners are attached only when a row is first inflated, so they read clickHolder.ref
		// at click time instead of capturing position; a recycled row then acts on the entry it
		// currently shows.
		if (convertView == null) {
			convertView = li.inflate(R.layout.temp_item, null);
			holder = new ViewHolder();
			holder.txtName = (TextView)convertView.findViewById(R.id.txtName);
			holder.txtCompany = (TextView)convertView.findViewById(R.id.txtCompany);
			holder.txtEmail = (TextView)convertView.findViewById(R.id.txtEmail);
			holder.txtType = (TextView)convertView.findViewById(R.id.txtType);
			holder.layourTemp = (LinearLayout)convertView.findViewById(R.id.layourTemp);
			final ViewHolder clickHolder = holder;
			holder.layourTemp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Values dumVal = Vars.tempvalues.get(clickHolder.ref);
					Vars._id = Vars.tempvalues.get(clickHolder.ref)._id;
					Vars.sentfile_id = "";
					// An apptype matching none of these branches leaves Vars.tempheader at its
					// previous value.
					if(dumVal.apptype.equals("0")){
						Vars.tempheader = "Club Carlson for Business";
					}
					else if(dumVal.apptype.equals("1")){
						Vars.tempheader = "Club Carlson for Planners";
					}else if(dumVal.apptype.equals("3")){
						Vars.tempheader = "Club Carlson";
					}else if(dumVal.apptype.equals("4")){
						Vars.tempheader = "Yours Sincerely";
					}else if(dumVal.apptype.equals("-1")){
						Vars.tempheader = "Send Email";
					}
					
					// Only "-1" opens EmailForm; every other apptype, matched above or not, opens
					// EditPage.
					if(dumVal.apptype.equals("-1")){
						Intent intent = new Intent(context,EmailForm.class);
						context.startActivity(intent);
					}else{
						Intent intent = new  Intent(context,EditPage.class);
						context.startActivity(intent);
					}
					
				}
			});
			holder.chkSend = (CheckBox)convertView.findViewById(R.id.chkSend);
			holder.chkSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox checkBox = (CheckBox)v;
			            if (checkBox.isChecked())
			            	Vars.tempvalues.get(clickHolder.ref).selected = 1;
			            else
			            	Vars.tempvalues.get(clickHolder.ref).selected = 0;
			    		
					p.checkCheckbox();
			    		
				}
			});
			
			convertView.setTag(holder);
			// A fresh holder starts unscaled, so this always runs here; the flag keeps a reused
			// row from being scaled again.
			if (!holder.scaled) {
				Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
				holder.scaled = true;
			}
		}else{
			holder = (ViewHolder)convertView.getTag();
			if (!holder.scaled) {
				Vars.scaleViewAndChildrenLayout(context, convertView, Vars.scale);
				holder.scaled = true;
			}
		}
		Values dumVal = Vars.tempvalues.get(position);
		// Updated on every call so the listeners of a recycled row point at this position.
		holder.ref = position;
		holder.txtName.setText("Name: "+dumVal.appname);
		holder.txtEmail.setText("Email Address: "+dumVal.appemail);
		holder.txtCompany.setText("Company Name: "+dumVal.appcompany);
		// Hidden by default on each call because a recycled row may still show it; types "0", "4"
		// and "-1" make it visible again, and "-1" relabels it as Property.
		holder.txtCompany.setVisibility(View.GONE);

		if(dumVal.apptype.equals("0")){
			holder.txtType.setText("Type: Club Carlson for Business");
			holder.txtCompany.setVisibility(View.VISIBLE);
		}
		else if(dumVal.apptype.equals("1")){
			holder.txtType.setText("Type: Club Carlson for Planners");
		}else if(dumVal.apptype.equals("3")){
			holder.txtType.setText("Type: Club Carlson");
		}else if(dumVal.apptype.equals("4")){
			holder.txtType.setText("Type: Yours Sincerely");
			holder.txtCompany.setVisibility(View.VISIBLE);
		}else if(dumVal.apptype.equals("-1")){
			holder.txtCompany.setText("Property: "+dumVal.appcompany);
			holder.txtType.setText("Type: Send Email");
			holder.txtCompany.setVisibility(View.VISIBLE);
		}
		
		// Set from the entry every time since a reused checkbox keeps the old row's state;
		// setChecked does not trigger the click listener.
		if(dumVal.selected == 1 )
			holder.chkSend.setChecked(true);
		else
			holder.chkSend.setChecked(false);

		return convertView;
	}
	
	class ViewHolder {
		boolean scaled = false;
		int ref;
		TextView txtName;
		TextView txtCompany;
		TextView txtEmail;
		TextView txtType;
		LinearLayout layourTemp;
		CheckBox chkSend;
	}
}
