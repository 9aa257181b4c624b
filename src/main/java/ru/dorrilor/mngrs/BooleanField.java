/*
 * Boolean custom field shown as a check box labelled with the field name; its checked state serves
 * as both the initial value and the reported value.
 */
package ru.dorrilor.mngrs;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import org.json.JSONException;
import org.json.JSONObject;

class BooleanField extends FieldBody {
	CheckBox cb;
	@Override
	protected String getFieldError() {
		return null;
	}

	@Override
	public View getView(Context context) {
		cb = new CheckBox(context);
		cb.setText(name);
		// parseBoolean gives false for a null default or any text other than "true", so the box
		// starts unchecked in those cases.
		cb.setChecked(Boolean.parseBoolean(defaultValue));
		return cb;
	}

	@Override
	public boolean haveHeader() {
		return false;
	}
	@Override
	public void setInitialValue(JSONObject j) throws JSONException {
		// cb exists only after getView has run. A null value keeps the default state.
		if (!j.isNull(VALUE))
			cb.setChecked(j.getBoolean(VALUE));
	}
	@Override
	protected Object getCurrentValue() {
		return cb.isChecked();
	}
	@Override
	public boolean dataIsCorrect() {
		return true;
	}

}
