/*
 * Shows a fixed page: the fragment inflates its layout into the given container without attaching
 * it, so the fragment framework attaches the view itself.
 */
package com.selvilix.page;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvilix.ledonmobiledevice.R;

public class AboutUsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aboutus, container, false);
	}
	
}
