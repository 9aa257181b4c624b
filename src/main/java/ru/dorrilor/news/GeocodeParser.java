/*
 * Turns one latitude/longitude pair into a readable, comma-separated address using the Android
 * Geocoder. The caller builds it with the coordinates, runs it (usually off the main thread, since
 * the lookup can block), and then reads getResult() and errorOcurred(). On success the result
 * lists address parts from country down to house number. On any failure the flag is set and the
 * result holds an error message instead.
 */
package ru.dorrilor.news;

import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import ru.dorrilor.MyApp;

/**
 * Обратное геокодирование: координаты в строку адреса
 */
public class GeocodeParser implements Runnable {

    private double latitude;
    private double longitude;
    /**
     * Before run() has finished, the flag reads false and the result reads null, so both are only
     * meaningful after run() returns.
     */
    private boolean errorOccurred = false;
    private String result = null;

    public GeocodeParser(double lat, double lon) {
        latitude = lat;
        longitude = lon;
    }

    public String getResult() {
        return result;
    }

    public boolean errorOcurred() {
        return errorOccurred;
    }

    @Override
    public void run()
    {
        Geocoder g = new Geocoder(MyApp.getInstance().getApplicationContext());
        try {
            List<Address> addr_list;
            // Asks for at most one candidate, so only the best match is used.
            addr_list = g.getFromLocation(latitude, longitude, 1);
            if(addr_list != null && !addr_list.isEmpty()) {
                Address addr = addr_list.get(0);
                String ResultComma = addr.getCountryName() != null ? addr.getCountryName() : "";
                if(addr.getAdminArea() != null)         ResultComma += ", "+addr.getAdminArea();
                // Skips the sub-area when it repeats the admin area, so the same name is not
                // printed twice in a row.
                if(addr.getSubAdminArea() != null && !addr.getSubAdminArea().equals(addr.getAdminArea()))
                    ResultComma += ", " + addr.getSubAdminArea();
                // Skips the locality when the admin area text already contains it. For example,
                // admin area "Moscow" with locality "Moscow" yields "..., Moscow" only once.
                if(addr.getLocality() != null && (addr.getAdminArea() == null || !addr.getAdminArea().contains(addr.getLocality())))
                    ResultComma += ", " + addr.getLocality();
                if(addr.getSubLocality() != null)       ResultComma += ", " + addr.getSubLocality();
                if(addr.getThoroughfare() != null)      ResultComma += ", " + addr.getThoroughfare();
                if(addr.getSubThoroughfare() != null)   ResultComma += ", " + addr.getSubThoroughfare();
                // Without a country the text would start with the separator.
                result = ResultComma.startsWith(", ") ? ResultComma.substring(2) : ResultComma;
            }
            else {
                errorOccurred = true;
                result = "Ошибка обратного геокодирования (Не найден адрес)";
            }
        } catch (Exception e) {
            errorOccurred = true;
            result = "Ошибка обратного геокодирования ("+e.toString()+")";
        }
    }
}
