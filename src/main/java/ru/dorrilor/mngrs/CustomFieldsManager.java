/*
 * Builds and manages a form of custom fields for one news type. The constructor turns each JSON
 * field description into a Field through FieldsFactory, keeps only the fields needed for the type,
 * and sorts them into FieldGroups by group name in order of first appearance. addViews then
 * renders groups and fields into a layout, setInitialValues fills them from saved JSON, getValues
 * serializes them back and dataIsCorrect validates them. addViews must run before setInitialValues
 * or getValues, since the shown field types create their widgets only in getView.
 */
package ru.dorrilor.mngrs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.dorrilor.Elements;
import ru.dorrilor.extmodels.collections.CustomField;
import ru.dorrilor.extmodels.collections.CustomFieldList;

/**
 * При создании выполняется загрузка доп полей для категории и в соответствии с группами
 * создаются свои представления
 */
public class CustomFieldsManager {
    /**
     * Groups are ordered by the first appearance of each group name, and fields inside a group
     * keep the order of the input list.
     */
    List<FieldGroup> groups = new LinkedList<FieldGroup>();

    /**
     * Создаёт поля, нужные для данного типа новости, и распределяет их по группам
     *
     * @throws JSONException
     */
    public CustomFieldsManager(CustomFieldList customFieldList, int newsTypeId) throws JSONException {
        FieldsFactory fieldFactory = new FieldsFactory();
        for (CustomField customField : customFieldList.getItems()) {
            JSONObject j = customField.getJsonObject();
            // An unsupported format makes the factory throw IllegalArgumentException, which aborts
            // the whole constructor.
            Field f = fieldFactory.createField(j);
            if (f.needForThisTask(newsTypeId))
                addField(f);
        }
    }

    /**
     * Обрабатывает рузультаты выполнения для разных полей<br>
     * Для полей, поддерживающих эту функцию
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        switch (requestCode) {
            // Map results are passed to every field; fields without their own handling ignore them
            // through the empty FieldBody method. Other request codes are ignored.
            case Elements.GOOGLE_MAP_ACTIVITY_RES_CODE:
                for (FieldGroup g : groups) {
                    for (Field field : g.fields) {
                        field.onActivityResult(data);
                    }
                }
                break;

        }
    }

    private void addField(Field f) {
        FieldGroup fg = getFieldGroup(f);
        fg.add(f);
    }

    /**
     * Scans every group and keeps the last match, then creates and appends a new group when none
     * matches. Groups are only created when no name matches, so their names are unique and at most
     * one can match.
     */
    private FieldGroup getFieldGroup(Field f) {
        FieldGroup fg = null;
        String groupName = f.getGroupName();
        for (FieldGroup group : groups) {
            if (group.inThisGroup(f))
                fg = group;
        }
        if (fg == null) {
            fg = new FieldGroup(groupName);
            groups.add(fg);
        }
        return fg;
    }

    public void addViews(LinearLayout mainLinearLayout, Context context) {
        int groupCount = 0;
        for (FieldGroup group : groups) {
            groupCount++;
            LinearLayout groupLL = getLLContainer(context);
            // Every second group (the 2nd, 4th and so on) gets a light gray background to set it
            // apart from its neighbours.
            if (groupCount % 2 == 0) {
                groupLL.setBackgroundColor(Color.LTGRAY);
            }
            mainLinearLayout.addView(groupLL);
            // A group with an empty name gets no header view.
            if (group.haveHeader())
                groupLL.addView(group.getHeaderView(context));

            for (Field field : group.getFields()) {
                if (field.haveHeader()) {
                    TextView headerTv = getHeaderView(context, field);
                    groupLL.addView(headerTv);
                }
                View fieldView = getFieldView(context, field);
                groupLL.addView(fieldView);
            }
        }
    }

    private View getFieldView(Context context, Field field) {
        LinearLayout.LayoutParams fieldLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // A field without its own header gets a 10 px top margin, the same margin the header text
        // view uses, to keep it apart from the view above.
        if (!field.haveHeader())
            fieldLayoutParams.setMargins(0, 10, 0, 0);

        View fieldView = field.getView(context);
        fieldView.setLayoutParams(fieldLayoutParams);
        return fieldView;
    }

    private TextView getHeaderView(Context context, Field field) {
        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        tvLayoutParams.setMargins(0, 10, 0, 0);
        TextView tvPropertyName = new TextView(context);
        tvPropertyName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        tvPropertyName.setText(field.getName());
        tvPropertyName.setLayoutParams(tvLayoutParams);
        return tvPropertyName;
    }

    private LinearLayout getLLContainer(Context context) {
        LinearLayout LL = new LinearLayout(context);
        LayoutParams LLParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        LL.setLayoutParams(LLParams);
        LL.setOrientation(LinearLayout.VERTICAL);
        LL.setPadding(10, 10, 10, 10);
        return LL;
    }


    public void setInitialValues(JSONObject customFields) throws JSONException {
        // A null object leaves every field at its default; otherwise each field looks up its own
        // entry by its translit key.
        if (customFields == null)
            return;
        for (FieldGroup group : groups) {
            for (Field field : group.fields) {
                field.findYourself(customFields);
            }
        }

    }

    public JSONStringer getValues() throws JSONException {
        // Produces one object keyed by each field's translit, for example
        // {"depth":{"field_id":5,"value":true}}.
        JSONStringer js = new JSONStringer().object();
        for (FieldGroup group : groups) {
            for (Field field : group.fields) {
                field.buildCurrentValue(js);
            }
        }
        return js.endObject();
    }

    /**
     * Проверяет корректность данных в полях
     *
     * @return true, если ошибок не найдено
     */
    public boolean dataIsCorrect(boolean showAlert) {
        // Returns true only when no field reports incorrect data, so an empty form counts as
        // correct.
        List<String> errorMessages = new ArrayList<String>();
        for (FieldGroup g : groups) {
            for (Field f : g.fields) {
                if (!f.dataIsCorrect())
                    errorMessages.add(f.getErrorMessage());
            }
        }
        return (errorMessages.size() == 0);
    }
}
