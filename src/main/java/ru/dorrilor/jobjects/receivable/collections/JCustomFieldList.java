/*
 * Requests news/custom_fields and turns each element of the custom_fields array into a
 * JCustomField that keeps the raw JSON object.
 */
package ru.dorrilor.jobjects.receivable.collections;

import ru.dorrilor.json.ReceivableArrayJson;

public class JCustomFieldList extends ReceivableArrayJson {

	@Override
	public String getRestPath() {
		return "news/custom_fields";
	}

	@Override
	public String getInnerTag() {
		return "custom_fields";
	}

	@Override
	protected JCustomField createNewItem() {
		return new JCustomField();
	}
}
