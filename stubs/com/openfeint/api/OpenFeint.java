/*
 * Stand-in for the OpenFeint game-center service, a sign-in service that is not rebuilt here. It
 * reports itself available.
 */
package com.openfeint.api;

public final class OpenFeint {

  private OpenFeint() {
  }

  public static boolean isAvailable() {
    return true;
  }
}
