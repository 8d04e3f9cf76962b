package com.allatia;

import android.content.DialogInterface;

/**
 * Yes of the question dialog (3): the answer goes to the engine.
 */
final class YesListener implements DialogInterface.OnClickListener {

  private JNexusInterface nexus;

  YesListener(final JNexusInterface theNexus) {
    super();
    this.nexus = theNexus;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // The button index is ignored; only which listener fired decides the answer.
    JNexusInterface.questionanswer(true);
  }
}
