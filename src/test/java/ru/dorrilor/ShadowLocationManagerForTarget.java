/*
 * Robolectric shadow of LocationManager that lets GpsStatus listener calls succeed while the app's
 * target SDK is 30 or lower. Each method checks blocked() first. It then either defers to
 * ShadowLocationManager, which refuses these calls, or keeps the listeners in its own set and
 * answers with an empty status.
 */
package ru.dorrilor;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.HashSet;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * Host part: a device refuses LocationManagement's GpsStatus calls only to apps that target SDK 31
 * or more, while Robolectric refuses them on SDK 31 and up whatever the target. This follows the
 * app's target (19) as a device does; the satellite status stays empty.
 */
@Implements(LocationManager.class)
public class ShadowLocationManagerForTarget extends ShadowLocationManager {

	/**
	 * Listeners are only stored here and never called, so no satellite updates reach them.
	 */
	private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<GpsStatus.Listener>();

	private static boolean blocked() {
		// Read on every call, so the check follows the application of the test that is running.
		return RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > 30;
	}

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (blocked())
			return super.addGpsStatusListener(listener);
		gpsStatusListeners.add(listener);
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		if (blocked())
			super.removeGpsStatusListener(listener);
		else
			gpsStatusListeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		if (blocked())
			throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
		// Built from an empty GnssStatus, so the status has no satellites; the status passed in is
		// not used.
		return GpsStatus.create(new GnssStatus.Builder().build(), 0);
	}
}
