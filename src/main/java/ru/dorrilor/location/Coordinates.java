/*
 * Holds one latitude and longitude pair together with the Format its numbers are written in, so
 * the values read back depend on that format. Checks are delegated to the format. changeFormatTo
 * rewrites both numbers through CoordinateConverter before adopting the new format, and
 * getSystemUsedCoordinates does the same on a copy to get decimal degrees.
 */
package ru.dorrilor.location;

public class Coordinates {

	private double latitude = 0;
	private double longitude = 0;
	private Format format = new FormatDDdddddd();

	public Coordinates() {}

	public Coordinates(Double latitude, Double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	private Coordinates(Double latitude, Double longitude, Format format) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.format = format;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}	

	public boolean IsCorrect(){
		return format.IsCorrect(latitude, longitude);
	}

	public String getLatitudeErrors(){
		String error=format.getErrors(latitude, null);
		if (error!=null) return "Ошибка...\n"+error;
		return null;
	}

	public String getLongitudeErrors(){
		String error=format.getErrors(null, longitude);
		if (error!=null) return "Ошибка...\n"+error;
		return null;
	}

	public String getErrors(){
		return format.getErrors(latitude, longitude);
	}

	 // перевод в нужный формат
	public void changeFormatTo (Format format) {
		CoordinateConverter converter = new CoordinateConverter();
		// Both conversions read this.format as the source, so it is replaced only after them;
		// setting it first would make the source and target the same.
		latitude = converter.convert(latitude, this.format, format);
		longitude = converter.convert(longitude, this.format, format);
		this.format=format;
	}

	 // если мы работаем с координатами в определенном формате, то придется всегда 
	 // конвертировать в формат, который использует система
	public Coordinates getSystemUsedCoordinates () {
		// The conversion runs on a copy in the same format, so this object keeps its own numbers
		// and format; for example, 13429.08 in degrees and decimal minutes comes back as
		// 134.484666.
		Coordinates coordinates = new Coordinates(latitude, longitude, format);
		coordinates.changeFormatTo(new FormatDDdddddd());
		return coordinates;
	}

}
