package com.allatia;

/**
 * A licence module, loaded by class name at start.
 */
public interface LicenseChecker
{
    /**
     * Called before checkLicense; Licensing reads the package name through it.
     */
    void attach(JNexusInterface jnexusinterface);

    void checkLicense();
}
