/*
 * Subclass of androidx FileProvider that adds no behavior of its own.
 */
package com.pridalor.anypdf.utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
