package com.pridalor.anypdf.services.interfaces;

import java.util.ArrayList;

import app.model.RecentFile;

/**
 * Callback when files have been loaded
 */

public interface IOnGetFilesDone
{
    /**
     * The whole RecentFile list is handed over in one call.
     */
    void getFilesDone(ArrayList<RecentFile> fileItems);
}
