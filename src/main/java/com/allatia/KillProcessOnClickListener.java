package com.allatia;

import android.content.DialogInterface;
import android.os.Process;

/**
 * Dialog click listener that ends the app's own process when any button of its dialog is pressed.
 */
final class KillProcessOnClickListener implements DialogInterface.OnClickListener {

  private JNexusInterface nexus;

  KillProcessOnClickListener(final JNexusInterface theNexus) {
    super();
    this.nexus = theNexus;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // Ignores dialog and which, so every button kills the current process by its own pid.
    Process.killProcess(Process.myPid());
  }
}
