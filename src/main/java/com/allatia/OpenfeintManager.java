package com.allatia;

import com.openfeint.api.OpenFeint;

/**
 * The Openfeint game center: available when the service says so.
 */
public class OpenfeintManager implements GameCenterManager
{
    @Override
    public String getAvailability()
    {
        // Returned as text, which the GameCenter command passes back as-is, e.g. "1".
        return OpenFeint.isAvailable() ? "1" : "0";
    }
}
