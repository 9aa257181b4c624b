/*
 * Holds the custom-field list and mirrors it to the local CUSTOM_FIELDS table. saveAllToDb empties
 * the table before saving each item, so the table ends up matching the list. fillFromDb appends
 * the table's rows to the current items without clearing them, so calling it on a filled list
 * duplicates entries.
 */
package ru.dorrilor.extmodels.collections;

import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.SavableToDbModelList;
import ru.dorrilor.jobjects.receivable.collections.JCustomFieldList;

public class CustomFieldList extends JCustomFieldList implements SavableToDbModelList
{
	protected CustomField createNewItem()
	{
		return new CustomField();
	}

	public List< ? extends CustomField> getItems()
	{
		return (List< ? extends CustomField>)super.getItems();
	}

	@Override
	public void saveAllToDb()
	{
		MyApp.getInstance().getDatabase().CUSTOM_FIELDS.deleteAll();

		for( CustomField field : getItems() )
			field.saveToDb();
	}

	@Override
	public void fillFromDb()
	{
		items.addAll( MyApp.getInstance().getDatabase().CUSTOM_FIELDS.get() );
	}
}
