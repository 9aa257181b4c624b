/*
 * Represents one news video. After its JSON is parsed, the server-given name is checked to resolve
 * inside the per-news cache directory, and the file is downloaded from the video folder into that
 * directory. getMediaItem then points a MediaItem at the cached copy, labelled with originalName.
 * It needs fileNameOnServer, which only the post-parse step sets.
 */
package ru.dorrilor.extmodels.collections;

import java.io.File;
import java.io.IOException;

import ru.dorrilor.jobjects.receivable.collections.JNewsVideo;
import ru.dorrilor.mngrs.AppServerFiles;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mymodels.IMedia;
import ru.dorrilor.mymodels.MediaItem;

public class NewsVideo extends JNewsVideo implements IMedia {

    protected int departmentId;
    protected int newsId;
    private String fileNameOnServer;
    
    private String saveCacheDir;

    public NewsVideo(int departmentId, int newsId) {
        this.departmentId = departmentId;
        this.newsId = newsId;
        
        // newsId 42 gives "/news_media/42/". The other media classes here build the same path, so
        // they share one directory per news.
        this.saveCacheDir = String.format("%s%s/", 
                "/news_media/", newsId);
    }

    @Override
    protected void someWorkAfterFillWithJsonData() throws Exception {
        fileNameOnServer = checkedCacheName(this.name);
        AppServerFiles.getFile( "/department_files/video/", 
                        fileNameOnServer, saveCacheDir);
    }

    private String checkedCacheName(String name) throws IOException {
        // Canonical paths resolve "..", "." and links, so a name like "../43/v.mp4" lands outside
        // base and is rejected. The trailing separator also rejects a name that resolves to base
        // itself.
        File base = new File(CacheFiles.getDirectory(saveCacheDir), ".").getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("File name outside cache directory: " + name);
        }
        return name;
    }

    @Override
    public MediaItem getMediaItem(int reqWidth, int reqHeight) {
        final String filePath = new File(
            CacheFiles.getDirectory(saveCacheDir), fileNameOnServer)
            .getAbsolutePath();
        
        MediaItem mi = new MediaItem(filePath, 3, reqWidth, reqHeight);
        mi.setTextName(this.originalName);
        return mi;
    }
    
}
