/*
 * Empty interface that extends the raw kotlin.Function type and declares no methods of its own.
 */
package app.callback;

import kotlin.Function;

public interface FunctionMarkerE extends Function {
}
