/*
 * Stands in for the Seuraksi backend's endpoints: the request shapes that SeuraksiApi sends,
 * each doing its work on BackendServer's in-memory state (part of the backend replacement).
 */
package net.dalnerel.jamps.seuraksi.stubs

import java.util.Base64
import net.dalnerel.jamps.seuraksi.stubs.BackendServer.Fail
import org.json.JSONObject

private const val MEDIA = "/seuraksi-api/v1/media"
private const val FIVE_MINUTES = 5 * 60 * 1000L

internal fun BackendServer.registerRoutes() {
    // ---- health and auth ----
    on("GET /seuraksi-health", auth = false) { obj("status" to "ok") }
    on("POST /auth/magic-link/request", auth = false) {
        val user = userFor(str("email"))
        val token = randomToken()
        magic[token] = user.email
        obj("status" to "sent", "devToken" to token)
    }
    on("POST /auth/magic-link/verify", auth = false) {
        val email = magic.remove(str("token")) ?: throw Fail(401, "Kirjautumislinkki ei kelpaa tai se on jo käytetty")
        newSession(userFor(email))
    }
    on("POST /auth/test-password", auth = false) {
        if (str("password") != testPassword) throw Fail(401, "Väärä testisalasana")
        newSession(userFor(str("email")))
    }
    on("POST /auth/refresh", auth = false) {
        val refresh = str("refreshToken")
        val (old, session) = sessions.entries.firstOrNull { it.value.refresh == refresh }?.toPair()
            ?: throw Fail(401, "Istunto on päättynyt")
        sessions.remove(old)
        newSession(users[session.userId] ?: throw Fail(401, "Istunto on päättynyt"))
    }
    on("POST /auth/logout") { token?.let { sessions.remove(it) }; obj() }

    // ---- me, profile, settings ----
    on("PUT /me/profile") {
        me.name = str("displayName")
        me.bio = body.optString("bio")
        me.birthYear = if (body.has("birthYear")) body.getInt("birthYear") else null
        me.gender = opt("gender")
        obj()
    }
    on("PUT /me/interests") {
        val rows = body.getJSONArray("interests")
        me.interests = List(rows.length()) { rows.getString(it).trim() }.filter { it.isNotEmpty() }.distinct()
        obj()
    }
    on("PUT /me/discovery-location") { me.city = str("city"); obj() }
    on("GET /me") {
        obj("user" to obj("id" to me.id, "email" to me.email, "isAdmin" to isAdmin(me)), "profile" to profileJson(me),
            "interests" to me.interests,
            "discoveryLocation" to me.city?.let { obj("city" to it, "countryCode" to "FI", "precision" to "city") })
    }
    on("GET /me/notification-preferences") { obj("preferences" to JSONObject(me.prefs)) }
    on("PUT /me/notification-preferences") { for (key in me.prefs.keys.toList()) me.prefs[key] = body.getBoolean(key); obj() }
    on("POST /me/push-devices") { me.devices[str("token")] = body.optString("appVersion"); obj() }
    on("GET /users/{userId}") {
        val u = userById(p("userId"))
        val hidden = blocked(u.id, me.id) || when (u.privacy["profileVisibility"]) {
            "public" -> false
            "friends" -> !friends(u.id, me.id)
            else -> true
        }
        if (u.id != me.id && hidden) throw Fail(404, "Profiilia ei löytynyt")
        val presence = when {
            !u.showOnline -> "hidden"
            System.currentTimeMillis() - u.seenAt < FIVE_MINUTES -> "online"
            else -> "offline"
        }
        obj("profile" to obj("userId" to u.id, "displayName" to u.name, "bio" to u.bio.ifBlank { null }, "city" to u.city,
            "presenceStatus" to presence, "interests" to u.interests, "photos" to photosOf(u.id)))
    }
    on("POST /me/presence") { me.seenAt = System.currentTimeMillis(); obj() }
    on("GET /me/presence-settings") { obj("showOnlineStatus" to me.showOnline) }
    on("PUT /me/presence-settings") { me.showOnline = body.getBoolean("showOnlineStatus"); obj() }
    on("GET /me/privacy-settings") { obj("settings" to JSONObject(me.privacy)) }
    on("PUT /me/privacy-settings") { for (key in me.privacy.keys.toList()) me.privacy[key] = str(key); obj() }
    on("GET /me/photos") { obj("photos" to photosOf(me.id)) }
    on("POST /me/photos") {
        val mime = str("mimeType")
        if (!mime.startsWith("image/")) throw Fail(400, "Vain kuvat kelpaavat")
        val id = newId("p")
        photos[id] = BackendServer.Blob(me.id, mime, Base64.getDecoder().decode(str("dataBase64")), photos.values.count { it.owner == me.id })
        obj("photo" to photoJson(id))
    }
    on("DELETE /me/photos/{photoId}") {
        if (photos[p("photoId")]?.owner != me.id) throw Fail(404, "Kuvaa ei löytynyt")
        photos.remove(p("photoId"))
        obj()
    }
    on("GET /media/photos/{photoId}", auth = false) { media(photos[p("photoId")]) }
    on("GET /media/messages/{imageId}", auth = false) { media(images[p("imageId")]) }
    on("GET /me/dating-profile") { obj("profile" to obj("enabled" to me.dating, "bio" to me.datingBio, "lookingFor" to me.lookingFor)) }
    on("PUT /me/dating-profile") {
        me.dating = body.getBoolean("enabled")
        me.datingBio = body.optString("bio")
        me.lookingFor = body.optString("lookingFor")
        obj()
    }
    on("GET /dating/discovery") {
        page("profiles", users.values.filter { it.dating && it.id != me.id && !blocked(it.id, me.id) }.map {
            obj("userId" to it.id, "displayName" to it.name, "bio" to it.datingBio.ifBlank { null }, "lookingFor" to it.lookingFor.ifBlank { null })
        })
    }
    on("GET /me/export") {
        obj("exportedAt" to now(), "user" to obj("id" to me.id, "email" to me.email), "profile" to profileJson(me),
            "interests" to me.interests,
            "activities" to acts.values.filter { me.id in it.participants }.map { actJson(it, me) },
            "groups" to groups.values.filter { me.id in it.members }.map { groupJson(it, me) },
            "messages" to msgs.filter { it.sender == me.id }.map { msgJson(it) },
            "friends" to friendIds(me.id), "reports" to reports.filter { it.reporter == me.id }.map { reportJson(it) })
    }
    on("DELETE /me") {
        if (body.optString("confirmation") != "POISTA") throw Fail(400, "Vahvista poisto kirjoittamalla POISTA")
        deleteUser(me.id)
        obj()
    }

    // ---- notifications, home, discovery ----
    on("GET /notifications") {
        val mine = notifs.filter { it.userId == me.id }.asReversed()
        page("notifications", mine.map {
            obj("id" to it.id, "type" to it.type, "title" to it.title, "body" to it.body, "targetType" to it.targetType,
                "targetId" to it.targetId, "createdAt" to it.createdAt, "readAt" to it.readAt)
        }, obj("unreadCount" to mine.count { it.readAt == null }))
    }
    on("POST /notifications/{notificationId}/read") {
        val n = notifs.firstOrNull { it.id == p("notificationId") && it.userId == me.id } ?: throw Fail(404, "Ilmoitusta ei löytynyt")
        if (n.readAt == null) n.readAt = now()
        obj()
    }
    on("POST /notifications/read-all") { notifs.filter { it.userId == me.id && it.readAt == null }.forEach { it.readAt = now() }; obj() }
    on("GET /home") {
        val mine = acts.values.filter { it.status == "open" && me.id in it.participants }.map { discoveryJson(it) } +
            groups.values.filter { me.id in it.members }.map { discoveryJson(it) }
        obj("feed" to mine.reversed())
    }
    on("GET /discovery") {
        val city = me.city
        val near = { c: String -> city == null || c.equals(city, ignoreCase = true) }
        val items = acts.values.filter {
            it.status == "open" && me.id !in it.participants && it.data.optString("visibility", "public") == "public" &&
                !blocked(it.owner, me.id) && near(it.data.getString("city"))
        }.map { discoveryJson(it) } + groups.values.filter {
            me.id !in it.members && me.id !in it.bans && it.data.optString("visibility", "public") == "public" && near(it.data.getString("city"))
        }.map { discoveryJson(it) }
        page("items", items.reversed(), obj("city" to city))
    }

    // ---- activities ----
    on("POST /activities") {
        str("title"); str("city")
        opt("groupId")?.let { if (me.id !in group(it).members) throw Fail(403, "Et ole ryhmän jäsen") }
        if (body.has("maxParticipants") && body.getInt("maxParticipants") < 1) throw Fail(400, "Osallistujamäärä ei kelpaa")
        val a = BackendServer.Act(newId("a"), me.id, JSONObject(body.toString()))
        a.participants[me.id] = now()
        acts[a.id] = a
        obj("activity" to actJson(a, me))
    }
    on("GET /activities") { page("activities", acts.values.filter { it.status == "open" && canSee(it, me) }.reversed().map { actJson(it, me) }) }
    on("GET /me/activities/completed") {
        obj("activities" to acts.values.filter { it.status == "completed" && me.id in it.participants }.reversed()
            .map { obj("activity" to actJson(it, me), "participants" to participantsJson(it)) })
    }
    on("GET /activities/{activityId}") {
        val a = visibleAct(p("activityId"), me)
        obj("activity" to actJson(a, me), "participants" to participantsJson(a))
    }
    on("POST /activities/{activityId}/participants/{userId}/remove") {
        val a = ownedAct(p("activityId"), me)
        if (p("userId") == a.owner) throw Fail(409, "Omistajaa ei voi poistaa")
        a.participants.remove(p("userId")) ?: throw Fail(404, "Käyttäjä ei ole mukana")
        notify(p("userId"), "activity_removed", "Sinut poistettiin aktiviteetista", a.title, "activity", a.id)
        obj()
    }
    on("GET /activities/{activityId}/join-requests") {
        val a = ownedAct(p("activityId"), me)
        obj("requests" to joinReqs.filter { it.activityId == a.id && it.status == "pending" }.map {
            obj("id" to it.id, "userId" to it.userId, "displayName" to users[it.userId]?.name)
        })
    }
    for (decision in listOf("approve", "reject")) on("POST /activities/{activityId}/join-requests/{requestId}/$decision") {
        val a = ownedAct(p("activityId"), me)
        val r = joinReqs.firstOrNull { it.id == p("requestId") && it.activityId == a.id && it.status == "pending" }
            ?: throw Fail(404, "Pyyntöä ei löytynyt")
        if (decision == "approve") {
            checkRoom(a)
            a.participants[r.userId] = now()
            r.status = "approved"
            notify(r.userId, "join_approved", "Liittymispyyntösi hyväksyttiin", a.title, "activity", a.id)
        } else {
            r.status = "rejected"
            notify(r.userId, "join_rejected", "Liittymispyyntösi hylättiin", a.title, "activity", a.id)
        }
        obj()
    }
    for ((verb, status) in listOf("complete" to "completed", "discard" to "cancelled")) on("POST /activities/{activityId}/$verb") {
        val a = ownedAct(p("activityId"), me)
        if (a.status != "open") throw Fail(409, "Aktiviteetti on jo päättynyt")
        a.status = status
        val title = if (status == "completed") "Aktiviteetti päättyi" else "Aktiviteetti peruttiin"
        a.participants.keys.forEach { notify(it, "activity_$status", title, a.title, "activity", a.id, me.id) }
        obj()
    }
    on("POST /activities/{activityId}/join") {
        val a = visibleAct(p("activityId"), me)
        if (a.status != "open") throw Fail(409, "Aktiviteetti ei ole avoin")
        if (me.id in a.participants) throw Fail(409, "Olet jo mukana")
        val invite = invites.firstOrNull { it.activityId == a.id && it.userId == me.id && it.status == "pending" }
        if (a.data.optString("joinMode", "open") == "open" || invite != null) {
            checkRoom(a)
            a.participants[me.id] = now()
            invite?.status = "accepted"
            notify(a.owner, "activity_joined", "Uusi osallistuja", "${me.name}: ${a.title}", "activity", a.id)
            obj("status" to "joined")
        } else {
            if (joinReqs.none { it.activityId == a.id && it.userId == me.id && it.status == "pending" }) {
                joinReqs += BackendServer.JoinReq(newId("jr"), a.id, me.id)
                notify(a.owner, "join_request", "Uusi liittymispyyntö", "${me.name}: ${a.title}", "activity", a.id)
            }
            obj("status" to "requested")
        }
    }
    on("POST /activities/{activityId}/leave") {
        val a = activity(p("activityId"))
        if (me.id == a.owner) throw Fail(409, "Omistaja ei voi poistua omasta aktiviteetistaan")
        val request = joinReqs.firstOrNull { it.activityId == a.id && it.userId == me.id && it.status == "pending" }
        if (a.participants.remove(me.id) == null && request == null) throw Fail(409, "Et ole mukana")
        request?.status = "cancelled"
        obj()
    }
    on("GET /me/activity-invites") {
        obj("invites" to invites.filter { it.userId == me.id && it.status == "pending" }.mapNotNull { i ->
            acts[i.activityId]?.let { obj("id" to i.id, "activityId" to it.id, "title" to it.title, "createdAt" to i.createdAt) }
        })
    }
    on("POST /activities/{activityId}/invites") {
        val a = joinedAct(p("activityId"), me)
        val u = userById(str("userId"))
        if (u.id in a.participants) throw Fail(409, "Käyttäjä on jo mukana")
        if (blocked(u.id, me.id)) throw Fail(403, "Kutsua ei voi lähettää")
        if (invites.none { it.activityId == a.id && it.userId == u.id && it.status == "pending" }) {
            invites += BackendServer.Invite(newId("i"), a.id, u.id, now())
            notify(u.id, "activity_invite", "Kutsu aktiviteettiin", "${me.name} kutsui sinut: ${a.title}", "activity", a.id)
        }
        obj()
    }
    for (decision in listOf("accept", "decline")) on("POST /me/activity-invites/{inviteId}/$decision") {
        val i = invites.firstOrNull { it.id == p("inviteId") && it.userId == me.id && it.status == "pending" }
            ?: throw Fail(404, "Kutsua ei löytynyt")
        if (decision == "accept") {
            val a = activity(i.activityId)
            if (a.status != "open") throw Fail(409, "Aktiviteetti ei ole avoin")
            checkRoom(a)
            a.participants[me.id] = now()
            i.status = "accepted"
        } else i.status = "declined"
        obj()
    }
    on("POST /activities/{activityId}/time-options") {
        val a = joinedAct(p("activityId"), me)
        val o = BackendServer.TimeOpt(newId("t"), a.id, str("startsAt"))
        timeOpts += o
        obj("option" to optionJson(o, me))
    }
    on("GET /activities/{activityId}/time-options/results") {
        val a = visibleAct(p("activityId"), me)
        obj("options" to timeOpts.filter { it.activityId == a.id }.map { optionJson(it, me) })
    }
    on("PUT /activities/{activityId}/time-options/{optionId}/vote") {
        val o = option(joinedAct(p("activityId"), me), p("optionId"))
        val vote = str("vote")
        if (vote !in listOf("yes", "maybe", "no")) throw Fail(400, "Tuntematon ääni")
        o.votes[me.id] = vote
        obj()
    }
    on("POST /activities/{activityId}/time-options/{optionId}/lock") {
        val a = ownedAct(p("activityId"), me)
        val o = option(a, p("optionId"))
        timeOpts.filter { it.activityId == a.id }.forEach { it.status = if (it === o) "locked" else "closed" }
        a.data.put("startsAt", o.startsAt)
        a.participants.keys.forEach { notify(it, "time_locked", "Aika lukittiin", "${a.title}: ${o.startsAt}", "activity", a.id, me.id) }
        obj()
    }
    on("POST /activities/{activityId}/feedback") {
        val a = joinedAct(p("activityId"), me)
        if (a.status != "completed") throw Fail(409, "Palautetta voi antaa vasta päättyneestä aktiviteetista")
        val to = str("toUserId")
        if (to == me.id || to !in a.participants) throw Fail(400, "Arvioitava ei ollut mukana")
        val rating = body.getInt("rating")
        if (rating !in 1..5) throw Fail(400, "Arvosanan pitää olla 1–5")
        if (feedback.any { it.activityId == a.id && it.from == me.id && it.to == to }) throw Fail(409, "Olet jo arvioinut tämän osallistujan")
        val f = BackendServer.Feedback(newId("f"), a.id, me.id, to, rating, opt("note"))
        feedback += f
        obj("feedback" to feedbackJson(f))
    }
    on("GET /me/feedback") { page("feedback", feedback.filter { it.from == me.id }.asReversed().map { feedbackJson(it) }) }
    on("POST /activities/{activityId}/no-show/{userId}") {
        val a = joinedAct(p("activityId"), me)
        val reported = p("userId")
        if (a.status != "completed") throw Fail(409, "Poissaolon voi ilmoittaa vasta päättyneestä aktiviteetista")
        if (reported == me.id || reported !in a.participants) throw Fail(400, "Käyttäjä ei ollut mukana")
        if (noShows.any { it.activityId == a.id && it.reporter == me.id && it.reported == reported }) throw Fail(409, "Poissaolo on jo ilmoitettu")
        noShows += BackendServer.NoShow(newId("n"), a.id, me.id, reported, body.optString("reason"))
        notify(reported, "no_show", "Sinusta tehtiin poissaoloilmoitus", a.title, "activity", a.id)
        obj()
    }
    on("GET /me/no-shows") {
        page("noShows", noShows.filter { it.reporter == me.id || it.reported == me.id }.asReversed().map {
            obj("id" to it.id, "activityTitle" to (acts[it.activityId]?.title ?: ""), "reportedUserId" to it.reported,
                "status" to it.status, "reason" to it.reason.ifBlank { null }, "canConfirm" to (it.reported == me.id && it.status == "reported"))
        })
    }
    on("POST /no-shows/{reportId}/confirm") { ownNoShow(p("reportId"), me).status = "confirmed"; obj() }
    on("POST /no-shows/{reportId}/dispute") {
        val n = ownNoShow(p("reportId"), me)
        n.statement = str("statement")
        n.status = "disputed"
        obj()
    }

    // ---- groups ----
    on("POST /groups") {
        str("name"); str("city")
        val g = BackendServer.Grp(newId("g"), me.id, JSONObject(body.toString()))
        g.members[me.id] = BackendServer.Member("owner", now())
        groups[g.id] = g
        obj("group" to groupJson(g, me))
    }
    on("GET /groups") { page("groups", groups.values.filter { canSee(it, me) }.reversed().map { groupJson(it, me) }) }
    on("GET /groups/{groupId}") {
        val g = visibleGroup(p("groupId"), me)
        obj("group" to groupJson(g, me), "members" to g.members.map { (id, m) ->
            obj("userId" to id, "displayName" to users[id]?.name, "role" to m.role, "joinedAt" to m.joinedAt)
        })
    }
    on("POST /groups/{groupId}/join") {
        if (me.id in group(p("groupId")).bans) throw Fail(403, "Sinut on estetty tästä ryhmästä")
        val g = visibleGroup(p("groupId"), me)
        if (me.id in g.members) throw Fail(409, "Olet jo jäsen")
        g.members[me.id] = BackendServer.Member("member", now())
        notify(g.owner, "group_joined", "Uusi jäsen ryhmässä", "${me.name}: ${g.data.getString("name")}", "group", g.id)
        obj()
    }
    on("POST /groups/{groupId}/leave") {
        val g = group(p("groupId"))
        if (g.owner == me.id) throw Fail(409, "Siirrä omistajuus ennen kuin poistut")
        g.members.remove(me.id) ?: throw Fail(409, "Et ole jäsen")
        obj()
    }
    on("PUT /groups/{groupId}/voice") { managedGroup(p("groupId"), me).voice = body.getBoolean("enabled"); obj() }
    for (method in listOf("POST", "DELETE")) on("$method /groups/{groupId}/admins/{userId}") {
        val g = ownedGroup(p("groupId"), me)
        val m = g.members[p("userId")] ?: throw Fail(404, "Käyttäjä ei ole jäsen")
        if (p("userId") == g.owner) throw Fail(409, "Omistajan roolia ei voi muuttaa")
        m.role = if (method == "POST") "admin" else "member"
        if (method == "POST") notify(p("userId"), "group_admin", "Sinusta tehtiin ylläpitäjä", g.data.getString("name"), "group", g.id)
        obj()
    }
    on("POST /groups/{groupId}/bans/{userId}") {
        val g = managedGroup(p("groupId"), me)
        val target = p("userId")
        if (target == g.owner || target == me.id) throw Fail(409, "Tätä jäsentä ei voi estää")
        if (g.members[target]?.role == "admin" && g.owner != me.id) throw Fail(403, "Vain omistaja voi estää ylläpitäjän")
        g.members.remove(target)
        g.bans += target
        notify(target, "group_ban", "Sinut poistettiin ryhmästä", g.data.getString("name"), "group", g.id)
        obj()
    }
    on("POST /groups/{groupId}/transfer-ownership") {
        val g = ownedGroup(p("groupId"), me)
        val target = str("userId")
        val m = g.members[target] ?: throw Fail(404, "Käyttäjä ei ole jäsen")
        if (target == me.id) throw Fail(409, "Olet jo omistaja")
        m.role = "owner"
        g.members.getValue(me.id).role = "admin"
        g.owner = target
        notify(target, "group_owner", "Sinusta tuli ryhmän omistaja", g.data.getString("name"), "group", g.id)
        obj()
    }

    // ---- voice ----
    on("GET /voice/permissions") {
        obj("permissions" to voicePerms.filter { me.id == it.a || me.id == it.b }.map {
            obj("userAId" to it.a, "userBId" to it.b, "requestedByUserId" to it.requestedBy, "status" to it.status)
        })
    }
    on("POST /voice/permissions/{userId}/request") {
        val u = userById(p("userId"))
        if (u.id == me.id || blocked(u.id, me.id)) throw Fail(403, "Lupaa ei voi pyytää")
        voicePerm(me.id, u.id)?.let { throw Fail(409, if (it.status == "accepted") "Lupa on jo voimassa" else "Pyyntö on jo lähetetty") }
        voicePerms += BackendServer.VoicePerm(minOf(me.id, u.id), maxOf(me.id, u.id), me.id)
        notify(u.id, "voice_request", "Äänipuhelupyyntö", "${me.name} pyytää lupaa äänipuheluihin", "user", me.id)
        obj()
    }
    on("POST /voice/permissions/{userId}/accept") {
        val v = voicePerm(me.id, p("userId"))?.takeIf { it.status == "pending" && it.requestedBy != me.id }
            ?: throw Fail(404, "Pyyntöä ei löytynyt")
        v.status = "accepted"
        notify(v.requestedBy, "voice_accepted", "Äänipuhelulupa hyväksyttiin", me.name, "user", me.id)
        obj()
    }
    on("DELETE /voice/permissions/{userId}") {
        voicePerms.remove(voicePerm(me.id, p("userId")) ?: throw Fail(404, "Lupaa ei löytynyt"))
        obj()
    }
    on("POST /voice/signals") {
        val to = str("recipientUserId")
        if (voicePerm(me.id, to)?.status != "accepted") throw Fail(403, "Äänipuhelulupaa ei ole")
        val s = BackendServer.Signal(newId("s"), me.id, to, str("kind"), body.optJSONObject("payload") ?: JSONObject())
        signals += s
        obj("signal" to obj("id" to s.id))
    }
    on("GET /voice/signals") {
        obj("signals" to signals.filter { it.recipient == me.id }.map {
            obj("id" to it.id, "senderUserId" to it.sender, "kind" to it.kind, "payload" to it.payload)
        })
    }
    on("DELETE /voice/signals/{signalId}") {
        if (!signals.removeIf { it.id == p("signalId") && it.recipient == me.id }) throw Fail(404, "Signaalia ei löytynyt")
        obj()
    }

    // ---- conversations and messages (the messages routes before the open route: same shape) ----
    on("GET /conversations/{conversationId}/messages") {
        val c = myConversation(p("conversationId"), me)
        page("messages", msgs.filter { it.convId == c.id && me.id !in it.hiddenFor }.map { msgJson(it) })
    }
    on("POST /conversations/{conversationId}/messages") {
        val c = myConversation(p("conversationId"), me)
        val text = body.optString("body")
        val data = opt("imageDataBase64")
        if (text.isBlank() && data == null) throw Fail(400, "Viesti on tyhjä")
        val imageId = data?.let {
            newId("img").also { id -> images[id] = BackendServer.Blob(me.id, str("imageMimeType"), Base64.getDecoder().decode(it)) }
        }
        val m = BackendServer.Msg(newId("m"), c.id, me.id, text, now(), imageId)
        msgs += m
        members(c).forEach { notify(it, "message", "Uusi viesti", "${me.name}: ${text.ifBlank { "Kuva" }}", "conversation", c.id, me.id) }
        obj("message" to msgJson(m))
    }
    on("DELETE /conversations/{conversationId}/messages/{messageId}") {
        val c = myConversation(p("conversationId"), me)
        val m = msgs.firstOrNull { it.id == p("messageId") && it.convId == c.id && me.id !in it.hiddenFor }
            ?: throw Fail(404, "Viestiä ei löytynyt")
        when (query["scope"]) {
            "everyone" -> if (m.sender == me.id) msgs.remove(m) else throw Fail(403, "Vain lähettäjä voi poistaa viestin kaikilta")
            "me" -> m.hiddenFor += me.id
            else -> throw Fail(400, "Tuntematon scope")
        }
        obj()
    }
    on("POST /conversations/{subjectType}/{subjectId}") {
        val type = p("subjectType")
        val subject = p("subjectId")
        when (type) {
            "activity" -> joinedAct(subject, me)
            "group" -> if (me.id !in group(subject).members) throw Fail(403, "Et ole ryhmän jäsen")
            else -> throw Fail(404, "Tuntematon keskustelun aihe")
        }
        val c = convs.values.firstOrNull { it.subjectType == type && it.subjectId == subject }
            ?: BackendServer.Conv(newId("c"), type, subject).also { convs[it.id] = it }
        obj("conversation" to conversationJson(c, me))
    }
    on("GET /conversations") { page("conversations", convs.values.filter { me.id in members(it) }.reversed().map { conversationJson(it, me) }) }

    // ---- message requests, friends, blocks ----
    on("GET /message-requests") {
        obj("requests" to msgReqs.filter { it.status == "pending" && (it.receiver == me.id || it.sender == me.id) }.map {
            obj("id" to it.id, "senderUserId" to it.sender, "receiverUserId" to it.receiver, "introText" to it.intro,
                "direction" to if (it.receiver == me.id) "incoming" else "outgoing")
        })
    }
    on("POST /message-requests") {
        val u = userById(str("toUserId"))
        val refused = u.id == me.id || blocked(u.id, me.id) || when (u.privacy["messagePermission"]) {
            "nobody" -> true
            "friends" -> !friends(u.id, me.id)
            else -> false
        }
        if (refused) throw Fail(403, "Käyttäjä ei ota vastaan viestipyyntöjä")
        if (msgReqs.any { it.status == "pending" && it.sender == me.id && it.receiver == u.id }) throw Fail(409, "Viestipyyntö on jo lähetetty")
        val r = BackendServer.MsgReq(newId("mr"), me.id, u.id, body.optString("introText"))
        msgReqs += r
        notify(u.id, "message_request", "Uusi viestipyyntö", "${me.name}: ${r.intro}", "message_request", r.id)
        obj()
    }
    on("PATCH /message-requests/{requestId}") {
        val r = msgReqs.firstOrNull { it.id == p("requestId") && it.receiver == me.id && it.status == "pending" }
            ?: throw Fail(404, "Viestipyyntöä ei löytynyt")
        when (str("decision")) {
            "accept" -> {
                r.status = "accepted"
                val c = BackendServer.Conv(newId("c"), "direct", r.id, setOf(r.sender, r.receiver)).also { convs[it.id] = it }
                if (r.intro.isNotBlank()) msgs += BackendServer.Msg(newId("m"), c.id, r.sender, r.intro, now(), null)
                notify(r.sender, "message_request_accepted", "Viestipyyntösi hyväksyttiin", me.name, "conversation", c.id)
                obj("conversation" to conversationJson(c, me))
            }
            "reject" -> { r.status = "rejected"; obj() }
            else -> throw Fail(400, "Tuntematon päätös")
        }
    }
    on("POST /friends/requests") {
        val u = userById(str("toUserId"))
        if (u.id == me.id || blocked(u.id, me.id) || u.privacy["friendRequestPermission"] == "nobody") {
            throw Fail(403, "Kaveripyyntöä ei voi lähettää")
        }
        if (friends(me.id, u.id)) throw Fail(409, "Olette jo kavereita")
        if (friendReqs.any { it.status == "pending" && setOf(it.requester, it.recipient) == setOf(me.id, u.id) }) {
            throw Fail(409, "Kaveripyyntö odottaa jo vastausta")
        }
        val r = BackendServer.FriendReq(newId("fr"), me.id, u.id)
        friendReqs += r
        notify(u.id, "friend_request", "Uusi kaveripyyntö", "${me.name} haluaa kaveriksesi", "user", me.id)
        obj("request" to friendRequestJson(r, me))
    }
    on("GET /friends/requests") {
        page("requests", friendReqs.filter { it.status == "pending" && me.id in setOf(it.requester, it.recipient) }.asReversed()
            .map { friendRequestJson(it, me) })
    }
    on("POST /friends/requests/{requestId}/accept") {
        val r = incomingFriendRequest(p("requestId"), me)
        r.status = "accepted"
        notify(r.requester, "friend_accepted", "Kaveripyyntösi hyväksyttiin", "${me.name} hyväksyi kaveripyyntösi", "user", me.id)
        obj()
    }
    on("POST /friends/requests/{requestId}/reject") { incomingFriendRequest(p("requestId"), me).status = "rejected"; obj() }
    on("GET /friends") {
        page("friends", friendIds(me.id).mapNotNull { users[it] }.map { obj("userId" to it.id, "email" to it.email, "displayName" to it.name) })
    }
    on("GET /blocks") {
        obj("blocks" to blocks.filter { it.first == me.id }.mapNotNull { users[it.second] }.map { obj("userId" to it.id, "displayName" to it.name) })
    }
    on("POST /blocks/{userId}") {
        val u = userById(p("userId"))
        if (u.id == me.id) throw Fail(400, "Et voi estää itseäsi")
        blocks += me.id to u.id
        val pair = setOf(me.id, u.id)
        friendReqs.filter { setOf(it.requester, it.recipient) == pair && it.status != "rejected" }.forEach { it.status = "removed" }
        msgReqs.filter { setOf(it.sender, it.receiver) == pair && it.status == "pending" }.forEach { it.status = "rejected" }
        voicePerms.removeIf { setOf(it.a, it.b) == pair }
        obj()
    }
    on("DELETE /blocks/{userId}") {
        if (!blocks.remove(me.id to p("userId"))) throw Fail(404, "Käyttäjä ei ole estetty")
        obj()
    }

    // ---- reports and the admin queue ----
    on("POST /reports") {
        val r = BackendServer.Report(newId("r"), me.id, str("targetType"), str("targetId"), str("reason"), opt("details"))
        reports += r
        obj("report" to reportJson(r))
    }
    on("GET /reports/me") { page("reports", reports.filter { it.reporter == me.id }.asReversed().map { reportJson(it) }) }
    on("GET /admin/reports") { requireAdmin(me); page("reports", reports.asReversed().map { reportJson(it) }) }
    on("POST /admin/reports/{reportId}/assign") {
        val r = openReport(p("reportId"), me)
        r.status = "assigned"
        r.assignee = me.id
        obj()
    }
    on("POST /admin/reports/{reportId}/resolve") {
        val r = openReport(p("reportId"), me)
        r.resolution = str("resolution")
        r.status = "resolved"
        notify(r.reporter, "report_resolved", "Ilmoituksesi on käsitelty", r.resolution, "report", r.id, me.id)
        obj()
    }
}

// ---- look-ups and rules ----
private typealias S = BackendServer

private fun S.userById(id: String) = users[id] ?: throw Fail(404, "Käyttäjää ei löytynyt")
private fun S.activity(id: String) = acts[id] ?: throw Fail(404, "Aktiviteettia ei löytynyt")
private fun S.group(id: String) = groups[id] ?: throw Fail(404, "Ryhmää ei löytynyt")
private fun S.blocked(a: String, b: String) = (a to b) in blocks || (b to a) in blocks
private fun S.friendIds(id: String) = friendReqs.filter { it.status == "accepted" && id in setOf(it.requester, it.recipient) }
    .map { if (it.requester == id) it.recipient else it.requester }.distinct()
private fun S.friends(a: String, b: String) = b in friendIds(a)

private fun S.canSee(a: BackendServer.Act, u: BackendServer.User): Boolean {
    if (u.id in a.participants || invites.any { it.activityId == a.id && it.userId == u.id && it.status == "pending" }) return true
    if (blocked(a.owner, u.id)) return false
    return when (a.data.optString("visibility", "public")) {
        "public" -> true
        "friends" -> friends(a.owner, u.id)
        "group" -> groups[a.data.optString("groupId")]?.members?.containsKey(u.id) == true
        else -> false
    }
}
private fun S.visibleAct(id: String, u: BackendServer.User) = activity(id).takeIf { canSee(it, u) } ?: throw Fail(404, "Aktiviteettia ei löytynyt")
private fun S.joinedAct(id: String, u: BackendServer.User) =
    activity(id).takeIf { u.id in it.participants } ?: throw Fail(403, "Et ole mukana aktiviteetissa")
private fun S.ownedAct(id: String, u: BackendServer.User) =
    activity(id).takeIf { it.owner == u.id } ?: throw Fail(403, "Vain järjestäjä voi tehdä tämän")
private fun checkRoom(a: BackendServer.Act) {
    if (a.data.has("maxParticipants") && a.participants.size >= a.data.getInt("maxParticipants")) throw Fail(409, "Aktiviteetti on täynnä")
}
private fun S.option(a: BackendServer.Act, id: String) =
    timeOpts.firstOrNull { it.id == id && it.activityId == a.id }?.takeIf { it.status == "open" } ?: throw Fail(409, "Aikavaihtoehto ei ole avoin")

private fun S.canSee(g: BackendServer.Grp, u: BackendServer.User) =
    u.id in g.members || (u.id !in g.bans && g.data.optString("visibility", "public") == "public")
private fun S.visibleGroup(id: String, u: BackendServer.User) = group(id).takeIf { canSee(it, u) } ?: throw Fail(404, "Ryhmää ei löytynyt")
private fun S.ownedGroup(id: String, u: BackendServer.User) = group(id).takeIf { it.owner == u.id } ?: throw Fail(403, "Vain omistaja voi tehdä tämän")
private fun S.managedGroup(id: String, u: BackendServer.User) =
    group(id).takeIf { it.members[u.id]?.role in listOf("owner", "admin") } ?: throw Fail(403, "Vain ylläpitäjä voi tehdä tämän")

private fun S.members(c: BackendServer.Conv): Set<String> = when (c.subjectType) {
    "activity" -> acts[c.subjectId]?.participants?.keys ?: emptySet()
    "group" -> groups[c.subjectId]?.members?.keys ?: emptySet()
    else -> c.direct
}
private fun S.myConversation(id: String, u: BackendServer.User) =
    convs[id]?.takeIf { u.id in members(it) } ?: throw Fail(404, "Keskustelua ei löytynyt")
private fun S.voicePerm(a: String, b: String) = voicePerms.firstOrNull { setOf(it.a, it.b) == setOf(a, b) }
private fun S.incomingFriendRequest(id: String, u: BackendServer.User) =
    friendReqs.firstOrNull { it.id == id && it.recipient == u.id && it.status == "pending" } ?: throw Fail(404, "Kaveripyyntöä ei löytynyt")
private fun S.ownNoShow(id: String, u: BackendServer.User): BackendServer.NoShow {
    val n = noShows.firstOrNull { it.id == id && it.reported == u.id } ?: throw Fail(404, "Poissaoloa ei löytynyt")
    if (n.status != "reported") throw Fail(409, "Poissaolo on jo käsitelty")
    return n
}
private fun S.requireAdmin(u: BackendServer.User) { if (!isAdmin(u)) throw Fail(403, "Vain ylläpitäjille") }
private fun S.openReport(id: String, u: BackendServer.User): BackendServer.Report {
    requireAdmin(u)
    val r = reports.firstOrNull { it.id == id } ?: throw Fail(404, "Ilmoitusta ei löytynyt")
    if (r.status == "resolved") throw Fail(409, "Ilmoitus on jo käsitelty")
    return r
}

/** A notification to [to] about what another user did (none to the actor themself). */
private fun S.notify(to: String, type: String, title: String, body: String?, targetType: String, targetId: String, actor: String? = null) {
    if (to != actor && to in users) notifs += BackendServer.Notif(newId("no"), to, type, title, body, targetType, targetId, now())
}

private fun S.deleteUser(id: String) {
    users.remove(id)
    sessions.values.removeIf { it.userId == id }
    val owned = acts.values.filter { it.owner == id }.map { it.id }.toSet()
    owned.forEach { acts.remove(it) }
    acts.values.forEach { it.participants.remove(id) }
    groups.values.removeIf { it.owner == id }
    groups.values.forEach { it.members.remove(id) }
    joinReqs.removeIf { it.userId == id || it.activityId in owned }
    invites.removeIf { it.userId == id || it.activityId in owned }
    timeOpts.removeIf { it.activityId in owned }
    photos.values.removeIf { it.owner == id }
    friendReqs.removeIf { it.requester == id || it.recipient == id }
    msgReqs.removeIf { it.sender == id || it.receiver == id }
    blocks.removeIf { it.first == id || it.second == id }
    voicePerms.removeIf { it.a == id || it.b == id }
    signals.removeIf { it.sender == id || it.recipient == id }
    notifs.removeIf { it.userId == id }
}

private fun media(blob: BackendServer.Blob?) = blob?.let { BackendServer.Media(it.mime, it.bytes) } ?: throw Fail(404, "Kuvaa ei löytynyt")

// ---- JSON shapes ----
private fun profileJson(u: BackendServer.User) =
    obj("displayName" to u.name, "bio" to u.bio, "birthYear" to u.birthYear, "gender" to u.gender, "city" to u.city)
private fun S.photoJson(id: String) =
    obj("id" to id, "mimeType" to photos.getValue(id).mime, "url" to "$MEDIA/photos/$id", "sortOrder" to photos.getValue(id).sortOrder)
private fun S.photosOf(userId: String) = photos.filterValues { it.owner == userId }.keys.map { photoJson(it) }

private fun S.actJson(a: BackendServer.Act, v: BackendServer.User): JSONObject {
    val j = JSONObject(a.data.toString())
        .put("id", a.id).put("ownerUserId", a.owner).put("status", a.status)
        .put("participantCount", a.participants.size).put("isParticipant", v.id in a.participants)
    val status = when {
        v.id == a.owner -> "owner"
        v.id in a.participants -> "joined"
        joinReqs.any { it.activityId == a.id && it.userId == v.id && it.status == "pending" } -> "requested"
        invites.any { it.activityId == a.id && it.userId == v.id && it.status == "pending" } -> "invited"
        else -> null
    }
    j.put("participationStatus", status)
    if (j.optString("locationVisibility", "participants") == "participants" && v.id !in a.participants) j.remove("locationName")
    return j
}
private fun S.participantsJson(a: BackendServer.Act) =
    a.participants.map { (id, at) -> obj("userId" to id, "displayName" to users[id]?.name, "joinedAt" to at) }
private fun discoveryJson(a: BackendServer.Act) =
    obj("type" to "activity", "id" to a.id, "title" to a.title, "city" to a.data.getString("city"), "startsAt" to a.data.optString("startsAt").ifBlank { null })
private fun discoveryJson(g: BackendServer.Grp) =
    obj("type" to "group", "id" to g.id, "title" to g.data.getString("name"), "city" to g.data.getString("city"))
private fun S.optionJson(o: BackendServer.TimeOpt, v: BackendServer.User) =
    obj("id" to o.id, "activityId" to o.activityId, "startsAt" to o.startsAt, "status" to o.status,
        "yesVotes" to o.votes.values.count { it == "yes" }, "maybeVotes" to o.votes.values.count { it == "maybe" },
        "noVotes" to o.votes.values.count { it == "no" }, "myVote" to o.votes[v.id])
private fun feedbackJson(f: BackendServer.Feedback) =
    obj("id" to f.id, "activityId" to f.activityId, "fromUserId" to f.from, "toUserId" to f.to, "rating" to f.rating, "note" to f.note)
private fun S.groupJson(g: BackendServer.Grp, v: BackendServer.User) =
    obj("id" to g.id, "ownerUserId" to g.owner, "name" to g.data.getString("name"), "description" to g.data.optString("description").ifBlank { null },
        "city" to g.data.getString("city"), "status" to "open", "memberCount" to g.members.size, "isMember" to (v.id in g.members),
        "voiceEnabled" to g.voice, "visibility" to g.data.optString("visibility", "public"), "joinMode" to g.data.optString("joinMode", "open"),
        "myRole" to g.members[v.id]?.role)
private fun S.conversationJson(c: BackendServer.Conv, v: BackendServer.User): JSONObject {
    val title = when (c.subjectType) {
        "activity" -> acts[c.subjectId]?.title
        "group" -> groups[c.subjectId]?.data?.getString("name")
        else -> c.direct.filter { it != v.id }.mapNotNull { users[it]?.name }.joinToString()
    }
    return obj("id" to c.id, "subjectType" to c.subjectType, "subjectId" to c.subjectId, "title" to title?.ifBlank { null },
        "messageCount" to msgs.count { it.convId == c.id && v.id !in it.hiddenFor })
}
private fun S.msgJson(m: BackendServer.Msg) =
    obj("id" to m.id, "conversationId" to m.convId, "senderUserId" to m.sender, "senderEmail" to users[m.sender]?.email,
        "body" to m.body, "createdAt" to m.createdAt, "imageId" to m.imageId)
private fun S.friendRequestJson(r: BackendServer.FriendReq, v: BackendServer.User) =
    obj("id" to r.id, "requesterUserId" to r.requester, "recipientUserId" to r.recipient, "requesterEmail" to users[r.requester]?.email,
        "recipientEmail" to users[r.recipient]?.email, "status" to r.status, "direction" to if (r.recipient == v.id) "incoming" else "outgoing")
private fun reportJson(r: BackendServer.Report) =
    obj("id" to r.id, "targetType" to r.targetType, "targetId" to r.targetId, "reason" to r.reason, "details" to r.details,
        "status" to r.status, "resolution" to r.resolution)
