/*
 * Callback that hands one Locale value back to whoever requested it.
 */
package com.pridalor.anypdf.services.interfaces;

import java.util.Locale;

public interface IOnDetectLocal
{
    void onLocal(Locale local);
}
