package com.allatia;

import android.content.DialogInterface;

/**
 * OK of the debug popup: lets the next popup show.
 */
final class PopupDismissListener implements DialogInterface.OnClickListener {

  private JNexusInterface nexus;

  PopupDismissListener(final JNexusInterface theNexus) {
    super();
    this.nexus = theNexus;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // Until this flag is cleared, showPopup shows no further popup; the test's second popup is
    // dropped.
    JNexusInterface.popupShowing = false;
  }
}
