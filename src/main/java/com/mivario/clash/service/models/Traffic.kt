package com.mivario.clash.service.models

/** Bytes per second up and down. */
data class Traffic(val up: Long, val down: Long)

/** The core's traffic snapshot, JSON with `up` and `down`. */
data class TrafficSnapshot(val up: Long, val down: Long)
