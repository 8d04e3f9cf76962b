/*
 * Stand-in for the Flurry analytics SDK, which Maven Central does not serve. It sends nothing:
 * each session start and end and each event with its parameters is written to the Android log
 * under the tag FlurryAgent, so that a run can see them.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

  private static final String TAG = "FlurryAgent";

  private FlurryAgent() {
  }

  public static void onStartSession(Context context, String apiKey) {
    Log.i(TAG, "session started with key " + apiKey);
  }

  public static void onEndSession(Context context) {
    Log.i(TAG, "session ended");
  }

  public static void logEvent(String eventId, Map<String, String> parameters) {
    Log.i(TAG, "event " + eventId + " " + parameters);
  }
}
