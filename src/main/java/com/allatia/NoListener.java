package com.allatia;

import android.content.DialogInterface;

/**
 * No of the question dialog (3): the answer goes to the engine.
 */
final class NoListener implements DialogInterface.OnClickListener {

  private JNexusInterface nexus;

  NoListener(final JNexusInterface theNexus) {
    super();
    this.nexus = theNexus;
  }

  @Override
  public final void onClick(final DialogInterface dialog, final int which) {
    // questionanswer is static, so the answer reaches the engine the same way as from
    // QuestionCancelListener.
    JNexusInterface.questionanswer(false);
  }
}
