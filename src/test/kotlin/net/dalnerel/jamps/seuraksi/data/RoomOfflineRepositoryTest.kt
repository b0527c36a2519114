/*
 * Checks the Room-backed offline cache against a real database under Robolectric. Each kind of
 * data is written with its save method and must come back through both its load method and its
 * observe flow, using savesAndObserves. Other tests cover keeping users apart, falling back to the
 * older preferences cache and copying from it, sync-state bookkeeping, and surviving a database
 * reopen. closeDatabase resets the database singleton after each test and is also called mid-test
 * to force a reopen.
 */
package net.dalnerel.jamps.seuraksi.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import net.dalnerel.jamps.seuraksi.data.local.RoomOfflineRepository
import net.dalnerel.jamps.seuraksi.data.local.SeuraksiDatabase
import net.dalnerel.jamps.seuraksi.data.local.SyncStateEntity
import net.dalnerel.jamps.seuraksi.network.Activity
import net.dalnerel.jamps.seuraksi.network.ChatMessage
import net.dalnerel.jamps.seuraksi.network.Conversation
import net.dalnerel.jamps.seuraksi.network.DiscoveryItem
import net.dalnerel.jamps.seuraksi.network.DiscoverySnapshot
import net.dalnerel.jamps.seuraksi.network.Group
import net.dalnerel.jamps.seuraksi.network.MeSnapshot
import net.dalnerel.jamps.seuraksi.network.OfflineCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith

/** The offline cache as MainActivity builds it: RoomOfflineRepository over SeuraksiDatabase.get. */
@RunWith(AndroidJUnit4::class)
class RoomOfflineRepositoryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * The preferences file the legacy OfflineCache is built over here; rows written through it are
     * what the repository can fall back to.
     */
    private val prefs = context.getSharedPreferences("seuraksi_settings", Context.MODE_PRIVATE)
    /**
     * Gives a fresh repository on every call, but all of them share one database instance from
     * SeuraksiDatabase.get until closeDatabase clears it.
     */
    private fun repo() = RoomOfflineRepository(dao = SeuraksiDatabase.get(context).cacheDao(), legacy = OfflineCache(prefs))

    private val me = MeSnapshot("aino@example.fi", "Aino", listOf("kävely"), "Oulu")
    private val activity = Activity(
        id = "a1", ownerUserId = "u9", title = "Sulkapallo", description = null, city = "Oulu",
        startsAt = "2030-01-01T10:00:00Z", status = "open", participantCount = 2, isParticipant = true,
    )
    private val group = Group("g1", "u9", "Lenkkeilijät", null, "Oulu", "open", 3, true, false)
    private val conversation = Conversation("c1", "group", "g1", "Lenkkeilijät", 1)
    private val message = ChatMessage("m1", "c1", "u9", null, "Moi", "2030-01-01T10:00:00Z")

    /** Drops the process-wide instance, as a restarted app would, so each test opens its own file. */
    @After
    fun closeDatabase() {
        // The singleton is a private static field reached by reflection; closing it and then
        // setting it to null makes the next get() build a new instance.
        val field = SeuraksiDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
        (field.get(null) as SeuraksiDatabase?)?.close()
        field.set(null, null)
    }

    /** Observes [observe], saves, then expects [load] and a new emission to give [value]. */
    private fun <T> savesAndObserves(observe: Flow<T>, empty: T, value: T, save: suspend () -> Unit, load: suspend () -> T) =
        runBlocking {
            // Unlimited capacity, so the collector never suspends on send and no emission is lost
            // while the test is busy elsewhere.
            val seen = Channel<T>(Channel.UNLIMITED)
            // Collects on IO threads. The job runs until it is cancelled, since the observe flow
            // never completes by itself.
            val job = launch(Dispatchers.IO) { observe.collect { seen.send(it) } }
            // The first emission must be the empty state: null for single snapshots, an empty list
            // for lists.
            withTimeout(5_000) { assertEquals(empty, seen.receive()) }
            save()
            assertEquals(value, load())
            // Skips emissions until one equals value, because the flow may pass through
            // intermediate states first; the timeout turns a missing emission into a failure
            // instead of a hang.
            withTimeout(5_000) { while (seen.receive() != value) Unit }
            // runBlocking waits for its child coroutines, so without this cancel the endless
            // collect would stop the test from returning.
            job.cancel()
        }

    @Test
    fun profile() = repo().let { r -> savesAndObserves(r.observeMe("u1"), null, me, { r.saveMe("u1", me) }, { r.loadMe("u1") }) }

    @Test
    fun discovery() = repo().let { r ->
        val value = DiscoverySnapshot("Oulu", listOf(DiscoveryItem("d1", "Kahvila", "Oulu", "place", null)))
        savesAndObserves(r.observeDiscovery("u1"), null, value, { r.saveDiscovery("u1", value) }, { r.loadDiscovery("u1") })
    }

    @Test
    fun activities() = repo().let { r ->
        savesAndObserves(r.observeActivities("u1"), emptyList(), listOf(activity), { r.saveActivities("u1", listOf(activity)) }, { r.loadActivities("u1") })
    }

    @Test
    fun groups() = repo().let { r ->
        savesAndObserves(r.observeGroups("u1"), emptyList(), listOf(group), { r.saveGroups("u1", listOf(group)) }, { r.loadGroups("u1") })
    }

    @Test
    fun conversations() = repo().let { r ->
        savesAndObserves(r.observeConversations("u1"), emptyList(), listOf(conversation), { r.saveConversations("u1", listOf(conversation)) }, { r.loadConversations("u1") })
    }

    @Test
    fun messages() = repo().let { r ->
        savesAndObserves(r.observeMessages("u1", "c1"), emptyList(), listOf(message), { r.saveMessages("u1", "c1", listOf(message)) }, { r.loadMessages("u1", "c1") })
    }

    @Test
    fun rowsOfTwoUsersStayApart() = runBlocking {
        val r = repo()
        // The same group fields under another id and name, saved for a second user.
        val other = group.copy(id = "g2", name = "Kuoro")
        r.saveGroups("u1", listOf(group))
        r.saveGroups("u2", listOf(other))
        // Saving u1's list again replaces its row. The load returns one group with memberCount 4,
        // not both versions, and u2's row is untouched.
        r.saveGroups("u1", listOf(group.copy(memberCount = 4)))
        assertEquals(listOf(group.copy(memberCount = 4)), r.loadGroups("u1"))
        assertEquals(listOf(other), r.loadGroups("u2"))
    }

    @Test
    fun legacyCacheIsReadWhenRoomHasNothingAndCopiedIn() = runBlocking {
        // Written only to the legacy preferences cache, so Room has no row for u3.
        OfflineCache(prefs).saveMe("u3", me)
        assertEquals(me, repo().loadMe("u3"))
        // A repository built without the legacy cache still finds the snapshot, so the load above
        // must have copied it into Room.
        assertEquals(me, RoomOfflineRepository(SeuraksiDatabase.get(context).cacheDao()).loadMe("u3"))
    }

    @Test
    fun syncSuccessAndErrorAreObserved() = runBlocking {
        val r = repo()
        val seen = Channel<SyncStateEntity?>(Channel.UNLIMITED)
        val job = launch(Dispatchers.IO) { r.observeSyncState("u1").collect { seen.send(it) } }
        // Receives emissions until one satisfies match and returns it, skipping unrelated
        // intermediate states.
        suspend fun next(match: (SyncStateEntity?) -> Boolean) =
            withTimeout(5_000) { var s = seen.receive(); while (!match(s)) s = seen.receive(); s }
        // Nothing has been recorded yet, so the first emission is null.
        assertNull(next { true })
        r.markSyncSuccess("u1")
        // A success sets lastSuccessAt and leaves lastError null.
        assertNull(next { it?.lastSuccessAt != null }!!.lastError)
        r.markSyncError("u1", "x".repeat(400))
        // Worked case: a 400-character message is stored cut to its first 300 characters, and
        // recording the error clears lastSuccessAt.
        assertNull(next { it?.lastError == "x".repeat(300) }!!.lastSuccessAt)
        job.cancel()
    }

    @Test
    fun reopenedDatabaseKeepsItsRows() = runBlocking {
        repo().saveActivities("u1", listOf(activity))
        // Closes and drops the instance mid-test; the next repo() opens the database file again,
        // so the rows must come from disk.
        closeDatabase()
        assertEquals(listOf(activity), repo().loadActivities("u1"))
    }
}
