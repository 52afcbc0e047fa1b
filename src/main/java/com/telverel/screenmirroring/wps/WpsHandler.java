/*
 * Streams frames from a VirtualFBSurfaceView to a WPS proxy on a background thread. A lazily
 * created singleton holds the view and the proxy opened in init(). startPlayImage() then starts an
 * FBCapThread, which repeatedly grabs the view's bitmap, copies its pixels into a reused buffer
 * and passes that buffer to the proxy. pause() and stop() both end the thread: pause also drops
 * queued image requests, while stop also ends playback and clears frame-buffer state. release()
 * closes the shared WPS holder and drops the singleton, so the next getInstance() builds a fresh
 * one.
 */
package com.telverel.screenmirroring.wps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.telverel.util.FbJni;
import com.telverel.util.VirtualFBSurfaceView;
import com.telverel.util.WPSException;
import com.telverel.wpstool.WPSHolder;
import com.telverel.wpstool.WPSManager;

import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class WpsHandler
{
    
    private final static String LOG_TAG = "WpsHandler";
    
    /**
     * Created on the first getInstance() call and reset to null by release().
     */
    private static WpsHandler sWpsHandler = null;
    
    private FBCapThread mFBCapThread;
    
    private WPSManager.WPSProxy mWpsProxy;
    
    private VirtualFBSurfaceView mFBView;
    
    public static WpsHandler getInstance()
    {
        if( sWpsHandler == null )
        {
            sWpsHandler = new WpsHandler();
        }
        return sWpsHandler;
    }
    
    private WpsHandler()
    {
    }
    
    /**
     * Binds the frame-buffer library to the surface view before the WPS proxy is opened. If open()
     * throws, the exception is only printed and mWpsProxy keeps its previous value; with no proxy,
     * nothing is captured.
     */
    public void init( Activity activity, VirtualFBSurfaceView FBView, ImageView mFlip_ImageView )
    {
        //FBJni lib in public point get FB Buffer ponit
        FbJni.initCameraFb( 1.0f, FBView );
        // Kept so that each new capture thread started by startPlayImage gets the same view.
        mFBView = FBView;
        try
        {
            mWpsProxy = WPSHolder.instance().open( activity );
        }
        catch( WPSException e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * @param split
     *            split mode passed on to the WPS proxy with each frame
     */
    public void startPlayImage( byte split )
    {
        Log.d( "AWSENDER", "CameraUtils::startPlayImage start" );
        
        int fbBpp = FbJni.getFbBpp();
        Log.d( "AWSENDER", "CameraUtils::FBJni buffer =900x900x" + FbJni.getFbBpp() );
        
        // Only one capture thread runs at a time. The previous one is told to stop and its
        // reference is dropped without a join, so it may still finish a frame already in progress
        // after the new thread starts.
        if( mFBCapThread != null )
        {
            mFBCapThread.close();
            mFBCapThread.interrupt();
            mFBCapThread = null;
        }
        // Checked after the old thread is stopped, so calling this without a proxy still ends any
        // capture that is running.
        if( mWpsProxy == null )
        {
            return;
        }
        
        // The capture size is fixed at the frame buffer's. The bpp comes from the frame-buffer library.
        mFBCapThread = new FBCapThread( mFBView, VirtualFBSurfaceView.FB_WIDTH, VirtualFBSurfaceView.FB_HEIGHT, fbBpp, split );
        mFBCapThread.start();
        
        Log.d( "AWSENDER", "CameraUtils::startPlayImage end" );
    }
    
    public void pause()
    {
        Log.d( "AWSENDER", "CameraUtils::pause" );
        if( mWpsProxy != null )
        {
            // Pausing only drops queued start-play-image requests and leaves the proxy's playback
            // running, unlike stop().
            mWpsProxy.removeAnyStartPlayImageInQueue();
        }
        
        if( mFBCapThread != null )
        {
            mFBCapThread.close();
            mFBCapThread.interrupt();
            mFBCapThread = null;
        }
    }
    
    public void stop()
    {
        Log.d( "AWSENDER", "CameraUtils::stop" );
        if( mWpsProxy != null )
        {
            mWpsProxy.stopPlayImage();
        }
        if( mFBCapThread != null )
        {
            mFBCapThread.close();
            mFBCapThread.interrupt();
            mFBCapThread = null;
        }
        // Unlike pause(), this also clears state in the frame-buffer library.
        FbJni.cleanUpFb();
    }
    
    public void release()
    {
        // Call stop() first to end capture. This only closes the holder and forgets the instance.
        WPSHolder.instance().release();
        sWpsHandler = null;
    }
    
    private class FBCapThread extends Thread
    {
        ByteBuffer mBuffer = null;
        
        ByteBuffer mOutBuffer = null;
        
        int mFB_w = 0;
        
        int mFB_h = 0;
        
        int mFB_bpp = 0;
        
        View mView = null;
        
        private byte mSplit;
        
        /**
         * Marked volatile so that a close() from the caller's thread is seen by the loop on its
         * next check.
         */
        volatile boolean isRun = false;
        
        public FBCapThread( View view, int w, int h, int bpp, byte aSplit )
        {
            mFB_w = w;
            mFB_h = h;
            mFB_bpp = bpp;
            mView = view;
            mSplit = aSplit;
            
            // Sized from the frame-buffer bpp; for example, 100 x 100 at 32 bpp gives 40000 bytes.
            // copyPixelsToBuffer throws if the bitmap holds more bytes than this, and the loop
            // counts that throw as an error.
            mBuffer = ByteBuffer.allocate( mFB_w * mFB_h * mFB_bpp / 8 );
            // Holds the copy handed to the proxy. It is rewound before and after each copy so the
            // proxy reads from position zero.
            mOutBuffer = ByteBuffer.allocate( mFB_w * mFB_h * mFB_bpp / 8 );
            isRun = true;
        }
        
        public void close()
        {
            Log.d( "AWSENDER", "CameraPlayThread::close" );
            isRun = false;
        }
        
        @Override
        public void run()
        {
            Log.d( "AWSENDER", "CameraPlayThread::run" );
            
            int error_times = 0;
            
            int max_error_times = 10;
            
            Bitmap bitmap = null;
            
            // Runs until close() is called or until 10 failures happen in a row. A null bitmap or
            // any exception adds one failure, and each frame sent resets the count to zero.
            while( isRun && error_times < max_error_times )
            {
                try
                {
                    Log.d( "AWSENDER", "CameraPlayThread::getBitmap start" );
                    
                    // The previous frame's bitmap is recycled before the next one is fetched.
                    // After a null fetch there is nothing to recycle.
                    if( bitmap != null )
                    {
                        bitmap.recycle();
                    }
                    
                    bitmap = ( (VirtualFBSurfaceView)mView ).getBitmap();
                    
                    if( bitmap == null )
                    {
                        Log.d( "AWSENDER", "CameraPlayThread::getBitmap is null" );
                        error_times++;
                        continue;
                    }
                    else
                    {
                        // Bits per pixel are derived from the bitmap itself. A width of 100 with
                        // 400 row bytes gives 400 x h x 8 / (100 x h) = 32, and row padding raises
                        // the result. This value, not mFB_bpp, is what goes to the proxy with the
                        // frame.
                        int bpp = ( bitmap.getRowBytes() * bitmap.getHeight() * 8 ) / ( bitmap.getWidth() * bitmap.getHeight() );
                        
                        // Rewinding resets the position so the copy starts at byte zero on every
                        // frame.
                        mBuffer.rewind();
                        
                        bitmap.copyPixelsToBuffer( mBuffer );
                        
                        mBuffer.rewind();
                        
                        mOutBuffer.rewind();
                        
                        // put copies mBuffer's bytes, from position zero up to its limit, into
                        // mOutBuffer.
                        mOutBuffer.put( mBuffer );
                        
                        mOutBuffer.rewind();
                        
                        Log.d( "AWSENDER", "CameraPlayThread::getBitmap end" );
                        
                        // close() may have been called during the copy, and checking here skips
                        // sending that frame.
                        if( !isRun )
                        {
                            break;
                        }
                        
                        mWpsProxy.startPlayImageBuffer( mOutBuffer, mFB_w, mFB_h, bpp, mSplit );
                        
                        Log.d( "AWSENDER", String.format( "CameraPlayThread::Capture camera size = %d x %d x %d", mFB_w, mFB_h, bpp ) );
                        
                        error_times = 0;
                    }
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                    error_times++;
                }
            }
            
            Log.d( "AWSENDER", "CameraPlayThread::stop isRun = " + isRun + ", error_times = " + error_times );
            
            // Frees the last bitmap and drops both buffers once the loop ends. A finished thread
            // is not reused, so startPlayImage always builds a new one.
            if( bitmap != null )
            {
                bitmap.recycle();
            }
            
            mBuffer.clear();
            mBuffer = null;
            
            mOutBuffer.clear();
            mOutBuffer = null;
        }
    }
    
}
