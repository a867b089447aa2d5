/*
 * Declares a source that yields a value through a no-argument get.
 */
package app.model;

import app.callback.Function0;

public interface ValueSource extends Source, Function0 {

    /**
     * Returns plain Object, so callers must cast the result.
     */
    Object get();
}
