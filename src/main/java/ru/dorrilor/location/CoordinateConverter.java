package ru.dorrilor.location;

public class CoordinateConverter {


	double val; // результат вычисления

	/**
	 * Parses inputValue into val as decimal degrees, then renders val in the target format. A
	 * target of unknown class returns 0. A source of unknown class leaves val from the previous
	 * call.
	 */
	public double convert(double inputValue, Format from, Format to) {


		if (from.getClass().equals(FormatDDdddddd.class))
			val=inputValue;
		if (from.getClass().equals(FormatDDMMmmm.class))
			setFromDDMMmmm(inputValue);
		if (from.getClass().equals(FormatDDMMss.class))
			setFromDDMMss(inputValue);

		return 
				to.getClass().equals(FormatDDdddddd.class)? val :
				(to.getClass().equals(FormatDDMMmmm.class)? getDDMMmmm(): 
					(to.getClass().equals(FormatDDMMss.class) ? getDDMMss():0));
	}

	/**
	 * Degrees and decimal minutes packed as DD*100+MM.mmm and truncated to 3 decimals. Example:
	 * 134.4846 gives 134*100 + 29.076, about 13429.076.
	 */
	private double getDDMMmmm() {
		int DD=(int) val;
		double remainder= val-DD; //остаток
		double min=remainder*60;
		double result=DD*100+min;

		double factor=1000;
		return Math.floor(result * factor) / factor;
	}

	/**
	 * Seconds go into the two hundredths digits. Example: 134.4846 gives 29 minutes, then 0.076*60
	 * = 4.56, truncated to 4 seconds, so 13429.04. The packed sum is rounded to them: the binary
	 * 4906.23 is 4906.2299…, which a floor would give as 4906.22.
	 */
	private double getDDMMss() {
		int DD=(int) val;
		double min= 60*(val-DD);
		double minObrez = (int) min;
		double sec=(int) ((min-minObrez)*60)*0.01;
		double result = DD*100+minObrez+sec;

		double factor=100;
		return Math.round(result * factor) / factor;
	}

	/**
	 * Example: 13429.08 gives 134 + 29.08/60, truncated to 6 decimals as 134.484666.
	 */
	private void setFromDDMMmmm(double inputValue) {
		int DDMM= (int) inputValue;
		int DD= DDMM / 100;
		double MMmmm= inputValue - DD*100;
		double degree = DD + MMmmm/60;
		
		double factor=1000000;
		val = Math.floor(degree*factor)/factor;
	
	}

	private void setFromDDMMss(double inputValue) {
		int DDMM= (int) inputValue;
		int DD= DDMM / 100;
		int MM = DDMM - DD*100;
		// The two fractional digits are whole seconds, rounded: the binary 5545.20 is 5545.1999…,
		// which a plain cast would read as 19 seconds.
		int ss= (int) Math.round((inputValue-DDMM)*100);
		double minutes=MM*1.0+ss*1.0/60;
		double degree= DD+ minutes/60;
		
		double factor=1000000;
		val = Math.floor(degree*factor)/factor;
	}

}
