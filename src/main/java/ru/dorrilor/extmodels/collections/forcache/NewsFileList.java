/*
 * Builds the file list of one news. createNewItem makes each item a NewsFile with this list's
 * departmentId and the parent's newsId, and getItems returns them typed as NewsFile.
 */
package ru.dorrilor.extmodels.collections.forcache;

import java.util.List;

import ru.dorrilor.jobjects.receivable.collections.JNewsFileList;
import ru.dorrilor.json.ParsingJson;

public class NewsFileList extends JNewsFileList {

    int departmentId;
    
    public NewsFileList(int departmentId, int newsId) {
        super(newsId);
        this.departmentId = departmentId;
    }
    
    @Override
    protected ParsingJson createNewItem(){
        return new NewsFile(departmentId, newsId);
    }
    
    @Override
    public List<NewsFile> getItems(){
        return (List<NewsFile>)super.getItems();
    }
}
