/*
 * Checks four helpers of Utils under Robolectric: isOnline against the shadowed active network,
 * sleeper when an interrupt is pending, getLong's fallback to zero, and streamBytes on a long
 * input.
 */
package com.jalrivik.billing.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void isOnlineWhileConnectingOrConnected() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // A network that is only CONNECTING already counts as online, and no active network counts
        // as offline.
        assertTrue(Utils.isOnline(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Utils.isOnline(app));
    }

    @Test
    public void sleeperEndsOnAnInterruptAndClearsIt() {
        long start = System.nanoTime();
        // With the interrupt already set, sleeper(10000) must return well inside the 5 s bound
        // checked below, which is 5000000000 ns.
        Thread.currentThread().interrupt();
        Utils.sleeper(10000);
        assertTrue(System.nanoTime() - start < 5000000000L);
        // Thread.interrupted reads and clears the flag, so false here means sleeper left it
        // cleared.
        assertFalse(Thread.interrupted());
    }

    @Test
    public void getLongGivesZeroForWhatIsNotANumber() {
        assertEquals(42L, Utils.getLong("42"));
        assertEquals(0L, Utils.getLong("4x"));
        assertEquals(0L, Utils.getLong(null));
    }

    @Test
    public void streamBytesReadsPastOneChunk() throws Exception {
        // Each byte is set to its index, wrapping every 256, so a lost or reordered chunk in 40000
        // bytes changes the result.
        byte[] data = new byte[40000];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) i;
        assertArrayEquals(data, Utils.streamBytes(new ByteArrayInputStream(data)));
    }
}
