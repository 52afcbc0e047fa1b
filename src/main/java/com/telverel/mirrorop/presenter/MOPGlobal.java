/*
 * Holds the presenter app's shared static state (paths, license and mode flags, mirroring and
 * Bluetooth handles) and the helpers that act on it. Folder paths are built once, at class load,
 * by appending to AWINDFolder, and prepareFolder creates those folders parent first before
 * setupFontFolder fills the font folder through delFile and copyBinary. The SDK checks decide
 * whether storage paths are remapped and whether the annotation folder is made. The MessageBox
 * variants and MessageAndFinish post AlertDialogs through runOnUiThread, so every context passed
 * to them must be an Activity. The first MessageBox variant returns the user's choice only through
 * nMessageBoxRet.
 */
package com.telverel.mirrorop.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telverel.bluetooth.BLECentral2;
import com.telverel.screenmirroring.ScreenMirroringThread;
import com.telverel.util.ScreenRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class MOPGlobal {
    public static final String szLogTag = "AWSENDER";
    public static final String szMvvmTag = "AWSENDER_VM";
    public static final int NOT_LICENSED = 5885;
    public static final int LICENSED = 8226;
    /**
     * Starts as NOT_LICENSED; it is a public mutable field, so any caller may set it to LICENSED.
     */
    public static int m_LicensedType = NOT_LICENSED;
    public static int AWIND_SCREEN_WIDTH;
    public static int AWIND_SCREEN_HEIGHT;
    /**
     * Five minutes.
     */
    public static final int TIME_REMINDER_IN_MS = 300 * 1000;
    public static long lastUpdateTime;
    public static long firstInstallTime;

    public static final String PREF_NAME = "Presenter-Pref";
    public static String MODEKEY = "MODE";
    public static final int MODE_PLAY=0;
    public static final int MODE_PAUSE=1;
    public static final int MODE_STOP=2;

    public static ProgressDialog pDialog;
    public static boolean isCalledByConferenceControl = false;

    public static boolean delFileDone = false;
    /**
     * Evaluated during class initialization, so MainApplication.getInstance() must already return
     * a live instance when MOPGlobal is first touched.
     */
    public static final String AWINDRelativePath = MainApplication.getInstance().getString(R.string.app_name);
    /**
     * The legacy external-storage root; ReplaceExternalStorageDirectory matches paths against this
     * exact prefix, trailing slash included.
     */
    public static final String AWINDFolderV28 = Environment.getExternalStorageDirectory()+"/"+ AWINDRelativePath +"/";
    /**
     * Starts equal to AWINDFolderV28. Every path below is concatenated from it once, at class
     * load, so a later reassignment of AWINDFolder does not move them.
     */
    public static String AWINDFolder = AWINDFolderV28;

    public static final String ONEDRIVE_ROOT_PATH = "/drive/root:";
    public static String LOCAL_DOMAIN = "";
    public static String VERSION_NAME = "";
    public static int VERSION_CODE = 0;

    // for wifidoc
    public static String AWINDWiFiDocFolder=AWINDFolder+"Presenter/";
    /**
     * Built from AWINDWiFiDocFolder, giving AWINDFolder + "Presenter/thumb/"; the data and data2
     * folders follow the same pattern.
     */
    public static String OfficeThumbFolder=AWINDWiFiDocFolder+"thumb/";
    public static String OfficePlayFolder=AWINDWiFiDocFolder+"data/";
    public static String OfficePlayFolder_Big=AWINDWiFiDocFolder+"data2/";
    public static String OfficeFontFolder = AWINDFolder+"font/";
    public static String MyAnnotationFolder = AWINDFolder+"MyAnnotation/";
    /**
     * Relative form, without the external-storage root, unlike MyAnnotationFolder above.
     */
    public static String MyAnnotationRelativePath = AWINDRelativePath +"/MyAnnotation";

    public static String AWINDDropboxFolder=AWINDFolder+"Dropbox/";
    public static String AWINDGoogleDriveFolder=AWINDFolder+"GoogleDrive/";
    public static String AWINDOneDriveFolder=AWINDFolder+"OneDrive/";
    public static String AWINDBrowserFolder=AWINDFolder+"Browser/";
    public static final int Orientation = 0;

    public static String m_ScreenShotPath = "/sdcard/Pictures/Screenshots";
    public static String m_CameraPath = "/sdcard/DCIM/Camera";

    // Confirm DialogCallbackListener
    public static int nMessageBoxRet = 0;

    public static final int AWIND_KEY_SERVER_PORT =8000;

    public static final String KEY_CLIENT_OS_TYPE = "AD";
    public static final String KEY_CLIENT_RC4_KEY = "RC4_KEY_PLACEHOLDER";
    public static final String KEY_CLIENT_PRODUCT_TYPE = "WM";

    public static DBHelper m_DBHelper = null;
    public static SQLiteDatabase m_ReceiverDB = null;
    public static ByteBuffer noMaskBuffer = null;

    public static int coreNum = 1;

    public static boolean renewScreenCapFlag = false;
    public static Object mLockUpdateConnectDevice = new Object();

    public static Intent mBleIntent=null;
    public static ScreenRecorder mRecorder = null;
    public static ScreenMirroringThread mMirroringThread = null;
    public static Intent mScreenIntent=null;
    public static MediaProjection mMediaProjection = null;
    public static BLECentral2.BleDeviceInfo mBleDevice = null;
    /**
     * Returns the negation of isCasioApp. That method compares two identical literals and returns
     * true, so this returns false.
     */
    public static boolean useBluetooth() {
        return !isCasioApp();
    }

    public static boolean isCasioApp() {
        if("CASIO".equals("CASIO"))
            return true;
        else
            return false;
    }

    /**
     * Each of the four SDK checks returns true only when the app's targetSdkVersion and the
     * running device's SDK_INT are both at least 29. Either one alone below 29 gives false.
     */
    public static boolean DISTINCTisInvalid(Context context) {
        if(context.getApplicationInfo().targetSdkVersion >= 29
                && Build.VERSION.SDK_INT >= 29) {
            return true ;
        }
        else
            return false;
    }

    public static boolean RequiredMediaProjectionAccessService(Context context) {
        if(context.getApplicationInfo().targetSdkVersion >= 29
                && Build.VERSION.SDK_INT >= 29) {
            return true ;
        }
        else
            return false;
    }

    public static boolean shouldSetTaskDescription(Context context) {
        if(context.getApplicationInfo().targetSdkVersion >= 29
                && Build.VERSION.SDK_INT >= 29) {
            return true ;
        }
        else
            return false;
    }

    public static boolean DeprecatedGetExternalStorageDirectory(Context context) {
        if(context.getApplicationInfo().targetSdkVersion >= 29
                && Build.VERSION.SDK_INT >= 29) {
            return true ;
        }
        else
            return false;
    }

    /**
     * Remaps a path only when DeprecatedGetExternalStorageDirectory is true and the path starts
     * with AWINDFolderV28. For example, AWINDFolderV28 + "Presenter/thumb/a.png" becomes
     * getExternalFilesDir(null) + "/Presenter/thumb/a.png". Any other path, or any path on an
     * older SDK, is returned unchanged.
     */
    public static String ReplaceExternalStorageDirectory(Context context, String path) {
        String newPath = path;
        if(DeprecatedGetExternalStorageDirectory(context) && path.startsWith(AWINDFolderV28))
            newPath = context.getExternalFilesDir(null) + "/"
                    + path.substring(AWINDFolderV28.length());

        return newPath;
    }

    /**
     * Clears the direct children of a folder and keeps the folder itself. If the path does not
     * exist, an empty file is created there instead of a folder.
     */
    public static void delFile(String delpath) {
        try {
            File file = new File(delpath);
            if(!file.exists()){
                file.createNewFile();
            }else{
                // Not recursive: a child folder that still holds files fails to delete and is only
                // logged. If delpath is a plain file, list() returns null, and the exception from
                // the loop is caught below and logged.
                String[] filelist = file.list();
                for (int i = 0; i < filelist.length; i++) {
                    File file_child=new File(file,filelist[i]);
                    if(!file_child.delete()){
                        Log.d(szLogTag, "delete file : "+filelist[i]+" fail");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(MOPGlobal.szLogTag,"MOPGlobal::delFile "+e);
        }
    }

    /**
     * Shows the dialog asynchronously and returns at once, so the caller cannot read the answer
     * from nMessageBoxRet right after the call. The context is cast to Activity, so passing any
     * other Context throws ClassCastException.
     */
    public static void MessageBox(Context context, String szTitle, String szMessage, int nIcon, boolean SupportOKButton, String szPositiveBtnTitle, boolean SupportCancelButton)
    {
        // Copies all arguments into fields so the Runnable can build the dialog later on the UI
        // thread.
        class MessageBoxRun implements Runnable {
            Context context;
            String szTitle;
            String szMessage;
            int nIcon;
            boolean SupportOKButton;
            String szPositiveBtnTitle;
            boolean SupportCancelButton;

            MessageBoxRun(Context _context, String _szTitle, String _szMessage, int _nIcon, boolean _SupportOKButton, String _szPositiveBtnTitle, boolean _SupportCancelButton) {
                context = _context;
                szTitle = _szTitle;
                szMessage = _szMessage;
                nIcon = _nIcon;
                SupportOKButton = _SupportOKButton;
                szPositiveBtnTitle = _szPositiveBtnTitle;
                SupportCancelButton = _SupportCancelButton;
            }
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(szTitle);
                alertDialog.setMessage(szMessage);
                // An icon id of 0 means no icon is set.
                if(nIcon != 0)
                    alertDialog.setIcon(nIcon);

                if(SupportOKButton)
                {
                    // A null title falls back to the localized OK string.
                    String positiveButton = szPositiveBtnTitle != null ? szPositiveBtnTitle : context.getString(R.string.STR_IDX_OK);
                    alertDialog.setPositiveButton( positiveButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nMessageBoxRet = 1;
                        }
                    });
                }
                if(SupportCancelButton)
                {
                    alertDialog.setNegativeButton(context.getString(R.string.STR_IDX_CANCEL), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            nMessageBoxRet = 0;
                        }
                    });
                }

                alertDialog.show();
            }
        };

        Activity av = (Activity) context;
        av.runOnUiThread(new MessageBoxRun(context, szTitle, szMessage, nIcon, SupportOKButton, szPositiveBtnTitle, SupportCancelButton));
    }

    /**
     * The button labels and listeners are read from the enclosing parameters, which the local
     * class captures because they are never reassigned. Only title and message are passed through
     * the constructor.
     */
    public static void MessageBox(Context context, String szTitle, String szMessage, String positiveButton, String negativeButton, final DialogInterface.OnClickListener onClickPositive, final DialogInterface.OnClickListener onClickNegative) {
        class MessageBoxRun implements Runnable {
            String szTitle;
            String szMessage;

            MessageBoxRun(String _szTitle, String _szMessage) {
                szTitle = _szTitle;
                szMessage = _szMessage;
            }

            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(szTitle);
                alertDialog.setMessage(szMessage);
                alertDialog.setPositiveButton(positiveButton, onClickPositive);
                alertDialog.setNegativeButton(negativeButton, onClickNegative);
                alertDialog.show();
            }
        }
        Activity av = (Activity) context;
        av.runOnUiThread(new MessageBoxRun(szTitle, szMessage));
    }
    /**
     * Single-button variant. The one OK button runs the caller's listener, which may be null, in
     * which case a tap just dismisses the dialog.
     */
    public static void MessageBox(Context context, String szTitle, String szMessage, final DialogInterface.OnClickListener onClickListener) {
        class MessageBoxRun implements Runnable {
            String szTitle;
            String szMessage;

            MessageBoxRun(String _szTitle, String _szMessage) {
                szTitle = _szTitle;
                szMessage = _szMessage;
            }

            @Override
            public void run() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(szTitle);
                alertDialog.setMessage(szMessage);

                String positiveButton = context.getString(R.string.STR_IDX_OK);
                alertDialog.setPositiveButton(positiveButton, onClickListener);
                alertDialog.show();
            }
        }
        Activity av = (Activity) context;
        av.runOnUiThread(new MessageBoxRun(szTitle, szMessage));
    }

    /**
     * The context must be a MainActivity: it is cast to Activity here and to MainActivity when OK
     * is tapped.
     */
    public static void MessageAndFinish(Context context, String szTitle, String szMessage)
    {
        class MessageAndFinishRun implements Runnable
        {
            Context context;
            String szTitle;
            String szMessage;

            MessageAndFinishRun(Context _context, String _szTitle, String _szMessage)
            {
                context = _context;
                szTitle = _szTitle;
                szMessage = _szMessage;
            }

            public void run()
            {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setTitle(szTitle);
                alertDialog.setMessage(szMessage);
                alertDialog.setPositiveButton(context.getString(R.string.STR_IDX_OK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        MainActivity av = (MainActivity) context;
                        // Pressing OK pops the top fragment transaction, returning to the previous
                        // screen rather than finishing the activity.
                        av.getFragmentManager().popBackStack();
                    }
                });
                alertDialog.show();
            }
        };

        Activity av = (Activity) context;
        av.runOnUiThread(new MessageAndFinishRun(context, szTitle, szMessage));
    }

    /**
     * Wraps the raw pixels in buf as a Bitmap of videoRect's size and writes it compressed at
     * quality 85. Because the stream is opened before the try, a failure to open the file throws
     * without reaching close.
     */
    public static void saveBitmap(String fileName, ByteBuffer buf, Rect videoRect, Bitmap.CompressFormat format, Bitmap.Config config ) throws IOException{
        File f = new File(fileName);
        FileOutputStream out = new FileOutputStream(f);

        try {
            // Width and height count both edges, so the Rect is inclusive: a Rect (0, 0, 1279,
            // 719) gives a 1280x720 bitmap. buf must hold at least width times height times the
            // bytes per pixel of config from its current position.
            Bitmap bi = Bitmap.createBitmap(videoRect.right-videoRect.left+1,videoRect.bottom-videoRect.top+1, config);
            bi.copyPixelsFromBuffer(buf);
            bi.compress(format, 85, out);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Writes buf as the whole file content, replacing any existing file of that name.
     */
    public static void saveDataToFile(String fileName, byte[] buf ) throws IOException{
        File f = new File(fileName);
        FileOutputStream out = new FileOutputStream(f);

        try {
            out.write(buf);
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Creates the folder tree in parent-first order. That order matters because mkdir makes only
     * one level and fails when the parent is missing. Any exception is printed, and the method
     * still returns true whether or not the folders were made.
     */
    public static boolean prepareFolder(Context context) {
        Log.i(MOPGlobal.szLogTag, "MOPGlobal::prepareFolder");

        try {
            //create folder
            File filefolder = new File(MOPGlobal.AWINDFolder);
            File WiFiDocfolder = new File(MOPGlobal.AWINDWiFiDocFolder);
            File Thumbfolder = new File(MOPGlobal.OfficeThumbFolder);
            File Playfolder = new File(MOPGlobal.OfficePlayFolder);
            File Playfolder2 = new File(MOPGlobal.OfficePlayFolder_Big);
            File myAnnofolder = new File(MOPGlobal.MyAnnotationFolder);

            if(filefolder.exists())
            {
                // A plain file occupying the folder's name is deleted and replaced by a folder;
                // the same repair is applied to each folder below.
                if(filefolder.isFile())
                {
                    Log.w(MOPGlobal.szLogTag,  MOPGlobal.AWINDFolder+" is a File");
                    filefolder.delete();
                    filefolder.mkdir();
                }
            }
            else
            {
                filefolder.mkdir();
            }

            if(WiFiDocfolder.exists())
            {
                if(WiFiDocfolder.isFile())
                {
                    Log.w(MOPGlobal.szLogTag,  MOPGlobal.AWINDWiFiDocFolder+" is a File");
                    WiFiDocfolder.delete();
                    WiFiDocfolder.mkdir();
                }
            }
            else
            {
                WiFiDocfolder.mkdir();
            }

            if(Thumbfolder.exists())
            {
                if(Thumbfolder.isFile())
                {
                    Log.w(MOPGlobal.szLogTag,  MOPGlobal.OfficeThumbFolder+" is a File");
                    Thumbfolder.delete();
                    Thumbfolder.mkdir();
                }
            }
            else
            {
                Thumbfolder.mkdir();
            }

            if(Playfolder.exists())
            {
                if(Playfolder.isFile())
                {
                    Log.w(MOPGlobal.szLogTag,  MOPGlobal.OfficePlayFolder+" is a File");
                    Playfolder.delete();
                    Playfolder.mkdir();

                }
            }
            else
            {
                Playfolder.mkdir();
            }

            if(Playfolder2.exists())
            {
                if(Playfolder2.isFile())
                {
                    Log.w(MOPGlobal.szLogTag,  MOPGlobal.OfficePlayFolder_Big+" is a File");
                    Playfolder2.delete();
                    Playfolder2.mkdir();
                }
            }
            else
            {
                Playfolder2.mkdir();
            }

            // The annotation folder is created only when the SDK check is false, that is, when the
            // legacy external-storage layout is still in use.
            if(!DeprecatedGetExternalStorageDirectory(context)) {
                if (myAnnofolder.exists()) {
                    if (myAnnofolder.isFile()) {
                        Log.w(MOPGlobal.szLogTag, MOPGlobal.MyAnnotationFolder + " is a File");
                        myAnnofolder.delete();
                        myAnnofolder.mkdir();
                    }
                } else {
                    myAnnofolder.mkdir();
                }
            }

            //copy font to sdcard.
            setupFontFolder(context);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Copies the bundled fonts and the map table into OfficeFontFolder. The copy is skipped only
     * when the preference flag is set and the folder holds just the fonts and the map table.
     * Otherwise the folder is cleared and every file is rewritten.
     */
    private static void setupFontFolder(Context context) {

        File fontFolder = new File(OfficeFontFolder);

        // Parallel arrays: fontRId[i] is copied to the file named fontFileName[i], so both must
        // keep the same length and order.
        int [] fontRId = new int[]{R.raw.thonburi, R.raw.ipam};
        String [] fontFileName = new String[]{"thonburi.ttf", "ipam.ttf"};

        File map= new File(OfficeFontFolder+"map");

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();

        // Set to true at the end of a completed copy pass, so on later calls it combines with the
        // file count to decide whether the copy is skipped.
        boolean bCopyTTF = sharedPreferences.getBoolean(context.getString(R.string.PREF_IDX_COPYTTF), false);

        if (fontFolder.exists()) {
            File[] fileArray = fontFolder.listFiles();

            // the font files plus the map table are already in place
            if (bCopyTTF && fileArray != null && fileArray.length == fontFileName.length+1) {
                Log.w(MOPGlobal.szLogTag, MOPGlobal.OfficeFontFolder + " already prepared.");
                return;
            } else {
                // Empties the folder before rewriting. If the path is a plain file, delFile logs
                // the failure and the branch below replaces the file with a folder.
                delFile(OfficeFontFolder);

                if (fontFolder.isFile()) {
                    Log.w(MOPGlobal.szLogTag,  MOPGlobal.OfficeFontFolder+" is a File");
                    fontFolder.delete();
                    fontFolder.mkdir();
                }
            }
        } else {
            fontFolder.mkdir();
        }

        // copy the font files
        for(int i=0; i<fontFileName.length; ++i)
        {
            File fontToCopy = new File(OfficeFontFolder+fontFileName[i]);

            try
            {
                // Creates the empty target first; copyBinary then overwrites it. A failure for one
                // font is printed, and the loop goes on to the next.
                fontToCopy.createNewFile();
                copyBinary(fontRId[i], fontToCopy.getPath(), context);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        // The map table is copied after the fonts and outside the try, since copyBinary catches
        // and logs its own errors.
        copyBinary(R.raw.map, map.getPath(), context);

        if (prefsEditor != null) {
            // copyBinary never throws, so the flag is set whenever this point is reached, whether
            // or not each copy succeeded.
            prefsEditor.putBoolean(context.getString(R.string.PREF_IDX_COPYTTF), true);
            prefsEditor.commit();
        }
    }

    /**
     * Reads the raw resource into a buffer sized by available(), then writes it to dstPath with
     * append set to false, replacing any existing content. Every exception is caught and logged,
     * so callers get no failure signal.
     */
    private static void copyBinary(int resourcesDirID, String dstPath, Context context)
    {
        Log.v(szLogTag, "MOPGlobal:::: copyBinary()");
        try
        {
            InputStream is = context.getResources().openRawResource(resourcesDirID);

            byte[] b = new byte[is.available()];
            is.read(b);
            is.close();

            FileOutputStream fos = new FileOutputStream(dstPath, false);
            try {
                fos.write(b);
            } finally {
                fos.close();
            }
        } catch(Exception e) {
            Log.e(szLogTag, "MOPGlobal:::: " + e.getMessage());
        }
    }

}
