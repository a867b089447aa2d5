package com.pridalor.anypdf.constants;

import com.pridalor.anypdf.network.NetWorkManager;
import com.pridalor.anypdf.services.interfaces.ICallBackSS;

/**
 * This class has static constants for networking purposes
 */
public class NetworkConstants {

  /**
   * Server status code for success, compared as a string.
   */
  public static final String SUCCESS_CODE = "0";

  private static final String BASE_URL_TEST = "http://192.168.1.13";
  private static final String PORT_SUFFIX = ":8080";

  private static NetworkConstants instance;

  /**
   * Return a single instance of this registry class
   *
   * @return instance
   */
  public static synchronized NetworkConstants get() {
    // Lazy singleton; get() is synchronized, so concurrent first calls share one instance.
    if (instance == null) {
      instance = new NetworkConstants();
    }
    return instance;
  }

  /**
   * ping test server server to get connectedness.
   *
   * @param callBack
   */
  private String getBaseUrl(ICallBackSS callBack) {
    // The URL is delivered through callBack; the return value is not the URL.
    return NetWorkManager.get().getBaseUrl(callBack);
  }


}
