package app.service;

/**
 * Network categories recorded in diagnostic entries, from trusted Wi-Fi down to unknown.
 */
public enum NetworkState {
    TRUSTED_WIFI,
    UNTRUSTED_WIFI,
    CELLULAR,
    NO_NETWORK,
    UNKNOWN;
}
