package com.allatia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the player to rate the game once it has been used for long enough.
 */
final class AppRater {

  private AppRater() {
  }

  /**
   * Counts this launch. Once both the days since the first launch and the launches are reached,
   * and unless the player declined before, asks for a rating.
   */
  static void promptIfDue(final JNexusInterface nexus, final int days, final int launches) {
    final SharedPreferences prefs = nexus.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    if (prefs.getBoolean("dontshowagain", false)) {
      return;
    }
    SharedPreferences.Editor editor = prefs.edit();
    // This launch is counted before the check. For example, a stored 2 becomes 3, which meets
    // launches = 3.
    long launchCount = prefs.getLong("launch_count", 0L) + 1L;
    editor.putLong("launch_count", launchCount);
    long firstLaunch = prefs.getLong("date_firstlaunch", 0L);
    if (firstLaunch == 0L) {
      firstLaunch = System.currentTimeMillis();
      editor.putLong("date_firstlaunch", firstLaunch);
    }
    // Saved before the due check, so launches that don't prompt still count.
    editor.commit();
    // The 24L makes the product long. With days = 3, the wait is 259,200,000 ms after the first
    // launch.
    if (launchCount < launches || System.currentTimeMillis() < firstLaunch + days * 24L * 60 * 60 * 1000) {
      return;
    }
    // Rate now and No thanks both stop later prompts; only Rate now opens the store.
    DialogInterface.OnClickListener never = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        prefs.edit().putBoolean("dontshowagain", true).commit();
        if (which == DialogInterface.BUTTON_POSITIVE) {
          openStorePage(nexus);
        }
      }
    };
    // Later has no listener, so the flag stays unset and each later due launch asks again.
    new AlertDialog.Builder(nexus).setTitle("Rate this game")
        .setMessage("If you enjoy playing, please take a moment to rate it. Thanks for your support!")
        .setPositiveButton("Rate now", never).setNeutralButton("Later", null)
        .setNegativeButton("No thanks", never).show();
  }

  /** Opens this game's page in the store. */
  static void openStorePage(final JNexusInterface nexus) {
    nexus.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + nexus.getPackageName())));
  }
}
