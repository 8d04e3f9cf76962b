/*
 * Bridges a native game engine to an Android activity. It loads the native library, forwards
 * lifecycle, surface and key events into native methods, and drives the native loop from
 * onDrawFrame on the render thread. Optional modules are created by reflection in onCreate and may
 * each be null; CallExtension dispatches string commands to them and to platform features such as
 * popups, the soft keyboard, vibration, sharing, links and mail. Config is decoded in onCreate
 * before AppRater and the social managers read it, and key presses are queued on the UI thread and
 * drained between native loop ticks.
 */
package com.allatia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Html;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class JNexusInterface extends Activity implements NexusRenderer
{
    /**
     * Loaded once at class initialization, before any native method below can be called.
     */
    static
    {
        System.loadLibrary("native-activity");
    }
    
    /**
     * Static and set by onPause/onResume; SwapBuffers checks it to skip render requests while
     * paused.
     */
    private static boolean paused = false;
    static boolean popupShowing; //returns true if popup dialog is currently shown
    /**
     * Set only in onCreate, when the BuildConfiguration module answers "True" to DebugMode. It
     * gates log output, debug popups, GL error checking and keep-screen-on. With the
     * BuildConfiguration shown, which returns "False", it stays false.
     */
    public static boolean debug = false; 
    JNexusSurfaceView surfaceView; //surfaceView is the main gaming surface
    GameCenterManager gameCenter; //currently supports Openfeint and Oppo
    private ThirdPartyModule flurry; //Flurry analytics object is to monitor onStop/onStart of the application
    private ThirdPartyModule tapjoy; //Tapjoy handles the IAP_ commands
    private ThirdPartyModule zubhium; //Zubhium extension, loaded but not used
    private ThirdPartyModule crittercism; //Crittercism extension, loaded but not used
    private AdManager adManager; //Mobclix and CaseeAds are included 
    private ViewGroup layout; //main surface layout container
    private AssetManager assetManager; //obtain resources
    private Hashtable config; //keys and values from the com.allatia.config meta-data
    /**
     * Created in onCreate as a synchronized list because onKeyDown adds on the UI thread while
     * onDrawFrame removes on the render thread.
     */
    private List<KeyEvent> pendingKeyEvents; //key events queued for the native loop
    /**
     * Set by onKeyDown and cleared at the end of each initialized frame; while it is true, that
     * frame stops draining pendingKeyEvents.
     */
    private boolean keyPressed; //if key is pressed
    /**
     * frameTime, frameWindowStart and frameCount form a one-second window: a frame at least 1000
     * ms after the window start resets the count and opens a new window.
     */
    private long frameTime;
    private long frameWindowStart;
    private long frameCount;
    /**
     * Last keyguard state seen; the native side is told only when it changes.
     */
    private boolean keyguardLocked = false;
    /**
     * Becomes false once the native loop reports it is finished, after which onDrawFrame returns
     * at once.
     */
    private boolean running = true;
    /**
     * False until the first drawn frame has called androidinit.
     */
    private boolean initialized = false;
    /**
     * Defaults used until onSurfaceChanged reports the real surface size.
     */
    private int surfaceWidth = 800;
    private int surfaceHeight = 480;
    private boolean keyboardShown = false;
    /**
     * Codes passed to androidsetscreentype from the screen size in onCreate; 0 means the size
     * bucket is not one of the four known ones.
     */
    private int screenTypeDefault = 0;
    private int screenTypeSmall = 1;
    private int screenTypeNormal = 2;
    private int screenTypeLarge = 3;
    private int screenTypeXLarge = 4;

    private void loadConfig() {
        try{
            // The com.allatia.config meta-data string; if it is absent, the cast or length call
            // throws, config stays null, and readConfig then returns "" for every key.
            String en_base64 = (String) getPackageManager().getApplicationInfo(getComponentName().getPackageName(),PackageManager.GET_META_DATA).metaData.get("com.allatia.config");

            StringBuilder str = new StringBuilder();
            for (int i=0; i<en_base64.length(); i++)
            {
                char ch = en_base64.charAt(i);
                // Each ASCII letter is rotated 13 places within its case, so 'a' becomes 'n' and
                // 'N' becomes 'A'. Digits, '+', '/' and '=' pass through unchanged, so the result
                // is still valid Base64 input.
                if (ch >= 'a' && ch <= 'm') ch += 13;
                else if (ch >= 'n' && ch <= 'z') ch -= 13;
                else if (ch >= 'A' && ch <= 'M') ch += 13;
                else if (ch >= 'N' && ch <= 'Z') ch -= 13;
                str.append(ch);
            }
            byte[] decoded = Base64.decode(str.toString(), Base64.DEFAULT);
            String de = new String(decoded);

            // The decoded text is a list of key=value entries separated by ';'.
            String[] vals = de.split(";");
            config = new Hashtable();

            for(String str2:vals)
            {
                try
                {
                    // Line breaks are removed so entries may be written on separate lines. An
                    // entry without '=' throws in the put and is skipped by the inner catch, and
                    // only the text between the first and second '=' is kept as the value.
                    String str3 = str2.replace("\n", "").replace("\r", "");
                    String[] val = str3.split("=");
                    config.put(val[0], val[1]);
                }
                catch(Exception e)
                {
                }
            }
        }
        catch(Exception e)
        {
            log("Config) = ''");
        }
    }
    
    private void logDeviceInfo(int width, int height)
    {
        // A private preference flag makes the DEVICE_INFO_ONCE event go out on the first surface
        // change of an install only. The flag is stored even when no module is there to receive
        // the event.
        SharedPreferences sharedpreferences = getSharedPreferences("tentonslogging", MODE_PRIVATE);
        if(!sharedpreferences.getBoolean("logsystempropertiesonce", false))
        {
            // With an 800x480 surface this sends
            // "DEVICE_INFO_ONCE,Resolution,800x480,Model,...,API_LEVEL,..."; through CallExtension
            // it reaches the flurry module as the LogEvent command.
            CallExtension(this, "LogEvent", "DEVICE_INFO_ONCE,Resolution," + width + "x" + height + ",Model," + Build.MODEL + ",API_LEVEL," + Build.VERSION.SDK_INT);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putBoolean("logsystempropertiesonce", true);
            // commit() writes synchronously, so the flag is on disk before the next call.
            editor.commit();
        }
    }
    
    public static void log(String toLog)
    {
    	if(debug)
    	{
    		System.out.println(toLog);
    	}
    }
    
    /**
     * Implemented in the native-activity library. androidkeyinput gets action 1 from onKeyDown and
     * action 2 when the queued event is drained, and returns 1 when the native side consumes the
     * key.
     */
    private static native int androidcharinput(int unicodeChar, int keyCode);
    private static native int androidkeyinput(int keyCode, int action);
    private static native void androidsetpath(String s);
    private static native void setassetmanager(AssetManager assetmanager);
    private static native void setpaused(boolean flag);
    private static native boolean androidnativeloop(JNexusInterface jnexusinterface);
    private static native void androidinit(JNexusInterface jnexusinterface, int width, int height);
    private static native void setstopped(boolean flag);
    private static native void userpresent(boolean flag);
    private static native void androidsetscreentype(int type);
    static native void questionanswer(boolean flag);

    /**
     * Instantiates a class by name through its no-argument constructor. Any failure, such as an
     * absent class, returns null, so every caller treats null as "module not included".
     */
    public static Object createInstance(String className)
    {
        try
        {
            Class cls = Class.forName(className);
            return cls.newInstance();
        }
        catch(Exception exception) {
        }
        return null;
    }
    
    private void initSocialManagers()
    {
        // The first social manager class is tried first, and the second is tried only if the first
        // could not be created. Once one exists, later calls do nothing, which lets the GameCenter
        // command call this every time.
        if(gameCenter == null)
        {
            gameCenter = (GameCenterManager)createInstance("com.allatia.OpenfeintManager");
            if(gameCenter != null)
            {
                readConfig("openfeint.productkey");
                readConfig("openfeint.secretkey");
                readConfig("openfeint.gamename");
                readConfigInt("openfeint.appid");
            }
        }
        if(gameCenter == null)
        {
            gameCenter = (GameCenterManager)createInstance("com.allatia.OppoManager");
            if(gameCenter != null)
            {
                readConfig("oppo.productkey");
                readConfig("oppo.secretkey");
                readConfig("oppo.gamename");
                readConfigInt("oppo.appid");
            }
        }
    }
    
    /**
     * The input method is called only on a real state change, tracked in keyboardShown. The flag
     * is updated even when the service is missing or the call throws, so it records what was
     * requested rather than what happened.
     */
    private void setKeyboardVisible(boolean visible)
    {
        InputMethodManager inputmethodmanager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        if(inputmethodmanager != null)
        {
            try
            {
                if(visible && !keyboardShown)
                {
                    inputmethodmanager.toggleSoftInput(0, 0);
                } else
                if(!visible && keyboardShown)
                {
                    inputmethodmanager.hideSoftInputFromWindow(surfaceView.getWindowToken(), 0);
                }
            }
            catch(Exception e)
            {
                log("JAVA COMMENT! Exception " + e);
            }
        }
        keyboardShown = visible;
    }
    
    private String readMetaData(String name)
    {
        String ret_val = "";
        try
        {
            Bundle bundle = getPackageManager().getApplicationInfo(getComponentName().getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A missing key makes get return null; toString then throws, and the catch leaves the
            // result as "".
            ret_val = bundle.get(name).toString();
        }
        catch(Exception e)
        {
            
        }
        return ret_val;
    }
    
    /**
     * Missing or non-numeric values yield 0; for example "abc" and an absent key both give 0.
     */
    private int readConfigInt(String str)
    {
        int i = 0;
        try
        {
            String value = readConfig(str);
            i = Integer.parseInt(value);
        }
        catch(Exception exception)
        {
            log("ReadConfig('" + str + "') = ''");
        }
        return i;
    }
    
    /**
     * Boolean.parseBoolean is true only for "true" in any case, so "", "yes" or "1" give false.
     */
    private boolean readConfigBoolean(String str)
    {
        boolean enabled = false;
        try
        {
            String value = readConfig(str);
            enabled = Boolean.parseBoolean(value);
        }
        catch(Exception exception)
        {
            log("ReadConfig('" + str + "') = ''");
        }
        return enabled;
    }

    //CallExtension is for communication with Extensions
    public String CallExtension(Object obj, String command, String parameters) {
    	//if Flurry is enabled and "LogEvent" is passed to extension, we pass it further
    	if(command.compareTo("LogEvent")==0 && flurry != null) {
    		// Commands are matched exactly, and most branches return at once. Branches that do not
    		// return fall through to the final "0": ANDROID_POPUP, IPHONE_Vibration, Share, an
    		// unhandled ADS_ command, or a failing OpenURL. LogEvent reaches the flurry module
    		// only when it exists, and otherwise also ends in "0".
    		return flurry.CallExtension(this, command, parameters);
    	}
    	//if ANDROID_POPUP is passed to the extension, it will show Alert popup
    	if(command.compareTo("ANDROID_POPUP")==0)
    	{
    		try
    		{
    			// Only the second ';'-separated field, the message, is used; a missing field is
    			// caught and logged.
    			String params[] = parameters.split(";");
    			
    			// The popup is built on the UI thread because this method may be called from
    			// another thread, such as the render thread.
    			runOnUiThread(new PopupRunnable(this, params[1]));
    			
    		}
    		catch(Exception ex)
    		{
    			log("ANDROID_POP: "+ex.getMessage());
    		}
    	}
    	//Open/closes Virtual Keyboard
    	if(command.compareTo("BeginKeyboardInput") == 0)
        {
            setKeyboardVisible(true);
            return "OK";
        }
        if(command.compareTo("EndKeyboardInput") == 0)
        {
            setKeyboardVisible(false);
            return "OK";
        }
        //Supports gamecenter functionality. Currently has openfeint and oppo support. 
        if(command.compareTo("GameCenter") == 0)
        {
            log("GameCenter is");
            // The managers are created lazily here as well as in onCreate, so the query works even
            // if the first attempt failed.
            initSocialManagers();
            if(gameCenter == null)
            {
                log("Null");
                return "0";
            }
            log("Available");
            return gameCenter.getAvailability();
        }
        //Device starts vibrating
        if(command.compareTo("IPHONE_Vibration") == 0) {
            try {
                Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
                if(vibrator != null) {
                    // Vibrates for 300 ms, then falls through and returns "0".
                    vibrator.vibrate(300L);
                }
            }
            catch(Exception e) {
            }
        }
        //if Tapjoy is supported, the following commands are passed:
        //IAP_RequestItemData, 
        //IAP_IsAvailable, 
        //IAP_IsOffersSupported, 
        //IAP_OpenOffers, 
        //IAP_PurchaseItem
        // Only these five IAP commands are routed to the Tapjoy module. Anything else
        // continues to the later handlers.
        if(tapjoy != null && (command.compareTo("IAP_RequestItemData") == 0 || command.compareTo("IAP_IsAvailable") == 0 || command.compareTo("IAP_IsOffersSupported") == 0 || command.compareTo("IAP_OpenOffers") == 0 || command.compareTo("IAP_PurchaseItem") == 0))
        {
            return tapjoy.CallExtension(this, command, parameters);
        }
        
        //If Ads are supported if command starts with "ADS_"
        if(adManager != null) {
            if(command.compareTo("ADS_USER_DISPLAYING_FULLSCREEN") == 0) {
                // These ADS_ branches run only when onCreate managed to create an ad manager.
                // Otherwise the commands fall through to "0".
                return adManager.isUserDisplayingFullscreen() ? "YES" : "NO";
            }
            if(command.compareTo("ADS_REQUEST_AD") == 0) {
                return Integer.toString(adManager.requestAd());
            }
            if(command.compareTo("ADS_IS_AD_FULLSCREEN") == 0) {
                try {
                    // The parameter must parse as an integer, or "0" is returned. The parsed
                    // number itself does not change which query is made.
                    Integer.parseInt(parameters);
                    return adManager.isAdFullscreen() ? "YES" : "NO";
                }
                catch(Exception e) {
                    return "0";
                }
            }
            if(command.compareTo("ADS_IS_ADVIEW_ANIMATING") == 0) {
                try {
                    Integer.parseInt(parameters);
                    return adManager.isAdViewAnimating() ? "YES" : "NO";
                }
                catch(Exception e) {
                    return "0";
                }
            }
            if(command.compareTo("ADS_IS_AD_READY") == 0) {
                try {
                    Integer.parseInt(parameters);
                    return adManager.isAdReady() ? "OK" : "NO";
                }
                catch(Exception exception) {
                    log("Excepion at ADS_IS_AD_READY \nparameters=" + parameters + "\nException=" + exception.getMessage());
                }
                // A non-numeric parameter is logged and answered with "NO" rather than "0".
                return "NO";
            }
            if(command.compareTo("ADS_REQUEST_NEW_AD") == 0) {
                // This parse is not caught, so a non-numeric parameter throws out of
                // CallExtension.
                Integer.parseInt(parameters);
                return "0";
            }
            if(command.compareTo("ADS_SET_AD_POSITION") == 0) {
                // The fields are only parsed, not passed on, and any field count gives "OK". A
                // non-numeric field in a 2- or 3-field list throws out of the method.
                String position[] = parameters.split(",");
                if(position.length == 2) {
                    Integer.parseInt(position[0]);
                }
                if(position.length == 3) {
                    Integer.parseInt(position[0]);
                    Float.parseFloat(position[1]);
                    Float.parseFloat(position[2]);
                }
                return "OK";
            }
            if(command.compareTo("ADS_SHOW_AD") == 0) {
                Integer.parseInt(parameters);
                // A non-numeric parameter throws here too. A true result from the ad manager maps
                // to "OK" and false maps to "0".
                return adManager.showAd() ? "OK" : "0";
            }
            if(command.compareTo("ADS_DISMISS_AD") == 0) {
                return adManager.dismissAd() ? "OK" : "0";
            }
        }
        //Share opens a chooser for sending plain text
		if(command.compareTo("Share") == 0) {
			try {
				// The expected form is "chooser title;subject;text"; for example "Share
				// via;Hi;Look at this" opens a chooser titled "Share via". Missing fields or a
				// failed start are silently ignored.
				String shareParams[] = parameters.split(";");
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareParams[1]);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareParams[2]);
				Intent chooser = Intent.createChooser(sendIntent, shareParams[0]);
				startActivity(chooser);
			}
			catch(Exception e) {
			}
		}

        //OpenURL executes os intent with ACTION_VIEW and uri
		else if (command.compareTo("OpenURL")==0)
		{
            try {
                // Returns "OK" once the viewer activity has started. A parse or start failure is
                // logged and falls through to "0".
                Uri uri = Uri.parse(parameters);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(viewIntent);
                return "OK";
            } catch (Exception e) {
                log("Error:" + e.getMessage() + " value: " + parameters);
            }
		}
        //ComposeMail starts email intent
		else if (command.compareTo("ComposeMail")==0)
		{
			Uri.parse(parameters);
			String ss[] = parameters.split(":");

			if (ss.length < 2)
				return "0";

			String recipient = "";
			// When the scheme is not mailto, the recipient stays empty and the chooser still
			// opens.
			if (ss[0].toLowerCase().compareTo("mailto") == 0) {
				recipient = parameters.substring(parameters.indexOf(':')+1,parameters.indexOf('?'));
			}
			String subject = parameters.substring(parameters.indexOf("subject=") + "subject=".length(),
										  parameters.indexOf('&'));
			String body = parameters.substring(parameters.indexOf("body=") + "body=".length());

			Intent mailSender = new Intent(Intent.ACTION_SEND_MULTIPLE);
			mailSender.setType("text/html");
			mailSender.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
			mailSender.putExtra(Intent.EXTRA_SUBJECT, subject);
			// A body containing "<html>" is converted to styled text; otherwise it is sent as
			// given.
			if (body.contains("<html>")) {
				mailSender.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));
			}
			else {
				mailSender.putExtra(Intent.EXTRA_TEXT, body);
			}

			Intent mailer = Intent.createChooser(mailSender, "Choose your email program");
			if (mailer != null) {
				startActivity(mailer);
			}
		}
        //termination of the application according to the command flag
		else if(command.compareTo("NEXUS_END")==0)
		{
			// Ends the process at once, so onPause, onStop and onDestroy do not run.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return "0";
    }

    //asks the surface to present a frame unless paused
    public void SwapBuffers() {
        // Only requests a render from surfaceView; the frame is produced later in onDrawFrame on
        // the render thread.
        if(!paused) {
            surfaceView.requestRender();
        }
    }

    public final void showPopup(String title, String body) {
        try {
            // Popups appear only in debug mode and one at a time. popupShowing is set before show,
            // so a second call while one is up is ignored.
            if(debug && !popupShowing) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setPositiveButton("OK", new PopupDismissListener(this));
                builder.setTitle(title);
                builder.setMessage(body);
                AlertDialog alertdialog = builder.create();
                popupShowing = true;
                alertdialog.show();
            }
        }
        catch(Exception exception) {
            log("ShowPopup: " + exception.getMessage());
        }
    }

    @Override
    public final void onSurfaceCreated(GL10 gl10) {
        log("JNexus.onSurfaceCreated()");
        // Clears color and depth to opaque black; the same clear is repeated in onSurfaceChanged
        // and in every frame.
        if(gl10 != null) {
            gl10.glColorMask(true, true, true, true);
            gl10.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            gl10.glClearDepthf(1.0F);
            gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl10, int width, int height) {
        log("JNexus.onSurfaceChanged()");
        surfaceWidth = width;
        surfaceHeight = height;
        // The longer side is always reported first, so a 480x800 portrait surface is logged as
        // "800x480".
        if(width > height) {
            logDeviceInfo(width, height);
        } else {
            logDeviceInfo(height, width);
        }
        if(gl10 != null) {
            gl10.glColorMask(true, true, true, true);
            gl10.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            gl10.glClearDepthf(1.0F);
            gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        }
    }

    @Override
    public final void onDrawFrame(GL10 gl10)
    {
        if(!running)
            return;
        frameTime = SystemClock.elapsedRealtime();
        if(frameTime - frameWindowStart >= 1000L)
        {
            frameCount = 0L;
            frameWindowStart = frameTime;
        }
        // Checked every frame. When the lock screen goes away, userpresent(true) is sent once, and
        // userpresent(false) is sent once when it returns.
        KeyguardManager keyguardmanager = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        boolean locked = keyguardmanager.inKeyguardRestrictedInputMode();
        if(keyguardLocked != locked)
        {
            keyguardLocked = locked;
            userpresent(!locked);
        }
        if(gl10 != null)
        {
            gl10.glColorMask(true, true, true, true);
            gl10.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            gl10.glClearDepthf(1.0F);
            gl10.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        }
        // The first frame only initializes the native side with the latest surface size; native
        // loop ticks start on the next frame.
        if(!initialized)
        {
            log("* * * * * androidinit(" + surfaceWidth + ", " + surfaceHeight + ")");
            androidinit(this, surfaceWidth, surfaceHeight);
            initialized = true;
        } else
        {
            // When the native loop reports false, later frames stop running and QuitRunnable is
            // posted to the UI thread.
            if(!androidnativeloop(this))
            {
                running = false;
                runOnUiThread(new QuitRunnable(this));
            }
            // Queued keys are drained oldest first, and only if no new key arrived since the last
            // frame. Each key is sent as action 2, followed by its Unicode character and key code.
            while(pendingKeyEvents.size() > 0 && !keyPressed)
            {
                KeyEvent keyevent = pendingKeyEvents.get(0);
                androidkeyinput(keyevent.getKeyCode(), 2);
                androidcharinput(keyevent.getUnicodeChar(), keyevent.getKeyCode());
                pendingKeyEvents.remove(0);
            }

            // Clearing the flag lets the next frame drain anything queued meanwhile.
            keyPressed = false;
        }
        frameCount++;
    }
    
    public final String readConfig(String str) {
        String value = "";
        try
        {
            // Returns "" when config is null or the key is absent, because the null toString
            // throws into the catch.
            value = config.get(str).toString();
        }
        catch(Exception exception)
        {
            log("ReadConfig('" + str + "') = ''");
        }
        return value;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent) {
        onUserInteraction();
        boolean handled = getWindow().superDispatchKeyEvent(keyevent);
        if(handled) {
            return true;
        }
        View view = getWindow().getDecorView();
        boolean dispatched;
        if(view != null) {
            KeyEvent.DispatcherState dispatcherstate = view.getKeyDispatcherState();
            dispatched = keyevent.dispatch(this, dispatcherstate, this);
        } else {
            dispatched = keyevent.dispatch(this, null, this);
        }
        return dispatched;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        // Order matters here. Debug flags are set before any logging, the native path and key
        // queue are set up before the surface exists, and loadConfig runs before AppRater and the
        // social managers read config. The app-gating module can end the process before
        // super.onCreate, and layout is created before onStart adds the surface to it.
        ThirdPartyModule buildconfiguration = (ThirdPartyModule)createInstance("com.allatia.BuildConfiguration");
        if(buildconfiguration != null)
        {
            String debugMode = buildconfiguration.CallExtension(null, "DebugMode", "");
            // The comparison ignores case, so "TRUE" or "true" also enable debug.
            if(debugMode.compareToIgnoreCase("True") == 0)
            {
                debug = true;
            }
            boolean logging = debug;
            JNexusSurfaceView.logAttachDetach = logging;
            JNexusSurfaceView.logThreads = logging;
            JNexusSurfaceView.logPauseResume = logging;
            JNexusSurfaceView.logSurface = logging;
            // Renderer and per-frame logging stay off even in debug mode.
            JNexusSurfaceView.logRenderer = false;
            JNexusSurfaceView.logRendererDrawFrame = false;
            JNexusSurfaceView.logEgl = logging;
        }
        log("JNexus.onCreate()");
        String absolutePath = getFilesDir().getAbsolutePath();
        log("Abspath is " + absolutePath);
        androidsetpath(absolutePath);
        // Keys are queued on the UI thread and drained on the render thread.
        pendingKeyEvents = Collections.synchronizedList(new ArrayList<KeyEvent>());
        keyPressed = false;
        loadConfig();
        LicenseChecker licensechecker = (LicenseChecker)createInstance("com.allatia.Licensing");
        boolean licensing_enabled = licensechecker != null;
        // The license check runs only when the class can be created.
        if(licensing_enabled)
        {
            licensechecker.attach(this);
            licensechecker.checkLicense();
        }
        crittercism = (ThirdPartyModule)createInstance("com.allatia.CrittercismManager");
        zubhium = (ThirdPartyModule)createInstance("com.allatia.ZubhiumManager");
        ThirdPartyModule appscribe = (ThirdPartyModule)createInstance("com.allatia.AppscribeManager");
        //check if AppScribe is included and allowed to run
        if(appscribe != null)
        {
            String appscribe_ret = appscribe.CallExtension(null, "", "");
            // Any answer other than exactly "TRUE" ends the process before the window is set up.
            if(appscribe_ret.compareTo("TRUE") != 0)
            {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
        super.onCreate(bundle);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The flurry module is created here, so it exists before onStart calls its onStart.
        flurry = (ThirdPartyModule)createInstance("com.allatia.FlurryManager");
        layout = new RelativeLayout(this);
        setContentView(layout);
        tapjoy = (ThirdPartyModule)createInstance("com.allatia.TapjoyManager");
        try
        {
            log("Starting AppRater");
            // A missing or non-"true" apprater.enabled skips the prompt; missing day or launch
            // counts are passed as 0.
            if(readConfigBoolean("apprater.enabled"))
            {
                log("AppRater is enabled");
                AppRater.promptIfDue(this, readConfigInt("apprater.daysuntilprompt"), readConfigInt("apprater.launchesuntilprompt"));
            }
        }
        catch(Exception exception)
        {
            log("AppRater error: " + exception.getMessage());
        }
        initSocialManagers();
        //Load up either Mobclix or CaseeAds
        if(readMetaData("com.mobclix.APPLICATION_ID").length() > 0 && adManager == null)
        {
            try
            {
                adManager = (AdManager)createInstance("com.allatia.MobclixAdManager");
                log("Mobclix Loaded");
            }
            catch(Exception e)
            {
                log("Mobclix failed:" + e.getMessage());
                adManager = null;
            }
        }
        if(adManager == null)
        {
            try
            {
                adManager = (AdManager)createInstance("com.allatia.CaseeAdManager");
                log("CaseeAd Loaded");
            }
            catch(Exception e)
            {
                log("CaseeAd failed:" + e.getMessage());
                adManager = null;
            }
        }
        // Maps the size bucket to a screen type: LARGE gives 3, NORMAL gives 2, and an undefined
        // bucket stays 0.
        int screensize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        //check display size and set the androidscreentype
        int scrtyp = screenTypeDefault;
        if(screensize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
            scrtyp = screenTypeXLarge;
        else if(screensize == Configuration.SCREENLAYOUT_SIZE_LARGE)
            scrtyp = screenTypeLarge;
        else if(screensize == Configuration.SCREENLAYOUT_SIZE_NORMAL)
            scrtyp = screenTypeNormal;
        else if(screensize == Configuration.SCREENLAYOUT_SIZE_SMALL)
            scrtyp = screenTypeSmall;
        androidsetscreentype(scrtyp);
    }

    @Override
    protected Dialog onCreateDialog(int i, Bundle bundle)
    {
        Dialog dialog = null;
        
        //nexus alert
        if(i == 1)
        {
            // Dialog ids: 1 is a warning, 2 is the license failure when Dialog_type is
            // "LicenseFailed", and 3 is a yes/no question. Any other id, or another Dialog_type,
            // falls back to the superclass.
            dialog = new AlertDialog.Builder(this).setTitle("NEXUS WARNING").setMessage(bundle.getString("Message")).create();
        } else if(i == 2)
        {
            log("onCreateDialog(" + i + ")");
            if(bundle.getString("Dialog_type").compareTo("LicenseFailed") == 0)
            {
                dialog = (new android.app.AlertDialog.Builder(JNexusInterface.this)).setTitle("License verification failed").setMessage("This copy did not pass the license verification. Would you like to purchase this game?").setPositiveButton("Buy now", new BuyNowListener(this)).setNegativeButton("Quit", new KillProcessOnClickListener(this)).setOnCancelListener(new LicenseCancelListener(this)).create();
            }
        } else if(i == 3)
        {
            // Title and message start empty because onPrepareDialog fills them from the bundle
            // each time the dialog is shown.
            dialog = new AlertDialog.Builder(this).setTitle("").setMessage("").setPositiveButton("Yes", new YesListener(this)).setNegativeButton("No", new NoListener(this)).setOnCancelListener(new QuestionCancelListener(this)).create();
        }
        if(dialog == null)
        {
            dialog = super.onCreateDialog(i, bundle);
        }

        return dialog;
    }
    
    @Override
    protected void onDestroy()
    {
        log("JNexus.onDestroy()");
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyevent)
    {
        log("JNexus.onKeyDown()");
        // keyPressed pauses this frame's key draining. The native side gets action 1 at once, and
        // its return of 1 marks the key consumed; the event is then queued so the character is
        // sent later.
        keyPressed = true;
        boolean consumed = 1 == androidkeyinput(keyCode, 1);
        pendingKeyEvents.add(keyevent);
        return consumed;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyevent)
    {
        log("JNexus.onKeyUp()");
        // Always unhandled, so default key-up behavior applies.
        return false;
    }
    
    @Override
    protected void onPause()
    {
        // The native side is told it is paused before rendering stops and the layout is hidden.
        paused = true;
        log("JNexus.onPause()");
        setpaused(true);
        layout.setVisibility(View.GONE);
        surfaceView.pauseRendering();
        super.onPause();
        layout.clearFocus();
    }
    
    @Override
    protected void onPrepareDialog(int i, Dialog dialog, Bundle bundle)
    {
        if(i == 1)
        {
            dialog.setTitle("NEXUS WARNING");
            ((AlertDialog)dialog).setMessage(bundle.getString("Message"));
        } else if(i == 3)
        {
            dialog.setTitle(bundle.getString("Title"));
            ((AlertDialog)dialog).setMessage(bundle.getString("Question"));
        }
    }
    
    @Override
    protected void onResume()
    {
        // The reverse of onPause: the native side is unpaused first, then the layout is shown and
        // rendering resumes.
        paused = false;
        log("JNexus.onResume()");
        setpaused(false);
        super.onResume();
        layout.setVisibility(View.VISIBLE);
        surfaceView.resumeRendering();
    }
    
    @Override
    public void onStart()
    {
        log("JNexus.onStart()");
        setstopped(false);
        super.onStart();
        // surfaceView is created only on the first start, so a stop/start cycle keeps the same
        // view. The screen is kept on only in debug mode.
        if(surfaceView == null)
        {
            surfaceView = new JNexusSurfaceView(this);
            if(debug)
            {
                surfaceView.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
            }
            surfaceView.requestFocus();
            surfaceView.setWillNotDraw(false);
            surfaceView.setVisibility(View.VISIBLE);
            surfaceView.setKeepScreenOn(debug);
            layout.addView(surfaceView);
        }
        if(flurry != null)
        {
            flurry.onStart(this);
        }
        assetManager = getAssets();
        // The asset manager is handed to the native side again on every start.
        setassetmanager(assetManager);
    }
    
    @Override
    public void onStop()
    {
        log("JNexus.onStop()");
        // The native side is told it is stopped before the optional modules get their onStop.
        setstopped(true);
        super.onStop();
        if(flurry != null)
        {
            flurry.onStop(this);
        }
        if(tapjoy != null)
        {
            tapjoy.onStop(this);
        }
    }
}
