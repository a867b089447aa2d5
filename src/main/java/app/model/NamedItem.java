/*
 * Declares an entity that exposes a name and a label and can test an object against itself.
 */
package app.model;

public interface NamedItem extends Entity {
    String getName();

    String getLabel();

    boolean matches(Object object);
}
