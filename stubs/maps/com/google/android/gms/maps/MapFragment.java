// Stand-in for Google Maps' MapFragment (a renderer that can't be had here): a framework
// Fragment whose view is a plain blank view and whose getMap() hands out one GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	public final GoogleMap getMap() {
		return map;
	}
}
