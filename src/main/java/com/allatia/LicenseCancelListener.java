/*
 * Kills this app's own process when the licence dialog is cancelled, with BACK for instance, so
 * cancelling ends the game as its buttons do.
 */
package com.allatia;

import android.content.DialogInterface;
import android.os.Process;

/**
 * Cancelling the licence dialog ends the process.
 */
final class LicenseCancelListener implements DialogInterface.OnCancelListener {

  private JNexusInterface nexus;

  LicenseCancelListener(final JNexusInterface theNexus) {
    super();
    this.nexus = theNexus;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    Process.killProcess(Process.myPid());
  }
}
