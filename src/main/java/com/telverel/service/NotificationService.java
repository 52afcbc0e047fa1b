/*
 * Shows a plain, non-foreground notification that returns the user to WP_MainActivity, and builds
 * it anew on every start request. onCreate stores the NotificationManager in a static field, which
 * the static stop() uses to cancel the notification. onDestroy and onTaskRemoved both call stop()
 * and then stopSelf(). Clients may also bind and reach the instance through LocalBinder.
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
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.telverel.mirrorop.presenter.MOPGlobal;
import com.telverel.mirrorop.presenter.PresenterManager;
import com.telverel.mirrorop.presenter.UIUtils;
import com.telverel.mirrorop.presenter.WP_MainActivity;
import com.casio.c_mirroring.R;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NotificationService extends Service
{
	private final IBinder mBinder = new LocalBinder();

    /**
     * A channel id of its own, separate from MediaProjectionAccessService's.
     */
    private static final String CHANNEL_ID  = "MirrorOp_1000";
    /**
     * MediaProjectionAccessService.stop() also clears this notification, because its cancelAll
     * removes every notification the app has posted.
     */
    public static final int idNoty = 1000;
    /**
     * Null until onCreate runs, and until then stop() only logs.
     */
    static NotificationManager notificationManager;

    PresenterManager mPresenterManager = null;
    
    @Override
    public IBinder onBind(Intent arg0)
    {
        return mBinder;
    }

    public class LocalBinder extends Binder
	{
		public NotificationService getService()
		{
			return NotificationService.this;
		}
	}


    @Override
    public void onCreate()
    {
    	super.onCreate();
        notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }
    
    @Override
    public void onDestroy()
    {
        Log.e("AWSENDER", "NotificationService onDestroy");
        stop();
        stopSelf();
        super.onDestroy();
        
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.i("AWSENDER", "NotificationService onTaskRemoved");
        stop();
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

    public static void stop()
    {
        Log.e("AWSENDER", "NotificationService stop");
    	
		if (notificationManager != null) {
            notificationManager.cancel(idNoty);
			notificationManager.cancelAll();
		} else {
            Log.e("AWSENDER", "notificationManager is null");
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	PendingIntent contentIntent;

    	// Fetched again and stored on each start request, before the notification is built.
    	mPresenterManager = PresenterManager.getInstance(this);

    	try {
    		CharSequence text;
    		// A null intent makes getExtras throw. The catch below logs the exception and no
    		// notification is posted.
    		Bundle extras = intent.getExtras();

    		String mtitle = getString(R.string.app_title_name) + " " + getString(R.string.STR_IDX_SCREEN_IS_RUNNING);
    		if (extras != null) {
    			// The extra key is read exactly as spelled. A missing or empty value falls back to
    			// fixed text built from string resources.
    			text = extras.getString("curfilaname");

    		} else {
    			text = "";
    		}

    		if( text == null || text.length() <= 0 )
    			text = getString(R.string.STR_IDX_SCREEN_TAP_TO_RETURN_TO)+" "+getString(R.string.app_title_name);

    		// Nothing is posted on SDK 16 and lower.
    		if( UIUtils.getSDKVersion() > 16 )
    		{
				// The branches differ only in the channel name. The channel is recreated on each
				// start, which the platform allows for an existing id.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

					if (MOPGlobal.isCasioApp()) {
                        @SuppressLint("ResourceType") CharSequence name = getString(R.string.STR_IDX_BACKGROUND);
                        @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                        mChannel.setSound(null, null);
                        mChannel.enableVibration(false);
                        mChannel.setShowBadge(false);
                        notificationManager.createNotificationChannel(mChannel);
                    }else
                    {
                        @SuppressLint("ResourceType") CharSequence name = getString(R.string.app_title_name);
                        @SuppressLint("WrongConstant") NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
                        mChannel.setSound(null, null);
                        mChannel.enableVibration(false);
                        mChannel.setShowBadge(false);
                        notificationManager.createNotificationChannel(mChannel);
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

                nIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// As in MediaProjectionAccessService, API 31 and later need FLAG_IMMUTABLE. Both
				// services use the same target activity and request code 0, so they resolve to the
				// same PendingIntent, which FLAG_UPDATE_CURRENT refreshes.
				if(UIUtils.getSDKVersion() >= 31){
					contentIntent = PendingIntent.getActivity(this, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT| PendingIntent.FLAG_IMMUTABLE);
				}else{
					contentIntent = PendingIntent.getActivity(this, 0, nIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				builder.setContentIntent(contentIntent);

				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // idNoty allows updating the notification later on.
                mNotificationManager.notify(idNoty, builder.build());

    		}

    		Log.d("AWSENDER", "NotificationService notification wp_mainactivity");

    	} catch(Exception e) {
    		Log.e("AWSENDER", "NotificationService onStartCommand "+e);
    	}
        // The system does not restart this service after its process is killed, so the
        // notification is posted again only when a new start request arrives.
        return START_NOT_STICKY;
    }

}
