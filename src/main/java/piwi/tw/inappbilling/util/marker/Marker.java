package piwi.tw.inappbilling.util.marker;

/**
 * Empty marker interface.
 */
public interface Marker {}
