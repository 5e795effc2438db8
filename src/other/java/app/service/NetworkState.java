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

    private static final b4.a_2 entries = new b4.b_2(values());
}
