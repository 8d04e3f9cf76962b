package com.allatia;

/**
 * An optional module that the activity loads by class name and talks to through CallExtension.
 */
public interface ThirdPartyModule
{
    //CallExtension is for communication with Extensions
    String CallExtension(Object object, String command, String parameters);

    //called from onStart()
    void onStart(JNexusInterface jnexusinterface);

    //called from onStop()
    void onStop(JNexusInterface jnexusinterface);
}
