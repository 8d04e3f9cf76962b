package com.allatia;

import android.os.Bundle;

/**
 * Shows the NEXUS WARNING dialog (1) with a message; run on the UI thread.
 */
final class PopupRunnable implements Runnable {

  private JNexusInterface nexus;
  private String message;

  PopupRunnable(final JNexusInterface theNexus, final String theMessage) {
    super();
    this.nexus = theNexus;
    this.message = theMessage;
  }

  @Override
  public final void run() {
    Bundle bundle = new Bundle();
    bundle.putString("Message", message);
    // showDialog must run on the UI thread, hence a Runnable. Id 1 with Message gives the NEXUS
    // WARNING dialog.
    nexus.showDialog(1, bundle);
  }
}
