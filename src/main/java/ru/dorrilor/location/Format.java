/*
 * Base of the coordinate formats: each subclass sets its name and description and builds error
 * text in getErrors from the range helpers here, and a null result means the values are valid.
 */
package ru.dorrilor.location;

import java.util.List;

public abstract class Format {

	protected String name;
	protected String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The range helpers return null for a valid value or a Russian message; the degree bounds are
	 * inclusive, so 90 and 180 pass.
	 */
	protected String inRangeFrom0to90(double val) {
		return (val>=0 ? (val<=90? null :"Широта > 90°") : "Широта < 0°");
	}

	protected String inRangeFrom0to180(double val) {
		return (val>=0 ? (val<=180? null :"Долгота > 180°") : "Долгота < 0°");
	}

	/**
	 * Here 60 itself fails and gives timeName + " > 60".
	 */
	protected String inRangeFrom0to60(double val, String timeName) {
		return  val>=0 ? val<60 ? null : timeName+" > 60" : timeName+ " < 0" ;
	}

	/**
	 * Null entries are skipped and each message ends with a newline, so ["a", null] gives "a\n";
	 * with no messages the result is null, which IsCorrect reads as valid.
	 */
	protected String concatElementsWithLineBreaks(List<String> errors) {
		String errorsMessage="";
		for (String error : errors) 
			if (error!=null) errorsMessage+=error+"\n";
		if (errorsMessage.equals("")) errorsMessage=null;
		return errorsMessage;
	}

	 // у каждого формата формируем проверку значений на корректность и значение в случае некорректности
	public abstract String getErrors(Double latitude, Double longitude);

	public boolean IsCorrect(double latitude, double longitude) {
		return getErrors(latitude, longitude)==null;
	}

}
