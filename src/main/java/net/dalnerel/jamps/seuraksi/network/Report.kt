/*
 * Holds a report against a target, with reason, status and optional resolution.
 */
package net.dalnerel.jamps.seuraksi.network

data class Report(
    val id: String,
    val targetType: String,
    val targetId: String,
    val reason: String,
    val details: String?,
    val status: String,
    val resolution: String?,
)
