/*
 * Implemented by models that write themselves to the database.
 */
package ru.dorrilor.database;

public interface SavableToDbModel {
	void saveToDb();
}
