/*
 * Holds static build values: a fixed debug flag, text fields left empty, and a date string
 * formatted once from the current time.
 */
package com.WellaVik.mVaccine.b2b2c;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class BuildStamp
{
     public static final boolean	debug		            = false;
     /**
      * Runs once when the class is initialized, so it records class-load time rather than a
      * compile-time value.
      */
     public static final String     buildDate            = new SimpleDateFormat(com.shared.core.util.BannerFileUtil.decodeText("")).format(new Date());
     public static final String	placeholder		        = "";

     public static final String emptyText            = "";
     public static final String defaultText          = "";

}
