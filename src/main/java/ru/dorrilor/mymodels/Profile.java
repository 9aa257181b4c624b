/*
 * Holds the fields of one user as handed to the constructor, and its getters return fio, role,
 * department and token unchanged; no field is set after construction.
 */
package ru.dorrilor.mymodels;

/**
 * The signed-in user's profile, one row of tables/TAuthentication.
 */
public class Profile {
	private int id;
	private String fio;
	private int roleId;
	private int departmentId;
	private String token;

	public Profile(int id, String fio, int roleId, int departmentId, String token) {
		this.id = id;
		this.fio = fio;
		this.roleId = roleId;
		this.departmentId = departmentId;
		this.token = token;
	}

	public String getFio() {
		return fio;
	}

	public int getRoleId() {
		return roleId;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public String getToken() {
		return token;
	}
}
