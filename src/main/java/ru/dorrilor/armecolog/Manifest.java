/*
 * Holds the app's permission name string for receiving maps.
 */
package ru.dorrilor.armecolog;

public final class Manifest {
	public static final class permission {
		public static final String MAPS_RECEIVE = "ru.gs.orientirgbu.permission.MAPS_RECEIVE";
	}
}
