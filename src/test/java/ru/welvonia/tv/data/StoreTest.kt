/*
 * Checks Store's typed properties against the raw strings it writes, and its JSON helpers, on the
 * Robolectric application's storage.
 */
package ru.welvonia.tv.data

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Values kept between runs: their defaults, what is stored for them, JSON. */
@RunWith(RobolectricTestRunner::class)
class StoreTest {
    private val store = Store(RuntimeEnvironment.getApplication())

    @Test fun defaultsAndStoredForms() {
        assertEquals(listOf(true, "auto", false, false, null), store.run { listOf(planetAnimation, serverChoice, wantConnected, bootCheck, token) })
        // A blank serverChoice reads back as auto. Non-default booleans are written as "0" for
        // planetAnimation, whose default is true, and "1" for wantConnected.
        store.serverChoice = " "
        store.planetAnimation = false
        store.wantConnected = true
        assertEquals(listOf("auto", false, "0", "1"), listOf(store.serverChoice, store.planetAnimation, store.get(Store.PLANET), store.get(Store.WANT)))
        // Setting either back to its default removes the raw entry instead of storing it.
        store.planetAnimation = true
        store.wantConnected = false
        assertEquals(listOf(null, null), listOf(store.get(Store.PLANET), store.get(Store.WANT)))
    }

    @Test fun json() {
        store.putJson(Store.SPEED, JSONObject().put("at", 7))
        // A second Store on the same application reads the value, so it is persisted rather than
        // held in the instance.
        assertEquals(7, Store(RuntimeEnvironment.getApplication()).getJson(Store.SPEED).getInt("at"))
        // Unparsable text reads back as null rather than throwing, and putJson(null) removes the
        // key.
        store.put(Store.SPEED, "{half")
        assertNull(store.getJson(Store.SPEED))
        store.putJson(Store.SPEED, null)
        assertNull(store.get(Store.SPEED))
    }
}
