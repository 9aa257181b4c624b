/*
 * Callback contract used by LocationManagement: fixes, satellite counts and a cancel message
 * arrive here, and getContext supplies an Android Context to it.
 */
package ru.dorrilor.mymodels;

import android.content.Context;
import android.location.Location;

/**
 * Тот, кому нужно местоположение: получает от LocationManagement лучшие координаты, состояние
 * спутников и сообщение, если слушать больше нечего.
 */
public interface INeedyInTheLocation {
	void onListeningCancelled(String msg);

	void onLocationChanged(Location location);

	void onGpsStatusChanged(int usedSat, int visibleSat);

	Context getContext();
}
