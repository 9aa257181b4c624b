/*
 * Builds the video list of one news. createNewItem makes each item a NewsVideo carrying this
 * list's departmentId and the newsId kept by the parent, and getItems returns the inherited items
 * typed as NewsVideo.
 */
package ru.dorrilor.extmodels.collections;

import java.util.List;

import ru.dorrilor.jobjects.receivable.collections.JNewsVideoList;
import ru.dorrilor.json.ParsingJson;

public class NewsVideoList extends JNewsVideoList {

    int departmentId;
    
    public NewsVideoList(int departmentId, int newsId) {
        super(newsId);
        this.departmentId = departmentId;
    }
    
    @Override
    protected ParsingJson createNewItem(){
        return new NewsVideo(departmentId, newsId);
    }
    
    @Override
    public List<NewsVideo> getItems(){
        return (List<NewsVideo>)super.getItems();
    }
}
