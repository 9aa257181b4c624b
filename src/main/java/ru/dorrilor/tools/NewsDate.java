/*
 * Parses server timestamps of the form "yyyy-MM-dd HH:mm:ssZ" and reformats them either as a day
 * and full month name in Russian or as a device-locale string. It returns PARSE_ERROR instead of
 * throwing when the input does not match.
 */
package ru.dorrilor.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NewsDate {
	public static final String PARSE_ERROR="parse error";
	static Locale locale=new Locale("ru");
	/**
	 * SimpleDateFormat is not thread-safe, so these shared static instances must be used from one
	 * thread at a time.
	 */
	static SimpleDateFormat formatterOut = 
			new SimpleDateFormat("d MMMM",locale);
	
	/**
	 * The Z pattern expects a numeric zone offset such as +0300 right after the seconds, with no
	 * space.
	 */
	static SimpleDateFormat formatterIn= 
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ",locale);

	public static String getFormattedNewsDateString(String newsDateString){
		String result=PARSE_ERROR;
		try {
			Date date=getDate(newsDateString);
			result = formatterOut.format(date);
		} catch (ParseException e) {
		}
		return result;
	}
	
	public static Date getDate(String newsDateString) throws ParseException{
		// A null argument throws NullPointerException rather than ParseException, so the wrappers
		// below do not catch it.
		Date result = formatterIn.parse(newsDateString);	
		return result;
	}

	public static String getNewsDateString(String newsDate) {
		String result=PARSE_ERROR;
		try {
			Date date=getDate(newsDate);
			// toLocaleString formats with the device's default locale, not the Russian locale used
			// for parsing.
			result = date.toLocaleString();
		} catch (ParseException e) {
		}
		return result;
	}
}
