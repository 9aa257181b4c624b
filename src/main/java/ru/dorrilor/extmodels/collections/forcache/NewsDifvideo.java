/*
 * Represents one difvideo attachment of a news. After parsing, its cache file name is built from
 * department, news, number and extension, checked to stay in the per-news cache directory, and
 * downloaded from the video folder. getMediaItem picks the MediaItem code by extension and needs
 * fileNameOnServer from the post-parse step.
 */
package ru.dorrilor.extmodels.collections.forcache;

import java.io.File;
import java.io.IOException;

import ru.dorrilor.jobjects.receivable.collections.JNewsDifvideo;
import ru.dorrilor.mngrs.AppServerFiles;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mymodels.IMedia;
import ru.dorrilor.mymodels.MediaItem;

public class NewsDifvideo extends JNewsDifvideo implements IMedia {

    protected int departmentId;
    protected int newsId;
    private String fileNameOnServer;
    
    private String saveCacheDir;

    public NewsDifvideo(int departmentId, int newsId) {
        this.departmentId = departmentId;
        this.newsId = newsId;
        this.saveCacheDir = String.format("%s%s/", 
                "/news_media/", newsId);
    }

    @Override
    protected void someWorkAfterFillWithJsonData() throws Exception {
        // For department 7, news 42, num 3 and extension "mp4" the name is "difvideo_7_42_3.mp4",
        // stored under "/news_media/42/".
        fileNameOnServer = checkedCacheName(getFilePath(
                 departmentId, newsId, num, extension));
            AppServerFiles.getFile( "/department_files/video/", 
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

    private String getFilePath(int departmentId, int newsId, int num, String ext) {
        return String.format("difvideo_%s_%s_%s.%s", 
                departmentId, newsId, num, ext);
    }

    @Override
    public MediaItem getMediaItem(int reqWidth, int reqHeight) {
        final String filePath = new File(
            CacheFiles.getDirectory(saveCacheDir), fileNameOnServer)
            .getAbsolutePath();
        MediaItem mi;
        // Only exactly "3gp" gets code 1 and no text name; any other extension, including "3GP",
        // gets code 4 labelled with name. extension must be non-null.
        if (extension.equals("3gp")){
            mi = new MediaItem(filePath, 1, reqWidth, reqHeight);
        }else{
            mi = new MediaItem(filePath, 4, reqWidth, reqHeight);
            mi.setTextName(this.name);
        }
        
        return mi;
    }
}
