/*
 * Implemented by model lists that load from and save to the database.
 */
package ru.dorrilor.database;

public interface SavableToDbModelList {
	void saveAllToDb();
	void fillFromDb();
}
