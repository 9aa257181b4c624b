/*
 * Runs one full synchronization for an account off the main thread. It saves the account, makes
 * its server current, downloads categories, news types, departments, statuses and custom fields,
 * saves them, and then re-checks stored messages against the new lists. Results reach the owning
 * AccountSettingsActivity only through its callbacks. onPreExecute locks the screen. onPostExecute
 * reports success when doInBackground returned null and failure with the returned text otherwise.
 * A cancelled task reports through onCancelled instead.
 */
package ru.dorrilor.account;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.List;

import org.acra.ACRA;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.Database;
import ru.dorrilor.extmodels.collections.CustomFieldList;
import ru.dorrilor.extmodels.transmittable.Message;
import ru.dorrilor.jobjects.receivable.collections.JCategory;
import ru.dorrilor.jobjects.receivable.collections.JCategoryList;
import ru.dorrilor.jobjects.receivable.collections.JDepartment;
import ru.dorrilor.jobjects.receivable.collections.JDepartmentList;
import ru.dorrilor.jobjects.receivable.collections.JNewsType;
import ru.dorrilor.jobjects.receivable.collections.JNewsTypeList;
import ru.dorrilor.jobjects.receivable.collections.JStatusList;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.server.RestServer;

/**
 * The String result is the error message, and it is null on success.
 */
class AsyncSynchronization extends AsyncTask<Void, String, String> {

	Account account;
	AccountSettingsActivity activity;
	CustomFieldList customFieldList;
	JCategoryList categories;
	JNewsTypeList newsTypes;
	JDepartmentList departments;
	JStatusList jStatusList;
	Database database = MyApp.getInstance().getDatabase();

	/**
	 * Each list is bound to the account's server URL here, but nothing is fetched until
	 * doInBackground.
	 */
	public AsyncSynchronization(Account account, AccountSettingsActivity activity) {
		this.account = account;
		this.activity = activity;
		categories = new JCategoryList(account.getServerURL());
		newsTypes = new JNewsTypeList(account.getServerURL());
		departments = new JDepartmentList(account.getServerURL());
		jStatusList = new JStatusList(account.getServerURL(), false);
		customFieldList = new CustomFieldList();
	}

	@Override
	protected void onPreExecute() {
		activity.onStartSynchronization("");
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... param) {
		String s = null;
		try {
			// The created RestServer is not kept; setCurrentActiveAccountServer runs only after
			// the account has been saved and given its id.
			new RestServer(account);
			account.setId(database.ACCOUNTS.save(account));
			RestServer.setCurrentActiveAccountServer();
			categories.fillDataFromServer();
			newsTypes.fillDataFromServer();
			departments.fillDataFromServer();
			// A failed status download is reported silently and does not stop the sync; a failure
			// in any other list goes to the outer handlers and skips every save below.
			try {
				jStatusList.fillDataFromServer();
			} catch (Exception e) {
				ACRA.getErrorReporter().handleSilentException(e);
			}

			customFieldList.fillDataFromServer();
			// All lists are fetched before anything is saved, so a failed download leaves the
			// stored lists untouched.
			account.setLastSynchronize(new Date(System.currentTimeMillis()));
			account.saveInDB();
			categories.saveAllToDb();
			newsTypes.saveAllToDb();
			departments.saveAllToDb();
			jStatusList.saveAllToDb();
			customFieldList.saveAllToDb();
			database.SHORT_NEWS.deleteAll();
			database.NEWS.deleteAll();

			// Flag stored messages whose department, category or news type is no longer known
			List<Message> messages = MyApp.getInstance().getDatabase().MESSAGES.getAll();
			for (Message message : messages) {

				// Each message is judged again from scratch, so one that now matches all lists
				// loses its flag.
				message.need_edit = false;

				// Departments are checked only when isGod is true for the account.
				if (account.isGod()) {
					boolean findedDepartment = false;
					Loop: for (JDepartment department : departments.getItems()) {
						// A null field breaks out at once with the flag still false, so null
						// counts as not found. With an empty list the loop never runs and the
						// message is also flagged. The category and news type loops below work the
						// same way.
						if (message.getDepartment() == null)
							break Loop;
						if (message.getDepartment().equals(department.getName())) {
							findedDepartment = true;
						}
					}
					if (findedDepartment == false) {
						message.need_edit = true;
					}
				}

				boolean findedCategory = false;
				Loop: for (JCategory category : categories.getItems()) {
					if (message.getCategory() == null)
						break Loop;
					if (message.getCategory().equals(category.getName())) {
						findedCategory = true;
					}
				}
				if (findedCategory == false) {
					message.need_edit = true;
				}

				boolean findedNewsType = false;
				Loop: for (JNewsType newsType : newsTypes.getItems()) {
					if (message.getNewsType() == null)
						break Loop;
					if (message.getNewsType().equals(newsType.getName())) {
						findedNewsType = true;
					}
				}
				if (findedNewsType == false) {
					message.need_edit = true;
				}
				// Saved whether or not its flag changed.
				message.saveToDb();
			}

		} catch (IOException e) {
			Log.w("EX Catched AsyncSync", "" + e);
			// An unknown host gets a readable message about the address or connection; other I/O
			// errors report their toString.
			if (e instanceof UnknownHostException) {
				s = "Неправильно введен адрес сервера или отсутствует подключение к интернету. Cинхронизироваться с сервером не удалось";
			}
			else
				s = e.toString();
		} catch (Exception e) {
			Log.w("EX Catched AsyncSync", "" + e);
			s = e.toString();
		}
		return s;
	}

	@Override
	protected void onPostExecute(String errorMessage) {
		super.onPostExecute(errorMessage);
		if (errorMessage == null)
			activity.onSuccessfulSynchronization(account);
		else
			activity.onFailSynchronization(errorMessage);
	}

	@Override
	protected void onCancelled() {
		// Runs instead of onPostExecute once cancel has been called, for example from the
		// activity's onStop.
		super.onCancelled();
		activity.onCancelSynchronization("Синхронизация прервана");
	}

}
