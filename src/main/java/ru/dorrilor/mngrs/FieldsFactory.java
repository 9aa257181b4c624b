package ru.dorrilor.mngrs;

import org.json.JSONException;
import org.json.JSONObject;

class FieldsFactory {
	/**
	 * Cоздаёт поле по формату из json-описания<br>
	 * Поддерживаются форматы string, text, bool, int, float, date, list, geometry
	 * 
	 * @param jsonPropertyObject
	 * @throws JSONException метод сам работает с JSON
	 * @throws IllegalArgumentException если формат не поддерживается
	 */
	Field createField(JSONObject jsonPropertyObject)
			throws JSONException {
		// The format key is required; a missing key throws JSONException.
		String format = jsonPropertyObject.getString("format");

		FieldBody f = init(format);
		if (f == null)
			throw new IllegalArgumentException("Программа не может работать с динамическими полями тип которых - " + format);
		// The type is chosen before the body is parsed, so an unsupported format fails before any
		// other key is read.
		f.setFieldInfo(jsonPropertyObject);
		return f;
	}

	/**
	 * Exact, case-sensitive match on the format name. Any other name gives null, which createField
	 * turns into IllegalArgumentException.
	 */
	private FieldBody init(String format) {
		FieldBody f = null;
		if (format.equals("string"))
			f = new StringField();
		else if (format.equals("text"))
			f=new TextField();
		else if (format.equals("bool"))
			f=new BooleanField();
		else if (format.equals("int"))
			f=new IntField();
		else if (format.equals("float"))
			f = new FloatField();
		else if (format.equals("date"))
			f = new DateField();
		else if (format.equals("list"))
			f=new SpinnerField();
		else if (format.equals("geometry"))
			f=new GeometryField();
		return f;
	}
}
