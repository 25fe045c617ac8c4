/*
 * Shows each hotel string as a code and a name in a hotel_item row, scaling the row's layout only
 * when it is first inflated.
 */
package com.app.crhesa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class HotelsArrayAdapter extends ArrayAdapter<String> {
    Context context;
    String[] strobj;
    public HotelsArrayAdapter(Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        strobj = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi;
            vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.hotel_item, null);
            Vars.scaleViewAndChildrenLayout(context, v, Vars.scale);
        }
        // Each entry is a code and a name joined by "|", escaped because split takes a regex.
        // "H01|Grand" fills "H01" and "Grand".
        String[] val = strobj[position].split("\\|");
        TextView txtHotelCode = (TextView) v.findViewById(R.id.txtHotelCode);
        TextView txtHotel = (TextView) v.findViewById(R.id.txtHotel);

        txtHotelCode.setText(val[0]);
        txtHotel.setText(val[1]);
        return v;
    }

}
