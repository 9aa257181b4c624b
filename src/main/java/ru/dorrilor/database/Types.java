/*
 * SQL type names for Column definitions. Each NN_ variant appends "not null".
 */
package ru.dorrilor.database;

public class Types {
	public static final String INTEGER = "integer";
	public static final String TEXT = "text";
	public static final String LONG = "long";
	public static final String NN_INTEGER = INTEGER+" not null";
	public static final String NN_TEXT = TEXT+" not null";
	public static final String NN_LONG = LONG+" not null";
	
}
