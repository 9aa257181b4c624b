/*
 * Base download observer that keeps the path of the file being fetched; update is empty, so
 * subclasses supply the reaction.
 */
package ru.dorrilor.mngrs;

import java.util.Observable;
import java.util.Observer;

public abstract class DownloadingFileObserver implements Observer {

	String pathToFile;
	public String getPathToFile(){
		return pathToFile;
	}
	/**
	 * @param pathToFile путь к загружаемому файлу
	 */
	public DownloadingFileObserver(String pathToFile) {
		this.pathToFile=pathToFile;
	}
	
	@Override
	public void update(Observable observable, Object data) {


	}

}
