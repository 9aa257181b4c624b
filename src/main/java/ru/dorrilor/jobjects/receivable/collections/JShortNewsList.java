/*
 * Requests the news path and parses each element of the news_list array into a JShortNews; it has
 * no database save or load of its own.
 */
package ru.dorrilor.jobjects.receivable.collections;

import ru.dorrilor.json.ParsingJson;
import ru.dorrilor.json.ReceivableArrayJson;

public class JShortNewsList  extends ReceivableArrayJson {


	@Override
	public String getRestPath() {
		return "news";
	}

	@Override
	public String getInnerTag() {
		return "news_list";
	}

	@Override
	protected ParsingJson createNewItem() {
		return new JShortNews();
	}
}
