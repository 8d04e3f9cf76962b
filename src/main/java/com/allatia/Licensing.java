package com.allatia;

import android.os.Bundle;

import com.google.android.vending.licensing.LicenseService;

/**
 * Checks this app's licence with the licence service at start. A refused licence shows the
 * licence dialog (2), whose buttons and cancel end the process.
 */
public class Licensing implements LicenseChecker, LicenseService.Callback
{
    private JNexusInterface nexus;

    @Override
    public void attach(JNexusInterface jnexusinterface)
    {
        nexus = jnexusinterface;
    }

    @Override
    public void checkLicense()
    {
        // The answer comes later through dontAllow, not before this call returns.
        new LicenseService().checkAccess(nexus.getPackageName(), this);
    }

    @Override
    public void dontAllow()
    {
        // Dialogs must be shown on the UI thread, and the callback may arrive on another thread.
        nexus.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Bundle bundle = new Bundle();
                bundle.putString("Dialog_type", "LicenseFailed");
                nexus.showDialog(2, bundle);
            }
        });
    }
}
