package app.codec;

/** Parameters handed to {@link BlockTransform#init}; a marker for keys and the like. */
public interface CipherParams {
}
