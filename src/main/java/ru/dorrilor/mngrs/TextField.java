/*
 * Multi-line variant of StringField showing at least three lines; values and checks are unchanged.
 */
package ru.dorrilor.mngrs;

import android.content.Context;
import android.view.View;

/**
 * Многострочный текст, проверки как у строки.
 */
class TextField extends StringField {
	@Override
	public View getView(Context context) {
		View view = super.getView(context);
		et.setSingleLine(false);
		et.setMinLines(3);
		return view;
	}
}
