package net.dalnerel.jamps.seuraksi.network

/**
 * A proposed start time with its vote counts; myVote is null until the user has voted.
 */
data class TimeOption(
    val id: String,
    val activityId: String,
    val startsAt: String,
    val status: String,
    val yesVotes: Int,
    val maybeVotes: Int,
    val noVotes: Int,
    val myVote: String?,
)
