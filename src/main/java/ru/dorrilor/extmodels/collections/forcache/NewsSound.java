/*
 * Represents one news sound. After parsing, sounds_<department>_<news>_<num>.<ext> is checked to
 * resolve inside the per-news cache directory and downloaded from the sounds folder into it.
 * getMediaItem wraps that cached path as a MediaItem with code 0 and the entry's name. Both the
 * download and getMediaItem rely on the post-parse step having set fileNameOnServer.
 */
package ru.dorrilor.extmodels.collections.forcache;

import java.io.File;
import java.io.IOException;

import ru.dorrilor.jobjects.receivable.collections.JNewsSound;
import ru.dorrilor.mngrs.AppServerFiles;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mymodels.IMedia;
import ru.dorrilor.mymodels.MediaItem;

public class NewsSound extends JNewsSound implements IMedia{

    protected int departmentId;
    protected int newsId;
    private String fileNameOnServer;
    
    private String saveCacheDir;

    public NewsSound(int departmentId, int newsId) {
        this.departmentId = departmentId;
        this.newsId = newsId;
        this.saveCacheDir = String.format("%s%s/", 
                "/news_media/", newsId);
    }

    @Override
    protected void someWorkAfterFillWithJsonData() throws Exception {
        // Department 7, news 42, num 3 and "mp3" give "sounds_7_42_3.mp3".
        fileNameOnServer = checkedCacheName(getFilePath(
                 departmentId, newsId, num, extension));
            AppServerFiles.getFile( "/department_files/sounds/", 
                        fileNameOnServer, saveCacheDir);
    }

    private String checkedCacheName(String name) throws IOException {
        File base = new File(CacheFiles.getDirectory(saveCacheDir), ".").getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        // The separator suffix stops a sibling such as a base ending in "/421" from passing as
        // inside a base ending in "/42". It also rejects a name that resolves to the base itself.
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("File name outside cache directory: " + name);
        }
        return name;
    }

    private String getFilePath(int departmentId, int newsId, int num, String ext) {
        return String.format("sounds_%s_%s_%s.%s", 
                departmentId, newsId, num, ext);
    }

    @Override
    public MediaItem getMediaItem(int reqWidth, int reqHeight) {
        final String filePath = new File(
            CacheFiles.getDirectory(saveCacheDir), fileNameOnServer)
            .getAbsolutePath();
        
        MediaItem mi = new MediaItem(filePath, 0, reqWidth, reqHeight);
        mi.setTextName(this.name);
        return mi;
    }
}
