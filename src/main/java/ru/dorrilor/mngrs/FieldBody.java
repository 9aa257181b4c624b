/*
 * Shared base for the custom field types. setFieldInfo reads the field description from JSON, and
 * needForThisTask decides whether the field applies to a news type. findYourself and
 * buildCurrentValue move the value in and out of JSON under the field's translit key, and
 * getErrorMessage prefixes a subclass error with the field name. Subclasses supply only the
 * widget, setInitialValue, getCurrentValue and getFieldError.
 */
package ru.dorrilor.mngrs;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Общая часть полей: разбор описания поля из json,
 * запись текущего значения и формирование сообщения об ошибке<br>
 */
abstract class FieldBody implements Field {

    protected String groupName;
    protected String name, translit,
            format, possibleValues, regexp, defaultValue;
    protected boolean isForAll, isRequired, visible;
    protected int id, minLength, maxLength, order;
    protected int[] newsTypeIds;
    /**
     * Key of the value inside each field's own JSON object, used both for reading and for writing.
     */
    public static final String VALUE = "value";

    @Override
    public String getGroupName() {
        return groupName;
    }

    @Override
    public String getName() {
        return name;
    }

    /**
     * A hidden field is never needed. A visible field is needed for every type when isForAll
     * holds, and otherwise only when taskTypeId appears in newsTypeIds; for example, ids [2,5]
     * accept 5 and reject 3.
     */
    @Override
    public boolean needForThisTask(int taskTypeId) {
        if (visible)
            if (isForAll)
                return true;
            else
                if (newsTypeIds != null)
                    for (int i : newsTypeIds) {
                        if (i == taskTypeId) return true;
                    }

        return false;
    }

    /**
     * Every key except default_value is required, and a missing one throws JSONException. A flag
     * counts as true only for the exact string "t".
     */
    public void setFieldInfo(JSONObject j)
            throws JSONException {
        id = j.getInt("id");
        name = j.getString("name");
        translit = j.getString("translit");
        format = j.getString("format");
        groupName = j.getString("group_name");
        possibleValues = j.getString("possible_values");
        regexp = j.getString("regexp");
        minLength = j.getInt("min_length");
        maxLength = j.getInt("max_length");
        isRequired = (j.getString("is_required").equals("t"));
        if (!j.isNull("default_value"))
            defaultValue = j.getString("default_value");
        visible = j.getString("visible").equals("t");
        isForAll = j.getString("is_for_all").equals("t");
        order = j.getInt("order");
        JSONArray jsonArray = j.getJSONArray("news_type_ids");
        // An empty id list leaves newsTypeIds null, which needForThisTask treats as matching no
        // type.
        if (jsonArray.length() > 0) {
            newsTypeIds = new int[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                newsTypeIds[i] = jsonArray.getInt(i);
            }
        }
    }

    /* (non-Javadoc)
     * @see ru.dorrilor.mngrs.Field#findYourself(org.json.JSONObject)
     */
    public void findYourself(JSONObject jsonObject) throws JSONException {
        // A field without an entry under its translit keeps its current widget state.
        if (jsonObject.has(translit)) {
            JSONObject j = jsonObject.getJSONObject(translit);
            setInitialValue(j);
        }
    }
    protected abstract void setInitialValue(JSONObject j) throws JSONException;


    /* (non-Javadoc)
     * @see ru.dorrilor.mngrs.Field#buildCurrentValue(org.json.JSONStringer)
     */
    public void buildCurrentValue(JSONStringer js) throws JSONException {
        // A null current value is written as JSON null, so the translit key and field_id are
        // always present.
        js.key(translit).object().key("field_id").value(id).
                key(VALUE).value(getCurrentValue()).
                endObject();
    }
    protected abstract Object getCurrentValue();

    protected abstract String getFieldError();

    /* (non-Javadoc)
     * @see ru.dorrilor.mngrs.Field#getErrorMessage()
     */
    public String getErrorMessage() {
        String fieldError = getFieldError();
        // With name Depth and error "empty", the result is the two lines "Поле:Depth" and
        // ">empty"; with no error it is null.
        return (fieldError != null) ? String.format("Поле:%s\n>%s", name, fieldError) : null;
    }

    public void onActivityResult(Intent data) {

    }

}
