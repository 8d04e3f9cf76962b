package com.allatia;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.ForType;

/**
 * Lets showDialog(int, Bundle) run the framework's own path, so the activity's
 * onCreateDialog(int, Bundle) and onPrepareDialog(int, Dialog, Bundle) are called.
 */
@Implements(Activity.class)
public class DialogShadow extends ShadowActivity {

  @Implementation
  @Override
  protected boolean showDialog(int id, Bundle args) {
    return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
  }

  /**
   * direct = true reaches Activity's real method instead of looping back into this shadow.
   */
  @ForType(value = Activity.class, direct = true)
  interface ActivityReflector {
    /**
     * This must match Activity.showDialog(int, Bundle), since the reflector binds by name and
     * parameter types.
     */
    boolean showDialog(int id, Bundle args);
  }
}
