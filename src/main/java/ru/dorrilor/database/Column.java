/*
 * Describes one table column. Its SQL fragment is appended to a CREATE TABLE body.
 */
package ru.dorrilor.database;

public class Column {
	public String name;
	public String type;
	
	public Column(String name, String type)
	{
		this.name=name;
		this.type=type;
	}
	
	public Column(String name)
	{
		this.name=name;
		this.type=Types.TEXT;
	}
	
	public String getSqlView()
	{
		// The leading comma expects an earlier column, such as _id, already in the body.
		return ","+name+" "+type;
	}
}
