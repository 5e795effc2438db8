/*
 * Exposes one shared default Config, built once when the interface initializes.
 */
package app.config;

import app.settings.Config;

public interface Constants {
    /**
     * Interface fields are implicitly public, static and final.
     */
    Config defaultConfig = new Config(23);
}
