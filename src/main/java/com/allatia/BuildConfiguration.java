package com.allatia;

/**
 * Build-time switches are read through CallExtension, because the activity loads this class by
 * name at startup.
 */
public class BuildConfiguration implements ThirdPartyModule
{
    //CallExtension is for passing communication with Extensions
    @Override
    public String CallExtension(Object o,String command,String parameters)
    {
      // Both branches return "False", so the host only turns debug logging on if this method is
      // changed to return "True" for "DebugMode".
      if(command.compareTo("DebugMode")==0)
      {
          return "False";
      }
      return "False";
    }
    
    //called from onStart()
    @Override
    public final void onStart(JNexusInterface jnexusinterface)
    {
    
    }

    //called from onStop()
    @Override
    public final void onStop(JNexusInterface jnexusinterface)
    {
    
    }
}
