/*
 * One method: returns a MediaItem prepared for the given thumbnail width and height.
 */
package ru.dorrilor.mymodels;

/**
 * A media item of a news item that can be shown in the gallery.
 */
public interface IMedia {
	MediaItem getMediaItem(int reqWidth, int reqHeight);
}
