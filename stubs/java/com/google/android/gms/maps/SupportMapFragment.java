// Stand-in for the Google Maps Android API: SupportMapFragment, written from this app's callers.
// A support-library fragment, inflated from a layout's <fragment> tag, whose view is a plain
// MapSurface; getMap() gives that view's GoogleMap once the view exists (while the tag is being
// inflated, since the activity is already created by then).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Map attributes on the layout tag are not read, unlike Google Maps.
		MapSurface view = new MapSurface(getActivity());
		map = view.map;
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
