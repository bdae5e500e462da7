/*
 * Draws each filter spinner entry as a row with a label and an icon, inflating a fresh row on
 * every getView and getDropDownView call without reusing convertView. bindHeader stores that row
 * and its two child views in fields, which the caller then reads, so it must run first in each.
 * Labels come from R.array.callog_spinner_array, the same array the fragment passes in, so one
 * position indexes both.
 */
package com.obbelix.app.scribe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class FilterSpinnerAdapter extends ArrayAdapter {

    private TextView labelView;
    private ImageView iconView;
    private View headerRow;
    final CallLogFragment fragment;

    public FilterSpinnerAdapter(CallLogFragment fragment, Context context, int resource, String[] items) {
        super(context, resource, items);
     this.fragment = fragment;
    }


    @Override
    public View getDropDownView(int pos, View convertView, ViewGroup parent){
        bindHeader(parent,pos);

        // Only dropdown rows get 20 px vertical padding and the header background colour, set on
        // the label's parent, which must be a LinearLayout for the cast.
        labelView.setPadding(0, 20, 0, 20);
        ((LinearLayout) labelView.getParent())
                .setBackgroundColor(fragment.getActivity().getResources()
                        .getColor(R.color.main_fragment_header_bg));

        return headerRow;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent){
        bindHeader(parent,pos);
        return headerRow;
    }

    private void bindHeader(ViewGroup parent,int position){
        LayoutInflater inflater = (LayoutInflater) fragment.getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerRow=inflater.inflate(R.layout.callog_header_spinner_row
                ,parent,false);

        labelView=headerRow.findViewById(R.id.tvItem);
        iconView = headerRow.findViewById(R.id.ivIcon);

        String[] values = fragment.getActivity().getResources()
                .getStringArray(R.array.callog_spinner_array);

        labelView.setText(values[position]);


        // Positions 0, 1 and 2 map to the all, recordings and favourites icons; any other position
        // gets no icon set here.
        switch(position){
        case 0:
            iconView.setImageResource(R.drawable.callog_header_spinner_im_all);
            break;
        case 1:
            iconView.setImageResource(R.drawable.callog_header_spinner_im_rec);
            break;
        case 2:
            iconView.setImageResource(R.drawable.callog_header_spinner_im_fav);
            break;
        }

    }

}
