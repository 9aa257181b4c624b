/*
 * Builds the photo list of one news. createNewItem makes each item a NewsPhoto with this list's
 * departmentId and the parent's newsId, and getItems returns them as NewsPhoto.
 */
package ru.dorrilor.extmodels.collections.forcache;

import java.util.List;

import ru.dorrilor.jobjects.receivable.collections.JNewsPhotoList;

public class NewsPhotoList extends JNewsPhotoList {

    int departmentId;
    
    public NewsPhotoList(int departmentId, int newsId) {
        super(newsId);
        this.departmentId = departmentId;
    }
    
    @Override
    protected NewsPhoto createNewItem(){
        return new NewsPhoto(departmentId, newsId);
    }
    
    @Override
    public List<NewsPhoto> getItems(){
        return (List<NewsPhoto>)super.getItems();
    }
}
