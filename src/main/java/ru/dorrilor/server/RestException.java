/*
 * Carries an error message and defines constants for the messages that callers test for by exact
 * equality. A null message is stored as an empty string, so getMessage never returns null.
 * toString replaces the empty case with a fixed text and turns "!!!" into "!".
 */
package ru.dorrilor.server;

public class RestException extends Exception {
	private static final long serialVersionUID = -5443887308750145118L;
	public static final String NO_PHOTO = "Фотографий нет!";
	public static final String NO_ACCOUNT = "Отсутствует настроенный аккаунт приложения";
	public static final String NOT_AUTHORIZED = "Вы не прошли авторизацию в системе";
	private String errorMessage="";

	public RestException(String errorMessage) {
		if(errorMessage!=null)
			this.errorMessage = errorMessage;
	}

	@Override
	public String getMessage() {
		return errorMessage;
	}

	@Override
	public String toString() {
		return this.getMessage().equals("") ? "Запрос выполнен не удачно. res = 0; resText=\"\" throwed RestException"
				: this.getMessage().replace("!!!", "!");
	}

	public boolean isNotAuthorizedException(){
		return errorMessage.equals(NOT_AUTHORIZED);
	}
	public boolean isNoPhotoException(){
		return errorMessage.equals(NO_PHOTO);
	}

}
