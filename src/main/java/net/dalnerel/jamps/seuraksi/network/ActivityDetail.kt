/*
 * Pairs one Activity with its list of ActivityParticipant entries in an immutable value.
 */
package net.dalnerel.jamps.seuraksi.network

data class ActivityDetail(
    val activity: Activity,
    val participants: List<ActivityParticipant>,
)
