/*
 * Callback that takes a boolean and returns a String to its caller.
 */
package com.pridalor.anypdf.services.interfaces;

public interface ICallBackS
{
    String onCallBack(boolean b);
}
