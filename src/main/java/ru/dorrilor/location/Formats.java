/*
 * Fixed list of the three formats, decimal degrees first. A spinner position is an index into it,
 * and getFormatsArray returns their names in the same order.
 */
package ru.dorrilor.location;

import java.util.ArrayList;

public class Formats {
	private ArrayList<Format> formats;
	{
		formats = new ArrayList<Format>();
		formats.add(new FormatDDdddddd());
		formats.add(new FormatDDMMmmm());
		formats.add(new FormatDDMMss());
	}

	public Formats() { }

	public String[] getFormatsArray() {
		String [] array = new String[formats.size()];
		for (int i=0; i<formats.size(); i++) {
			array[i]=formats.get(i).getName();
		}
		return array;
	}

	public Format getItem(int index) {
		return formats.get(index);
	}
}
