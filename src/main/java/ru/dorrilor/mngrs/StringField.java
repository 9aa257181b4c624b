/*
 * Single-line text field. getView builds the EditText, setInitialValue fills it, and getFieldError
 * checks required, length and pattern. IntField, FloatField and TextField reuse et and these
 * checks.
 */
package ru.dorrilor.mngrs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

class StringField extends FieldBody {
	EditText et;

	/**
	 * An empty value is checked only for being required; a max_length of 0 and an empty regexp
	 * set no limit.
	 */
	@Override
	protected String getFieldError() {
		String text = et.getText().toString();
		if (text.length() == 0)
			return isRequired ? "Поле обязательно для заполнения" : null;
		// For example minLength 3 and ab gives Не менее 3 символов.
		if (text.length() < minLength)
			return String.format("Не менее %s символов", minLength);
		if (maxLength > 0 && text.length() > maxLength)
			return String.format("Не более %s символов", maxLength);
		// matches needs the whole text to fit, e.g. regexp \d+ rejects 12a.
		if (regexp.length() > 0 && !text.matches(regexp))
			return "Значение не соответствует формату";
		return null;
	}

	@Override
	public View getView(Context context) {
		et = new EditText(context);
		et.setSingleLine(true);
		et.setText(defaultValue);
		return et;
	}

	@Override
	public boolean haveHeader() {
		return true;
	}

	@Override
	protected void setInitialValue(JSONObject j) throws JSONException {
		// A null or missing value keeps the default text.
		if (!j.isNull(VALUE))
			et.setText(j.getString(VALUE));
	}

	@Override
	protected Object getCurrentValue() {
		// Always the text, empty when nothing is typed; subclasses override this to parse it.
		return et.getText().toString();
	}

	@Override
	public boolean dataIsCorrect() {
		return getFieldError() == null;
	}
}
