/*
 * Robolectric tests of how MyFirebaseMessagingService sends the push token for the registered
 * mobile (RU true, RUM set) to the clinic server. A token that reached the server is recorded in
 * BMHPREFS as SENTTOK. The tests check that the same token is not sent twice and that nothing is
 * sent once RU is false. They also check that a failed send leaves SENTTOK unset, so the next call
 * sends the token again.
 */
package com.elnerel.bmh;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.clinic.ClinicServer;

@RunWith(RobolectricTestRunner.class)
public class PushTokenTest extends JobTests {
    @Test
    public void aNewTokenReachesTheServerOnce() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("BMHPREFS", 0);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        prefs.edit().putBoolean("RU", true).putString("RUM", "9800000001").apply();
        service.onNewToken("token-1");
        waitFor(300, () -> "token-1".equals(prefs.getString("SENTTOK", null)));
        assertEquals("token-1", server.tokens.get("9800000001"));

        MyFirebaseMessagingService.refreshTokenIfRegistered(app);
        String current = FirebaseMessaging.getInstance().getToken().getResult();
        waitFor(300, () -> current.equals(prefs.getString("SENTTOK", null)));
        assertEquals(current, server.tokens.get("9800000001"));

        // With the server's tokens cleared, resending and refreshing the current token must not
        // reach the server, since SENTTOK already holds it.
        server.tokens.clear();
        service.onNewToken(current);
        MyFirebaseMessagingService.refreshTokenIfRegistered(app);
        prefs.edit().putBoolean("RU", false).apply();
        service.onNewToken("token-2");
        // A short wait of at most 20 tries gives any send time to arrive before checking that none
        // did.
        waitFor(20, () -> !server.tokens.isEmpty());
        assertTrue(server.tokens.isEmpty());
        assertEquals(current, prefs.getString("SENTTOK", null));
    }

    @Test
    public void aTokenSentWhileTheServerIsDownIsSentAgain() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("BMHPREFS", 0);
        prefs.edit().putBoolean("RU", true).putString("RUM", "9800000002").apply();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        server.stop();
        service.onNewToken("token-1");
        waitFor(20, () -> prefs.contains("SENTTOK"));
        assertFalse(prefs.contains("SENTTOK"));
        server = ClinicServer.start();
        service.onNewToken("token-1");
        waitFor(300, () -> prefs.contains("SENTTOK"));
        assertEquals("token-1", server.tokens.get("9800000002"));
    }
}
