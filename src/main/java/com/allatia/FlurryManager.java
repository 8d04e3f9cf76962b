/*
 * Forwards analytics events to FlurryAgent and ties its session to the activity lifecycle.
 * CallExtension turns one comma-separated string into an event name plus a key/value map and
 * returns "YES" once logged or "0" otherwise; onStart hands session start to FlurryStartTask, and
 * onStop ends the session.
 */
package com.allatia;

import java.util.HashMap;
import java.util.Map;

public class FlurryManager implements ThirdPartyModule {
	boolean started=false;
	

	
	public static void log(String toLog)
	{
	  if(JNexusInterface.debug)
	  {
	    System.out.println(toLog);
	  }
	}

	//CallExtension is for communication with Extensions
	@Override
	public String CallExtension(Object object, String command, String parameters)
	{

	  try
	  {
	     String[] params=parameters.split(",");
	     // At least a name and one key/value pair are needed before anything is logged.
	     if(params.length<3)
	     {
	       //parameters cant be less than 3
	       return "0";
	     }

	         Map<String, String> eventParams = new HashMap<String, String>();
	       
	         // Pairs start right after the event name: "LEVEL,score,10,time,42" logs event LEVEL
	         // with {score=10, time=42}.
	         for(int i = 1; i < params.length; i+=2){
	           eventParams.put(params[i], params[i+1]);
	         }
	       
	       
	       com.flurry.android.FlurryAgent.logEvent(params[0],eventParams );
	       
	       
	       // Only the first pair appears in this debug line.
	       log("Flurry logging event: "+params[0]+" where key='"+params[1]+"' and value='"+params[2]+"'");
	       
	       return "YES";
	  }
	  catch(Exception e)
	  {
	    
	  }
	  return "0";
	}

	//called from onStart()
	@Override
	public final void onStart(JNexusInterface  activity)
	{
      log("FlurryManager.onStart");
	  
	  (new FlurryStartTask(this, activity)).run();
	}
	
	
	
	
	
	//called from onStop()
	@Override
	public final void onStop(JNexusInterface  activity)
	{
		try
		{
		  com.flurry.android.FlurryAgent.onEndSession(activity);
		}
    catch(Exception e)
    {
      
    }
	}
}
