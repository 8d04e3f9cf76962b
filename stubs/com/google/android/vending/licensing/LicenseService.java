/*
 * Stand-in for the Google Play licence service, which can't be had here. It always refuses: the
 * answer comes back on the main thread after the caller has returned, as from the real service.
 */
package com.google.android.vending.licensing;

import android.os.Handler;
import android.os.Looper;

public final class LicenseService {

  /** Told when the service refuses the app's licence. */
  public interface Callback {
    void dontAllow();
  }

  private final Handler handler = new Handler(Looper.getMainLooper());

  /** Asks for the licence of the app with this package name. */
  public void checkAccess(String packageName, final Callback callback) {
    handler.post(new Runnable() {
      @Override
      public void run() {
        callback.dontAllow();
      }
    });
  }
}
