/*
 * Immutable record of one smart pause decision: two time values, process and session ids, the
 * reason and runtime state, the desired state before and after, the network situation, screen and
 * idle flags, and the chosen action. equals compares every field, hashCode folds them all, and
 * toString prints them by name in declaration order.
 */
package app.service;

public final class SmartPauseDiagnosticEntry {
    public final long timestamp;
    public final long elapsedRealtime;
    public final int processId;
    public final long sessionId;
    public final String reason;
    public final String runtimeState;
    /**
     * previousDesiredState may be null, and hashCode handles that; desiredState is hashed without
     * a null check.
     */
    public final DesiredState previousDesiredState;
    public final DesiredState desiredState;
    public final NetworkState networkState;
    public final String networkTransport;
    /**
     * networkId is nullable and hashes as 0 when absent.
     */
    public final Long networkId;
    public final boolean trusted;
    public final long networkGeneration;
    /**
     * screenInteractive and deviceIdle are nullable Booleans, so an unknown value stays distinct
     * from false in equals and hashCode.
     */
    public final Boolean screenInteractive;
    public final Boolean deviceIdle;
    public final SmartPauseAction action;

    public SmartPauseDiagnosticEntry(long timestamp, long elapsedRealtime, int processId, long sessionId, String reason,
            String runtimeState, DesiredState previousDesiredState, DesiredState desiredState, NetworkState networkState,
            String networkTransport, Long networkId, boolean trusted, long networkGeneration, Boolean screenInteractive,
            Boolean deviceIdle, SmartPauseAction action) {
        // Only reason and runtimeState are passed to Intrinsics.checkNotNullParameter; the other references are stored as
        // given.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reason, "reason");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(runtimeState, "runtimeState");
        this.timestamp = timestamp;
        this.elapsedRealtime = elapsedRealtime;
        this.processId = processId;
        this.sessionId = sessionId;
        this.reason = reason;
        this.runtimeState = runtimeState;
        this.previousDesiredState = previousDesiredState;
        this.desiredState = desiredState;
        this.networkState = networkState;
        this.networkTransport = networkTransport;
        this.networkId = networkId;
        this.trusted = trusted;
        this.networkGeneration = networkGeneration;
        this.screenInteractive = screenInteractive;
        this.deviceIdle = deviceIdle;
        this.action = action;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SmartPauseDiagnosticEntry)) {
            return false;
        }
        SmartPauseDiagnosticEntry other = (SmartPauseDiagnosticEntry) obj;
        // Fields are compared in declaration order, returning false at the first difference.
        // Primitives and enums are compared with ==, while strings and nullable boxes go through
        // Intrinsics.areEqual.
        if (this.timestamp != other.timestamp) {
            return false;
        }
        if (this.elapsedRealtime != other.elapsedRealtime) {
            return false;
        }
        if (this.processId != other.processId) {
            return false;
        }
        if (this.sessionId != other.sessionId) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.reason, other.reason)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.runtimeState, other.runtimeState)) {
            return false;
        }
        if (this.previousDesiredState != other.previousDesiredState) {
            return false;
        }
        if (this.desiredState != other.desiredState) {
            return false;
        }
        if (this.networkState != other.networkState) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.networkTransport, other.networkTransport)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.networkId, other.networkId)) {
            return false;
        }
        if (this.trusted != other.trusted) {
            return false;
        }
        if (this.networkGeneration != other.networkGeneration) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.screenInteractive, other.screenInteractive)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.deviceIdle, other.deviceIdle)) {
            return false;
        }
        return this.action == other.action;
    }

    public final int hashCode() {
        // Each field's hash is added and the running total is multiplied by 31. The first step
        // gives Long.hashCode(timestamp) times 31, to which the elapsedRealtime hash is added
        // before the next multiply.
        int hash = Long.hashCode(this.timestamp) * 31;
        hash = (Long.hashCode(this.elapsedRealtime) + hash) * 31;
        hash = (Integer.hashCode(this.processId) + hash) * 31;
        hash = (Long.hashCode(this.sessionId) + hash) * 31;
        hash = (this.reason.hashCode() + hash) * 31;
        hash = (this.runtimeState.hashCode() + hash) * 31;
        DesiredState previousDesiredState = this.previousDesiredState;
        // A null previousDesiredState contributes 0, as do the other nullable fields below.
        hash = (hash + (previousDesiredState == null ? 0 : previousDesiredState.hashCode())) * 31;
        hash = (this.desiredState.hashCode() + hash) * 31;
        hash = (this.networkState.hashCode() + hash) * 31;
        hash = (this.networkTransport.hashCode() + hash) * 31;
        Long networkId = this.networkId;
        hash = (hash + (networkId == null ? 0 : networkId.hashCode())) * 31;
        hash = (Boolean.hashCode(this.trusted) + hash) * 31;
        hash = (Long.hashCode(this.networkGeneration) + hash) * 31;
        Boolean screenInteractive = this.screenInteractive;
        hash = (hash + (screenInteractive == null ? 0 : screenInteractive.hashCode())) * 31;
        Boolean deviceIdle = this.deviceIdle;
        hash = (hash + (deviceIdle == null ? 0 : deviceIdle.hashCode())) * 31;
        // The action's hash is added last, with no final multiply.
        return this.action.hashCode() + hash;
    }

    public final String toString() {
        // Lists every field by name in declaration order, with nulls printed as null.
        return "SmartPauseDiagnosticEntry(timestamp=" + this.timestamp + ", elapsedRealtime=" + this.elapsedRealtime
                + ", processId=" + this.processId + ", sessionId=" + this.sessionId + ", reason=" + this.reason
                + ", runtimeState=" + this.runtimeState + ", previousDesiredState=" + this.previousDesiredState
                + ", desiredState=" + this.desiredState + ", networkState=" + this.networkState
                + ", networkTransport=" + this.networkTransport + ", networkId=" + this.networkId
                + ", trusted=" + this.trusted + ", networkGeneration=" + this.networkGeneration
                + ", screenInteractive=" + this.screenInteractive + ", deviceIdle=" + this.deviceIdle
                + ", action=" + this.action + ")";
    }
}
