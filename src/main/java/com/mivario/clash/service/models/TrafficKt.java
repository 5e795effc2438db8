/*
 * Formats the current upload and download speeds as one line of text.
 */
package com.mivario.clash.service.models;

import com.mivario.clash.core.Core;

import app.core.Formats;

import state.AppCompanion;

public final class TrafficKt {
    public static final String getSpeedText(Traffic traffic) {
        // Formatted as "<up>/s↑  <down>/s↓", with two spaces between the parts.
        return Formats.formatBytes(traffic.getUp()) + "/s↑  " + Formats.formatBytes(traffic.getDown()) + "/s↓";
    }

    public static final String getSpeedTrafficText(Core core, boolean onlyStatisticsProxy) {
        // A failure in either the snapshot call or the JSON decoding is logged and gives an empty
        // string, so callers never receive null.
        try {
            String json = core.getTrafficSnapshot(onlyStatisticsProxy);
            TrafficSnapshot snapshot = new com.google.gson.Gson().fromJson(json, TrafficSnapshot.class);
            return getSpeedText(new Traffic(snapshot.getUp(), snapshot.getDown()));
        } catch (Exception e) {
            AppCompanion.log("" + e.getMessage());
            return "";
        }
    }
}
