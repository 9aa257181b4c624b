/*
 * Unit tests of Coordinates moving between decimal degrees, packed degree-minutes (DDMM.mmm) and
 * packed degree-minute-seconds (DDMM.ss), and of the range errors each format reports.
 */
package ru.dorrilor.location;

import static org.junit.Assert.*;

import org.junit.Test;

public class CoordinatesTest {

	@Test
	public void convertsBetweenTheThreeFormatsAndBack() {
		Coordinates c = new Coordinates(55.7558, 37.6173);
		c.changeFormatTo(new FormatDDMMmmm());
		// 0.7558° × 60 = 45.348′, packed after the degrees as 5545.348; likewise 37.6173° becomes
		// 3737.038.
		assertEquals(5545.348, c.getLatitude(), 1e-9);
		assertEquals(3737.038, c.getLongitude(), 1e-9);
		// getSystemUsedCoordinates converts back to decimal degrees without changing the
		// instance's own format.
		Coordinates system = c.getSystemUsedCoordinates();
		assertEquals(55.7558, system.getLatitude(), 1e-6);
		assertTrue(c.getFormat() instanceof FormatDDMMmmm);

		// Going through decimal degrees first, the seconds format shows 5545.2 for the same point.
		c.changeFormatTo(new FormatDDdddddd());
		c.changeFormatTo(new FormatDDMMss());
		assertEquals(5545.2, c.getLatitude(), 1e-9);
		// 49.1064° is 49°06'23.04", whose packed sum is a hair below 4906.23
		Coordinates kazan = new Coordinates(55.7961, 49.1064);
		kazan.changeFormatTo(new FormatDDMMss());
		assertEquals(4906.23, kazan.getLongitude(), 1e-9);
		c.setLatitude(5545.25);
		// 5545.25 in seconds format is 55 + 45/60 + 25/3600 = 55.756944°.
		assertEquals(55.756944, c.getSystemUsedCoordinates().getLatitude(), 1e-6);
	}

	@Test
	public void reportsOutOfRangeValuesPerFormat() {
		// Negative values inside ±90 and ±180 are valid.
		assertTrue(new Coordinates(-89.5, -179.9).IsCorrect());
		Coordinates c = new Coordinates(91.0, 10.0);
		assertEquals("Ошибка...\nШирота > 90°\n", c.getLatitudeErrors());
		// Each axis reports separately; a valid longitude yields null rather than an empty string.
		assertNull(c.getLongitudeErrors());

		FormatDDMMmmm minutes = new FormatDDMMmmm();
		// Exactly 90°00 and 180°00 count as correct, so the bounds are inclusive.
		assertTrue(minutes.IsCorrect(9000, 18000));
		assertEquals("Широта > 90°\n", minutes.getErrors(9000.5, null));
		// 13460 packs 134° and 60 minutes; 60 is already an error, and the (Д) prefix marks
		// longitude.
		assertEquals("(Д) Минуты > 60\n", minutes.getErrors(null, 13460.0));

		FormatDDMMss seconds = new FormatDDMMss();
		// 59 seconds pass; 5545.61 is flagged as 61 seconds under (Ш) for latitude, and 3775.0 as
		// 75 minutes.
		assertNull(seconds.getErrors(5545.59, 3737.02));
		assertEquals("(Ш) Секунды > 60\n", seconds.getErrors(5545.61, null));
		assertEquals("(Д) Минуты > 60\n", seconds.getErrors(null, 3775.0));
	}
}
