/*
 * Builds the difvideo list of one news. createNewItem makes each item a NewsDifvideo with this
 * list's departmentId and the parent's newsId, and getItems returns the inherited items under that
 * type.
 */
package ru.dorrilor.extmodels.collections.forcache;

import java.util.List;

import ru.dorrilor.jobjects.receivable.collections.JNewsDifvideoList;
import ru.dorrilor.json.ParsingJson;

public class NewsDifvideoList extends JNewsDifvideoList {

    int departmentId;
    
    public NewsDifvideoList(int departmentId, int newsId) {
        super(newsId);
        this.departmentId = departmentId;
    }
    
    @Override
    protected ParsingJson createNewItem(){
        return new NewsDifvideo(departmentId, newsId);
    }
    
    @Override
    public List<NewsDifvideo> getItems(){
        return (List<NewsDifvideo>)super.getItems();
    }
}
