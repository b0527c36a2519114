/*
 * Pairs an activity with its participants; holds data, no logic.
 */
package net.dalnerel.jamps.seuraksi.network

data class CompletedActivity(
    val activity: Activity,
    val participants: List<ActivityParticipant>,
)
