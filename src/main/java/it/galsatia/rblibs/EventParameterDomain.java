package it.galsatia.rblibs;

/**
 * Type of an app event parameter's value, as the native game sends it.
 */
public enum EventParameterDomain {
    STRING,
    INT,
    BOOLEAN
}
