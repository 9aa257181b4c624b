/*
 * Checks plain decimal degrees. The sign is dropped with Math.abs, so the magnitude must lie in
 * 0..90 for latitude and 0..180 for longitude; for example, -155.7965 passes as a longitude but
 * not as a latitude.
 */
package ru.dorrilor.location;

import java.util.ArrayList;
import java.util.List;

public class FormatDDdddddd extends Format {
	public FormatDDdddddd() {
		name = "Формат-ГГ.ГГГГГГ";
		description = "Градусы в виде десятичной дроби\nзапись 155.7965 означает 155.7965°";
	}

	public String getErrors(Double latitude, Double longitude) {
		List<String> errors = new ArrayList<String>();

		if (latitude != null)
			errors.add(inRangeFrom0to90(Math.abs(latitude)));

		if (longitude != null)
			errors.add(inRangeFrom0to180(Math.abs(longitude)));

		return concatElementsWithLineBreaks(errors);
	}
}
