/*
 * End-to-end mirroring test from the screen list to a ReceiverStandIn. Native graphics mode makes
 * drawing on the virtual display's surface produce real pixels. projectionResult builds the
 * permission screen's result around a proxy IMediaProjection. bindProjectionService makes binding
 * to MediaProjectionAccessService return a created service and reports when a client fetches it;
 * MirroringViewModelTest also uses both helpers. The test logs in, presses Start, answers the
 * capture request, draws two colored halves, checks the first JPEG the receiver wrote, then
 * presses Stop and checks that no more frames arrive.
 */
package com.telverel.screenmirroring.mvvm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.view.Surface;
import android.widget.Button;
import android.widget.ListView;

import com.telverel.TestSupport;
import com.telverel.mirrorop.presenter.MainActivity;
import com.telverel.mirrorop.presenter.MainApplication;
import com.telverel.receiver.ReceiverStandIn;
import com.telverel.service.MediaProjectionAccessService;
import com.telverel.wpstool.WPSClientAdapter;
import com.telverel.wpstool.WPSManager;
import com.casio.c_mirroring.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenMirroringTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private ReceiverStandIn mReceiver;

    @After
    public void closeReceiver() throws Exception {
        if (mReceiver != null)
            mReceiver.close();
    }

    /**
     * What the system's permission screen hands back: a projection token, here a proxy. Its start()
     * refuses, as Android 10 and later do, unless mayStart holds.
     */
    static Intent projectionResult(final BooleanSupplier mayStart) {
        // The binder returned by asBinder and the one put in the intent are the same object, so
        // both routes lead to this proxy.
        final Binder binder = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // Calls are answered by method name: applyVirtualDisplayFlags returns the
                    // flags unchanged, and getTaskId returns -1.
                    switch (method.getName()) {
                        case "asBinder": return binder;
                        case "isValid": case "canProjectVideo": return true;
                        case "applyVirtualDisplayFlags": return args[0];
                        case "getTaskId": return -1;
                        // mayStart is checked on every start call, so the answer depends on the
                        // test's state when start is called, not when the token was built.
                        case "start":
                            if (!mayStart.getAsBoolean())
                                throw new SecurityException("no foreground service of type mediaProjection");
                            return null;
                        default: return null;
                    }
                });
        // attachInterface makes queryLocalInterface with this descriptor return the proxy, so code
        // that turns the binder into an IMediaProjection gets the proxy.
        binder.attachInterface(projection, "android.media.projection.IMediaProjection");
        Intent result = new Intent();
        // The projection binder is stored under the extra from which MediaProjectionManager reads
        // it back.
        result.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", binder);
        return result;
    }

    /** What the system hands a client binding MediaProjectionAccessService; true once it is connected. */
    static AtomicBoolean bindProjectionService() {
        final AtomicBoolean connected = new AtomicBoolean();
        // A created service is registered with the application's shadow, so bindService for this
        // component delivers the LocalBinder subclass below.
        MediaProjectionAccessService service = Robolectric.buildService(MediaProjectionAccessService.class).create().get();
        shadowOf(MainApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(MainApplication.getInstance(), MediaProjectionAccessService.class),
                service.new LocalBinder() {
                    @Override
                    public MediaProjectionAccessService getService() {
                        // The flag is set only when a client actually fetches the service through
                        // the binder, not merely when binding is asked for.
                        connected.set(true);
                        return super.getService();
                    }
                });
        return connected;
    }

    /**
     * Checks every service start request recorded so far, so one ACTION_START at any earlier point
     * is enough.
     */
    private static boolean askedToStartWithActionStart() {
        for (Intent intent : shadowOf(MainApplication.getInstance()).getAllStartedServices())
            if (MediaProjectionAccessService.ACTION_START.equals(intent.getAction()))
                return true;
        return false;
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses. The test reads
     * mViewModel and mVirtualDisplay this way.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Fills the top half green and the bottom half magenta, then posts the canvas so the virtual
     * display receives a frame.
     */
    private static void draw(Surface surface) {
        Canvas canvas = surface.lockHardwareCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight() / 2f, paint);
        paint.setColor(Color.MAGENTA);
        canvas.drawRect(0, canvas.getHeight() / 2f, canvas.getWidth(), canvas.getHeight(), paint);
        surface.unlockCanvasAndPost(canvas);
    }

    /**
     * Shifts 0, 8 and 16 compare blue, green and red. Each channel may differ by less than 40 to
     * allow for JPEG loss; for example, an expected green of 255 passes down to 216.
     */
    private static void assertColor(int expected, int rgb) {
        for (int shift = 0; shift <= 16; shift += 8)
            assertTrue(Integer.toHexString(rgb), Math.abs((expected >> shift & 0xff) - (rgb >> shift & 0xff)) < 40);
    }

    @Test
    public void startSendsTheScreenAsJpegAndStopEndsIt() throws Exception {
        mReceiver = new ReceiverStandIn(0, mFolder.getRoot(), 640, 360, MirroringViewModel.MOPV1_PROTOCOL, "Receiver");
        MainActivity activity = TestSupport.launch();
        MainApplication.getSettings().edit().putInt("PREF_SCREEN_MIRRORING_IMAGE_CODEC", 1).commit();
        WPSClientAdapter client = WPSClientAdapter.getInstance(activity);
        client.Login("127.0.0.1", mReceiver.getPort(), "tester");
        final AtomicBoolean connected = bindProjectionService();

        // Row 0 opens the mirroring screen, which has fragment ID 3. That screen's view is a
        // single button labeled Start or Stop.
        TestSupport.clickRow((ListView) activity.findViewById(android.R.id.list), 0);
        assertEquals(3, activity.getCurrentFragmentID());
        ScreenMirroringFragment fragment = (ScreenMirroringFragment) activity.getFragmentManager().findFragmentById(R.id.detailLayout);
        final Button button = (Button) fragment.getView();
        assertEquals("Start", button.getText().toString());
        button.performClick();
        // Start first requests the system screen-capture activity; its component must match the
        // one createScreenCaptureIntent names.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(((MediaProjectionManager) activity.getSystemService(Activity.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent().getComponent(), request.getComponent());
        // The proxy token's start succeeds only after the service was started with ACTION_START
        // and a client has fetched it from the binding.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, projectionResult(() -> askedToStartWithActionStart() && connected.get()));
        TestSupport.waitFor(() -> "Stop".equals(button.getText().toString()));
        assertEquals(WPSManager.STATUS.STATUS_PLAY_IMAGE, client.getStatus());

        MirroringViewModel viewModel = (MirroringViewModel) field(fragment, "mViewModel");
        VirtualDisplay display = (VirtualDisplay) field(viewModel.getImgCapModel(), "mVirtualDisplay");
        draw(display.getSurface());
        TestSupport.waitFor(() -> mReceiver.getFrameCount() > 0);
        // The receiver writes each frame as a numbered JPEG in the folder it was given;
        // frame-00001.jpg is the first one.
        BufferedImage frame = ImageIO.read(new File(mFolder.getRoot(), "frame-00001.jpg"));
        assertEquals(640, frame.getWidth());
        assertEquals(360, frame.getHeight());
        // At x = 320, y = 90 lies in the top (green) half of the 640×360 frame, and y = 270 lies
        // in the bottom (magenta) half.
        assertColor(0x00ff00, frame.getRGB(320, 90));
        assertColor(0xff00ff, frame.getRGB(320, 270));
        assertColor(0x000000, frame.getRGB(10, 180));

        button.performClick();
        TestSupport.waitFor(() -> "Start".equals(button.getText().toString()));
        assertEquals(WPSManager.STATUS.STATUS_STOP, client.getStatus());
        // After Stop, the count is taken, the test waits 200 ms and drains the main looper; an
        // unchanged count shows that sending has ended.
        int frames = mReceiver.getFrameCount();
        Thread.sleep(200);
        TestSupport.idle();
        assertEquals(frames, mReceiver.getFrameCount());
    }
}
