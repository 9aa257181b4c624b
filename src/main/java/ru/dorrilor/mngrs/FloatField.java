/*
 * Signed decimal text field built on StringField; it reuses the base view and checks, adds a parse
 * check, and yields a Double.
 */
package ru.dorrilor.mngrs;

import android.content.Context;
import android.text.InputType;
import android.view.View;

/**
 * Дробное число; пустое поле даёт null.
 */
class FloatField extends StringField {
	@Override
	public View getView(Context context) {
		View view = super.getView(context);
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		return view;
	}

	@Override
	protected String getFieldError() {
		String error = super.getFieldError();
		// Checked only after the base checks pass and the text is non-empty. For example 1,5 fails
		// Double parsing and gets the number error, while an empty optional field passes.
		if (error == null && et.length() > 0 && getCurrentValue() == null)
			error = "Введите число";
		return error;
	}

	@Override
	protected Object getCurrentValue() {
		try {
			return Double.valueOf(et.getText().toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
