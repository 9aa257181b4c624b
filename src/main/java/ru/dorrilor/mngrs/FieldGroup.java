/*
 * Holds the fields that share one group name, in insertion order, and builds the bold-italic gray
 * title shown above them. Membership is decided by exact name equality in inThisGroup, and an
 * empty name means no title.
 */
package ru.dorrilor.mngrs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

class FieldGroup {
	List<Field> fields = new LinkedList<Field>();
	String groupName;
	
	FieldGroup(String groupName) {
		this.groupName=groupName;
	}
	/**
	 * Returns the internal list itself, so changes made by callers change the group.
	 */
	public List<Field> getFields(){
		return fields;
	}
	public String getName(){
		return groupName;
	}
	public boolean haveHeader(){
		return !groupName.isEmpty();
	}
	public View getHeaderView(Context context){
		TextView tv = new TextView(context);
		tv.setTypeface(null, Typeface.BOLD_ITALIC);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setText(groupName);
		return tv;
	}
	public void add(Field f) {
		fields.add(f);
		
	}
	public boolean inThisGroup(Field f) {
		return groupName.equals(f.getGroupName());
	}
	
}
