package ru.dorrilor.location;

import java.util.ArrayList;
import java.util.List;

public class FormatDDMMss extends Format {
	public FormatDDMMss() {
		name = "Формат-ГГММ.СС";
		description = "Градусы,минуты,секунды\nзапись 13429.08 означает 134°29'08\"";
	}

	/**
	 * The layout is DDMM.ss. Example: 13429.08 means 134°, 29', 8". Digits past hundredths are
	 * dropped by the int casts. A null argument skips that axis.
	 */
	public String getErrors(Double latitude, Double longitude) {
		List<String> errors = new ArrayList<String>();

		if (latitude != null) {
			Double d = Math.abs(latitude);
			int DDMM = d.intValue(); // получим долые градусы и минуты
			int DD = DDMM / 100; // получим целые градусы
			errors.add(inRangeFrom0to90(DD)); // от 0 до 90 градусов
			// At 90 degrees any nonzero minutes or seconds exceed the limit.
			if (DD == 90 && d != 9000)
				errors.add("Широта > 90°"); // допускается 90 градусов только
											// если это 90 градусов!

			int MM = DDMM - DD * 100; // получим целые минуты
			errors.add(inRangeFrom0to60(MM, "(Ш) Минуты")); // от 0 до 60 минут

			// The two fractional digits can hold 60 to 99, and those are reported as seconds
			// errors.
			int ss = (int) (((d) - DDMM) * 100); // получим целые секунды
			errors.add(inRangeFrom0to60(ss, "(Ш) Секунды")); // от 0 до 60
			// секунд

		}

		if (longitude != null) {
			Double d = Math.abs(longitude);
			int DDMM = d.intValue(); // получим долые градусы и минуты
			int DD = DDMM / 100; // получим целые градусы
			errors.add(inRangeFrom0to180(DD)); // от 0 до 180 градусов
			if (DD == 180 && d != 18000)
				errors.add("Долгота > 180°"); // допускается 180 градусов только
											// если это 180 градусов!

			int MM = DDMM - DD * 100; // получим целые минуты
			errors.add(inRangeFrom0to60(MM, "(Д) Минуты")); // от 0 до 60 минут

			int ss = (int) (((d) - DDMM) * 100); // получим целые секунды
			errors.add(inRangeFrom0to60(ss, "(Д) Секунды")); // от 0 до 60
			// секунд

		}

		return concatElementsWithLineBreaks(errors);
	}
}
