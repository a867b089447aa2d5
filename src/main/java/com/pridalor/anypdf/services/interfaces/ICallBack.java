/*
 * Single-method callback that delivers one boolean result to its caller.
 */
package com.pridalor.anypdf.services.interfaces;

public interface ICallBack
{
    void onCallBack(boolean b);
}
