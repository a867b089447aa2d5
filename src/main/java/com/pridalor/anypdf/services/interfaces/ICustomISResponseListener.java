/*
 * Listener receiving a response as raw bytes, with an int code and a type string.
 */
package com.pridalor.anypdf.services.interfaces;

public interface ICustomISResponseListener
{
    void onResponse(byte[] mbyte, int code, final String type);
}
