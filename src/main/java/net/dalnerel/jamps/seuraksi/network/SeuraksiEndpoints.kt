/*
 * Builds request paths as strings, each nested object grouping one resource family under the
 * shared prefix. Fixed paths are const vals and paths that need an id are functions that put the
 * id straight into the path with no URL-encoding. Only Conversations.forUser encodes its query
 * value; Discovery writes a Boolean, which prints as true or false. Every path starts with a slash
 * and is appended directly to the configured base URL.
 */
package net.dalnerel.jamps.seuraksi.network

import java.net.URLEncoder

/**
 * Paths for SeuraksiResultApi, under the same /seuraksi-api/v1 resources SeuraksiApi uses.
 */
object SeuraksiEndpoints {
    /**
     * Being a compile-time constant is what lets the nested const vals build on it.
     */
    private const val PREFIX = "/seuraksi-api/v1"

    object Auth {
        const val login = "$PREFIX/auth/login"
        const val register = "$PREFIX/auth/register"
        const val refresh = "$PREFIX/auth/refresh"
    }

    object Activities {
        const val root = "$PREFIX/activities"
        /**
         * join("a1") gives "/seuraksi-api/v1/activities/a1/join".
         */
        fun join(id: String) = "$root/$id/join"
        fun reportTarget(id: String) = "$root/$id/report"
        fun acceptRule(id: String) = "$root/$id/rules/accept"
        fun photos(id: String) = "$root/$id/photos"
        fun participants(id: String) = "$root/$id/participants"
        fun joinRequests(id: String) = "$root/$id/join-requests"
        /**
         * Both ids go into the path, the request id nested under the activity.
         */
        fun reviewJoinRequest(id: String, requestId: String) = "$root/$id/join-requests/$requestId"
        fun invites(id: String) = "$root/$id/invites"
        fun timeOptions(id: String) = "$root/$id/time-options"
    }

    object Invites {
        /**
         * Invites are read under /me, and review(id) is the invite's own path, not a sub-path.
         */
        const val root = "$PREFIX/me/activity-invites"
        fun review(id: String) = "$root/$id"
    }

    object Groups {
        const val root = "$PREFIX/groups"
        fun byId(id: String) = "$root/$id"
        fun join(id: String) = "$root/$id/join"
        fun leave(id: String) = "$root/$id/leave"
        fun voice(id: String) = "$root/$id/voice"
        fun members(id: String) = "$root/$id/members"
        /**
         * Permissions sit under the group's voice path, next to major-audio-change and signals.
         */
        fun voicePermissions(id: String) = "$root/$id/voice/permissions"
        fun majorAudioChange(id: String) = "$root/$id/voice/major-audio-change"
        fun voiceSignals(id: String) = "$root/$id/voice/signals"
    }

    object Discovery {
        /**
         * activities(true) gives "/seuraksi-api/v1/discovery/activities?recommended=true".
         */
        fun activities(recommended: Boolean) = "$PREFIX/discovery/activities?recommended=$recommended"
        fun groups(recommended: Boolean) = "$PREFIX/discovery/groups?recommended=$recommended"
    }

    object TimeOptions {
        /**
         * Votes are keyed by time option id alone, outside the activity path.
         */
        fun votes(optionId: String) = "$PREFIX/time-options/$optionId/votes"
    }

    object LocationPrivacy {
        const val root = "$PREFIX/location-privacy"
        /**
         * The exact location lives under activities, not under the location-privacy root.
         */
        fun exact(activityId: String) = "$PREFIX/activities/$activityId/location/exact"
    }

    object ActivityPrices {
        const val root = "$PREFIX/activity-prices"
    }

    object ActivityEligibility {
        fun root(activityId: String) = "$PREFIX/activities/$activityId/eligibility"
    }

    object Conversations {
        fun forUser(email: String) = "$PREFIX/conversations?email=${URLEncoder.encode(email, Charsets.UTF_8.name())}"
    }

    object ConversationMessages {
        fun list(conversationId: String) = "$PREFIX/conversations/$conversationId/messages"
    }

    object Messages {
        const val root = "$PREFIX/messages"
    }

    object MessageRequests {
        const val root = "$PREFIX/message-requests"
        fun accept(id: String) = "$root/$id/accept"
        /**
         * The decline call maps to the server's /reject segment.
         */
        fun decline(id: String) = "$root/$id/reject"
    }

    object DatingProfile {
        const val root = "$PREFIX/me/dating-profile"
    }

    object Notifications {
        const val root = "$PREFIX/notifications"
        fun markRead(id: String) = "$root/$id/read"
    }

    object Profile {
        const val photos = "$PREFIX/me/photos"
    }

    object Friends {
        const val root = "$PREFIX/friends"
    }

    object Network {
        const val root = "$PREFIX/me/network"
    }

    object FriendRequests {
        const val root = "$PREFIX/friends/requests"
        fun review(id: String) = "$root/$id"
    }

    object Blocks {
        const val root = "$PREFIX/blocks"
        /**
         * Keyed by the blocked user's id, not by a block record id.
         */
        fun byUserId(userId: String) = "$root/$userId"
    }

    object Feedback {
        const val root = "$PREFIX/feedback"
        fun mutual(activityId: String) = "$PREFIX/activities/$activityId/feedback/mutual"
    }

    object NoShows {
        const val root = "$PREFIX/me/no-shows"
        /**
         * Reporting goes under the activity, while confirm and dispute take the no-show's own id
         * and the list sits under /me.
         */
        fun report(activityId: String) = "$PREFIX/activities/$activityId/no-show"
        fun confirm(id: String) = "$PREFIX/no-shows/$id/confirm"
        fun dispute(id: String) = "$PREFIX/no-shows/$id/dispute"
    }

    object Reports {
        const val root = "$PREFIX/reports"
    }

    object ModerationReports {
        const val root = "$PREFIX/admin/reports"
        fun resolve(id: String) = "$root/$id/resolve"
    }

    object Verification {
        const val email = "$PREFIX/me/email-verification"
        const val confirmEmail = "$PREFIX/me/email-verification/confirm"
    }

    object MandatoryDatingProfiles {
        const val root = "$PREFIX/dating/profiles"
    }

    object AgeEstimation {
        const val root = "$PREFIX/me/age-estimation"
    }

    object Observability {
        const val productEvents = "$PREFIX/product-events"
    }
}
