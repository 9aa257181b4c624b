/*
 * Screen for editing a coordinate pair. The incoming intent may carry decimal degrees, the user
 * types values in any of the three formats and picks the hemisphere with two buttons, and on
 * confirm the pair is checked and returned as decimal degrees. The text fields are written with
 * magnitudes only. The sign lives in the shared Coordinates object, which every handler reads and
 * writes.
 */
package ru.dorrilor.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ru.dorrilor.armecolog.R;

public class LocationEditDialog extends Activity {

	/**
	 * EXTRA_LOCATION is a boolean saying whether the two value extras are present; the result
	 * intent reuses the latitude and longitude keys.
	 */
	public static final String EXTRA_LOCATION = "extra_location";
	public static final String EXTRA_LATITUDE = "extra_latitude";
	public static final String EXTRA_LONGITUDE = "extra_longitude";

	Formats formats = new Formats();
	GUI gui;
	Coordinates coordinates;
	boolean has_input_location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_edit_dialog);
		setTitle("Изменение координат");
		inputDataRead(getIntent());
		gui = new GUI();
		// Without input the fields stay empty, so the spinner's first selection only sets the
		// format instead of converting.
		if (has_input_location) gui.fillGuiWithCurrentData();
	}

	private void inputDataRead(Intent intent) {
		has_input_location = intent.getBooleanExtra(EXTRA_LOCATION, false); // имеют ли данные координаты
		if (has_input_location) {
			// The fallback of 200 lies outside both ranges, so a missing value is reported by the
			// decimal-degree check rather than passing as 0.
			double latitude = intent.getDoubleExtra(EXTRA_LATITUDE, 200);
			double longitude = intent.getDoubleExtra(EXTRA_LONGITUDE, 200);
			coordinates  = new Coordinates(latitude, longitude);
		} else {
			// Starts at 0, 0 in decimal degrees.
			coordinates  = new Coordinates();
		}
	}

	/**
	 * Owns the views and their listeners. It must be built after setContentView and after
	 * coordinates exist, since its handlers read and write that object.
	 */
	private class GUI implements View.OnClickListener{

		Drawable globe_e = getResources().getDrawable(R.drawable.globe_e);
		Drawable globe_w = getResources().getDrawable(R.drawable.globe_w);
		Drawable globe_n = getResources().getDrawable(R.drawable.globe_n);
		Drawable globe_s = getResources().getDrawable(R.drawable.globe_s);

		Spinner format; Button latitude_button, longitude_button; EditText latitude_editText, longitude_editText; 
		TextView app_latitude, app_longitude; TextView warning_box;

		AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				if (!latitude_editText.getText().toString().equals("")) { // избегаем ошибок, создаваемых при первом запуске (т.к. считывание данных в EditText - это тоже выбор формата)

					// The stored values are rewritten from the old format into the picked one, so
					// the place stays the same; for example, 134.484666 becomes 13429.079, floored
					// to three decimals.
					coordinates.changeFormatTo(formats.getItem(position));

					fillGuiWithCurrentData();

					gui.warning_box.setText("");
					gui.warning_box.setText(coordinates.getErrors());
				} else
					// Nothing typed yet: the format is only taken, so what is typed next is read in it.
					coordinates.setFormat(formats.getItem(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		};

		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When a field loses focus, its text is reparsed with the stored sign, stored back
				// and redisplayed, and only that field's errors are shown.
				if (!hasFocus) {
					gui.warning_box.setText("");
					switch (v.getId()) {
						case R.id.latitude:
							setLatitude_editText_value(getLatitude_editText_value());					
							gui.warning_box.setText(coordinates.getLatitudeErrors());		// проверка
							break;
						case R.id.longitude:
							setLongitude_editText_value(getLongitude_editText_value());
							gui.warning_box.setText(coordinates.getLongitudeErrors());			// проверка
							break;

						default: 
							break;
					}

				}
			}
		};



		public GUI() {
			format = (Spinner)findViewById(R.id.format); // выпадающий список
			format.setOnItemSelectedListener(onItemSelectedListener); // обработчик выбранного формата
			format.setAdapter(new FormatAdapter(LocationEditDialog.this, R.layout.location_format_row, formats)); // присвоение адаптера

			latitude_button = (Button)findViewById(R.id.latitude_button); // кнопка смены полушария, для Широты
			latitude_button.setOnClickListener(this);

			longitude_button = (Button)findViewById(R.id.longitude_button); // кнопка смены полушария, для Долготы
			longitude_button.setOnClickListener(this);

			findViewById(R.id.change).setOnClickListener(this);

			latitude_editText = (EditText)findViewById(R.id.latitude); // для ввода значения Широты
			latitude_editText.setOnFocusChangeListener(onFocusChangeListener);
			longitude_editText = (EditText)findViewById(R.id.longitude); // для ввода значения Долготы
			longitude_editText.setOnFocusChangeListener(onFocusChangeListener);			

			app_latitude = (TextView) findViewById(R.id.app_latitude); // значение для широты в формате приложения
			app_longitude = (TextView) findViewById(R.id.app_longitude); // значение для долготы в формате приложения

			warning_box = (TextView) findViewById(R.id.warning_box); // значение если ошибки
		}

		/**
		 * Text that does not parse gives 0. The sign comes from the stored latitude, not from the
		 * text, read from its string form, which also catches -0.0; for example, a stored -55.5
		 * with the text 60 gives -60.
		 */
		public double getLatitude_editText_value() {
			double value=0;
			try { value = Double.parseDouble(latitude_editText.getText().toString()); } catch (Exception e) {}
			if (String.valueOf(coordinates.getLatitude()).startsWith("-")) value*=-1;
			return value;
		}

		public double getLongitude_editText_value() {
			double value=0;
			try { value = Double.parseDouble(longitude_editText.getText().toString()); } catch (Exception e) {}
			if (String.valueOf(coordinates.getLongitude()).startsWith("-")) value*=-1;
			return value;
		}

		/**
		 * Stores the value and shows its magnitude, picks globe_s for a negative sign and globe_n
		 * otherwise, and shows the decimal-degree equivalent in app_latitude.
		 */
		public void setLatitude_editText_value(double latitude_editText_value) {
			coordinates.setLatitude(latitude_editText_value);
			latitude_editText.setText(Math.abs(latitude_editText_value)+"");
			if (String.valueOf(latitude_editText_value).startsWith("-"))
				latitude_button.setCompoundDrawablesWithIntrinsicBounds( globe_s, null, null, null );
			else
				latitude_button.setCompoundDrawablesWithIntrinsicBounds( globe_n, null, null, null );
			app_latitude.setText(coordinates.getSystemUsedCoordinates().getLatitude()+"");
		}

		/**
		 * Works like the latitude setter, with globe_w for a negative sign and globe_e otherwise.
		 */
		public void setLongitude_editText_value(double longitude_editText_value) {
			coordinates.setLongitude(longitude_editText_value);
			longitude_editText.setText(Math.abs(longitude_editText_value)+"");
			if (String.valueOf(longitude_editText_value).startsWith("-"))
				longitude_button.setCompoundDrawablesWithIntrinsicBounds( globe_w, null, null, null );
			else
				longitude_button.setCompoundDrawablesWithIntrinsicBounds( globe_e, null, null, null );	
			app_longitude.setText(coordinates.getSystemUsedCoordinates().getLongitude()+"");
		}

		/**
		 * Rewrites both fields from the stored pair, after loading and after a format change.
		 */
		private void fillGuiWithCurrentData() {
			setLatitude_editText_value(coordinates.getLatitude());	
			setLongitude_editText_value(coordinates.getLongitude());
		}



		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.latitude_button:
					// The field value, with its current sign, is negated, so a stored 55.5 becomes
					// -55.5 and the button switches to globe_s.
					setLatitude_editText_value(getLatitude_editText_value()*-1);					
					break;
				case R.id.longitude_button:
					setLongitude_editText_value(getLongitude_editText_value()*-1);
					break;

				case R.id.change:
					// Text that is no number, an empty field too, is refused instead of being read
					// as 0 below.
					try {
						Double.parseDouble(latitude_editText.getText().toString());
						Double.parseDouble(longitude_editText.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(getApplicationContext(), "Некорректные данные", Toast.LENGTH_SHORT).show();
						break;
					}
					// Both fields are read again here, because the focus listener stores a field
					// only when it loses focus.
					setLatitude_editText_value(getLatitude_editText_value());
					setLongitude_editText_value(getLongitude_editText_value());
					gui.warning_box.setText(coordinates.getErrors());			// проверка
					if (coordinates.IsCorrect()) {
						// The returned values are decimal degrees whatever format was shown; for
						// example, 5545.20 in degrees, minutes and seconds comes back as
						// 55.755555.
						Coordinates systemUsedCoordinates = coordinates.getSystemUsedCoordinates();
						Intent intent = new Intent();
						intent.putExtra(LocationEditDialog.EXTRA_LATITUDE, systemUsedCoordinates.getLatitude());
						intent.putExtra(LocationEditDialog.EXTRA_LONGITUDE, systemUsedCoordinates.getLongitude());
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "Некорректные данные", Toast.LENGTH_SHORT).show();
					}
					break;

				default: break;
			}
		}
	}
}
