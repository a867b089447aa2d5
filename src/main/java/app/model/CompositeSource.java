/*
 * Marks a resource type that can also be passed around as a Kotlin function value.
 */
package app.model;

public interface CompositeSource extends Resource, kotlin.Function {
}
