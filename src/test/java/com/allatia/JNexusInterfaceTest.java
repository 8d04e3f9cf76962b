/*
 * Drives the activity under Robolectric and checks each path the engine uses: the render loop, key
 * queueing, manifest config, the CallExtension commands, and the popup, question, rating and
 * licence dialogs. Every test starts the activity through start, then swaps in a surface view
 * whose requestRender only counts frames. JUnit builds a new test instance per test, so frames
 * starts at zero each time. Results are read back through shadows: the FlurryAgent log tag, shown
 * dialogs, started intents and killed processes.
 */
package com.allatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.os.Vibrator;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class JNexusInterfaceTest {

  private int frames;

  private JNexusInterface start(ActivityController<JNexusInterface> controller) {
    // setup takes the activity through create, start, postCreate, resume and visible in one call.
    JNexusInterface nexus = controller.setup().get();
    // the licence service's refusal arrives after start
    ShadowLooper.idleMainLooper();
    // counts the frames that SwapBuffers asks for
    nexus.surfaceView = new JNexusSurfaceView(nexus) {
      @Override
      public void requestRender() {
        frames++;
      }
    };
    return nexus;
  }

  private JNexusInterface start() {
    return start(Robolectric.buildActivity(JNexusInterface.class));
  }

  /**
   * Joins every message logged under the FlurryAgent tag so far, one per line, so contains matches
   * anywhere in the test's log.
   */
  private static String flurryLog() {
    StringBuilder log = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
      log.append(item.msg).append('\n');
    }
    return log.toString();
  }

  /**
   * The looper is idled first so that any dialog posted to the main thread, such as the licence
   * one, is shown before the latest is read.
   */
  private static AlertDialog latestDialog() {
    ShadowLooper.idleMainLooper();
    return ShadowAlertDialog.getLatestAlertDialog();
  }

  /**
   * The message is read through the AlertDialog shadow, so a Dialog of any other kind fails with a
   * ClassCastException.
   */
  private static void assertDialog(String title, String message, Dialog dialog) {
    assertEquals(title, shadowOf(dialog).getTitle().toString());
    assertEquals(message, shadowOf((AlertDialog) dialog).getMessage().toString());
  }

  /**
   * performClick runs the button's listener, and idling afterwards lets anything it posted finish
   * before the test checks results.
   */
  private static void click(Dialog dialog, int button) {
    ((AlertDialog) dialog).getButton(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  /**
   * Counts every dialog shown so far with this title, dismissed ones included, so the count stays
   * the same when a later start does not prompt again.
   */
  private static int shown(String title) {
    int count = 0;
    for (Dialog dialog : ShadowDialog.getShownDialogs()) {
      if (title.equals(shadowOf(dialog).getTitle().toString())) {
        count++;
      }
    }
    return count;
  }

  /**
   * Share and ComposeMail wrap their intent in a chooser. This checks the outer action and returns
   * the wrapped intent. Each call consumes the next started activity, so calls must follow the
   * command order.
   */
  private Intent chosen(JNexusInterface nexus) {
    Intent chooser = shadowOf(nexus).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  /**
   * Reads the private field by reflection; if the field is renamed, getDeclaredField throws
   * NoSuchFieldException.
   */
  private static List<?> pendingKeys(JNexusInterface nexus) throws Exception {
    Field field = JNexusInterface.class.getDeclaredField("pendingKeyEvents");
    field.setAccessible(true);
    return (List<?>) field.get(nexus);
  }

  @Test
  public void startsTheEngineInAFullScreenWindow() {
    JNexusInterface nexus = start();
    // FLAG_FULLSCREEN is one bit of flags, so the mask test holds whatever other window flags are
    // set.
    assertTrue((nexus.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    ViewGroup layout = (ViewGroup) ((ViewGroup) nexus.findViewById(android.R.id.content)).getChildAt(0);
    assertTrue(layout.getChildAt(0) instanceof JNexusSurfaceView);
    assertTrue(flurryLog().contains("session started with key FLURRY_API_KEY_PLACEHOLDER"));
    // A null GL10 is passed, so these calls must not touch the GL object on this path.
    nexus.onSurfaceChanged(null, 800, 480);
    nexus.onDrawFrame(null);
    // A plain letter key is not consumed by onKeyDown.
    assertFalse(nexus.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
  }

  @Test
  public void pauseAndResumeGateFramesAndStopEndsTheAnalyticsSession() {
    ActivityController<JNexusInterface> controller = Robolectric.buildActivity(JNexusInterface.class);
    JNexusInterface nexus = start(controller);
    controller.pause();
    nexus.SwapBuffers();
    // While paused, SwapBuffers asks for no frame, and after resume one call gives exactly 1.
    assertEquals(0, frames);
    controller.resume();
    nexus.SwapBuffers();
    assertEquals(1, frames);
    controller.pause().stop();
    // Stopping ends the analytics session, which shows as the logged end line.
    assertTrue(flurryLog().contains("session ended"));
  }

  @Test
  public void renderLoopRunsInitThenLoopAndQuitsWhenTheEngineEnds() {
    JNexusInterface nexus = start();
    nexus.onSurfaceCreated(null);
    nexus.onSurfaceChanged(null, 480, 800);
    nexus.onSurfaceChanged(null, 800, 480);
    // Two size changes log device info only once. Splitting on the marker with limit -1 gives one
    // more piece than there are occurrences, so one occurrence means length 2.
    assertEquals(1, flurryLog().split("DEVICE_INFO_ONCE", -1).length - 1);
    // Only 800x480, the size from the latest change, is checked.
    assertTrue(flurryLog().contains("Resolution=800x480"));
    // The first frame runs the engine's init and requests no render. The second runs a loop step,
    // which asks for one frame.
    nexus.onDrawFrame(null);
    assertEquals(0, frames);
    nexus.onDrawFrame(null);
    assertEquals(1, frames);
    // BACK asks the engine to quit: its next loop step ends the loop
    assertTrue(nexus.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    // The quit step and the frame after it request one more frame between them, bringing the count
    // to 2.
    nexus.onDrawFrame(null);
    // finish is posted to the UI thread, so the looper must idle before isFinishing turns true.
    ShadowLooper.idleMainLooper();
    assertTrue(nexus.isFinishing());
    nexus.onDrawFrame(null);
    assertEquals(2, frames);
  }

  @Test
  public void keysReachTheEngineOnTheNextQuietFrame() throws Exception {
    JNexusInterface nexus = start();
    nexus.onDrawFrame(null);
    // dispatchKeyEvent returns false for both the press and the release of A, and the queue then
    // holds 1 entry.
    assertFalse(nexus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
    assertFalse(nexus.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
    assertEquals(1, pendingKeys(nexus).size());
    // The next frame leaves the entry queued, and only the one after drains it, so delivery takes
    // two frames here.
    nexus.onDrawFrame(null);
    assertEquals(1, pendingKeys(nexus).size());
    nexus.onDrawFrame(null);
    assertEquals(0, pendingKeys(nexus).size());
  }

  @Test
  public void configIsReadFromTheManifest() {
    JNexusInterface nexus = start();
    assertEquals("3", nexus.readConfig("apprater.daysuntilprompt"));
    // An assertEquals against the empty string also rules out null for this key.
    assertEquals("", nexus.readConfig("openfeint.gamename"));
  }

  @Test
  public void logEventHandsThePairsToFlurry() {
    JNexusInterface nexus = start();
    // The parameters after the event name pair up as key,value, here score=10 and time=42, and
    // success answers YES.
    assertEquals("YES", nexus.CallExtension(null, "LogEvent", "Level,score,10,time,42"));
    assertTrue(flurryLog().contains("event Level {"));
    assertTrue(flurryLog().contains("time=42"));
    // An odd count after the name, score alone or score,10,time, leaves a key without a value and
    // answers 0.
    assertEquals("0", nexus.CallExtension(null, "LogEvent", "Level,score"));
    assertEquals("0", nexus.CallExtension(null, "LogEvent", "Level,score,10,time"));
    // No event whose name holds a comma is logged, so a failed parse does not log the whole string
    // as the name.
    assertFalse(flurryLog().contains("event Level,"));
  }

  @Test
  public void androidPopupShowsANexusWarning() {
    JNexusInterface nexus = start();
    // The text after the first semicolon becomes the message, and the part before it does not
    // appear.
    nexus.CallExtension(null, "ANDROID_POPUP", "x;Out of memory");
    assertDialog("NEXUS WARNING", "Out of memory", latestDialog());
  }

  @Test
  public void showPopupShowsOneDebugPopupAtATime() {
    JNexusInterface nexus = start();
    // Dialogs from start, such as the licence one, are already in the list, so counts are taken
    // from this baseline.
    int shown = ShadowDialog.getShownDialogs().size();
    // With debug off, showPopup shows nothing.
    nexus.showPopup("Release", "hidden");
    assertEquals(shown, ShadowDialog.getShownDialogs().size());
    // debug is static, so it is reset in finally to keep later tests from seeing it on.
    JNexusInterface.debug = true;
    try {
      nexus.showPopup("Debug", "first");
      // While the first popup shows, the second call is dropped, not queued: there is one more
      // dialog and its text is first.
      nexus.showPopup("Debug", "second");
      AlertDialog popup = latestDialog();
      assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
      assertDialog("Debug", "first", popup);
      click(popup, DialogInterface.BUTTON_POSITIVE);
      // OK clears popupShowing, which lets the next popup through.
      assertFalse(JNexusInterface.popupShowing);
    } finally {
      JNexusInterface.debug = false;
    }
  }

  @Test
  public void keyboardInputShowsAndHidesTheSoftKeyboard() {
    JNexusInterface nexus = start();
    InputMethodManager keyboard = (InputMethodManager) nexus.getSystemService(Context.INPUT_METHOD_SERVICE);
    assertEquals("OK", nexus.CallExtension(null, "BeginKeyboardInput", ""));
    assertTrue(shadowOf(keyboard).isSoftInputVisible());
    assertEquals("OK", nexus.CallExtension(null, "EndKeyboardInput", ""));
    assertFalse(shadowOf(keyboard).isSoftInputVisible());
  }

  @Test
  public void vibrationLastsThreeHundredMilliseconds() {
    JNexusInterface nexus = start();
    nexus.CallExtension(null, "IPHONE_Vibration", "");
    // The vibrator shadow records the duration of the last vibrate call.
    assertEquals(300L, shadowOf((Vibrator) nexus.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
  }

  @Test
  public void shareOpenUrlAndComposeMailStartIntents() {
    JNexusInterface nexus = start();
    // Three semicolon-separated parts. The first is not checked here, the second becomes the
    // subject and the third the text.
    nexus.CallExtension(null, "Share", "Tell a friend;New score;I scored 10");
    Intent share = chosen(nexus);
    assertEquals("text/plain", share.getType());
    assertEquals("New score", share.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("I scored 10", share.getStringExtra(Intent.EXTRA_TEXT));

    assertEquals("OK", nexus.CallExtension(null, "OpenURL", "http://localhost/news"));
    Intent view = shadowOf(nexus).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("http://localhost/news", view.getDataString());

    // A mailto URI. The address becomes EXTRA_EMAIL, the subject query becomes EXTRA_SUBJECT, and
    // the HTML body is sent as styled text whose plain form is Stuck.
    nexus.CallExtension(null, "ComposeMail", "mailto:support@localhost?subject=Help&body=<html><b>Stuck</b></html>");
    Intent mail = chosen(nexus);
    assertEquals("support@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT) instanceof Spanned);
    assertEquals("Stuck", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
    // Text that is not a mailto URI answers 0.
    assertEquals("0", nexus.CallExtension(null, "ComposeMail", "support"));
  }

  @Test
  public void nexusEndEndsTheProcess() {
    start().CallExtension(null, "NEXUS_END", "");
    // killProcess on the app's own pid is recorded by ShadowProcess, not carried out.
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void questionDialogShowsTheQuestionAndTakesTheAnswer() {
    JNexusInterface nexus = start();
    Bundle question = new Bundle();
    question.putString("Title", "Save");
    question.putString("Question", "Overwrite the saved game?");
    nexus.showDialog(3, question);
    AlertDialog dialog = latestDialog();
    assertDialog("Save", "Overwrite the saved game?", dialog);
    // The same question is shown three times and answered yes, no and by cancel, which reaches
    // each of its three listeners.
    click(dialog, DialogInterface.BUTTON_POSITIVE);
    nexus.showDialog(3, question);
    click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
    nexus.showDialog(3, question);
    latestDialog().cancel();
    ShadowLooper.idleMainLooper();
    assertFalse(dialog.isShowing());
  }

  @Test
  public void appRaterPromptsOnceDaysAndLaunchesAreReached() {
    Context app = RuntimeEnvironment.getApplication();
    // Seeds 3 earlier launches and a first launch 4 days ago. The manifest's day count is 3, so
    // the days are already reached.
    app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 3L)
        .putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
    // The first start makes 4 launches and does not prompt, and the second makes 5 and does, so
    // the launch threshold read here is 5.
    start();
    assertEquals(0, shown("Rate this game"));
    JNexusInterface nexus = start();
    assertEquals(1, shown("Rate this game"));
    // The rating dialog is second to last, because the licence dialog from the same start is shown
    // after it.
    Dialog rater = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
    assertDialog("Rate this game", "If you enjoy playing, please take a moment to rate it. Thanks for your support!", rater);
    // Rate now sets dontshowagain and opens the package's store page, so the third start adds no
    // prompt and the count stays 1.
    click(rater, DialogInterface.BUTTON_POSITIVE);
    assertEquals("market://details?id=com.allatia", shadowOf(nexus).getNextStartedActivity().getDataString());
    start();
    assertEquals(1, shown("Rate this game"));
  }

  @Test
  public void refusedLicenceShowsADialogWhoseChoicesAllEndTheProcess() {
    JNexusInterface nexus = start();
    AlertDialog dialog = latestDialog();
    assertDialog("License verification failed", "This copy did not pass the license verification. Would you like to purchase this game?", dialog);
    assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    // No thanks kills the process.
    click(dialog, DialogInterface.BUTTON_NEGATIVE);
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));

    // Clearing the record lets each later check see only the new kill.
    ShadowProcess.clearKilledProcesses();
    nexus = start();
    // Buy now opens the store page, then kills the process.
    click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    assertEquals("market://details?id=com.allatia", shadowOf(nexus).getNextStartedActivity().getDataString());
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));

    ShadowProcess.clearKilledProcesses();
    start();
    // Cancelling goes through LicenseCancelListener and kills the process too.
    latestDialog().cancel();
    ShadowLooper.idleMainLooper();
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void gameCenterAndAdsAnswerThroughTheirModules() {
    JNexusInterface nexus = start();
    assertEquals("1", nexus.CallExtension(null, "GameCenter", ""));
    // Before any request nothing is ready, so showing answers 0 and the ready check NO.
    assertEquals("0", nexus.CallExtension(null, "ADS_SHOW_AD", "0"));
    assertEquals("NO", nexus.CallExtension(null, "ADS_IS_AD_READY", "0"));
    // The request answers its number, 1 for the first.
    assertEquals("1", nexus.CallExtension(null, "ADS_REQUEST_AD", ""));
    assertEquals("OK", nexus.CallExtension(null, "ADS_IS_AD_READY", "0"));
    // With an ad ready, the numeric parameter gets OK but the parameter first gets NO.
    assertEquals("NO", nexus.CallExtension(null, "ADS_IS_AD_READY", "first"));
    assertEquals("NO", nexus.CallExtension(null, "ADS_USER_DISPLAYING_FULLSCREEN", ""));
    // Showing uses up the ready ad and puts it full screen, so both fullscreen queries turn YES.
    assertEquals("OK", nexus.CallExtension(null, "ADS_SHOW_AD", "0"));
    assertEquals("YES", nexus.CallExtension(null, "ADS_IS_AD_FULLSCREEN", "0"));
    assertEquals("YES", nexus.CallExtension(null, "ADS_USER_DISPLAYING_FULLSCREEN", ""));
    assertEquals("NO", nexus.CallExtension(null, "ADS_IS_ADVIEW_ANIMATING", "0"));
    // The first dismiss hides the ad (OK), and a second finds nothing shown and answers 0.
    assertEquals("OK", nexus.CallExtension(null, "ADS_DISMISS_AD", ""));
    assertEquals("0", nexus.CallExtension(null, "ADS_DISMISS_AD", ""));
    assertEquals("NO", nexus.CallExtension(null, "ADS_IS_AD_FULLSCREEN", "0"));
  }
}
