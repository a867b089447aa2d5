/*
 * Declares a source whose values are looked up by a key argument.
 */
package app.model;

import app.callback.Function1;

public interface KeyedSource extends Source, Function1 {
    /**
     * Takes and returns plain Object, so callers must cast the result.
     */
    Object get(Object key);
}
