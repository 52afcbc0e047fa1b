/*
 * Tests the client link without an activity. Setup resets singletons, starts a 1280×720 receiver,
 * gets WPSClientAdapter with a null context, and requires Login to return 0. The tests cover a
 * receiver-side disconnect reaching the listeners, the size limit in startSend, and where
 * BitmapUtil.CopyImageBuffer places a block.
 */
package com.telverel.wpstool;

import android.graphics.Rect;

import com.telverel.TestSupport;
import com.telverel.mirrorop2sdk.util.BitmapUtil;
import com.telverel.mirrorop2sdk.util.SenderUtil;
import com.telverel.receiver.ReceiverStandIn;
import com.telverel.util.Size;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReceiverLinkTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private ReceiverStandIn mReceiver;
    private WPSClientAdapter mClient;

    @Before
    public void login() throws Exception {
        TestSupport.resetSingletons();
        mReceiver = new ReceiverStandIn(0, mFolder.getRoot(), 1280, 720, 30, "Receiver");
        mClient = WPSClientAdapter.getInstance(null);
        assertEquals(0, mClient.Login("127.0.0.1", mReceiver.getPort(), "tester"));
    }

    @After
    public void closeReceiver() throws Exception {
        mReceiver.close();
    }

    @Test
    public void theReceiverClosingTheLinkReachesOnConnectClose() throws Exception {
        final List<String> calls = new CopyOnWriteArrayList<String>();
        // The proxy records the name of every WPSListener method called, so any callback shows up
        // in the list.
        mClient.addListener((WPSListener) Proxy.newProxyInstance(WPSListener.class.getClassLoader(), new Class<?>[]{WPSListener.class},
                (proxy, method, args) -> calls.add(method.getName())));
        // The receiver closes its end, so the disconnect comes from the receiver, not the client.
        mReceiver.dropLinks();
        TestSupport.waitFor(() -> calls.contains("onConnectClose"));
        assertEquals(WPSManager.STATUS.STATUS_DISCONNECTED, mClient.getStatus());
    }

    @Test
    public void aStartSendLargerThanTheReceiverIsRefused() {
        SenderUtil sender = mClient.mSenderAdapter.mSenderUtil;
        // Only the size differs between the two calls: 1920×1080 exceeds the 1280×720 receiver and
        // returns a negative value, while 1280×720 returns 0.
        assertTrue(sender.startSend(1920, 1080, (byte) -128, 4, 48000, 2, 16, 100) < 0);
        assertEquals(0, sender.startSend(1280, 720, (byte) -128, 4, 48000, 2, 16, 100));
    }

    @Test
    public void copyImageBufferPutsTheBlockAtRect() {
        byte[] block = {1, 2, 3, 4, 5, 6, 7, 8}; // 2 x 2 pixels of 16 bits
        // The target frame is 4×3 pixels at 2 bytes each: 8 bytes per row, 24 in all.
        byte[] frame = new byte[4 * 3 * 2];
        // The rect bounds are inclusive, so the 2×2 block starts at column 1, row 1. Row 1 starts
        // at byte 8, so bytes 10 to 13 get 1, 2, 3, 4. Row 2 starts at byte 16, so bytes 18 to 21
        // get 5, 6, 7, 8.
        new BitmapUtil().CopyImageBuffer(block, frame, new Rect(1, 1, 2, 2), new Size(4, 3), 16);
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 0, 0, 0, 0, 5, 6, 7, 8, 0, 0}, frame);
    }
}
