/*
 * Runs screen mirroring, and audio when an audio model is present, to a receiver through the WPS
 * client's sender. Start, stop and logout requests are queued to a private handler thread, which
 * runs them one at a time in the order they arrive. A start reads preferences into
 * MirroringProperties, initialises the image capture model, negotiates the transmit size through
 * startSend, and then forwards each captured block as H.264 or JPEG. Orientation callbacks suspend
 * capture, negotiate again and restart it while playing. Before capture, a media projection access
 * service is started and bound, and the start waits up to about five seconds for the binding.
 */
package com.telverel.screenmirroring.mvvm;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.mirrorop.presenter.MainActivity;
import com.telverel.mirrorop.presenter.MainApplication;
import com.telverel.mirrorop2sdk.util.BaseStationCapability;
import com.telverel.mirrorop2sdk.util.BaseStationProperty;
import com.telverel.mirrorop2sdk.util.BitmapUtil;
import com.telverel.mirrorop2sdk.util.SenderUtil;
import com.telverel.screenmirroring.wps.OnOrientationChangedListener;
import com.telverel.screenmirroring.wps.OrientationManager;
import com.telverel.screenmirroring.wps.Tools;
import com.telverel.screenmirroring.wps.WPSGlobal;
import com.telverel.service.MediaProjectionAccessService;
import com.telverel.util.Size;
import com.telverel.util.TurboJpegJni;
import com.telverel.util.WPSException;
import com.telverel.wpstool.WPSClientAdapter;
import com.telverel.wpstool.WPSListener;
import com.telverel.wpstool.WPSManager.STATUS;
import com.casio.c_mirroring.R;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Also acts as the WPS and orientation listener, so receiver events and device rotation feed the
 * same queued start and stop paths that UI callers use.
 */
public class MirroringViewModel implements View.OnClickListener, WPSListener, OnOrientationChangedListener {

	/**
	 * Values compared against mBaseStationProperty.ProtocolType. MOPV1_PROTOCOL is the only one
	 * tested in this class, and it decides the resolution cap and JPEG centring.
	 */
	public static final int UPC_PROTOCOL = 30;
	public static final int MOPV1_PROTOCOL = 10;
	public static final int UNKNOWN_PROTOCOL = 0;

	/**
	 * Message codes for mMirroringHandler. They are offsets from one base so that they stay
	 * distinct from one another.
	 */
	private static final int WHAT_MIRRORING_BASE = 1119;
	private static final int WHAT_START_MIRRORING = WHAT_MIRRORING_BASE + 1;
	private static final int WHAT_STOP_MIRRORING = WHAT_MIRRORING_BASE + 2;
	private static final int WHAT_LOGOUT_DEVICE = WHAT_MIRRORING_BASE + 3;

	/**
	 * Split or layout bytes passed around as "split". LAT_Default is also the value read when a
	 * start message carries no "split" entry.
	 */
	public static final byte LAT_Default = -128;
	public static final byte LAT_ShowMeOnly = 0;
	public static final byte LAT_ZoomIn = 0;

	public static final byte LAT_ZoomOut = 1;

	public static final byte LAT_UNKNOWN = 0;
	public static final byte LAT_QUAD1 = 1;
	public static final byte LAT_QUAD2 = 2;
	public static final byte LAT_QUAD3 = 3;
	public static final byte LAT_QUAD4 = 4;

	/**
	 * Audio format handed both to startSend and to AudioCapModel.onInit, so the two sides agree on
	 * the stream.
	 */
	private static final int AUDIO_SRC_SAMPLE_RATE_48000 = 48000;
	private static final int AUDIO_SRC_CHANNELS_2 = 2;
	private static final int AUDIO_BITS_PER_SAMPLE_16 = 16;

	private SenderUtil mSenderUtil = null;
	private WPSClientAdapter mWPSClient = null;

	private Activity mActivity = null;

	private Handler mHandler = null;
	private Handler mMirroringHandler = null;
	private ImageCapModel mImgCapModel = null;
	private AudioCapModel mAudioCapModel = null;

	/**
	 * Single-element IntBuffers used as out-parameters for getCapResolution and read back with
	 * get(0). The capture size is used for H.264 frames, while the negotiated size is used for
	 * JPEG frames and the black frame.
	 */
	private IntBuffer mCapWidth = IntBuffer.allocate(1); // capture resolution
	private IntBuffer mCapHeight = IntBuffer.allocate(1);

	private IntBuffer mNegWidth = IntBuffer.allocate(1); // negotiate resolution
	private IntBuffer mNegHeight = IntBuffer.allocate(1);

	/**
	 * Seeded from the base station's preferred size on the first start. For MOPV1 receivers
	 * negotiateTxResolution may scale these down in place.
	 */
	private int mDevWidth = 0; // device resolution
	private int mDevHeight = 0;

	private int mAudioTxSampleRate = AUDIO_SRC_SAMPLE_RATE_48000;
	private int mAudioTxChannels = AUDIO_SRC_CHANNELS_2;
	/**
	 * Passed to startSend as the audio codec; the logs print 100 as PCM.
	 */
	private int mAudioCodec = 100;

	/**
	 * Passed to MainActivity.refreshUI after each start and stop.
	 */
	private int mFragmentId = 3; // Used to refresh UI
	/**
	 * Becomes true only after a start succeeds. Both capture listeners check it, so audio and
	 * frames arriving before that point, or after a stop, are dropped.
	 */
	private boolean mIsMirroring = false;
	private OnOrientationChangedListener mOrientationChangedListener = this;

	private ReentrantLock mLock = new ReentrantLock();

	private BaseStationCapability mBaseStationCapability;
	private BaseStationProperty mBaseStationProperty;

	private SampleRateConverter mSampleRateConverter = null;

	/**
	 * Owns the looper behind mMirroringHandler; shutDown quits it.
	 */
	private HandlerThread mHandlerThread = null;

	private static final int _ERROR = -1;

	/**
	 * Takes the WPS client adapter for this activity and sends through its sender utility, so this
	 * class and the adapter share one send path. Start, stop and logout are executed on a handler
	 * thread created here.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public MirroringViewModel(Activity activity, Handler handler, int fragmentID, ImageCapModel imgCapModel, AudioCapModel audioCapModel) throws NoSuchMethodError {
		this.mWPSClient = WPSClientAdapter.getInstance(activity);
		this.mSenderUtil = mWPSClient.mSenderAdapter.mSenderUtil;

		this.mActivity = activity;
		this.mHandler = handler;
		this.mFragmentId = fragmentID;
		this.mImgCapModel = imgCapModel;
		this.mAudioCapModel = audioCapModel;

		// Used by getMediaProjection whenever the projection access service is not bound.
		this.mMediaProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);


		// Initialize Mirroring Handler Thread.
		if (mHandlerThread == null)
			mHandlerThread = new HandlerThread("MirroringViewModel");
		// The thread must be started before getLooper is called below, because a HandlerThread
		// that has not been started returns no looper.
		mHandlerThread.start();

		// A single looper handles messages one at a time in queue order, so a start and a stop
		// never overlap and always run in the order they were requested.
		this.mMirroringHandler = new Handler(mHandlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {

				Bundle bd = msg.getData();

				byte split;

				switch (msg.what) {
				case WHAT_START_MIRRORING:

					// A message without a "split" entry falls back to LAT_Default.
					split = bd.getByte("split", LAT_Default);

					// mPlayImageDone is set after performStartMirroring returns, whatever that
					// call returned.
					performStartMirroring(split);
					((MainActivity) mActivity).mPlayImageDone = true;

					break;

				case WHAT_STOP_MIRRORING:
					performStopMirroring();
					break;

				case WHAT_LOGOUT_DEVICE:

					// Logout is skipped when the client already reports STATUS_DISCONNECTED.
					if (mWPSClient.getStatus() != (STATUS.STATUS_DISCONNECTED)) {
						mWPSClient.Logout();
					}
					break;

				default:
					break;
				}
			}
		};

	}

	public void setFragmentId(int fragmentId) {
		this.mFragmentId = fragmentId;
	}

	/**
	 * Clamps the requested height to the short side of the real display. It then derives the width
	 * from the base station's preferred aspect ratio and rounds both values down to a multiple of
	 * 32. Example: a request of 720 against a 1920x1080 preference gives a width of 720*1.777… =
	 * 1280, which stays 1280, and a height that becomes 704.
	 */
	private void setVdRes(MirroringProperties properties, int vdHeight) {
		WindowManager wm = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point realSize = new Point();
		// getRealSize exists only from API 17. On older devices the requested height is used
		// without clamping.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(realSize);
			int displaySize;

			if (realSize.x < realSize.y) {
				displaySize = realSize.x;
			} else {
				displaySize = realSize.y;
			}

			if (vdHeight > displaySize) {

				// On devices whose model string contains "mi 2s", the clamp uses 640 instead of
				// the measured short side.
				if (android.os.Build.MODEL.toLowerCase().contains("mi 2s")) {
					displaySize = 640;
				}

				Log.w("AWSENDER_VM", "[MirroringVM] Res value bigger than the short side, so we reset the res value from " + vdHeight + " to " + displaySize);
				vdHeight = displaySize;

			}

		}

		properties.vdWidth = (int) (vdHeight * ((float) ((MainActivity) mActivity).getBaseStationCapability().usPreferredWidth / ((MainActivity) mActivity).getBaseStationCapability().usPreferredHeight));
		// Clearing the low five bits rounds down to a multiple of 32; for example 720 becomes 704.
		properties.vdWidth &= ~0x1f;
		properties.vdHeight = vdHeight;
		properties.vdHeight &= ~0x1f;
	}

	/**
	 * Chooses the bit rate from the quality level (100, 85 or 65) and the height that setVdRes
	 * already set, so setVdRes must run first. Heights below 480, or any other quality value,
	 * leave vdBitRate untouched. Example: quality 85 with a height of 704 falls into the 640 band
	 * and gets 1.8 Mbps.
	 */
	private void setVdBitRate(MirroringProperties properties, int quality) {
		switch (quality) {
		case 100:

			if (properties.vdHeight >= 960) {
				properties.vdBitRate = 10 * 1000 * 1000;
			} else if (properties.vdHeight >= 800) {
				properties.vdBitRate = 6 * 1000 * 1000;
			} else if (properties.vdHeight >= 640) {
				properties.vdBitRate = 3 * 1000 * 1000;
			} else if (properties.vdHeight >= 480) {
				properties.vdBitRate = 1 * 1000 * 1000;
			}

			break;

		case 85:
			if (properties.vdHeight >= 960) {
				properties.vdBitRate = 6 * 1000 * 1000;
			} else if (properties.vdHeight >= 800) {
				properties.vdBitRate = (int) (3.6 * 1000 * 1000);
			} else if (properties.vdHeight >= 640) {
				properties.vdBitRate = (int) (1.8 * 1000 * 1000);
			} else if (properties.vdHeight >= 480) {
				properties.vdBitRate = (int) (0.54 * 1000 * 1000);
			}
			break;

		case 65:

			if (properties.vdHeight >= 960) {
				properties.vdBitRate = 4 * 1000 * 1000;
			} else if (properties.vdHeight >= 800) {
				properties.vdBitRate = (int) (2.4 * 1000 * 1000);
			} else if (properties.vdHeight >= 640) {
				properties.vdBitRate = (int) (1.2 * 1000 * 1000);
			} else if (properties.vdHeight >= 480) {
				properties.vdBitRate = (int) (0.4 * 1000 * 1000);
			}
			break;

		}

		Log.i("AWSENDER_VM", "[MirroringVM] virtual display bitrate: " + properties.vdBitRate);
	}

	/**
	 * Negotiates the TX resolution with the receiver and starts sending.
	 *
	 * @return The result of startSend; negative on failure.
	 */
	private int negotiateTxResolution(byte split) {
		// Computes the capture and negotiated sizes, calls startSend with them, and retries once
		// with a different size if startSend fails. On success it records the video configuration
		// in the sender adapter.
		Log.i("AWSENDER_VM", "[MirroringVM] negotiateTxResolution");

		boolean bConvert4UPC = false;

		// For MOPV1 receivers the device size is fitted inside 1920x1080 with its aspect ratio
		// kept. Example: 2560x1600 has a ratio of 1.6, which is below 16/9, so the height becomes
		// 1080 and the width 1728. UPC conversion is also requested on this path.
		if (mBaseStationProperty.ProtocolType == MOPV1_PROTOCOL) {
			if (mDevWidth > 1920 || mDevHeight > 1080) {
				float rate = (float) mDevWidth / (float) mDevHeight;

				if (rate >= 1920f / 1080f) {

					mDevWidth = 1920;
					mDevHeight = (int) (mDevWidth / rate);

				} else {

					mDevHeight = 1080;
					mDevWidth = (int) (mDevHeight * rate);

				}

			}
			bConvert4UPC = true;
		}

		// Fills all four out-buffers from the device size, the split and the conversion flag.
		mImgCapModel.getCapResolution(mDevWidth, mDevHeight, split, bConvert4UPC, mCapWidth, mCapHeight, mNegWidth, mNegHeight);

		Log.i("AWSENDER_VM", "[MirroringVM] Get capture resolution:\nCapWidth: " + mCapWidth.get(0) + "\nCapHeight: " + mCapHeight.get(0) + "\nNegWidth: " + mNegWidth.get(0) + "\nNegHeight: " + mNegHeight.get(0));


		Log.i("AWSENDER_VM", "[MirroringVM] StartSend with: " + "\nNegWidth: " + mNegWidth.get(0) + "\nNegHeight: " + mNegHeight.get(0) + "\nSplit: " + split + "\nCodec: " + (mImgCapModel.getCodecFormat() == ImageCapModel.CODEC_JPEG ? "JPEG" : "H264") + "\nAudioSampleRate: "
				+ mAudioTxSampleRate + "\nChannels: " + mAudioTxChannels + "\nBps: " + AUDIO_BITS_PER_SAMPLE_16 + "\nCodec: " + (mAudioCodec == 100 ? "PCM" : "UNKNOWN"));

		int ret = mSenderUtil.startSend(mNegWidth.get(0), mNegHeight.get(0), split, mImgCapModel.getCodecFormat(), mAudioTxSampleRate, mAudioTxChannels, AUDIO_BITS_PER_SAMPLE_16, mAudioCodec);

		if (ret < 0) {

			// Neither of these two codes is retried. -6528316 is turned into success (0) when the
			// sender adapter reports that the device asked for the start.
			if (ret == -6529002 || ret == -6528316) {
				if (ret == -6528316) {
					if (mWPSClient.mSenderAdapter.getDeviceReqForStart()) {
						Log.i("AWSENDER_VM", "[MirroringVM] StartSend fail. ret = " + ret);
						ret = 0;
					}
				}

			} else {
				// Any other failure recomputes the sizes with conversion forced on and calls
				// startSend once more. The second result is returned as it is.
				Log.e("AWSENDER_VM", "[MirroringVM] Negotiate failed. Try using other resolution.");

				mImgCapModel.getCapResolution(mDevWidth, mDevHeight, split, true, mCapWidth, mCapHeight, mNegWidth, mNegHeight);

				Log.i("AWSENDER_VM", "[MirroringVM] getCapResolution:\nCapWidth: " + mCapWidth.get(0) + "\nCapHeight: " + mCapHeight.get(0) + "\nNegWidth: " + mNegWidth.get(0) + "\nNegHeight: " + mNegHeight.get(0));

				Log.i("AWSENDER_VM", "[MirroringVM] StartSend with: " + "\nNegWidth: " + mNegWidth.get(0) + "\nNegHeight: " + mNegHeight.get(0) + "\nSplit: " + split + "\nCodec: " + (mImgCapModel.getCodecFormat() == ImageCapModel.CODEC_JPEG ? "JPEG" : "H264") + "\nAudioSampleRate: "
						+ mAudioTxSampleRate + "\nChannels: " + mAudioTxChannels + "\nBps: " + AUDIO_BITS_PER_SAMPLE_16 + "\nCodec: " + (mAudioCodec == 100 ? "PCM" : "UNKNOWN"));

				ret = mSenderUtil.startSend(mNegWidth.get(0), mNegHeight.get(0), split, mImgCapModel.getCodecFormat(), mAudioTxSampleRate, mAudioTxChannels, AUDIO_BITS_PER_SAMPLE_16, mAudioCodec);
			}
		}

		// negoSame is true only when the negotiated size equals the device size after any capping
		// above.
		if (ret >= 0) {
			boolean negoSame = ((mNegWidth.get(0) == mDevWidth) && (mNegHeight.get(0) == mDevHeight));

			mWPSClient.mSenderAdapter.setVideoCurrConfig(mNegWidth.get(0), mNegHeight.get(0), mImgCapModel.getCodecFormat(), split, negoSame);

		}

		return ret;
	}

	// Refresh Mirroring config by Settings
	private MirroringProperties refreshMirroringConfig() {
		// Builds a fresh MirroringProperties from stored preferences. The defaults are resolution
		// index 1, quality index 1 (85), codec 0 (H.264), and no angle correction or fixed
		// rotation. An index outside its switch leaves that field at the MirroringProperties
		// default. mBaseStationProperty must already be set, because its protocol type is copied
		// at the end.
		MirroringProperties mirroringCfg = new MirroringProperties();
		// limit max resolution
		int maxRes = MainApplication.getSettings().getInt(MainApplication.getInstance().getString(R.string.PREF_SCREEN_MIRRORING_MAX_RESOLUTION), 1);
		switch (maxRes) {
		case 0:
			mirroringCfg.nResolution = Tools.RES_VERYHIGH_VALUE;
			setVdRes(mirroringCfg, Tools.RES_VERYHIGH_VALUE);
			break;

		case 1:
			mirroringCfg.nResolution = Tools.RES_HIGH_VALUE;
			setVdRes(mirroringCfg, Tools.RES_HIGH_VALUE);
			break;

		case 2:
			mirroringCfg.nResolution = Tools.RES_MEDIUM_VALUE;
			setVdRes(mirroringCfg, Tools.RES_MEDIUM_VALUE);
			break;

		case 3:
			mirroringCfg.nResolution = Tools.RES_LOW_VALUE;
			setVdRes(mirroringCfg, Tools.RES_LOW_VALUE);
			break;
		}

		// limit max quality
		int maxQuality = MainApplication.getSettings().getInt(MainApplication.getInstance().getString(R.string.PREF_SCREEN_MIRRORING_QUALITY), 1);
		// Runs after the resolution block because setVdBitRate reads the vdHeight set there.
		switch (maxQuality) {
		case 0:
			mirroringCfg.nQuality = 100;
			setVdBitRate(mirroringCfg, 100);
			break;

		case 1:
			mirroringCfg.nQuality = 85;
			setVdBitRate(mirroringCfg, 85);
			break;

		case 2:
			mirroringCfg.nQuality = 65;
			setVdBitRate(mirroringCfg, 65);
			break;
		}

		// Image Codec: 0 is H.264, anything else is JPEG
		int maxCodec = MainApplication.getSettings().getInt(MainApplication.getInstance().getString(R.string.PREF_SCREEN_MIRRORING_IMAGE_CODEC), 0);
		if (maxCodec == 0) {
			mirroringCfg.bUseH264 = true;
			mirroringCfg.bGetFrameDirectly = true;
			// From KitKat on, H.264 uses bUseKitkat264. Older versions use the MediaCodec path
			// instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mirroringCfg.bUseKitkat264 = true;
				mirroringCfg.bUseMediaCodec = false;
			} else {
				mirroringCfg.bUseMediaCodec = true;
				mirroringCfg.bUseKitkat264 = false;
			}
		} else {
			mirroringCfg.bUseH264 = false;
			mirroringCfg.bUseMediaCodec = false;
			mirroringCfg.bUseKitkat264 = false;
			mirroringCfg.bGetFrameDirectly = false;
		}

		// Angular correction
		int correctedAngle = MainApplication.getSettings().getInt(MainApplication.getInstance().getString(R.string.PREF_SCREEN_MIRRORING_AMGULAR_CORRECTION), 0);
		// The stored index is counted in quarter turns; for example 1 gives 90 degrees.
		mirroringCfg.mDeviationAngle = correctedAngle * 90;
		// Rotate mode
		int rotateMode = MainApplication.getSettings().getInt(MainApplication.getInstance().getString(R.string.PREF_SCREEN_MIRRORING_ROTATE), 0);
		// A value of 0 or less means auto-rotate. A positive n fixes the rotation at (n-1)*90, so
		// 3 gives 180.
		if (rotateMode <= 0) {
			mirroringCfg.mAutoRotate = true;
		} else {
			mirroringCfg.mAutoRotate = false;
			mirroringCfg.mRotateDegree = (rotateMode - 1) * 90;

		}
		mirroringCfg.mProtocolType = mBaseStationProperty.ProtocolType;

		return mirroringCfg;
	}

	private void sendBlackScreen() {
		// Nothing is sent until a negotiation has produced a positive size.
		if (mNegWidth.get(0) <= 0 || mNegHeight.get(0) <= 0)
			return;

		// A null block makes sendJpegImage encode an all-zero gray buffer at the negotiated size.
		sendJpegImage(null, 85, mNegWidth.get(0), mNegHeight.get(0), TurboJpegJni.TJPF_GRAY, 16, true);
	}

	/**
	 *
	 *    Send H.264 Screen.
	 */
	private synchronized int sendH264Image(ImageBlock img) {
		// Synchronized on this, like sendJpegImage, so a frame from the capture listener and a
		// black frame from the mirroring thread are never sent at the same time. Only the first
		// limit() bytes of the block's backing array are sent.
		int ret = 0;
		Log.v("AWSENDER_VM", "[MirroringVM][Send264] txWidth: " + mCapWidth.get(0) + " txHeight: " + mCapHeight.get(0));

		// H.264 frames go out at the capture size, not the negotiated size.
		ret = mSenderUtil.sendVideo(img.pFB.array(), img.pFB.limit(), mCapWidth.get(0), mCapHeight.get(0), ImageCapModel.CODEC_H264, 0);

		Log.v("AWSENDER_VM", "[MirroringVM][Send264] ret: " + ret);

		return ret;
	}

	/**
	 *
	 *    Send JPEG Screen. A null image sends a black frame.
	 */
	private synchronized int sendJpegImage(ImageBlock img, int quality, int negWidth, int negHeight, int colorspace, int bitsPerPixel, boolean bCenter) {
		// The coordinates in rectIB are inclusive, so the block is width()+1 by height()+1 pixels.
		// A block larger than the negotiated size in either direction returns _ERROR and is not
		// sent.
		Log.v("AWSENDER_VM", "[MirroringVM] ::sendJpegImage");

		if (img != null) {
			if (((img.rectIB.width() + 1) > negWidth) || ((img.rectIB.height() + 1) > negHeight)) {
				Log.w("AWSENDER_VM", "[MirroringVM] ::sendJpegImage: Sent size is larger than negotiated resolution.\nNegWidth: " + negWidth + "\nNegHeight" + negHeight + "\nImageWidth: " + (img.rectIB.width() + 1) + "\nImageHeight: " + (img.rectIB.height() + 1));

				return _ERROR;
			}
		}

		int ret = 0;
		int jpegSize = 0;
		// The encoder output is bounded by this buffer, whose capacity is passed to EncodeJpeg as
		// its limit.
		ByteBuffer jpegBuf = ByteBuffer.allocate(negWidth * negHeight * bitsPerPixel);
		ByteBuffer srcBuf = null;

		int srcWidth = 0;
		int srcHeight = 0;

		if (img == null) {
			srcBuf = ByteBuffer.allocate(negWidth * negHeight * bitsPerPixel);
			srcWidth = negWidth;
			srcHeight = negHeight;

			byte fillColor = 0;
			Arrays.fill(srcBuf.array(), fillColor);

			srcBuf.rewind();
		} else {
			if (bCenter) {
				BitmapUtil bitmapUtil = new BitmapUtil();
				// Shifts the block horizontally so it sits centred in a negotiated-width frame;
				// the vertical position is kept. Example: negWidth 1280 and a block spanning
				// 0..959 (960 wide) is copied to 160..1119.
				Rect rectIB = new Rect(negWidth / 2 - ((img.rectIB.width() + 1) / 2) + img.rectIB.left, img.rectIB.top, negWidth / 2 - ((img.rectIB.width() + 1) / 2) + img.rectIB.right, img.rectIB.bottom);

				srcBuf = ByteBuffer.allocate(negWidth * negHeight * bitsPerPixel);

				bitmapUtil.CopyImageBuffer(img.pFB.array(), srcBuf.array(), rectIB, new Size(negWidth, negHeight), bitsPerPixel);

				srcWidth = negWidth;
				srcHeight = negHeight;
			} else {
				// Without centring, the block's own buffer is encoded at its own size. That size
				// also replaces the negotiated size sent with the frame.
				srcBuf = img.pFB;

				// No need CopyImageBuffer
				srcWidth = img.rectIB.width() + 1;
				srcHeight = img.rectIB.height() + 1;

				negWidth = img.rectIB.width() + 1;
				negHeight = img.rectIB.height() + 1;
			}
		}

		Log.v("AWSENDER_VM", "[MirroringVM][EncodeJpeg] srcWidth: " + srcWidth + " srcHeight: " + srcHeight + " quality: " + quality);
		// The returned byte count is used below as the length of the data to send.
		jpegSize = TurboJpegJni.EncodeJpeg(srcWidth, srcHeight, colorspace, srcBuf.array(), quality, jpegBuf.array(), jpegBuf.capacity());
		Log.v("AWSENDER_VM", "[MirroringVM][EncodeJpeg] size: " + jpegSize);
		Log.v("AWSENDER_VM", "[MirroringVM][SendJpeg] txWidth: " + negWidth + " txHeight: " + negHeight);
		ret = mSenderUtil.sendVideo(jpegBuf.array(), jpegSize, negWidth, negHeight, ImageCapModel.CODEC_JPEG, 0);
		Log.v("AWSENDER_VM", "[MirroringVM][SendJpeg] ret: " + ret);

		return ret;
	}

	/**
	 * Suspends capture, updates its rotation, negotiates the transmit size again and restarts
	 * capture with the same split. It is used after a rotation and when a start arrives while the
	 * model is already initialised.
	 */
	private int playInCurrentState(final byte split) {
		Log.i("AWSENDER_VM", "[MirroringVM] playInCurrentState");

		// While auto-rotating, mRotating is raised and the listener is unregistered, because the
		// orientation callbacks skip their work while mRotating is set. The change is posted to
		// the UI thread and runs asynchronously.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mImgCapModel.getMirroringProperties().mAutoRotate) {
					WPSGlobal.mRotating = true;
					((MainActivity) mActivity).unregisterOrientationChangedEvent(mOrientationChangedListener);
				}
			}
		});

		// Example: a current degree of 270 with a deviation of 180 gives 450 % 360 = 90.
		int currDegree = OrientationManager.getCurrentDegree();
		// If mDeviationAngle != 0, subtract some degree to rotate current
		// degree.
		int degree = (currDegree + mImgCapModel.getMirroringProperties().mDeviationAngle) % 360;

		if (mImgCapModel != null) {
			Log.i("AWSENDER_VM", "[MirroringVM] Suspend mImgCapModel");
			// Capture must be suspended before startSend is called again with the new sizes.
			mImgCapModel.onSuspend();

			// Correct the angle here only if ImageCapModel doesn't handle
			// orientation itself.
			if (!mImgCapModel.selfHandleOrientation())
			{
				mImgCapModel.setDegree(degree);
			}

			Log.i("AWSENDER_VM", "[MirroringVM] Suspend mImgCapModel done");
		}

		// Only the JPEG path sends a black frame before renegotiation.
		if (mImgCapModel.getCodecFormat() == ImageCapModel.CODEC_JPEG) {
			// Send a black frame before negotiating the resolution again.
			sendBlackScreen();
		}

		// A failure shows a warning dialog for the returned code and returns it, without
		// restarting capture.
		int ret = negotiateTxResolution(split);

		if (ret < 0) {
			Log.w("AWSENDER_VM", "[MirroringVM] negotiateTxResolution error.");
			mHandler.sendEmptyMessage(4);

			// Display proper warning message.
			((MainActivity) mActivity).displayWarningDialog(ret);

			return ret;

		}

		if (mImgCapModel != null && mImgCapModel.onStart(split, mScreenCapListener) < 0) {
			Log.w("AWSENDER_VM", "[MirroringVM] onStart error.");
			return _ERROR;
		}

		// The listener is registered again and mRotating cleared only after capture has restarted
		// successfully.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mImgCapModel.getMirroringProperties().mAutoRotate) {
					((MainActivity) mActivity).registerOrientationChangedEvent(mOrientationChangedListener);
					WPSGlobal.mRotating = false;
				}
			}
		});

		return 0;
	}

	/**
	 * Runs on the mirroring thread. Every exit sends message 4 to the UI handler, except when
	 * capture onStart fails inside playInCurrentState.
	 */
	private int performStartMirroring(final byte split) {

		mHandler.sendEmptyMessage(3);

		// Blocks for up to about five seconds while the projection access service binds. A
		// projection is then taken only if none is stored yet, and it stays in MOPGlobal for later
		// starts.
		showMediaProjectionAccess();
		// One consent gives one projection, taken once the service runs in the foreground.
		if (MOPGlobal.mMediaProjection == null && MOPGlobal.mScreenIntent != null)
			MOPGlobal.mMediaProjection = getMediaProjection(Activity.RESULT_OK, MOPGlobal.mScreenIntent);

		// Both are read again on every start. refreshMirroringConfig and negotiateTxResolution
		// depend on them.
		mBaseStationCapability = ((MainActivity) mActivity).getBaseStationCapability();
		mBaseStationProperty = ((MainActivity) mActivity).getBaseStationProperty();

		int ret = 0;

		WPSGlobal.bAudioProjection = false;
		if (WPSGlobal.bAudioProjection && mAudioCapModel != null && !mAudioCapModel.mInitiated) {
			mAudioTxSampleRate = AUDIO_SRC_SAMPLE_RATE_48000;
			mAudioTxChannels = AUDIO_SRC_CHANNELS_2;
			mAudioCapModel.onInit(mAudioTxSampleRate, mAudioTxChannels, AUDIO_BITS_PER_SAMPLE_16, mAudioCodec);
		}

		// Audio capture is started here whenever it is not yet running. Its listener forwards data
		// only once mIsMirroring is true.
		if (mAudioCapModel != null && !mAudioCapModel.mStarted) {
			mAudioCapModel.onStart(mAudioCapListener);
		}

		// Without a capture model, a black frame is attempted and 0 is returned, and mIsMirroring
		// stays unchanged.
		if (mImgCapModel == null) {
			Log.w("AWSENDER_VM", "[MirroringVM] No ImageCapModel available.");
			sendBlackScreen();
			mHandler.sendEmptyMessage(4);
			return 0;
		}

		// First start of the current model: configure it, initialise it, negotiate, and start
		// capture. Later starts go through the conference check or playInCurrentState.
		if (!mImgCapModel.mInitiated) {

            // Seeds the device size before negotiation, which may scale it down.
            mDevWidth = mBaseStationCapability.usPreferredWidth;
            mDevHeight = mBaseStationCapability.usPreferredHeight;

			MirroringProperties mpcfg = refreshMirroringConfig();


			ret = mImgCapModel.onInit(mpcfg);

			if (ret < 0) {
				Log.w("AWSENDER_VM", "[MirroringVM] onInit error.");

				// Dropping the model means later starts take the no-model branch until
				// setImgCapModel supplies a new one.
				mImgCapModel = null;

				// Dismiss Progressbar. Do not handle UI update because Model
				// should not handle UI.
				mHandler.sendEmptyMessage(4);

				return _ERROR;
			} else if (mImgCapModel.getCodecFormat() == ImageCapModel.CODEC_H264 && split != LAT_Default && split != LAT_ShowMeOnly) {
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						new AlertDialog.Builder(mActivity).setMessage(mActivity.getString(R.string.STR_IDX_CANT_SUPPORT_H264_SPLIT_SCREEN)).setTitle(mActivity.getString(R.string.STR_IDX_WARNING)).setPositiveButton(mActivity.getString(R.string.STR_IDX_OK), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new Thread() {
									public void run() {
										mWPSClient.setCurrentSplitArea(LAT_ShowMeOnly);
										startMirroring(LAT_ShowMeOnly);
									}
								}.start();

							}
						}).setNegativeButton(mActivity.getString(R.string.STR_IDX_CANCEL), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								new Thread() {
									public void run() {
										stopMirroring();
									}
								}.start();
							}
						}).show();
					}
				});

				// Dismiss Progressbar. Do not handle UI update because Model
				// should not handle UI.
				mHandler.sendEmptyMessage(4);

				return 0;
			}


			// clear only resets position and limit; getCapResolution writes the new values.
			mCapWidth.clear();
			mCapHeight.clear();

			int negoRet = negotiateTxResolution(split);

			if (negoRet < 0) {
				Log.w("AWSENDER_VM", "[MirroringVM] negotiateTxResolution error.");
				mHandler.sendEmptyMessage(4);

				((MainActivity) mActivity).displayWarningDialog(negoRet);

				return _ERROR;
			}

			if (mImgCapModel.onStart(split, mScreenCapListener) < 0) {
				Log.w("AWSENDER_VM", "[MirroringVM] onStart error.");
				mHandler.sendEmptyMessage(4);
				return _ERROR;
			}

			((MainActivity) mActivity).registerOrientationChangedEvent(this);
		} else if (mWPSClient.mSenderAdapter.isInConferenceControl(split) && mIsMirroring == true && ((MainActivity) mActivity).getCurrentFragmentID() == 23) {
			mHandler.sendEmptyMessage(4);
			((MainActivity) mActivity).displayWarningDialog(-6528316);
			return _ERROR;

		} else {
			ret = playInCurrentState(split);

			if (ret < 0) {
				Log.w("AWSENDER_VM", "[MirroringVM] playInCurrentState error.");
				mHandler.sendEmptyMessage(4);
				return _ERROR;
			}
		}

		// Reached only after one of the start paths succeeds. The status changes to PLAY_IMAGE
		// unless the client has disconnected.
		mWPSClient.setCurrentSplitArea(split);
		mIsMirroring = true;

		if (mWPSClient.getStatus() != STATUS.STATUS_DISCONNECTED)
			mWPSClient.setStatus(STATUS.STATUS_PLAY_IMAGE);

		((MainActivity) mActivity).refreshUI(mFragmentId);
		mHandler.sendEmptyMessage(4);

		return ret;
	}

	/**
	 * Capture, audio and sending are torn down only if a start had succeeded. Projection access is
	 * closed, the status is updated and the UI is refreshed in every case.
	 */
	private int performStopMirroring() {

		mHandler.sendEmptyMessage(3);

		if (mIsMirroring == true) {
			mIsMirroring = false;
			((MainActivity) mActivity).unregisterOrientationChangedEvent(this);

			if (mAudioCapModel != null && mAudioCapModel.mStarted) {
				mAudioCapModel.onStop();
			}

			if (mImgCapModel != null) {
				mImgCapModel.onRelease();
			}

			// Called after the capture models are stopped, so no further frames reach the sender
			// once it stops.
			mSenderUtil.stopSend(); // stop send data.
		}

		closeMediaProjectionAccess();

		if (mWPSClient.getStatus() != STATUS.STATUS_DISCONNECTED) {
			mWPSClient.setStatus(STATUS.STATUS_STOP);

		}
		((MainActivity) mActivity).mStopImageDone = true;
		((MainActivity) mActivity).refreshUI(mFragmentId);
		mHandler.sendEmptyMessage(4);

		return 0;
	}

	public boolean isMirroring() {
		return mIsMirroring;
	}

	/**
	 * Only enqueues the request and returns 0 at once. The outcome is reported through the UI
	 * handler and dialogs, not through this return value.
	 */
	public synchronized int startMirroring(final byte split) {

		Message msg = new Message();
		Bundle bd = new Bundle();
		bd.putByte("split", split);
		msg.setData(bd);
		msg.what = WHAT_START_MIRRORING;
		mMirroringHandler.sendMessage(msg);
		return 0;
	}

	public synchronized int stopMirroring() {
		mMirroringHandler.sendEmptyMessage(WHAT_STOP_MIRRORING);
		return 0;
	}

	public synchronized int logoutDevice() {
		mMirroringHandler.sendEmptyMessage(WHAT_LOGOUT_DEVICE);

		return 0;
	}

	// Implement WPSListener
	@Override
	public void onRequestFullFrame() {
	}

	@Override
	public void onResolutionChanged(int width, int height) {
	}

	@Override
	public void onSendIBError() {
	}

	// Implement AudioCapListener
	private AudioCapModel.AudioCapListener mAudioCapListener = new AudioCapModel.AudioCapListener() {

		@Override
		public int onGotAudioData(byte[] audioData, int offsetInBytes, int sizeInBytes) {
			int ret = 0;

			// Audio is dropped, returning 0, whenever mirroring is not active.
			if (mIsMirroring) {
				ret = mSenderUtil.sendAudio(audioData, offsetInBytes, sizeInBytes);
			}

			return ret;
		}
	};

	/**
	 * ImageCapModel.ScreenCapListener
	 */
	private ImageCapModel.ScreenCapListener mScreenCapListener = new ImageCapModel.ScreenCapListener() {

		// Frames arriving while not mirroring are ignored. H.264 goes out at the capture size.
		// JPEG goes out at the negotiated size and is centred only for MOPV1 receivers.
		@Override
		public int onScreenChanged(ImageBlock img, byte[] key_array) throws WPSException {

			if (mIsMirroring) {
				if (mImgCapModel.getCodecFormat() == ImageCapModel.CODEC_H264) {
					sendH264Image(img);
				} else {
					boolean centerImage = mBaseStationProperty.ProtocolType == MOPV1_PROTOCOL;

					sendJpegImage(img, mImgCapModel.getMirroringProperties().nQuality, mNegWidth.get(0), mNegHeight.get(0), mImgCapModel.getPixelFormat(), mImgCapModel.getBitPerPixel(), centerImage);
				}
			}

			return 0;
		}

		@Override
		public int onStartError(int errorCode) {

			// Stop mirroring on a separate thread.
			new Thread() {
				@Override
				public void run() {
					stopMirroring();
				}
			}.start();

			return 0;
		}

	};

	// MPA
	boolean mBound = false;
	MediaProjectionAccessService mServiceMPA;

	/**
	 * The same intent is reused for start, bind and stop, and it is cleared once the service is
	 * stopped.
	 */
	protected Intent serviceIntentMPA = null;

	private void showMediaProjectionAccess() {
		Log.i("AWSENDER", "MirroringViewModel::showMediaProjectionAccess");
		try {

			// When projection access is not required, neither the service nor the binding is set
			// up.
			if (!MOPGlobal.RequiredMediaProjectionAccessService(mActivity)) {
				return;
			}

			if (serviceIntentMPA == null) {
				serviceIntentMPA = new Intent(mActivity, MediaProjectionAccessService.class);
			}

			serviceIntentMPA.setAction("com.telverel.service.MediaProjectionAccessService.ACTION_START");
			mActivity.startService(serviceIntentMPA);

			mActivity.bindService(serviceIntentMPA, connectionMPA, Context.BIND_AUTO_CREATE);
			// Waits on connectionMPA in 100 ms slices, up to 50 times (about five seconds).
			// onServiceConnected notifies on that same object once mBound is set. An interruption
			// of the wait is caught and logged by the general handler below.
			synchronized (connectionMPA) {
				for (int i = 0; i < 50 && !mBound; i++)
					connectionMPA.wait(100);
			}
		} catch (NullPointerException e) {
			Log.w("AWSENDER", "ViewerFragment::showMediaProjectionAccess " + e);
		} catch (Exception e) {
			Log.e("AWSENDER", "ViewerFragment::showMediaProjectionAccess " + e);
		}
	}

	private void closeMediaProjectionAccess() {
		Log.i("AWSENDER", "MirroringViewModel::closeMediaProjectionAccess");
		try {

			// Unbinds before stopping, and resets mBound so getMediaProjection falls back to the
			// system manager.
			if (mBound) {
				mActivity.unbindService(connectionMPA);
				mBound = false;
			}

			if (serviceIntentMPA != null) {
				mActivity.stopService(serviceIntentMPA);
				serviceIntentMPA = null;
			}
		} catch (NullPointerException e) {
			Log.w("AWSENDER", "ViewerFragment::closeMediaProjectionAccess " + e);
		} catch (Exception e) {
			Log.e("AWSENDER", "ViewerFragment::closeMediaProjectionAccess " + e);
		}
	}

	/**
	 * Records the bound service so getMediaProjection can go through it. Inside the callbacks,
	 * synchronized(this) locks this connection object, which is the monitor
	 * showMediaProjectionAccess waits on.
	 */
	private ServiceConnection connectionMPA = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			MediaProjectionAccessService.LocalBinder binder = (MediaProjectionAccessService.LocalBinder) service;
			mServiceMPA = binder.getService();
			// mBound is set asynchronously here; showMediaProjectionAccess waits for it.
			synchronized (this) {
				mBound = true;
				notifyAll();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}

	};

	private MediaProjectionManager mMediaProjectionManager = null;

	/**
	 * When unbound, the projection comes straight from the system MediaProjectionManager, or null
	 * if that service was unavailable. When bound, the service is asked instead.
	 */
	public MediaProjection getMediaProjection(int resultCode, Intent mMediaProjectionIntent) {
		if (!mBound) {
			return mMediaProjectionManager == null ? null : mMediaProjectionManager.getMediaProjection(resultCode, mMediaProjectionIntent);
		}

		return mServiceMPA.getMediaProjection(resultCode, mMediaProjectionIntent);
	}

	/**
	 * Uses the same degree rule as playInCurrentState, but releases capture instead of restarting
	 * it. With release set, the model reference is also dropped, so the next start takes the
	 * no-model branch.
	 */
	public synchronized void stopImgCap(boolean release) {
		if (mImgCapModel != null) {
			if (mImgCapModel.mInitiated) {
				if (mImgCapModel.getMirroringProperties().mAutoRotate) {
					// stop orientation event
					WPSGlobal.mRotating = true;
					((MainActivity) mActivity).unregisterOrientationChangedEvent(mOrientationChangedListener);
					WPSGlobal.mRotating = false;
				}

				int currDegree = OrientationManager.getCurrentDegree();
				// If mDeviationAngle != 0, subtract some degree to rotate
				// current degree.
				int degree = (currDegree + mImgCapModel.getMirroringProperties().mDeviationAngle) % 360;

				if (!mImgCapModel.selfHandleOrientation()) {
					mImgCapModel.setDegree(degree);
				}

				mImgCapModel.onRelease();
			}

			if (release) {
				mImgCapModel = null;
			}
		}

	}

	/**
	 * An initialised previous model is released unless the same object is passed in again.
	 */
	public void setImgCapModel(ImageCapModel model) {
		// Stop current ImgCap.
		if (mImgCapModel != null) {
			// Avoid releasing twice.
			if (mImgCapModel.mInitiated && mImgCapModel != model) {
				mImgCapModel.onRelease();
			}
		}

		mImgCapModel = model;
	}

	/**
	 * Depends on mBaseStationProperty having been read by an earlier start.
	 */
	public void setImgCapModelProperties() {
		if (mImgCapModel != null)
			mImgCapModel.setMirroringProperties(refreshMirroringConfig());
	}

	public ImageCapModel getImgCapModel() {
		return mImgCapModel;
	}

	public byte getCurrentSplitArea() {
		return mWPSClient.getCurrentSplitArea();
	}

	/**
	 * Quitting the looper drops any start, stop or logout still queued.
	 */
	public void shutDown() {
		// Release Handler Thread
		if (mHandlerThread != null)
			mHandlerThread.quit();
	}

	// Implement OnOrientationChangedListener
	@Override
	public boolean onTopUp() {
		// With the KitKat H.264 path, orientation changes are reported as handled and no action is
		// taken.
		if (mImgCapModel.getMirroringProperties().bUseKitkat264) {
			return true;
		}

		// Acts only when no renegotiation is in progress and the model leaves rotation to this
		// class. The degree is set even when the status is not PLAY_IMAGE, but playback is
		// renegotiated only while playing. Example: a deviation of 90 sets 90.
		if (!WPSGlobal.mRotating && !mImgCapModel.selfHandleOrientation()) {
			Log.i("AWSENDER_VM", "Screen:: Detect auto rotate degree: 0");

			mImgCapModel.setDegree(mImgCapModel.getMirroringProperties().mDeviationAngle % 360);
			if (mWPSClient.getStatus() == STATUS.STATUS_PLAY_IMAGE) {
				playInCurrentState(getCurrentSplitArea());
			} else {
				return false;
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean onBottomUp() {
		if (mImgCapModel.getMirroringProperties().bUseKitkat264) {
			return true;
		}

		if (!WPSGlobal.mRotating && !mImgCapModel.selfHandleOrientation()) {
			Log.i("AWSENDER_VM", "[MirroringVM] Detect auto rotate degree: 180");

			// Example: a deviation of 270 gives (180+270) % 360 = 90.
			mImgCapModel.setDegree((180 + mImgCapModel.getMirroringProperties().mDeviationAngle) % 360);
			if (mWPSClient.getStatus() == STATUS.STATUS_PLAY_IMAGE) {
				playInCurrentState(getCurrentSplitArea());
			} else {
				return false;
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean onRightUp() {
		if (mImgCapModel.getMirroringProperties().bUseKitkat264) {
			return true;
		}

		if (!WPSGlobal.mRotating && !mImgCapModel.selfHandleOrientation()) {
			Log.i("AWSENDER_VM", "[MirroringVM] Detect auto rotate degree: 270");

			// Example: a deviation of 180 gives (270+180) % 360 = 90.
			mImgCapModel.setDegree((270 + mImgCapModel.getMirroringProperties().mDeviationAngle) % 360);
			if (mWPSClient.getStatus() == STATUS.STATUS_PLAY_IMAGE) {
				playInCurrentState(getCurrentSplitArea());
			} else {
				return false;
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean onLeftUp() {
		if (mImgCapModel.getMirroringProperties().bUseKitkat264) {
			return true;
		}

		if (!WPSGlobal.mRotating && !mImgCapModel.selfHandleOrientation()) {
			Log.i("AWSENDER_VM", "[MirroringVM] Detect auto rotate degree: 90");

			// Same pattern as onTopUp, with a base of 90 degrees.
			mImgCapModel.setDegree((90 + mImgCapModel.getMirroringProperties().mDeviationAngle) % 360);
			if (mWPSClient.getStatus() == STATUS.STATUS_PLAY_IMAGE) {
				playInCurrentState(getCurrentSplitArea());
			} else {
				return false;
			}
			return true;
		}

		return false;
	}

	// Implement OnClickListener
	@Override
	public void onClick(View v) {
	}

	@Override
	public void onStartPlayImage(byte split) {
		startMirroring(split);
	}

	@Override
	public void onStopPlayImage() {
		stopMirroring();
		// In that build variant, a logout is queued behind the stop, so it runs only after the
		// stop has finished on the mirroring thread.
		if (MOPGlobal.isCasioApp()) {
			// Casio builds also log out from the device.
			logoutDevice();
		}
	}

	@Override
	public void onConnectClose() {
		stopMirroring();
	}

	@Override
	public void onLoginDone(String serverAlias, STATUS status, int err) {
		// A failed login (negative err) does not start anything. On success, mirroring starts with
		// the split area the client already holds.
		if (err < 0)
			return;

		startMirroring(mWPSClient.getCurrentSplitArea());
	}

	@Override
	public void onLogOutDone() {
		stopMirroring();
	}

	@Override
	public void onStartPlayImageDone(boolean bSuccess, Exception e, int req) {

		// The result and exception are not inspected; only message 4 is sent to the UI handler.
		mHandler.sendEmptyMessage(4);
	}

	@Override
	public void onStopPlayImageDone(boolean bSuccess, Exception e) {
		mHandler.sendEmptyMessage(4);

	}

}
