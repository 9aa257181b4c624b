/*
 * Gathers the four media lists of one news item and turns them into MediaItem thumbnails. All four
 * lists are built for the same department and news id. They are filled either from the server by
 * fillDataFromServer or from saved strings by fillFromDb. getItems then merges them in a fixed
 * order, giving every thumbnail the icon size fixed at construction.
 */
package ru.dorrilor.mymodels;

import java.util.ArrayList;
import java.util.List;

import ru.dorrilor.extmodels.collections.NewsDifvideoList;
import ru.dorrilor.extmodels.collections.NewsFileList;
import ru.dorrilor.extmodels.collections.NewsPhotoList;
import ru.dorrilor.extmodels.collections.NewsSoundList;

/**
 * Все медиа одной новости: фото, видео, аудио и файлы, с сервера или из кеша TNews.
 */
public class NewsMedia {
	public NewsPhotoList newsPhotoList;
	public NewsDifvideoList newsDifvideoList;
	public NewsSoundList newsSoundList;
	public NewsFileList newsFileList;
	private int iconWidth, iconHeight;

	/**
	 * The lists are only constructed here and filling is left to fillDataFromServer or fillFromDb,
	 * so getItems called before either returns whatever the unfilled lists hold.
	 */
	public NewsMedia(int departmentId, int newsId, int iconWidth, int iconHeight) {
		newsPhotoList = new NewsPhotoList(departmentId, newsId);
		newsDifvideoList = new NewsDifvideoList(departmentId, newsId);
		newsSoundList = new NewsSoundList(departmentId, newsId);
		newsFileList = new NewsFileList(departmentId, newsId);
		this.iconWidth = iconWidth;
		this.iconHeight = iconHeight;
	}

	/**
	 * Each list keeps its response, for TNews.save.
	 */
	public void fillDataFromServer() throws Exception {
		// The lists are fetched one after another, so an exception from one stops the rest; lists
		// later in this order stay as they were and the exception reaches the caller.
		newsPhotoList.fillDataFromServer();
		newsDifvideoList.fillDataFromServer();
		newsSoundList.fillDataFromServer();
		newsFileList.fillDataFromServer();
	}

	/**
	 * Takes the saved responses in the TNews column order; a list saved without one (null) stays
	 * empty.
	 */
	public void fillFromDb(String photo, String video, String sound, String file) throws Exception {
		// Each column is checked on its own, so a news item saved with only photos (photo
		// non-null, the other three null) fills just the photo list.
		if (photo != null)
			newsPhotoList.fillFromDb(photo);
		if (video != null)
			newsDifvideoList.fillFromDb(video);
		if (sound != null)
			newsSoundList.fillFromDb(sound);
		if (file != null)
			newsFileList.fillFromDb(file);
	}

	/**
	 * Photos, video, audio, then files, each with a thumbnail of the icon size.
	 */
	public List<MediaItem> getItems() {
		// Everything is collected as IMedia first so that items of all four list types can be
		// converted in one loop; the order of the addAll calls is the order the caller sees.
		List<IMedia> media = new ArrayList<IMedia>();
		media.addAll(newsPhotoList.getItems());
		media.addAll(newsDifvideoList.getItems());
		media.addAll(newsSoundList.getItems());
		media.addAll(newsFileList.getItems());
		List<MediaItem> items = new ArrayList<MediaItem>();
		// Every item is given the same width and height from the constructor, giving one MediaItem
		// per media entry and an empty list when all four lists are empty.
		for (IMedia m : media)
			items.add(m.getMediaItem(iconWidth, iconHeight));
		return items;
	}
}
