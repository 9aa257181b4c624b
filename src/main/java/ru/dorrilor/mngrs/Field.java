package ru.dorrilor.mngrs;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Каждое поле состоит из: <br>
 * группа и отображаемого представления<br>
 * Также нужно определить методы установки-получения значения<br>
 */
interface Field {

	/**
	 * Fields with equal group names are shown together in one group. An empty group name means no
	 * group header. FieldsFactory builds the instances from json, and a field's translit is its
	 * key both when reading saved values and when writing them back.
	 */
	public abstract String getGroupName();

	/**
	 * Возвращает наименование поля для отображения
	 */
	public abstract String getName();

	/**
	 * Относится ли это поле к этому типу новости
	 *
	 * @param newsTypeId
	 */
	public abstract boolean needForThisTask(int newsTypeId);

	/**
	 * Находит по имеющемуся json, значения для этого поля
	 *
	 * @param jsonObject
	 * @throws JSONException
	 */
	public abstract void findYourself(JSONObject jsonObject)
			throws JSONException;

	/**
	 * Записывает в js значения таким образом<p>
	 * "<translit>":{"field_id":<field.id>, "value": <field.value>}
	 * <pre>
	 * translit - поле json-object задаётся всегда<br>
	 *  field_id - задаётся всегда<br>
	 *     value - задаётся может и не всегда
	 * @param js
	 * @throws JSONException
	 */
	public abstract void buildCurrentValue(JSONStringer js)
			throws JSONException;

	/**
	 * Возвращает View которое и будет являться представление Field
	 *
	 * @param context
	 */
	public abstract View getView(Context context);

	/**
	 * Проверяет, введено ли поле корректно.
	 *
	 * @return true, если данные корректны.
	 */
	public abstract boolean dataIsCorrect();

	/**
	 * Попытка узнать ошибку в отображённым сообщением
	 *
	 * @return null, если ошибки не обнаружено
	 */
	public abstract String getErrorMessage();

	/**
	 * Определяет нужно ли показывать отдельную вьюшку с именем
	 */
	public abstract boolean haveHeader();


	/**
	 * Если нужно обработать ответ
	 *
	 * @param data
	 */
	public abstract void onActivityResult(Intent data);

}
