/*
 * Immutable value holding smart pause settings: an enabled flag, trusted networks, whether to
 * close connections, and trigger applications. equals, hashCode and toString all cover these four
 * fields, so two configs holding equal lists compare equal and hash alike.
 */
package app.service;

import java.util.List;

public final class SmartPauseConfig {
    public final boolean enabled;
    public final List trustedNetworks;
    public final boolean closeConnections;
    public final List triggerApplications;

    public SmartPauseConfig(boolean enabled, List trustedNetworks, boolean closeConnections, List triggerApplications) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(trustedNetworks, "trustedNetworks");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(triggerApplications, "triggerApplications");
        this.enabled = enabled;
        this.trustedNetworks = trustedNetworks;
        this.closeConnections = closeConnections;
        this.triggerApplications = triggerApplications;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SmartPauseConfig)) {
            return false;
        }
        SmartPauseConfig smartPauseConfig = (SmartPauseConfig) other;
        // The booleans are compared by value and both lists through Intrinsics.areEqual.
        if (this.enabled == smartPauseConfig.enabled && kotlin.jvm.internal.Intrinsics.areEqual(this.trustedNetworks, smartPauseConfig.trustedNetworks) && this.closeConnections == smartPauseConfig.closeConnections && kotlin.jvm.internal.Intrinsics.areEqual(this.triggerApplications, smartPauseConfig.triggerApplications)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // A 31-multiplier fold in field order enabled, trustedNetworks, closeConnections,
        // triggerApplications, the same fields equals compares, so equal configs give equal
        // hashes.
        return this.triggerApplications.hashCode() + ((Boolean.hashCode(this.closeConnections) + ((this.trustedNetworks.hashCode() + (Boolean.hashCode(this.enabled) * 31)) * 31)) * 31);
    }

    public final String toString() {
        return "SmartPauseConfig(enabled=" + this.enabled + ", trustedNetworks=" + this.trustedNetworks + ", closeConnections=" + this.closeConnections + ", triggerApplications=" + this.triggerApplications + ')';
    }
}
