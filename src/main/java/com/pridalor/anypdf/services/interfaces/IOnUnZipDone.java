package com.pridalor.anypdf.services.interfaces;

import java.io.File;

/**
 * Implementing this for unzip action
 */
public interface IOnUnZipDone
{
    /**
     * Gets a single File once the unzip action is done.
     */
    void onUnZipDone(File file);
}
