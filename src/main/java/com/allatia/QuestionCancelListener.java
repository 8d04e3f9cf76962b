/*
 * Answers no to the engine when the question dialog is cancelled, so the engine still gets an
 * answer when neither button is picked.
 */
package com.allatia;

import android.content.DialogInterface;

/**
 * Cancelling the question dialog (3) answers no.
 */
final class QuestionCancelListener implements DialogInterface.OnCancelListener {

  private JNexusInterface nexus;

  QuestionCancelListener(final JNexusInterface theNexus) {
    super();
    this.nexus = theNexus;
  }

  @Override
  public final void onCancel(final DialogInterface dialog) {
    JNexusInterface.questionanswer(false);
  }
}
