package com.allatia;

/**
 * Finishes the activity once the native loop has ended; run on the UI thread.
 */
final class QuitRunnable implements Runnable {

  private JNexusInterface nexus;

  QuitRunnable(final JNexusInterface theNexus) {
    super();
    this.nexus = theNexus;
  }

  @Override
  public final void run() {
    // Unlike NEXUS_END, this only finishes the activity; the process is not killed.
    nexus.finish();
  }
}
