/*
 * Shows the bundled licenses.txt asset as plain text in one TextView. It pads the view down by the
 * status bar height when the status bar is translucent.
 */
package au.com.welvavan.evie.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.welvavan.evie.Models.DeviceUtils;
import au.gov.qld.qfes.cgesdeploy.R;

import java.io.IOException;
import java.io.InputStream;

public class LicenceFragment extends Fragment {

	/**
	 * Reads the asset with a single read into a buffer sized by available(). Any IOException
	 * leaves the empty string, so the screen shows no text.
	 */
	private String readAsset (String filename) {
		String contents = "";
		InputStream is = null;
		try {
			is = getActivity().getAssets().open(filename);
			int len = is.available();
			byte[] bytes = new byte[len];
			is.read(bytes);
			is.close();
			// new String(bytes) decodes with the platform's default charset.
			contents = new String(bytes);
		} 
		catch (IOException e) { }
		return contents;
	}

    @Override
    public View onCreateView (LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstance) {
    	View v = layoutInflater.inflate(R.layout.licence, null, false);
    	if (DeviceUtils.hasTranslucentStatusBar())
    		v.setPadding(0, DeviceUtils.getStatusBarHeight(getContext()), 0, 0);
    	String licences = readAsset("licenses.txt");
        ((TextView)v.findViewById(R.id.licence_text)).setText(licences);
    	return v;
    }
}
