package com.pridalor.anypdf.services.interfaces;

import java.util.ArrayList;

/**
 * Callback for file to text
 */

public interface IOnFileToText
{
    /**
     * Content arrives as a list of strings, not one string.
     */
    void getText(ArrayList<String> content);
}
