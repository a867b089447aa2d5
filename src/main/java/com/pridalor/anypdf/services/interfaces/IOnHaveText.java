package com.pridalor.anypdf.services.interfaces;

/**
 * Callback with a text result
 */

public interface IOnHaveText
{
    /**
     * Single abstract method, so it can be implemented with a lambda.
     */
    void onTextDone(String text);
}
