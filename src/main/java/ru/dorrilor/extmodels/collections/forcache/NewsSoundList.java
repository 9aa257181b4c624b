/*
 * Builds the sound list of one news. createNewItem makes each item a NewsSound with this list's
 * departmentId and the parent's newsId, and getItems returns them typed as NewsSound.
 */
package ru.dorrilor.extmodels.collections.forcache;

import java.util.List;

import ru.dorrilor.jobjects.receivable.collections.JNewsSoundList;
import ru.dorrilor.json.ParsingJson;

public class NewsSoundList extends JNewsSoundList {

    int departmentId;
    
    public NewsSoundList(int departmentId, int newsId) {
        super(newsId);
        this.departmentId = departmentId;
    }
    
    @Override
    protected ParsingJson createNewItem(){
        return new NewsSound(departmentId, newsId);
    }
    
    @Override
    public List<NewsSound> getItems(){
        return (List<NewsSound>)super.getItems();
    }
}
