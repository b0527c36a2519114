/*
 * Bundles the inputs for an activity. Only title, description and city are required, and every
 * other field has a default.
 */
package net.dalnerel.jamps.seuraksi.network

/**
 * As a data class, copy() can change single fields and keep the rest. Nullable fields default to
 * null, and the option strings start as "public", "open", "tbd" and "participants".
 */
data class ActivityDraft(
    val title: String,
    val description: String,
    val city: String,
    val visibility: String = "public",
    val groupId: String? = null,
    val startsAt: String? = null,
    val maxParticipants: Int? = null,
    val joinMode: String = "open",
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
