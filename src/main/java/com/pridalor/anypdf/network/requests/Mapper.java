/*
 * object delegates to objectOrThrow and turns its exception into null, so a failed decode through
 * object is logged and reported twice. string returns null when serialization fails. All three
 * helpers share the mapper built by get().
 */
package com.pridalor.anypdf.network.requests;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pridalor.firebase.reporting.PridaLorReporting;

import logging.Logger;

/**
 * Shared Jackson ObjectMapper, with helpers that log and report failures; only objectOrThrow then
 * throws.
 */
public final class Mapper {
    /**
     * Created on the first get() call and reused after that; only get() assigns it.
     */
    private static ObjectMapper MAPPER;

    /**
     * synchronized so that concurrent first callers cannot build two mappers.
     */
    public static synchronized ObjectMapper get() {
        if (MAPPER == null) {
            MAPPER = new ObjectMapper();
            // JSON keys with no matching field are skipped instead of failing the decode; for
            // example, a version reply that carries an extra key still decodes.
            MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return MAPPER;
    }

    public static <T> T object(String json, Class<T> type) {
        try {
            return objectOrThrow(json, type);
        } catch (Exception e) {
            Logger.d("Mapper", e);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
        }
        // Reached only after a failure, so callers must handle null.
        return null;
    }

    /**
     * Logs and reports any failure, then throws it wrapped in an unchecked exception.
     */
    static <T> T objectOrThrow(String json, Class<T> type) {
        try {
            return get().readValue(json, type);
        } catch (Exception e) {
            Logger.d("Mapper", e);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Serializes any object to JSON text. It returns null when Jackson cannot, and the request
     * classes then send no body.
     */
    public static String string(Object object) {
        try {
            return get().writeValueAsString(object);
        } catch (Exception e) {
            Logger.d("Mapper", e);
            PridaLorReporting reporting = PridaLorReporting.get();
            if (reporting != null) {
                reporting.report(e);
            }
        }
        return null;
    }
}
