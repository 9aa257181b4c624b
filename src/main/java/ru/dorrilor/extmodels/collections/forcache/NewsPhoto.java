/*
 * Represents one news photo. After parsing, its name photo_<department>_<news>_<num>.<ext> is
 * checked to stay inside the per-news cache directory. The image is then fetched from the photos
 * folder into that cache, and the returned value is ignored. getPhotoCacheFile and getMediaItem
 * both point at the cached copy and need fileNameOnServer from that step.
 */
package ru.dorrilor.extmodels.collections.forcache;

import java.io.File;
import java.io.IOException;

import ru.dorrilor.jobjects.receivable.collections.JNewsPhoto;
import ru.dorrilor.mngrs.AppServerFiles;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mymodels.IMedia;
import ru.dorrilor.mymodels.MediaItem;

public class NewsPhoto extends JNewsPhoto implements IMedia{

    protected int departmentId;
    protected int newsId;
    private String fileNameOnServer;

    private String saveCacheDir;
    
    public NewsPhoto(int departmentId, int newsId) {
        this.departmentId = departmentId;
        this.newsId = newsId;
        this.saveCacheDir = String.format("%s%s/", 
                "/news_media/", newsId);
    }

    @Override
    protected void someWorkAfterFillWithJsonData() throws Exception {
        // With department 7, news 42, num 2 and "jpg" this is "photo_7_42_2.jpg" in
        // "/news_media/42/".
        fileNameOnServer = checkedCacheName(getPhotoPath(
                departmentId, newsId, num, extension));
        //пробуем загрузить фото с сервера и поместить его в кэш
        AppServerFiles.getImage("/department_files/photos/",
                fileNameOnServer, saveCacheDir);
    }

    private String checkedCacheName(String name) throws IOException {
        File base = new File(CacheFiles.getDirectory(saveCacheDir), ".").getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("File name outside cache directory: " + name);
        }
        return name;
    }
    
    private String getPhotoPath(int departmentId, int newsId, int num, String ext) {
        return String.format("photo_%s_%s_%s.%s", 
                departmentId, newsId,
                num, ext);
    }

    /**
     * Возвращает файл фото в кэше
     */
    public File getPhotoCacheFile() {
        // Builds the path only; it does not check that the download succeeded or that the file
        // exists. Before the post-parse step fileNameOnServer is null, and the File constructor
        // throws NullPointerException.
        return new File(CacheFiles.getDirectory(saveCacheDir), 
                fileNameOnServer); 
    }

    @Override
    public MediaItem getMediaItem(int reqWidth, int reqHeight) {
        final String filePath = new File(
            CacheFiles.getDirectory(saveCacheDir), fileNameOnServer)
            .getAbsolutePath();
        
        MediaItem mi = new MediaItem(filePath, 2, reqWidth, reqHeight);
        return mi;
    }
}
