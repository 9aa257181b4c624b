/*
 * Wraps the system LocationManager to feed an INeedyInTheLocation consumer with filtered fixes and
 * GPS satellite counts. The constructor registers a GPS status listener. startListening then
 * subscribes one shared location listener to the network and/or GPS providers, depending on which
 * sources are on, and stopListening drops both subscriptions. Incoming fixes pass through
 * isBetterLocation, and the winner is kept in a static field shared by all instances. Two flags
 * track which providers are subscribed, so provider on/off events can resubscribe or end
 * listening.
 */
package ru.dorrilor;

import android.app.NotificationManager;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.lang.reflect.Method;

import ru.dorrilor.mymodels.INeedyInTheLocation;

public class LocationManagement {

	// service
	NotificationManager notificationManager;
	// callback
	INeedyInTheLocation needyInTheLocation;
	// location manager
	LocationManager locationManager;

	/**
	 * Requires the consumer's getContext to return a usable context; a failed status-listener
	 * registration only logs and, when GPS is on, shows a long toast, so construction still
	 * succeeds.
	 */
	public LocationManagement(INeedyInTheLocation _needyInTheLocation) {
		needyInTheLocation = _needyInTheLocation;
		context = needyInTheLocation.getContext();

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		if (!locationManager.addGpsStatusListener(lGPS))
		{
			if (GpsEnabled())
				Toast.makeText(context, "Информация о состоянии GPS приемника недоступна", Toast.LENGTH_LONG).show();
			
			Log.w("addGpsStatusListener", "addGpsStatusListener not added");
		}
	}

	/**
	 * Only satellite-status events become counts for the consumer; every other GPS event is just
	 * logged with its code.
	 */
	GpsStatus.Listener lGPS = new GpsStatus.Listener()
	{
		@Override
		public void onGpsStatusChanged(int event)
		{
			if (event == GpsStatus.GPS_EVENT_SATELLITE_STATUS)
				pullGpsSatellitesStatus();
			else
				Log.i("onGpsStatusChanged", "current event=" + event);
		}
	};

	Context 		context;
	/**
	 * Static, so every instance and any caller of getCurrentLocation share one best fix; it stays
	 * null until the first non-null fix is accepted.
	 */
	private static Location currentLocation;
	public static Location getCurrentLocation()
	{
		return currentLocation;
	}

	LocationListener locationListener = new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			// The consumer gets the best fix so far, which is the earlier stored one when the new
			// fix loses the comparison.
			Location bestLocation = getBestLocation(location);
			needyInTheLocation.onLocationChanged(bestLocation);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
			if (provider.equals(LocationManager.GPS_PROVIDER))
			{
				// The flag check keeps a provider that is already active from being requested a
				// second time.
				if (!gpsIsListen)
					requestLocationUpdatesForGps();
			}

			if (provider.equals(LocationManager.NETWORK_PROVIDER))
			{
				if (!netIsListen)
					requestLocationUpdatesForNet();
			}
		}

		@Override
		public void onProviderDisabled(String provider)
		{
			// Clearing the flag lets a later onProviderEnabled subscribe that provider again.
			if (provider.equals(LocationManager.GPS_PROVIDER))
				gpsIsListen = false;

			if (provider.equals(LocationManager.NETWORK_PROVIDER))
				netIsListen = false;

			/*
			 * если оба провайдера отключены, то отключиться и от LocationManager-а и сообщить
			 * об этом потребителю.
			 */
			if (!gpsIsListen && !netIsListen)
			{
				needyInTheLocation.onListeningCancelled("Все источники местоположения отключены");
				stopListening();
			}
		}
	};
	/**
	 * Set only by the request helpers and cleared by stopListening or a disable event, so they
	 * mirror which providers the shared listener is subscribed to.
	 */
	private boolean					gpsIsListen	= false;
	private boolean					netIsListen	= false;

	/**
	 * Filled only when startListening returns false, and never reset by a later successful start.
	 */
	public String notStartedBecauseMessage = "";
	
	public boolean startListening()
	{
		// AGpsEnabled already requires GpsEnabled, so passing this check means at least one of the
		// two provider requests below runs.
		if (!positioningIsPossible())
		{
			notStartedBecauseMessage = "Определение местоположения невозможно.\nИспользование технологий определения местоположения не включено.";
			return false;
		}
		
		// stopListening removes the status listener, so a new start adds it again.
		locationManager.addGpsStatusListener(lGPS);

		// The network provider is used only when it is on together with Wi-Fi or mobile data, not
		// merely when the provider itself is enabled.
		if (GsmLSEnabled() || WifiLSEnabled())
			requestLocationUpdatesForNet();
		
		if (GpsEnabled())
		{
			requestLocationUpdatesForGps();
			// Pushes the current satellite counts right away instead of waiting for the first
			// status event.
			pullGpsSatellitesStatus();
		}

		return true;
	}

	/**
	 * Clearing both flags lets onProviderEnabled or a later startListening subscribe again; one
	 * removeUpdates call drops the shared listener from both providers.
	 */
	public void stopListening()
	{
		netIsListen = false;
		gpsIsListen = false;

		locationManager.removeGpsStatusListener(lGPS);
		locationManager.removeUpdates(locationListener);
	}

	private void requestLocationUpdatesForNet()
	{
		// Zero minimum time and distance ask for every update the provider produces.
		netIsListen = true;
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
	}

	private void requestLocationUpdatesForGps()
	{
		gpsIsListen = true;
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
	}

	private void pullGpsSatellitesStatus()
	{
		// Passing null makes the manager return a new GpsStatus object instead of refilling an
		// existing one.
		GpsStatus gpsStatus = locationManager.getGpsStatus(null);
		Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();

		// Example: five listed satellites, three of them marked as used in the fix, are reported
		// as (3, 5).
		int satellitesUsedInFix = 0;
		int satellitesAvailable = 0;

		for (GpsSatellite satellite : satellites)
		{
			satellitesAvailable++;
			if (satellite.usedInFix())
				satellitesUsedInFix++;
		}
		
		needyInTheLocation.onGpsStatusChanged(satellitesUsedInFix, satellitesAvailable);
	}

	/**
	 * Location times are in milliseconds, so this is 120000.
	 */
	private static final int	TWO_MINUTES	= 1000 * 60 * 2;
	/**
	 * Overwrites the shared best fix whenever the candidate wins; a null candidate leaves the
	 * stored fix unchanged.
	 */
	public static Location getBestLocation(Location location)
	{
		if (isBetterLocation(location, currentLocation))
			return currentLocation = location;

		return currentLocation;
	}

	public static boolean isBetterLocation(Location location, Location currentBestLocation)
	{
		if (location == null)
			return false;

		// если мы получили первую локацию
		if (currentBestLocation == null)
			return true;

		// разница во времени между новой локацией и текущей лучшей
		long timeDelta = location.getTime() - currentBestLocation.getTime();

		// Example: a fix 150000 ms newer is taken regardless of accuracy, and one 150000 ms older
		// is rejected outright; only deltas within two minutes reach the accuracy checks.
		boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
		boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
		boolean isNewer = timeDelta > 0;

		// определяем, насколько свежее/старее принятая локация и старые данные
		if (isSignificantlyNewer)
			return true;
		else if (isSignificantlyOlder)
			return false;

		// определяем, насколько точнее принятая локация и старые данные
		int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
		// Accuracy is a radius, so a larger value is worse; the int cast truncates, so a
		// difference under one unit counts as neither better nor worse.
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;

		// Example: new 50 against old 30 gives 20, which is less accurate but within 200, so the
		// fix wins only if it is newer and from the same provider. New 300 against old 50 gives
		// 250 and always loses. A fix up to two minutes older still wins when it is more accurate.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// проверяем, от того же ли провайдера получены данные
		boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

		/* Новые данные принимаются, если они точнее прежних;
		 * либо свежее и не менее точные;
		 * либо свежее, хуже по точности не более чем на 200 и от того же провайдера. */
		return isMoreAccurate
		 || (isNewer && !isLessAccurate)
		 || isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
	}

	/** Checks whether two providers are the same */
	private static boolean isSameProvider(String provider1, String provider2)
	{
		// Two null providers count as the same; a null and a non-null provider do not.
		if (provider1 == null)
			return provider2 == null;

		return provider1.equals(provider2);
	}

	/**
	 * Reads the live system settings on each call, so the result follows the user's toggles.
	 */
	public static boolean positioningIsPossible()
	{
		return GpsEnabled()||AGpsEnabled()||GsmLSEnabled()||WifiLSEnabled();
	}
	
	public static boolean AllSourcesEnabled()
	{
		return GpsEnabled()&&AGpsEnabled()&&GsmLSEnabled()&&WifiLSEnabled();
	}

	/**
	 * These static checks all go through MyApp.getAppContext, so they need MyApp.onCreate to have
	 * run first.
	 */
	public static boolean GpsEnabled()
	{
		return ((LocationManager) MyApp.getAppContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static boolean NetEnabled()
	{
		return ((LocationManager) MyApp.getAppContext().getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * getDeclaredMethod searches only the exact runtime class of cm. Any exception, including a
	 * missing method or denied access, is printed and yields false.
	 */
	public static boolean MobileInternetEnabled()
	{
		ConnectivityManager cm = (ConnectivityManager) MyApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean result = false;

		try
		{
			Class classOfCM = Class.forName(cm.getClass().getName());
			Method method = classOfCM.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			result = (Boolean) method.invoke(cm);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result = (false);
		}
		return result;
	}

	public static boolean WifiEnabled()
	{
		WifiManager wifiManager = (WifiManager) MyApp.getAppContext().getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

	/**
	 * True only when GPS is on and some data link, Wi-Fi or mobile, is on; it never holds without
	 * GpsEnabled.
	 */
	public static boolean AGpsEnabled()
	{
		return GpsEnabled() && (WifiEnabled() || MobileInternetEnabled());
	}
	
	/**
	 * Network positioning is counted per link: Wi-Fi here and mobile data in GsmLSEnabled, each
	 * also needing the network provider to be on.
	 */
	public static boolean WifiLSEnabled()
	{
		return NetEnabled() && WifiEnabled();
	}
	
	public static boolean GsmLSEnabled()
	{
		return NetEnabled() && MobileInternetEnabled();
	}
}
