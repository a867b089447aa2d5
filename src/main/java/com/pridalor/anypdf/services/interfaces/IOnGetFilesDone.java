package com.pridalor.anypdf.services.interfaces;

import java.util.ArrayList;

import models.RecentFileItem;

/**
 * Callback when files have been loaded
 */

public interface IOnGetFilesDone
{
    /**
     * The whole RecentFileItem list is handed over in one call.
     */
    void getFilesDone(ArrayList<RecentFileItem> fileItems);
}
