/*
 * Lists the comments of one news item from news/{newsId}/comments, parsing each element of the
 * comments array into a JNewsComment through the inherited fill logic; for newsId 7 the path is
 * news/7/comments.
 */
package ru.dorrilor.jobjects.receivable.collections;

import ru.dorrilor.json.ParsingJson;
import ru.dorrilor.json.ReceivableArrayJson;

/**Список комментариев к новости*/
public class JNewsCommentList extends ReceivableArrayJson{
	
	int newsId;
	
	public JNewsCommentList(int newsId){
		this.newsId = newsId;
	}

	@Override
	protected ParsingJson createNewItem() {
		return new JNewsComment();
	}

	@Override
	public String getRestPath() {
		return String.format("news/%s/comments", newsId);
	}

	@Override
	protected String getInnerTag() {
		return "comments";
	}

}
