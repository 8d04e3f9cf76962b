package com.allatia;

import android.content.DialogInterface;
import android.os.Process;

/**
 * Buy now of the licence dialog: opens the game's store page, then ends the process as Quit does.
 */
final class BuyNowListener implements DialogInterface.OnClickListener {

  private JNexusInterface nexus;

  BuyNowListener(final JNexusInterface theNexus) {
    super();
    this.nexus = theNexus;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    AppRater.openStorePage(nexus);
    // The process ends right after the store intent is started, so the game never continues past
    // this dialog.
    Process.killProcess(Process.myPid());
  }
}
