/*
 * Callback delivering one String; FileUploadManager receives the upload URL through it.
 */
package com.pridalor.anypdf.services.interfaces;

public interface ICallBackSS
{
    void onCallBack(String str);
}
