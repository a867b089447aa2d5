/*
 * Collects the SharedPreferences key strings for install, app-start, ad count, in-app, review,
 * first-run and file-access rationale state.
 */
package com.pridalor.anypdf.constants;

/**
 * This class has const values used for SharePreference IN_APP
 */
public class AppConst {

  /**
   * Only this key is final; the fields below are mutable statics, so any code can reassign them
   * and change which stored entry is read or written.
   */
  public static final String SP_IS_FIRST_INSTALL
      = "SP_IS_FIRST_INSTALL";
  public static String IN_APP_START
      = "APPSTART";

  public static String SP_IN_APP_ZIP = "SP_IN_APP_ZIP";
  public static String SP_COUNT_ADS = "SP_COUNT_ADS";
  public static String SP_IN_APP = "SP_IN_APP";
  public static String SP_IN_APP_EDIT = "SP_IN_APP_EDIT";
  public static String SP_IN_APP_REVIEW_COUNT = "SP_IN_APP_REVIEW_COUNT";
  public static String SP_IN_APP_REVIEW_LAST = "SP_IN_APP_REVIEW_LAST";
  public static String SP_IN_APP_REVIEW = "SP_IN_APP_REVIEW";
  public static String SP_FIRST = "SP_FIRST";

  public static String SP_FILES_ACCESS_RATIONALE_SHOWN
      = "SP_FILES_ACCESS_RATIONALE_SHOWN";


}
