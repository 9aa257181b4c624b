package ru.dorrilor.location;

import java.util.ArrayList;
import java.util.List;

public class FormatDDMMmmm extends Format {
	public FormatDDMMmmm() {
		name = "Формат-ГГММ.MMМ";
		description = "Градусы и минуты в виде десятичной дроби\nзапись 13429.08 означает 134°29.08'";
	}

	/**
	 * The sign is ignored through abs, because the hemisphere is held separately. A null argument
	 * skips that axis.
	 */
	public String getErrors(Double latitude, Double longitude){
		List<String> errors= new ArrayList<String>();

		if (latitude!=null) {
			Double d = Math.abs(latitude);
			int DDMM= d.intValue(); // получим долые градусы и минуты
			int DD= DDMM / 100; 	// получим целые градусы
			errors.add(inRangeFrom0to90(DD));	// от 0 до 90 градусов
			// At 90 degrees any nonzero minutes exceed the limit. For example, 9000.5 means
			// 90°0.5'.
			if (DD==90 && d!=9000) errors.add("Широта > 90°"); //допускается 90 градусов только если это 90 градусов!

			// Example: 13429.08 gives DD 134 and MMmmm 29.08, which must stay below 60.
			double MMmmm= d - DD*100;	// получим долые минуты
			errors.add(inRangeFrom0to60(MMmmm, "(Ш) Минуты")); 	// от 0 до 60 минут
		}

		if (longitude!=null) {
			Double d = Math.abs(longitude);
			int DDMM= d.intValue(); 	// получим долые градусы и минуты
			int DD= DDMM / 100; 		// получим целые градусы
			errors.add(inRangeFrom0to180(DD));	// от 0 до 180 градусов
			if (DD==180 && d!=18000) errors.add("Долгота > 180°"); //допускается 180 градусов только если это 180 градусов!

			double MMmmm= d - DD*100;	// получим долые минуты
			errors.add(inRangeFrom0to60(MMmmm, "(Д) Минуты")); 	// от 0 до 60 минут
		}

		return concatElementsWithLineBreaks(errors);
	}
}
