/*
 * Value type pairing rrule and timezone strings with an optional endsAt, null when omitted.
 */
package net.dalnerel.jamps.seuraksi.network

data class ActivityRecurrence(
    val rrule: String,
    val timezone: String,
    val endsAt: String? = null
)
