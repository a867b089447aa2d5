/*
 * Callback that hands over a finished byte array result in one call.
 */
package com.pridalor.anypdf.services.interfaces;

public interface IReadFileToByteArray
{
    void onFileDone(byte[] result);
}
