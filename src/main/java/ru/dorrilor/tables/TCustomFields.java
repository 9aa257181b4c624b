/*
 * Stores custom field definitions as rows tied to the current account through the accid column.
 * CustomField fills itself from a row and packs itself into one. Each method reads the account id
 * from MyApp at call time, so a current account must already be set.
 */
package ru.dorrilor.tables;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.Column;
import ru.dorrilor.database.Database;
import ru.dorrilor.database.Table;
import ru.dorrilor.extmodels.collections.CustomField;
import ru.dorrilor.mymodels.CustomFieldsColumns;

public class TCustomFields extends Table implements CustomFieldsColumns {

    public TCustomFields(Database db) {
        super(db);
        table_name = "CustomFields";
        addColumns(
                new Column("accid", "integer not null"),
                new Column("json"));
    }

    public List<CustomField> get() {
        // If getAccount() returns null, getId() throws NullPointerException; deleteAll and save
        // behave the same way.
        String whereClause = "accid=" + MyApp.getInstance().getAccount().getId();
        List<CustomField> customFields = new ArrayList<CustomField>();
        Cursor cursor =
                select(whereClause);
        while (cursor.moveToNext()) {
            CustomField cf = new CustomField();
            cf.fillFromDb(cursor);
            customFields.add(cf);
        }
        cursor.close();
        return customFields;
    }

    public void deleteAll() {
        delete("accid=" + MyApp.getInstance().getAccount().getId());
    }

    public void save(CustomField customField) {
        ContentValues cv = new ContentValues();
        customField.packToDb(cv);
        // Put after packToDb so the current account id overrides any accid the field packed.
        cv.put("accid", MyApp.getInstance().getAccount().getId());
        // An _Id of 0 marks a field not yet stored, so it is inserted; any other value updates
        // that row.
        if (customField.get_Id() == 0L) {
            insert(cv);
        } else {
            update(cv, "_id=" + customField.get_Id());
        }
    }
}
