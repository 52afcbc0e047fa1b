/*
 * Tests MirroringViewModel with RecordingModel in place of its capture model. RecordingModel
 * captures nothing; it records the init properties, the screen-change listener, the device size
 * given to getCapResolution, the degree and how many negotiations ran. connect() starts a
 * ReceiverStandIn, launches the activity, binds the projection service through
 * ScreenMirroringTest's helper, stores the image codec setting and logs in. start() then builds a
 * view model on the main looper and calls startMirroring. Results appear asynchronously, so the
 * tests poll the model's volatile fields with TestSupport.waitFor. The receiver is closed
 * afterwards, if one was started.
 */
package com.telverel.screenmirroring.mvvm;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.telverel.TestSupport;
import com.telverel.mirrorop.presenter.MainActivity;
import com.telverel.mirrorop.presenter.MainApplication;
import com.telverel.receiver.ReceiverStandIn;
import com.telverel.screenmirroring.wps.OrientationManager;
import com.telverel.service.MediaProjectionAccessService;
import com.telverel.util.TurboJpegJni;
import com.telverel.wpstool.WPSClientAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MirroringViewModelTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private ReceiverStandIn mReceiver;
    private MainActivity mActivity;

    /** Records what the view model asks of its capture model; the negotiated size is the receiver's. */
    static class RecordingModel extends ImageCapModel {
        /**
         * These fields are volatile so that values written while the view model works are visible
         * to the test thread that polls them.
         */
        volatile MirroringProperties initProperties;
        volatile ScreenCapListener listener;
        /**
         * degree starts at -1 so that an unset degree can be told apart from 0. negotiations
         * counts the calls to getCapResolution.
         */
        volatile int devWidth, devHeight, degree = -1, negotiations;

        /**
         * Besides recording, onInit sets the base class's mProperties and mInitiated, and
         * onRelease clears mInitiated, so the base class's state matches the calls made.
         */
        @Override public int onInit(MirroringProperties properties) { mProperties = properties; initProperties = properties; mInitiated = true; return 0; }
        @Override public int onStart(byte split, ScreenCapListener l) { listener = l; return 0; }
        @Override public void onSuspend() { }
        @Override public void onRelease() { mInitiated = false; }
        @Override public void setDegree(int d) { degree = d; }
        /**
         * RGBA at 32 bits is 4 bytes per pixel, which is why the tests size frame buffers as width
         * × height × 4.
         */
        @Override public int getPixelFormat() { return TurboJpegJni.TJPF_RGBA; }
        @Override public int getBitPerPixel() { return 32; }

        /**
         * Puts the given device size at index 0 of all four buffers, so the capture size and the
         * negotiated size both equal what the view model passed in. For example, a 64×36 receiver
         * gives 64×36.
         */
        @Override
        public void getCapResolution(int devW, int devH, byte split, boolean convert, IntBuffer capW, IntBuffer capH, IntBuffer negW, IntBuffer negH) {
            devWidth = devW;
            devHeight = devH;
            capW.put(0, devW);
            capH.put(0, devH);
            negW.put(0, devW);
            negH.put(0, devH);
            negotiations++;
        }
    }

    @After
    public void closeReceiver() throws Exception {
        if (mReceiver != null)
            mReceiver.close();
    }

    private void connect(int width, int height, int protocol, int codec) throws Exception {
        mReceiver = new ReceiverStandIn(0, mFolder.getRoot(), width, height, protocol, "Receiver");
        mActivity = TestSupport.launch();
        ScreenMirroringTest.bindProjectionService();
        // The codec is stored before login, so the view model reads it when mirroring starts.
        MainApplication.getSettings().edit().putInt("PREF_SCREEN_MIRRORING_IMAGE_CODEC", codec).commit();
        WPSClientAdapter.getInstance(mActivity).Login("127.0.0.1", mReceiver.getPort(), "tester");
    }

    private MirroringViewModel start(byte split, RecordingModel model) {
        MirroringViewModel viewModel = new MirroringViewModel(mActivity, new Handler(Looper.getMainLooper()), 3, model, null);
        viewModel.startMirroring(split);
        return viewModel;
    }

    private MirroringViewModel start(int width, int height, int protocol, int codec, byte split, RecordingModel model) throws Exception {
        connect(width, height, protocol, codec);
        return start(split, model);
    }

    @Test
    @Config(qualifiers = "w1920dp-h1200dp")
    public void theResolutionSettingsGiveHeightsAndBitratesInTheirTiers() throws Exception {
        // The receiver is 1920×1080 and the screen qualifier is 1920×1200 dp. Each pass stores a
        // new resolution setting with quality 0 and starts a new view model with a new model.
        connect(1920, 1080, MirroringViewModel.UPC_PROTOCOL, 1);
        // Each row is {vdHeight, vdBitRate} for resolution setting 0 to 3. For example, setting 0
        // gives height 1056 at 10,000,000, and setting 3 gives 480 at 1,000,000.
        int[][] expected = {{1056, 10000000}, {800, 6000000}, {640, 3000000}, {480, 1000000}};
        for (int resolution = 0; resolution < 4; resolution++) {
            final RecordingModel model = new RecordingModel();
            MainApplication.getSettings().edit().putInt("PREF_SCREEN_MIRRORING_MAX_RESOLUTION", resolution)
                    .putInt("PREF_SCREEN_MIRRORING_QUALITY", 0).commit();
            start(MirroringViewModel.LAT_Default, model);
            TestSupport.waitFor(() -> model.initProperties != null);
            assertEquals(expected[resolution][0], model.initProperties.vdHeight);
            assertEquals(expected[resolution][1], model.initProperties.vdBitRate);
        }
    }

    @Test
    public void aMopV1ReceiverOf2560x1600IsNegotiatedAt1728x1080() throws Exception {
        final RecordingModel model = new RecordingModel();
        // Over MOPV1, a 2560×1600 receiver reaches getCapResolution as 1728×1080. That size keeps
        // the same 1.6 ratio (2560/1600 = 1728/1080).
        start(2560, 1600, MirroringViewModel.MOPV1_PROTOCOL, 1, MirroringViewModel.LAT_Default, model);
        TestSupport.waitFor(() -> model.negotiations == 1);
        assertEquals(1728, model.devWidth);
        assertEquals(1080, model.devHeight);
    }

    @Test
    public void aFrameLargerThanTheNegotiatedSizeIsNotSent() throws Exception {
        final RecordingModel model = new RecordingModel();
        final MirroringViewModel viewModel = start(64, 36, MirroringViewModel.UPC_PROTOCOL, 1, MirroringViewModel.LAT_Default, model);
        TestSupport.waitFor(() -> viewModel.isMirroring());
        // The rect bounds are inclusive here, as the buffer sizes show: columns 0 to 64 make a
        // block 65 wide, one more than the negotiated 64, so no frame is counted. Columns 0 to 63
        // make exactly 64×36, so one frame is counted.
        model.listener.onScreenChanged(new ImageBlock(new Rect(0, 0, 64, 35), ByteBuffer.allocate(65 * 36 * 4)), null);
        assertEquals(0, mReceiver.getFrameCount());
        model.listener.onScreenChanged(new ImageBlock(new Rect(0, 0, 63, 35), ByteBuffer.allocate(64 * 36 * 4)), null);
        assertEquals(1, mReceiver.getFrameCount());
    }

    @Test
    public void aRefusedSizeIsRetriedWithTheConversionAndTheRetryCounts() throws Exception {
        // Without conversion, this model reports 64 more than the device width, for example 128×36
        // for this 64×36 receiver. With conversion it reports exactly 64×36.
        final RecordingModel model = new RecordingModel() {
            @Override
            public void getCapResolution(int devW, int devH, byte split, boolean convert, IntBuffer capW, IntBuffer capH, IntBuffer negW, IntBuffer negH) {
                super.getCapResolution(convert ? 64 : devW + 64, convert ? 36 : devH, split, convert, capW, capH, negW, negH);
            }
        };
        final MirroringViewModel viewModel = start(64, 36, MirroringViewModel.UPC_PROTOCOL, 1, MirroringViewModel.LAT_Default, model);
        TestSupport.waitFor(() -> viewModel.isMirroring());
        // Mirroring starts after exactly two negotiations: the oversized first size, then one
        // retry that succeeds.
        assertEquals(2, model.negotiations);
    }

    @Test
    public void aQuarterTurnRenegotiatesWhilePlayingAndOnlyStoresTheDegreeOtherwise() throws Exception {
        final RecordingModel model = new RecordingModel();
        connect(64, 36, MirroringViewModel.UPC_PROTOCOL, 1);
        // This view model is never started. Its onLeftUp returns false and stores degree 90
        // without negotiating.
        MirroringViewModel idle = new MirroringViewModel(mActivity, new Handler(Looper.getMainLooper()), 3, model, null);
        assertFalse(idle.onLeftUp());
        assertEquals(90, model.degree);
        assertEquals(0, model.negotiations);
        // The idle view model is shut down before a second one reuses the same model.
        idle.shutDown();

        final MirroringViewModel viewModel = start(MirroringViewModel.LAT_Default, model);
        TestSupport.waitFor(() -> viewModel.isMirroring());
        assertEquals(1, model.negotiations);
        // The OrientationManager passes orientation changes to the view model that is mirroring. A
        // reading of 90 triggers a second negotiation and stores degree 270, while onLeftUp on the
        // idle view model stored 90.
        OrientationManager orientation = new OrientationManager(mActivity, viewModel);
        orientation.onOrientationChanged(90); // turned clockwise: the right side is up
        TestSupport.waitFor(() -> model.negotiations == 2);
        assertEquals(270, model.degree);
        orientation.disable();
    }

    @Test
    public void h264WithASplitAreaShowsTheWarning() throws Exception {
        // Codec setting 0 with a LAT_QUAD1 split area brings up a dialog whose message is the
        // H.264 split-screen warning string.
        start(640, 360, MirroringViewModel.UPC_PROTOCOL, 0, MirroringViewModel.LAT_QUAD1, new RecordingModel());
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(mActivity.getString(com.casio.c_mirroring.R.string.STR_IDX_CANT_SUPPORT_H264_SPLIT_SCREEN),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theProjectionServicePostsItsForegroundNotificationOnStart() {
        // The service is created with an ACTION_START intent and given one start command. It is
        // expected to enter the foreground with a notification titled "Screen Mirroring is
        // running".
        MediaProjectionAccessService service = Robolectric.buildService(MediaProjectionAccessService.class,
                new Intent(MediaProjectionAccessService.ACTION_START)).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Screen Mirroring is running", notification.extras.getString(Notification.EXTRA_TITLE));
    }
}
