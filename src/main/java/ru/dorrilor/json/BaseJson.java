/*
 * Adds the server exchange: filling from a given or default server, using a REST path and a
 * response tag.
 */
package ru.dorrilor.json;

import ru.dorrilor.server.RestServer;

public abstract class BaseJson extends ParsingJson {
	
	protected abstract boolean fillDataFromServer(RestServer server) throws Exception;
	public abstract boolean fillDataFromServer() throws Exception;
	public abstract String getRestPath();
	protected abstract String getInnerTag();

}
