/*
 * Runs as both a started and a bound service for screen-capture sessions. onCreate stores the
 * MediaProjectionManager and NotificationManager in static fields, and the static stop() and
 * getMediaProjection() depend on those fields, so both need onCreate to have run. An ACTION_START
 * intent posts the ongoing notification and moves the service into the foreground; the other
 * actions are accepted but change nothing. Bound clients get the instance through LocalBinder and
 * call getMediaProjection with the result of a screen-capture permission request. When the service
 * is destroyed or its task is removed, the notifications are cancelled and the service stops
 * itself.
 */
package com.telverel.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.mirrorop.presenter.UIUtils;
import com.telverel.mirrorop.presenter.WP_MainActivity;
import com.casio.c_mirroring.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaProjectionAccessService extends Service {

	private static final String BASE = "com.telverel.service.MediaProjectionAccessService.";
	public static final String ACTION_QUERY_STATUS = BASE + "ACTION_QUERY_STATUS";
	public static final String ACTION_PAUSE = BASE + "ACTION_PAUSE";
	public static final String ACTION_RESUME = BASE + "ACTION_RESUME";
	public static final String ACTION_START = BASE + "ACTION_START";
	public static final String ACTION_STOP = BASE + "ACTION_STOP";

	/**
	 * This is the notification id that stop() cancels. The foreground notification itself is
	 * posted under NOTIFICATION.
	 */
	public static final int idNoty = 2000;
	private final IBinder mBinder = new LocalBinder();
    
	/**
	 * The value of a string resource id, used as the notification id passed to startForeground.
	 */
	private static final int NOTIFICATION = R.string.app_title_name;

    /**
     * Kept apart from the channel that NotificationService uses, so each service posts under its
     * own channel.
     */
    private static final String CHANNEL_ID  = "MirrorOp_2000";

	private static final String INTENT_BUNDLE_MESSAGE = "message_text";
	/**
	 * These are static so the static stop() can reach them. They stay null until onCreate runs,
	 * and until then stop() only logs.
	 */
	static MediaProjectionManager mMediaProjectionManager = null;
	static NotificationManager mNotificationManager = null;


	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("AWSENDER", "MediaProjectionAccessService onCreate");

		mMediaProjectionManager =
				(MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

		mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

	}

	@Override
	public void onDestroy() {
		Log.i("AWSENDER", "MediaProjectionAccessService onDestroy");
		stop();
		stopSelf();
		super.onDestroy();
	}

    @Override
    public boolean onUnbind(Intent intent) {
    	//Returning true here causes onRebind to be called when clients bind again after onUnbind.
        return true;
    }

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public class LocalBinder extends Binder {
		public MediaProjectionAccessService getService() {
			return MediaProjectionAccessService.this;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("AWSENDER", "MediaProjectionAccessService onStartCommand");

		String action = null;
		// A null intent leaves action null, which matches no branch, so nothing happens.
		if (intent != null) {
			action = intent.getAction();
		}

		if (ACTION_START.equals(action)) {
			showNotification(intent);
		}else if(ACTION_STOP.equals(action)) {
		} else if (ACTION_QUERY_STATUS.equals(action)) {
		} else if (ACTION_PAUSE.equals(action)) {
		} else if (ACTION_RESUME.equals(action)) {
		}

		// After its process is killed, the system does not recreate this service unless a new
		// start request arrives.
		return START_NOT_STICKY;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.i("AWSENDER", "MediaProjectionAccessService onTaskRemoved");
		stop();
		stopSelf();
		super.onTaskRemoved(rootIntent);
	}

	/**
	 * Static so other code can clear the notifications without holding a bound instance.
	 */
	public static void stop() {
		Log.i("AWSENDER", "MediaProjectionAccessService stop");

		if (mNotificationManager != null) {
			mNotificationManager.cancel(idNoty);
			// cancelAll removes every notification this app has posted, including
			// NotificationService's id 1000, not only idNoty.
			mNotificationManager.cancelAll();
		}else {
            Log.e("AWSENDER", "mNotificationManager is null");
		}
	}

	public MediaProjection getMediaProjection(int resultCode, Intent data) {
		Log.i("AWSENDER", "MediaProjectionAccessService getMediaProjection");
		// Uses the manager cached in onCreate, so calling this before onCreate has run throws a
		// NullPointerException.
		return mMediaProjectionManager.getMediaProjection(resultCode, data);
	}


	private void showNotification(Intent intent) {
   	    	
	    Log.i("AWSENDER", "MediaProjectionAccessService showNotification");	
   	    
	    try {
	    	PendingIntent contentIntent;
	    	CharSequence text;
	    	Bundle extras = intent.getExtras();
	    	
	    	// Both the title and the fallback text depend on the app-variant check in MOPGlobal.
	    	CharSequence mtitle = "";
	    	if( MOPGlobal.isCasioApp() )
	    		mtitle = getString(R.string.STR_SETTING_SCREEN_MRRORING) + " " + getString(R.string.STR_IDX_SCREEN_IS_RUNNING);
			else
				mtitle = getString(R.string.app_title_name) + " " + getString(R.string.STR_IDX_SCREEN_IS_RUNNING);
			if (extras != null) {
	            text = extras.getString(INTENT_BUNDLE_MESSAGE);
	        } else {
	            text = "";
	        }

			// A message extra that is absent or empty falls back to fixed text built from string
			// resources.
			if( text == null || text.length() <= 0 )
			{
				if( MOPGlobal.isCasioApp() )
					text =  getString(R.string.STR_IDX_SCREEN_TAP_TO_RETURN_TO)+" "+getString(R.string.app_title_name);
				else
					text = getString(R.string.STR_SETTING_SCREEN_MRRORING);
			}
			
			// On SDK 16 and lower nothing is built and the service is not moved into the
			// foreground.
			if( UIUtils.getSDKVersion() > 16 )
			{
				// Channels exist only from Android O onward. Creating a channel again with an
				// existing id is allowed, so this runs on every ACTION_START. The two branches
				// differ only in the channel name.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    if (MOPGlobal.isCasioApp()) {
                        @SuppressLint("ResourceType") CharSequence name = getString(R.string.STR_SETTING_SCREEN_MRRORING);
                        @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                        mChannel.setSound(null,null);
                        mChannel.enableVibration(false);
                        mChannel.setShowBadge(false);
                        mNotificationManager.createNotificationChannel(mChannel);
                    } else {
                        @SuppressLint("ResourceType") CharSequence name = getString(R.string.app_title_name);
                        @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                        mChannel.setSound(null,null);
                        mChannel.enableVibration(false);
                        mChannel.setShowBadge(false);
                        mNotificationManager.createNotificationChannel(mChannel);
                    }
                }

				NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.notification_24)
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.notification))
                        .setContentTitle(mtitle)
                        .setContentText(text)
						.setDefaults(0); // this is for no sound

				// Creates an explicit intent for an Activity in your app
				Context context = getApplicationContext();
				Intent nIntent  = new Intent(context, WP_MainActivity.class);

				// SINGLE_TOP reuses WP_MainActivity when it is already at the top of the task,
				// instead of stacking a new copy.
				nIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// API 31 and later require an explicit mutability flag on a PendingIntent, which
				// is why FLAG_IMMUTABLE is added there.
				if(UIUtils.getSDKVersion() >= 31){
					contentIntent = PendingIntent.getActivity(this, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
				}else{
					contentIntent = PendingIntent.getActivity(this, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				builder.setContentIntent(contentIntent);
				// Moves the service into the foreground state, and this notification is shown for
				// as long as the service stays there.
				startForeground(NOTIFICATION ,builder.build());
			}

	    	Log.d("AWSENDER", "MediaProjectionAccessService showNotification");
	    	
	    } catch(Exception e) {
	    	// Any failure in this method, including one from startForeground, is logged and
	    	// swallowed, so onStartCommand still returns normally.
	    	Log.e("AWSENDER", "MediaProjectionAccessService showNotification "+e);
	    }
	}
}
