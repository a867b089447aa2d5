package com.pridalor.anypdf.services.interfaces;

/**
 * Interface for when some task is done
 */
public interface IECallBack
{
    /**
     * Takes no arguments and returns nothing; it only signals completion.
     */
    void onActionDone();
}
