/*
 * Feeds the format spinner: its list holds the names from Formats, and each position maps back to
 * formats.getItem(position) in the same order. The closed spinner shows only the name, while the
 * opened list shows the name and the description in an inflated row.
 */
package ru.dorrilor.location;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.dorrilor.armecolog.R;

public class FormatAdapter extends ArrayAdapter<String> {

	Context context;
	Formats formats;
	int customViewId;

	public FormatAdapter(Context context, int customViewId, Formats formats) {
        super(context, R.id.format, formats.getFormatsArray());
        this.context = context;
        this.customViewId = customViewId;
        this.formats = formats;
    }
	
	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new black TextView is built on every call, and convertView is not reused.
		TextView t = new TextView(context);
		t.setText(formats.getItem(position).getName());
		t.setTextColor(Color.BLACK);
		return t;
	}
	
	public View getCustomView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The row layout must contain R.id.format and R.id.format_desk, which receive the name and
        // the description.
        View row = inflater.inflate(customViewId, parent, false);

        TextView format = (TextView) row.findViewById(R.id.format);
        format.setText(formats.getItem(position).getName());

        TextView format_desk = (TextView) row.findViewById(R.id.format_desk);
        format_desk.setText(formats.getItem(position).getDescription());

        return row;
	}

}
