/*
 * Requests a new GCM registration id in the background, using the sender id from the c2dm_email
 * string resource, and stores it through DeviceInfo.storeRegistration. The constructor reads the
 * currently stored id so that callers can check hasRegistrationId before running the task.
 */
package au.com.welvavan.evie.Models.tasks;

import android.content.Context;
import android.os.AsyncTask;

import au.com.welvavan.evie.Models.DeviceInfo;
import au.com.welvavan.evie.Models.Logger;
import au.gov.qld.qfes.cgesdeploy.R;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmTokenTask extends AsyncTask<Void, Void, Void> {

    Context context;
    String registrationId = null;

    public GcmTokenTask(Context context) {
        this.context = context;
        DeviceInfo deviceInfo = new DeviceInfo(context);
        registrationId = deviceInfo.getRegistrationId();
    }

    protected Void fetchToken(Void... params) {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String regId = gcm.register(context.getResources().getString(R.string.c2dm_email));
            DeviceInfo.storeRegistration(context, true, false, regId);
            Logger.info("Reg Id: " + regId);
        } catch(IOException e){}

        return null;
    }

    public boolean hasRegistrationId() {
        // Needs more than 10 characters; a null, empty or shorter id counts as none.
        return registrationId != null && registrationId.length() > 10;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return fetchToken(params);
    }

}
