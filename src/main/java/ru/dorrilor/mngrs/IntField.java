/*
 * Signed whole-number text field built on StringField that yields an Integer.
 */
package ru.dorrilor.mngrs;

import android.content.Context;
import android.text.InputType;
import android.view.View;

/**
 * Целое число; пустое поле даёт null.
 */
class IntField extends StringField {
	@Override
	public View getView(Context context) {
		View view = super.getView(context);
		et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		return view;
	}

	@Override
	protected String getFieldError() {
		String error = super.getFieldError();
		// Applied after the base checks pass. For example 2.5, or 3000000000 (above
		// Integer.MAX_VALUE), fails Integer.valueOf and gets this error.
		if (error == null && et.length() > 0 && getCurrentValue() == null)
			error = "Введите целое число";
		return error;
	}

	@Override
	protected Object getCurrentValue() {
		try {
			return Integer.valueOf(et.getText().toString());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
