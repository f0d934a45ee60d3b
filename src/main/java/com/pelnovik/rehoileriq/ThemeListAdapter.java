package com.pelnovik.rehoileriq;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter that colours each theme row by its name.
 */
public class ThemeListAdapter extends ArrayAdapter<String> {
    public ThemeListAdapter(Context context, ArrayList<String> themes) {
        super(context, 0, themes);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  {
        // Get the data item for this position
        final String theme = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            // Reuses convertView when given. The row is inflated against parent without attaching
            // it.
            convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // Lookup view for data population
        TextView tvTheme = convertView.findViewById(android.R.id.text1);
        // Populate the data into the template view using the data object
        tvTheme.setText(theme);
        // Change color
        if(theme.toLowerCase().equals("blue")) {
            // The match ignores case, so "Blue" and "BLUE" both match. Every other name gets
            // DarkGreen. The text is white on that background.
            tvTheme.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
            tvTheme.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.SteelBlue));
        }else{
            tvTheme.setTextColor(ContextCompat.getColor(getContext(),android.R.color.white));
            tvTheme.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.DarkGreen));
        }
        // Return the completed view to render on screen
        return convertView;
    }
}
