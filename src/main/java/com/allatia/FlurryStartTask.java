package com.allatia;

/**
 * Starts the Flurry session with the config's flurry.apikey and marks the manager started.
 */
final class FlurryStartTask implements Runnable {

  private FlurryManager manager;
  private JNexusInterface nexus;

  FlurryStartTask(final FlurryManager theManager, final JNexusInterface theNexus) {
    super();
    this.manager = theManager;
    this.nexus = theNexus;
  }

  @Override
  public final void run() {
    com.flurry.android.FlurryAgent.onStartSession(nexus, nexus.readConfig("flurry.apikey"));
    // This is set only after onStartSession returns. If that call throws, started stays false.
    manager.started = true;
  }
}
