/*
 * Tests read the server side through ServerState, filtered to this device's rows, and read the
 * local side through the KEY_GCM_REG_ flag for the project and through DeviceInfo. Setup connects
 * and syncs first, so each test starts from installed data. Each test then starts the main
 * activity, which does the registration, or runs GcmRegisterTask directly.
 */
package au.com.welvavan.evie;

import android.content.Context;

import au.com.welvavan.evie.Models.DeviceInfo;
import au.com.welvavan.evie.Models.DeviceUtils;
import au.com.welvavan.evie.Models.tasks.GcmRegisterTask;
import au.gov.qld.qfes.cgesdeploy.R;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerState;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The push token flow: the main activity fetches the token and registers it with the
 * server for its project, once per project and token.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTaskTest {

    private Context context;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = Backend.connect(context);
        Backend.sync(context);
    }

    private String token() throws Exception {
        // Asks the push client for this app's token for the sender named by c2dm_email. Tests
        // compare the result with what the server stores.
        return GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.c2dm_email));
    }

    /** The tokens the server keeps for this device in project cges. */
    private List<String> registered() throws Exception {
        List<String> tokens = new ArrayList<>();
        // The rows may be null when nothing was stored for the project, which yields an empty
        // list.
        JSONArray rows = ServerState.stored(server, "push_cges");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            // Only rows for this device count, so tokens stored by other devices on the same
            // server are ignored.
            if (rows.getJSONObject(i).getString("deviceId").equals(DeviceUtils.getDeviceId(context))) {
                tokens.add(rows.getJSONObject(i).getString("registrationId"));
            }
        }
        return tokens;
    }

    @Test
    public void startRegistersTheTokenWithTheServer() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The flag for project cges is set once registration is recorded, so waiting on it orders
        // the check after the request.
        Backend.await(() -> DeviceUtils.getBoolean(context, "KEY_GCM_REG_cges"));

        // Exactly one token, the current one, is stored for this device.
        assertEquals(Collections.singletonList(token()), registered());
    }

    @Test
    public void aNewTokenIsRegisteredAgainInPlaceOfTheOld() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.await(() -> DeviceUtils.getBoolean(context, "KEY_GCM_REG_cges"));
        // Clearing this preferences file makes the next token() call return a different token.
        context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE).edit().clear().commit();
        String fresh = token();

        Robolectric.buildActivity(MainActivity.class).setup();
        // The list must hold only the new token, so the old one was replaced and not kept
        // alongside it.
        Backend.await(() -> registered().equals(Collections.singletonList(fresh)));
        assertEquals(fresh, new DeviceInfo(context).getRegistrationId());
    }

    @Test
    public void aRefusedRegistrationIsNotRemembered() throws Exception {
        DeviceInfo.storeRegistration(context, true, false, token());
        // The project id names a project the server does not accept.
        DeviceUtils.saveString(context, "KEY_PROJECT_ID", "nosuchproject");

        new GcmRegisterTask(context, "nosuchproject").execute().get();

        assertEquals("nosuchproject", server.lastRequest("/api/push/register").getString("projectId"));
        // The request was still made, but the refused answer leaves the flag for that project
        // false.
        assertFalse(DeviceUtils.getBoolean(context, "KEY_GCM_REG_nosuchproject"));
    }
}
