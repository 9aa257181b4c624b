package ru.dorrilor.mymodels;

/**
 * Marks the holders of the CustomFields table rows: the columns are _id, accid (the account id)
 * and json (the field description as the server sent it).
 */
public interface CustomFieldsColumns {
}
