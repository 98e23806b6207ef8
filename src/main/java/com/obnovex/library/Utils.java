/*
 * Logs at info level under an ObnoVex/ tag prefix when logEnable allows.
 */
package com.obnovex.library;

import android.util.Log;

public class Utils {
  public static boolean logEnable=true;
  public static void log(String tag,String msg){
    if(logEnable) {
      Log.i("ObnoVex/" + tag, msg);
    }
  }
}
