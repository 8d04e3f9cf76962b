/*
 * Stand-in for the CaseeAds ad service, which is not rebuilt here. It serves a blank ad: a
 * request gets a new number and makes an ad ready, showing puts a ready ad full screen, and
 * dismissing hides it again. It never animates.
 */
package com.casee.adsdk;

public final class AdService {

  private int requests;
  private boolean ready;
  private boolean shown;

  /** Returns the number of the new request. */
  public int request() {
    ready = true;
    return ++requests;
  }

  public boolean isReady() {
    return ready;
  }

  /** Shows the ready ad full screen; false when none is ready. */
  public boolean show() {
    if (!ready) {
      return false;
    }
    ready = false;
    shown = true;
    return true;
  }

  /** Hides the shown ad; false when none is shown. */
  public boolean dismiss() {
    if (!shown) {
      return false;
    }
    shown = false;
    return true;
  }

  public boolean isShown() {
    return shown;
  }

  public boolean isAnimating() {
    return false;
  }
}
