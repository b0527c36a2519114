package net.dalnerel.jamps.seuraksi.network

import java.net.URLEncoder

/**
 * Paths for SeuraksiResultApi, under the same /seuraksi-api/v1 resources SeuraksiApi uses.
 */
object SeuraksiEndpoints {
    private const val P = "/seuraksi-api/v1"

    object Auth {
        const val login = "$P/auth/login"
        const val register = "$P/auth/register"
        const val refresh = "$P/auth/refresh"
    }

    object Activities {
        const val root = "$P/activities"
        fun join(id: String) = "$root/$id/join"
        fun reportTarget(id: String) = "$root/$id/report"
        fun acceptRule(id: String) = "$root/$id/rules/accept"
        fun photos(id: String) = "$root/$id/photos"
        fun participants(id: String) = "$root/$id/participants"
        fun joinRequests(id: String) = "$root/$id/join-requests"
        fun reviewJoinRequest(id: String, requestId: String) = "$root/$id/join-requests/$requestId"
        fun invites(id: String) = "$root/$id/invites"
        fun timeOptions(id: String) = "$root/$id/time-options"
    }

    object Invites {
        const val root = "$P/me/activity-invites"
        fun review(id: String) = "$root/$id"
    }

    object Groups {
        const val root = "$P/groups"
        fun byId(id: String) = "$root/$id"
        fun join(id: String) = "$root/$id/join"
        fun leave(id: String) = "$root/$id/leave"
        fun voice(id: String) = "$root/$id/voice"
        fun members(id: String) = "$root/$id/members"
        fun voicePermissions(id: String) = "$root/$id/voice/permissions"
        fun majorAudioChange(id: String) = "$root/$id/voice/major-audio-change"
        fun voiceSignals(id: String) = "$root/$id/voice/signals"
    }

    object Discovery {
        fun activities(recommended: Boolean) = "$P/discovery/activities?recommended=$recommended"
        fun groups(recommended: Boolean) = "$P/discovery/groups?recommended=$recommended"
    }

    object TimeOptions {
        fun votes(optionId: String) = "$P/time-options/$optionId/votes"
    }

    object LocationPrivacy {
        const val root = "$P/location-privacy"
        fun exact(activityId: String) = "$P/activities/$activityId/location/exact"
    }

    object ActivityPrices {
        const val root = "$P/activity-prices"
    }

    object ActivityEligibility {
        fun root(activityId: String) = "$P/activities/$activityId/eligibility"
    }

    object Conversations {
        fun forUser(email: String) = "$P/conversations?email=${URLEncoder.encode(email, Charsets.UTF_8.name())}"
    }

    object ConversationMessages {
        fun list(conversationId: String) = "$P/conversations/$conversationId/messages"
    }

    object Messages {
        const val root = "$P/messages"
    }

    object MessageRequests {
        const val root = "$P/message-requests"
        fun accept(id: String) = "$root/$id/accept"
        fun decline(id: String) = "$root/$id/reject"
    }

    object DatingProfile {
        const val root = "$P/me/dating-profile"
    }

    object Notifications {
        const val root = "$P/notifications"
        fun markRead(id: String) = "$root/$id/read"
    }

    object Profile {
        const val photos = "$P/me/photos"
    }

    object Friends {
        const val root = "$P/friends"
    }

    object Network {
        const val root = "$P/me/network"
    }

    object FriendRequests {
        const val root = "$P/friends/requests"
        fun review(id: String) = "$root/$id"
    }

    object Blocks {
        const val root = "$P/blocks"
        fun byUserId(userId: String) = "$root/$userId"
    }

    object Feedback {
        const val root = "$P/feedback"
        fun mutual(activityId: String) = "$P/activities/$activityId/feedback/mutual"
    }

    object NoShows {
        const val root = "$P/me/no-shows"
        fun report(activityId: String) = "$P/activities/$activityId/no-show"
        fun confirm(id: String) = "$P/no-shows/$id/confirm"
        fun dispute(id: String) = "$P/no-shows/$id/dispute"
    }

    object Reports {
        const val root = "$P/reports"
    }

    object ModerationReports {
        const val root = "$P/admin/reports"
        fun resolve(id: String) = "$root/$id/resolve"
    }

    object Verification {
        const val email = "$P/me/email-verification"
        const val confirmEmail = "$P/me/email-verification/confirm"
    }

    object MandatoryDatingProfiles {
        const val root = "$P/dating/profiles"
    }

    object AgeEstimation {
        const val root = "$P/me/age-estimation"
    }

    object Observability {
        const val productEvents = "$P/product-events"
    }
}
