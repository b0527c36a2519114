/*
 * Immutable value describing one activity, with equality, copy and destructuring generated by the
 * data class. Constructor parameters with defaults may be omitted by callers.
 */
package net.dalnerel.jamps.seuraksi.network

/**
 * Nullable does not mean optional here. description and startsAt have no default, so callers must
 * pass them even when null. visibility defaults to "public", locationType to "tbd" and
 * locationVisibility to "participants".
 */
data class Activity(
    val id: String,
    val ownerUserId: String,
    val title: String,
    val description: String?,
    val city: String,
    val visibility: String = "public",
    val groupId: String? = null,
    val startsAt: String?,
    val status: String,
    val participantCount: Int,
    val isParticipant: Boolean,
    val participationStatus: String? = null,
    val maxParticipants: Int? = null,
    val isQuickInvite: Boolean = false,
    val needsOneMore: Boolean = false,
    val locationType: String = "tbd",
    val locationName: String? = null,
    val locationVisibility: String = "participants",
    val priceAmount: Double? = null,
    val currency: String? = null,
    val priceDescription: String? = null,
    val targetMinAge: Int? = null,
    val targetMaxAge: Int? = null,
    val targetGender: String? = null,
    val hardGenderRestriction: Boolean = false,
    val recurrence: ActivityRecurrence? = null,
)
