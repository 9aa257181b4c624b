/*
 * Represents one file attached to a news. After parsing, the name
 * files_<department>_<news>_<num>.<ext> is checked against the per-news cache directory and
 * downloaded from the dif_files folder into it. getMediaItem then serves it as a MediaItem with
 * code 3 and the entry's name. fileNameOnServer is null until the post-parse step runs.
 */
package ru.dorrilor.extmodels.collections.forcache;

import java.io.File;
import java.io.IOException;

import ru.dorrilor.jobjects.receivable.collections.JNewsFile;
import ru.dorrilor.mngrs.AppServerFiles;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mymodels.IMedia;
import ru.dorrilor.mymodels.MediaItem;

public class NewsFile extends JNewsFile implements IMedia {

    protected int departmentId;
    protected int newsId;
    private String fileNameOnServer;
    
    private String saveCacheDir;

    public NewsFile(int departmentId, int newsId) {
        this.departmentId = departmentId;
        this.newsId = newsId;
        
        this.saveCacheDir = String.format("%s%s/", 
                "/news_media/", newsId);
    }

    @Override
    protected void someWorkAfterFillWithJsonData() throws Exception {
        fileNameOnServer = checkedCacheName(getFilePath(
                departmentId, newsId, num, extension));
        AppServerFiles.getFile("/department_files/dif_files/", 
                fileNameOnServer, saveCacheDir);
    }

    private String checkedCacheName(String name) throws IOException {
        // Canonical resolution rejects any name that leaves the base. For example, base
        // "/c/news_media/42" and name "../43/x" give "/c/news_media/43/x", which lacks the
        // "/c/news_media/42/" prefix.
        File base = new File(CacheFiles.getDirectory(saveCacheDir), ".").getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("File name outside cache directory: " + name);
        }
        return name;
    }

    private String getFilePath(int departmentId, int newsId, int num, String ext) {
        // Department 7, news 42, num 1 and "pdf" give "files_7_42_1.pdf".
        return String.format("files_%s_%s_%s.%s", 
                departmentId, newsId, num, ext);
    }

    @Override
    public MediaItem getMediaItem(int reqWidth, int reqHeight) {
        final String filePath = new File(
            CacheFiles.getDirectory(saveCacheDir), fileNameOnServer)
            .getAbsolutePath();
        
        MediaItem mi = new MediaItem(filePath, 3, reqWidth, reqHeight);
        mi.setTextName(this.name);
        return mi;
    }
}
