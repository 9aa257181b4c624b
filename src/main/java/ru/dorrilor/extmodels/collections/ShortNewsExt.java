/*
 * Extends the short news model with images. After the JSON fill it downloads the main photo into
 * the cache, by the old or new API as chosen by isOldApi. It then loads the department logo,
 * category, news type and confirmed icons, plus a formatted date, into fields. The main photo
 * bitmap itself is read lazily by getMainPhotoImage and can be dropped with forgetMainPhotoImage,
 * after which the next get reloads it. The JSON constructor runs parsing and image loading in one
 * go; the no-argument constructor leaves both to the caller, with imageLoad for the images.
 */
package ru.dorrilor.extmodels.collections;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;

import org.json.JSONObject;

import ru.dorrilor.jobjects.receivable.collections.JShortNews;
import ru.dorrilor.mngrs.AppResources;
import ru.dorrilor.mngrs.AppServerFiles;
import ru.dorrilor.tools.Confirmed;
import ru.dorrilor.tools.MainPhoto;
import ru.dorrilor.tools.NewsDate;

/**
 * JShortNews с загрузкой изображений
 */
public class ShortNewsExt extends JShortNews {

    protected Bitmap departmentImage;
    protected Bitmap categoryImage;
    protected Bitmap newsTypeImage;
    protected Bitmap confirmedImage;
    /**
     * Главное фото новости
     */
    protected Bitmap mainPhotoImage;
    /**
     * Дата новости в форматированном формате.
     */
    protected String formattedNewsDateString;
    
    public void imageLoad() throws Exception {
        someWorkAfterFillWithJsonData();
    }
    
    @Override
    protected void someWorkAfterFillWithJsonData() throws Exception {
        
        // Main photo download failures are not caught here, so they propagate to the caller and
        // all icon loading below is skipped.
        if (isOldApi) {
            MainPhoto.downloadMainPhotoToCache(this.getNumMainPhoto());
        }else {
            MainPhoto.downloadMainPhotoToCacheNewApi(this.id, numMainPhoto);
        }
        // A logo failure is logged on its own, so the remaining icons are still tried.
        try {
            departmentImage = AppServerFiles.getImage(
                    "/department_files/department_logo/", 
                    getDepartmentLogo());
        } catch (Exception e) {
            Log.e("ShortNewsExt", "departmentImage download error " + e);
        }
        
        // One try covers these four steps: if getCategoryImage throws, newsTypeImage,
        // confirmedImage and formattedNewsDateString keep their previous values.
        try {
            categoryImage = AppServerFiles.getCategoryImage(getCategoryId());
            newsTypeImage = AppServerFiles.getImage(
                    "/department_files/department_icons/", 
                    getNewsTypeIcon());
            confirmedImage = Confirmed.getConfirmedImage(getConfirmed());
            formattedNewsDateString = NewsDate.getFormattedNewsDateString(
                    getNewsDate());
        } catch (Exception e) {
            Log.e("ShortNewsExt", "other iconse download error " + e);
        }
    }

    public Bitmap getConfirmedImage() {
        return confirmedImage;
    }
    
    public Bitmap getDepartmentLogoImage() {
        return departmentImage;
    }

    public Bitmap getCategoryLogoImage() {
        return categoryImage;
    }

    public Bitmap getNewsTypeLogoImage() {
        return newsTypeImage;
    }
    
    /**
     * Лениво возвращаем главное фото новости.
     */
    public Bitmap getMainPhotoImage() {
        // Loads only while the field is null. After an IOException it stays null, so the next call
        // tries again.
        if (mainPhotoImage == null) {
            try {
                if (isOldApi) {
                    mainPhotoImage = MainPhoto.getMainPhotoBitmap(
                        this.getNumMainPhoto()
                    );
                }else {
                    mainPhotoImage = MainPhoto.getMainPhotoBitmapNewApi(
                            this.id, this.numMainPhoto);
                }
            } catch (IOException e) {
                Log.e("ShortNewsExt lazy getMainPhotoImage", e.toString());
                e.printStackTrace();
            }
        }
        return mainPhotoImage;
    }

    /**Забываем про это фото с целью освобождения памяти*/
    public void forgetMainPhotoImage() {
        if (mainPhotoImage != null) {
            mainPhotoImage = null;
        }
    }
    /**    
    * отметки наличия места на карте
    */
    protected Boolean havePoint = null;
    /**
     * возвращаем картинку, если есть привязка к карте, или null, если нет
     */
    public Bitmap getHavePointImage() {
        // The parser sets hasPoint (JShortNews); havePoint is never assigned.
        if (hasPoint) {
            return AppResources.getHavePointImage();
        }else {
            return null;
        }        
    }
 
    public String getFormattedNewsDateString() {
        return this.formattedNewsDateString;
    }
    
    public String getNewsDateString() {
        return NewsDate.getNewsDateString(this.getNewsDate());
    }

    public Boolean getHavePoint() {
        return havePoint;
    }

    public boolean isArchive() {
        // Archived only when archive is exactly "t". archive must be non-null, or equals throws
        // NullPointerException.
        return this.archive.equals("t");
    }
    
    /**
     * Незагруженная новость.
     */
    public ShortNewsExt(){}
    
    public ShortNewsExt(String jsonString) throws Exception  {
        // A malformed string throws JSONException here, before any fill or download happens.
        JSONObject j = new JSONObject(jsonString);
        this.fillWithJsonData(j);
        //загрузка картинок
        this.someWorkAfterFillWithJsonData();
    }    
}
