/*
 * Tests WpsHandler, the singleton that sends a VirtualFBSurfaceView's content to the receiver,
 * with native graphics. The first test logs in, colors a 300×300 view, starts the handler and
 * waits for two frames. It then stops the handler and checks the first frame's size and color, and
 * that nothing more arrives. The second test skips login: WPSHolder.open must throw WPSException,
 * yet the handler's init, start, pause, stop and release must all return. After each test the
 * shared WPSHolder is released and the receiver is closed.
 */
package com.telverel.screenmirroring.wps;

import android.graphics.Color;

import com.telverel.TestSupport;
import com.telverel.mirrorop.presenter.MainActivity;
import com.telverel.receiver.ReceiverStandIn;
import com.telverel.util.VirtualFBSurfaceView;
import com.telverel.util.WPSException;
import com.telverel.wpstool.WPSClientAdapter;
import com.telverel.wpstool.WPSHolder;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WpsHandlerTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private ReceiverStandIn mReceiver;

    @After
    public void closeReceiver() throws Exception {
        // The holder is shared across tests, so it is released even when a test fails partway.
        WPSHolder.instance().release();
        if (mReceiver != null)
            mReceiver.close();
    }

    @Test
    public void theFrameBufferViewIsSentToTheReceiverUntilStop() throws Exception {
        mReceiver = new ReceiverStandIn(0, mFolder.getRoot(), 1920, 1080, 30, "Receiver");
        MainActivity activity = TestSupport.launch();
        WPSClientAdapter.getInstance(activity).Login("127.0.0.1", mReceiver.getPort(), "tester");
        VirtualFBSurfaceView view = new VirtualFBSurfaceView(activity);
        view.setBackgroundColor(Color.rgb(60, 180, 60));
        // Laying out the view gives it a 300×300 size, even though it is never attached to a
        // window.
        view.layout(0, 0, 300, 300);

        WpsHandler handler = WpsHandler.getInstance();
        handler.init(activity, view, null);
        // The same byte value, -128, is passed to startSend in ReceiverLinkTest.
        handler.startPlayImage((byte) -128);
        TestSupport.waitFor(() -> mReceiver.getFrameCount() >= 2);
        // The frame count is taken right after stop, as the baseline for the check below.
        handler.stop();
        int frames = mReceiver.getFrameCount();

        BufferedImage frame = ImageIO.read(new File(mFolder.getRoot(), "frame-00001.jpg"));
        // The frame is 900×900, three times the view's 300 on each side.
        assertEquals(900, frame.getWidth());
        assertEquals(900, frame.getHeight());
        int rgb = frame.getRGB(450, 450);
        // Red must be within 20 of 60 and green within 20 of 180. Blue is not checked.
        assertTrue(Integer.toHexString(rgb), Math.abs((rgb >> 16 & 0xff) - 60) < 20 && Math.abs((rgb >> 8 & 0xff) - 180) < 20);
        // After 300 ms, an unchanged count shows that no frame was sent after stop.
        Thread.sleep(300);
        assertEquals(frames, mReceiver.getFrameCount());
        handler.release();
    }

    @Test
    public void withNoReceiverConnectedOpenThrowsAndTheHandlerStillStartsPausesAndStops() throws Exception {
        MainActivity activity = TestSupport.launch();
        try {
            // With no login, open must throw WPSException; reaching fail() means it returned
            // normally.
            WPSHolder.instance().open(activity);
            fail();
        } catch (WPSException expected) {
        }
        WpsHandler handler = WpsHandler.getInstance();
        handler.init(activity, new VirtualFBSurfaceView(activity), null);
        handler.startPlayImage((byte) -128);
        // Each lifecycle call runs after start without a receiver, and none of them may throw.
        handler.pause();
        handler.stop();
        handler.release();
    }
}
