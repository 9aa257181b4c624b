/*
 * Checks how an Account is written to and read back from the accounts table, and which row MyApp
 * reports as active. signedIn fills an account as sign-in would, saveInDB and TAccounts.save store
 * it, and MyApp.getInstance().getAccount() reads the active one back. The token test shows
 * saveTokenInDB touching one column of a saved row. The role test maps role ids to the three role
 * checks.
 */
package ru.dorrilor.mymodels;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.dorrilor.MyApp;
import ru.dorrilor.tables.TAccounts;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The accounts table object, used both to save an account as synchronisation code does and to
	 * count rows.
	 */
	private TAccounts accounts() {
		return MyApp.getInstance().getDatabase().ACCOUNTS;
	}

	/** An account as JAuthentication fills it after signing in. */
	private Account signedIn(String login, Integer departmentId) {
		// Every account made here shares one server, so accounts differ only by login; user 7,
		// role 8 and matrix "m1" are common to all.
		Account account = new Account("http://127.0.0.1:8080", "127.0.0.1:8080", login, "secret", false);
		account.setUserId(7);
		account.setFio("Иванов Иван");
		account.setRoleId(8);
		account.setDepartmentId(departmentId);
		account.setMatrix("m1");
		account.setToken("token-" + login);
		return account;
	}

	@Test
	public void savedAccountIsReadBackWholeAndStaysTheActiveOne() {
		Account ivanov = signedIn("ivanov", 3);
		// A fixed time lets the read-back below compare exact milliseconds.
		ivanov.setLastSynchronize(new Date(1400000000000L));
		ivanov.saveInDB();
		long id = ivanov.getId();
		assertTrue(id > 0);

		// Saved the way AsyncSynchronization does before its first synchronisation
		Account petrov = signedIn("petrov", null);
		// Saving through the table returns the new row id, which must be set by hand; this row
		// then becomes the active one.
		petrov.setId(accounts().save(petrov));
		Account active = MyApp.getInstance().getAccount();
		assertEquals(petrov.getId(), active.getId());
		assertNull(active.getDepartmentId());
		// No last synchronisation was set, and it reads back as time 0, not as null; the
		// department likewise stays null.
		assertEquals(0, active.getLastSynchronize().getTime());

		// The same server and login rewrite their row and make it active again
		ivanov.saveInDB();
		assertEquals(id, ivanov.getId());
		active = MyApp.getInstance().getAccount();
		assertEquals(id, active.getId());
		assertEquals("http://127.0.0.1:8080", active.getServerURL());
		assertEquals("127.0.0.1:8080", active.getServer());
		assertEquals("ivanov", active.getLogin());
		assertEquals("secret", active.getPassword());
		assertFalse(active.isHash());
		assertEquals(1400000000000L, active.getLastSynchronize().getTime());
		assertEquals(7, active.getUserId());
		assertEquals("Иванов Иван", active.getFio());
		assertEquals(8, active.getRoleId());
		assertEquals(Integer.valueOf(3), active.getDepartmentId());
		assertEquals("m1", active.getMatrix());
		assertEquals("token-ivanov", active.getToken());
		assertEquals(2, accounts().getAll().size());
	}

	@Test
	public void tokenUpdateWritesOnlyTheTokenOfASavedAccount() {
		signedIn("ivanov", 3).saveInDB();
		Account active = MyApp.getInstance().getAccount();
		active.setToken("fresh");
		active.setFio("Другое имя");
		// The fio change is not written, as the next lines show; only the token reaches the row.
		active.saveTokenInDB();
		assertEquals("fresh", MyApp.getInstance().getAccount().getToken());
		assertEquals("Иванов Иван", MyApp.getInstance().getAccount().getFio());

		// A service account that is never saved (id -1) changes no row
		Account unsaved = signedIn("ivanov", 3);
		unsaved.setToken("other");
		// An account built but never saved has no row to match, so the active token stays "fresh"
		// and no row is added.
		unsaved.saveTokenInDB();
		assertEquals("fresh", MyApp.getInstance().getAccount().getToken());
		assertEquals(1, accounts().getAll().size());
	}

	@Test
	public void rolesFollowTheRoleId() {
		Account account = signedIn("ivanov", 3);
		// Role 8 counts as god only, role 1 as admin only and role 3 as user only.
		assertTrue(account.isGod() && !account.isAdmin() && !account.isUser());
		account.setRoleId(1);
		assertTrue(!account.isGod() && account.isAdmin() && !account.isUser());
		account.setRoleId(3);
		assertTrue(!account.isGod() && !account.isAdmin() && account.isUser());
	}
}
