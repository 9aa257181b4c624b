/*
 * Drop-down field whose choices come from possibleValues parsed as a JSON array. getView builds
 * the entry list and adapter, then selects defaultValue. setInitialValue selects a stored value
 * the same way, so it must follow getView.
 */
package ru.dorrilor.mngrs;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Выбор из списка. possible_values holds the entries as a JSON array, e.g. ["мало","много"]; the
 * value is the chosen entry.
 */
class SpinnerField extends FieldBody {
	Spinner spinner;
	List<String> entries;

	@Override
	protected String getFieldError() {
		// No check: the value can only be one of the entries, or null when there are none.
		return null;
	}

	@Override
	public View getView(Context context) {
		entries = new ArrayList<String>();
		try {
			JSONArray values = new JSONArray(possibleValues);
			for (int i = 0; i < values.length(); i++)
				entries.add(values.getString(i));
		} catch (JSONException e) {
			// Not a list: the spinner stays empty.
		}
		spinner = new Spinner(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, entries);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// Runs before any setInitialValue, so a stored value replaces the default selection.
		select(defaultValue);
		return spinner;
	}

	/**
	 * A value that is not in the list leaves the selection as it is.
	 */
	private void select(String value) {
		int position = entries.indexOf(value);
		if (position >= 0)
			spinner.setSelection(position);
	}

	@Override
	public boolean haveHeader() {
		return true;
	}

	@Override
	protected void setInitialValue(JSONObject j) throws JSONException {
		if (!j.isNull(VALUE))
			select(j.getString(VALUE));
	}

	@Override
	protected Object getCurrentValue() {
		// The selected entry as a String, or null when the list is empty.
		return spinner.getSelectedItem();
	}

	@Override
	public boolean dataIsCorrect() {
		return true;
	}
}
