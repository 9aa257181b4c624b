/*
 * Holds one account's server, login data and the profile filled in after authentication, with role
 * checks and database writes. The short constructor is for a new login; the long one rebuilds a
 * stored row with its id. The id stays -1 until saveInDB or setId stores a value. Role checks
 * compare roleId with two fixed ids. Both save methods go through MyApp's database object.
 */
package ru.dorrilor.mymodels;

import java.util.Date;

import ru.dorrilor.MyApp;

/**
 * The account on a news server, one row of tables/TAccounts (which keeps is_active itself). An id
 * of -1 marks an account that is not saved yet.
 */
public class Account {
	/**
	 * Role ids as the authentication answer gives them in role_id. Only the god role may choose
	 * the department of a news item.
	 */
	private static final int ADMIN_ROLE_ID = 1;
	private static final int GOD_ROLE_ID = 8;

	private long id = -1;
	private String serverURL;
	private String server;
	public String login;
	public String password;
	private boolean isHash;
	private Date lastSynchronize;
	private int userId;
	private String fio;
	private int roleId;
	/**
	 * Integer rather than int, so that no department is null and not 0.
	 */
	private Integer departmentId;
	private String matrix;
	private String token;

	/**
	 * A new account: never synchronised (lastSynchronize is the zero date) and without a token, so
	 * the first RestServer for it authorizes.
	 * @param serverURL адрес сервера со схемой, например http://host
	 * @param server название сервера для показа
	 * @param isHash пароль получен из конфигурации по хеш-ключу
	 */
	public Account(String serverURL, String server, String login, String password, boolean isHash) {
		this.serverURL = serverURL;
		this.server = server;
		this.login = login;
		this.password = password;
		this.isHash = isHash;
		this.lastSynchronize = new Date(0);
	}

	public Account(long id, String serverURL, String server, String login, String password, boolean isHash,
			Date lastSynchronize, int userId, String fio, int roleId, Integer departmentId, String matrix, String token) {
		// Reuses the short constructor, then overwrites its zero lastSynchronize and -1 id with
		// the stored ones.
		this(serverURL, server, login, password, isHash);
		this.id = id;
		this.lastSynchronize = lastSynchronize;
		this.userId = userId;
		this.fio = fio;
		this.roleId = roleId;
		this.departmentId = departmentId;
		this.matrix = matrix;
		this.token = token;
	}

	public long getId() {
		return id;
	}

	/**
	 * Takes what TAccounts.save returns: null (the save failed) leaves the account unsaved.
	 */
	public void setId(Long id) {
		this.id = (id == null) ? -1 : id;
	}

	public String getServerURL() {
		return serverURL;
	}

	public String getServer() {
		return server;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public boolean isHash() {
		return isHash;
	}

	public Date getLastSynchronize() {
		return lastSynchronize;
	}

	public void setLastSynchronize(Date lastSynchronize) {
		this.lastSynchronize = lastSynchronize;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getFio() {
		return fio;
	}

	public void setFio(String fio) {
		this.fio = fio;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	/**
	 * Null when the user has no department.
	 */
	public Integer getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(Integer departmentId) {
		this.departmentId = departmentId;
	}

	public String getMatrix() {
		return matrix;
	}

	public void setMatrix(String matrix) {
		this.matrix = matrix;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isGod() {
		// Exact match: every roleId other than 8 is not god.
		return roleId == GOD_ROLE_ID;
	}

	/**
	 * Администратор может утверждать, архивировать и удалять новости
	 */
	public boolean isAdmin() {
		return roleId == ADMIN_ROLE_ID;
	}

	public boolean isUser() {
		// Covers every role other than 1 and 8, including 0 in an account made by the short
		// constructor and never filled in.
		return !isAdmin() && !isGod();
	}

	/**
	 * Saves the account as the active one. The id of the written row is kept; a failed save keeps
	 * the old id.
	 */
	public void saveInDB() {
		// MyApp holds the one database object this write goes through.
		Long newId = MyApp.getInstance().getDatabase().ACCOUNTS.save(this);
		if (newId != null)
			id = newId;
	}

	/**
	 * Writes only the token to the row of this id; an unsaved account (id -1) changes nothing.
	 */
	public void saveTokenInDB() {
		MyApp.getInstance().getDatabase().ACCOUNTS.updateToken(this);
	}
}
