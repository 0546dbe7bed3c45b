package ru.welvonia.tv.ui

import android.os.Build
import java.util.ArrayList
import java.util.Locale
import ru.welvonia.tv.data.DeviceInfo
import ru.welvonia.tv.data.TvState
import ru.welvonia.tv.vpn.Location
import ru.welvonia.tv.vpn.ServerEntry
import unnamed.a8
import unnamed.aa
import unnamed.af
import unnamed.ah
import unnamed.am0
import unnamed.b60
import unnamed.bh
import unnamed.c60
import unnamed.c70
import unnamed.c8
import unnamed.cb
import unnamed.cf
import unnamed.cf0
import unnamed.cs0
import unnamed.e20
import unnamed.e4
import unnamed.f21
import unnamed.ft
import unnamed.ie
import unnamed.je
import unnamed.ke0
import unnamed.l20
import unnamed.lr
import unnamed.m2
import unnamed.m6
import unnamed.mu
import unnamed.mv0
import unnamed.n30
import unnamed.o10
import unnamed.qk0
import unnamed.rh
import unnamed.rk0
import unnamed.rx0
import unnamed.su0
import unnamed.up
import unnamed.ux0
import unnamed.v20
import unnamed.vj
import unnamed.yw0
import unnamed.z20
import unnamed.z60
import unnamed.z9
import unnamed.zh0

private val CONTENT: c70 = at(z60.a, 214, 92, 722, 432)

// Row content of the "automatic server" card in the server list.
private fun fastestServerCard(
    selected: Boolean,
    location: Location?,
    ui: ServersUi,
    modifier: cb,
    composer: bh,
    changed: Int
): ux0 {
    val composerImpl = composer as mu
    if (composerImpl.N(changed and 1, (changed and 0x11) != 16)) {
        val rowModifier: c70 = c60.O(vj.n, 16.0f, 0.0f)
        val rowAlignment: aa = m2.p
        val rowMeasure: rk0 = qk0.a(f21.a, rowAlignment, composerImpl, 48)
        val rowKeyHash: Long = composerImpl.T
        // Folds the 64-bit key into 32 bits by xoring its high and low halves. For example,
        // 0x0000000100000002 becomes 3.
        val rowHash: Int = (rowKeyHash xor (rowKeyHash ushr 32)).toInt()
        val rowLocals: cf0 = composerImpl.l()
        val rowMaterialized: c70 = yw0.B(composerImpl, rowModifier)
        composerImpl.X()
        val inserting: Boolean = composerImpl.S
        val nodeFactory: rh = o10.V
        // S picks the path: k builds a new node from nodeFactory, while h0 reuses the existing
        // one. The l20.q setters below run in either case.
        if (inserting) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.h0()
        }
        val setMeasurePolicy: m6 = m2.A
        l20.q(composerImpl, setMeasurePolicy, rowMeasure)
        val setLocals: m6 = m2.z
        l20.q(composerImpl, setLocals, rowLocals)
        val boxedHash: Int? = rowHash
        val setKeyHash: m6 = m2.B
        l20.q(composerImpl, setKeyHash, boxedHash)
        l20.p(composerImpl)
        val setModifier: m6 = m2.y
        l20.q(composerImpl, setModifier, rowMaterialized)
        AutoBadge_8Feqmps(34.0f, composerImpl, 6)
        z20.e(composerImpl, vj.E(z60.a, 14.0f))
        // The text column takes the remaining width, which pushes the check icon to the row's end.
        val weight = e20(1.0f, true)
        val columnMeasure: cf = af.a(f21.c, m2.q, composerImpl, 0)
        val columnKeyHash: Long = composerImpl.T
        val columnHash: Int = (columnKeyHash xor (columnKeyHash ushr 32)).toInt()
        val columnLocals: cf0 = composerImpl.l()
        val columnMaterialized: c70 = yw0.B(composerImpl, weight)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, columnMeasure)
        l20.q(composerImpl, setLocals, columnLocals)
        up.A(columnHash, composerImpl, setKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, columnMaterialized)
        su0.b("Авто — самый быстрый", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, Type.cardTitle, composerImpl, 6, 0, 65534)
        // The subtitle joins the current location's title, speed text and quality with " · ". With
        // no location it shows a fixed hint instead.
        su0.b(
            if (location != null) ie.m0(je.L(arrayOf("сейчас: " + location.title, speedText(ui.speedOf(location)), quality(ui.speedOf(location)))), " · ", null, null, null, 62) else "выберем сервер с наибольшей скоростью",
            null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, Type.small, composerImpl, 0, 0, 65534
        )
        // This closes the text column before the optional check icon, so the icon is laid out as
        // the row's last child.
        composerImpl.p(true)
        if (selected) {
            // Each branch opens a group with its own key, and the shared p(false) below closes
            // whichever one was opened.
            composerImpl.V(286631193)
            Icon_3MZ6nm0(Glyph.CHECK, Palette.text, 22.0f, null, 0.0f, composerImpl, 390, 24)
        } else {
            composerImpl.V(295668911)
        }
        composerImpl.p(false)
        // This closes the row opened at the top. Every group opened in this function must be
        // closed in reverse order.
        composerImpl.p(true)
    } else {
        composerImpl.Q()
    }
    return ux0.a
}

private fun serversContentRetry(
    state: UiState,
    model: MainViewModel,
    changed: Int,
    composer: bh,
    force: Int
): ux0 {
    // Re-runs the screen with bit 0 set in changed.
    ServersContent(state, model, composer, z20.H(changed or 1))
    return ux0.a
}

private fun SettingsContent(
    state: UiState,
    model: MainViewModel,
    ip: String?,
    sub: String?,
    composer: bh,
    changed: Int
) {
    val setModifier: m6 = m2.y
    val setKeyHash: m6 = m2.B
    val setLocals: m6 = m2.z
    val setMeasurePolicy: m6 = m2.A
    val rowAlignment: aa = m2.o
    val composerImpl = composer as mu
    composerImpl.W(-1543959384)
    var dirty: Int
    // Each parameter has its own bit slot: state 0x6, model 0x30, ip 0x180, sub 0xc00. A slot is
    // computed here only when the caller left it zero. Bits 0x8 and 0x40 choose h over f for state
    // and model.
    if ((changed and 6) == 0) {
        dirty = (if (if ((changed and 8) == 0) composerImpl.f(state) else composerImpl.h(state)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (if ((changed and 0x40) == 0) composerImpl.f(model) else composerImpl.h(model)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.f(ip)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composerImpl.f(sub)) 2048 else 1024)
    }
    // Bit 0 and the 0x493 mask go to N. The second argument is false only when every parameter
    // slot holds the value written when f or h returned false. In that case the else branch calls
    // Q instead of running the body.
    if (composerImpl.N(dirty and 1, (dirty and 0x493) != 1170)) {
        // K returns the sentinel ah.a on the first pass. The lr is then created and stored with
        // e0, and later passes get the same instance.
        var remembered: Any? = composerImpl.K()
        val empty: rx0 = ah.a
        if (remembered === empty) {
            remembered = lr()
            composerImpl.e0(remembered)
        }
        val openInfo: lr = remembered as lr
        RequestFocusOnce(openInfo, null, composerImpl, 6, 2)
        val entry: ServerEntry? = state.servers.entry(state.vpn.serverKey)
        val contentModifier: c70 = CONTENT
        val outerArrangement = c8(12.0f, a8(0.toByte()))
        val columnAlignment: z9 = m2.q
        val outerMeasure: cf = af.a(outerArrangement, columnAlignment, composerImpl, 6)
        val outerKeyHash: Long = composerImpl.T
        val outerHash: Int = (outerKeyHash xor (outerKeyHash ushr 32)).toInt()
        val outerLocals: cf0 = composerImpl.l()
        val outerMaterialized: c70 = yw0.B(composerImpl, contentModifier)
        composerImpl.X()
        val inserting: Boolean = composerImpl.S
        val nodeFactory: rh = o10.V
        if (inserting) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, outerMeasure)
        l20.q(composerImpl, setLocals, outerLocals)
        up.A(outerHash, composerImpl, setKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, outerMaterialized)
        ScreenTitle("Настройки", null, composerImpl, 6, 2)
        val glass: c70 = vj.l.glass()
        val glassContent: c70 = c60.O(glass, 18.0f, 14.0f)
        val infoMeasure: cf = af.a(c8(6.0f, a8(0.toByte())), columnAlignment, composerImpl, 6)
        val infoKeyHash: Long = composerImpl.T
        val infoHash: Int = (infoKeyHash xor (infoKeyHash ushr 32)).toInt()
        val infoLocals: cf0 = composerImpl.l()
        val infoMaterialized: c70 = yw0.B(composerImpl, glassContent)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, infoMeasure)
        l20.q(composerImpl, setLocals, infoLocals)
        up.A(infoHash, composerImpl, setKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, infoMaterialized)
        // Locale.ROOT keeps the lowercase state name the same on every device locale.
        val stateName: String = state.vpn.state.name.lowercase(Locale.ROOT)
        val message: String? = state.vpn.message
        // Example: a state CONNECTED with message "timeout" shows "connected — timeout".
        val connState: String = stateName + (if (message != null) " — " + message else "")
        val vpnRow = ke0("VPN", connState)
        val serverInfo: String
        if (entry != null) {
            serverInfo = entry.title + " (" + cs0.I(entry.name).toString() + ")"
        } else {
            // When no server entry matches serverKey, the raw state.vpn.server is shown, or "—" if
            // that is null.
            serverInfo = state.vpn.server ?: "—"
        }
        val serverRow = ke0("Сервер", serverInfo)
        val trafficRow = ke0("Трафик", ip ?: "—")
        val deviceText: String = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " +
            Build.VERSION.SDK_INT + "), " + DeviceInfo.abi
        val deviceRow = ke0("Устройство", deviceText)
        val appRow = ke0("Приложение", "1.1.6 (8)")
        val tvState: TvState? = state.state
        val deviceId: String = tvState?.deviceId ?: "—"
        val deviceIdRow = ke0("ID устройства", deviceId)
        val subText: String
        if (sub != null) {
            // First 16 characters, split into groups of four
            val prefix: String = cs0.H(16, sub)
            // Example: a 14-character prefix gives chunkCount 3 and partial 1, so the list is
            // sized for 4 chunks: "abcd efgh ijkl mn". An empty prefix adds no chunks.
            b60.f(4, 4)
            val length: Int = prefix.length
            val chunkCount: Int = length / 4
            val partial: Int = if (length % 4 == 0) 0 else 1
            val chunks = ArrayList<String>(chunkCount + partial)
            var start = 0
            while (start >= 0 && start < length) {
                // next is taken before end is clamped, so start always advances by 4 and the loop
                // stops once start passes length. The end < 0 check catches Int overflow of start
                // + 4.
                var end = start + 4
                val next = end
                if (end < 0 || end > length) {
                    end = length
                }
                chunks.add(prefix.subSequence(start, end).toString())
                start = next
            }
            subText = ie.m0(chunks, " ", null, null, null, 62)
        } else {
            subText = "—"
        }
        val rows = je.K(arrayOf(vpnRow, serverRow, trafficRow, deviceRow, appRow, deviceIdRow, ke0("Подпись", subText)))
        composerImpl.V(-1868775532)
        val modifierCompanion: z60 = z60.a
        for (row in rows) {
            val pair = row as ke0
            val key = pair.e as String
            val value = pair.f as String
            val rowMeasure: rk0 = qk0.a(f21.a, rowAlignment, composerImpl, 0)
            val rowKeyHash: Long = composerImpl.T
            val rowHash: Int = (rowKeyHash xor (rowKeyHash ushr 32)).toInt()
            val rowLocals: cf0 = composerImpl.l()
            val rowMaterialized: c70 = yw0.B(composerImpl, modifierCompanion)
            composerImpl.X()
            if (composerImpl.S) {
                composerImpl.k(nodeFactory)
            } else {
                composerImpl.h0()
            }
            l20.q(composerImpl, setMeasurePolicy, rowMeasure)
            l20.q(composerImpl, setLocals, rowLocals)
            up.A(rowHash, composerImpl, setKeyHash, composerImpl)
            l20.q(composerImpl, setModifier, rowMaterialized)
            val muted: mv0 = Type.muted
            // The fixed 140-wide label lines up all the values in one column.
            su0.b(key, vj.E(modifierCompanion, 140.0f), 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, muted, composerImpl, 48, 0, 65532)
            su0.b(
                value, null, 0L, 0L, 0L, null, 0L, 2, false, 1, 0, null,
                mv0.a(Type.body, 0L, n30.q(15), null, null, 0L, 0L, null, 16777213), composerImpl, 0, 3120, 55294
            )
            // This closes the current row before the loop continues.
            composerImpl.p(true)
        }
        // This closes the group opened with V before the loop, and the next call closes the info
        // column.
        composerImpl.p(false)
        composerImpl.p(true)
        val buttonsMeasure: rk0 = qk0.a(c8(12.0f, a8(0.toByte())), rowAlignment, composerImpl, 6)
        val buttonsKeyHash: Long = composerImpl.T
        val buttonsHash: Int = (buttonsKeyHash xor (buttonsKeyHash ushr 32)).toInt()
        val buttonsLocals: cf0 = composerImpl.l()
        val buttonsMaterialized: c70 = yw0.B(composerImpl, modifierCompanion)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, buttonsMeasure)
        l20.q(composerImpl, setLocals, buttonsLocals)
        up.A(buttonsHash, composerImpl, setKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, buttonsMaterialized)
        val planetText: String = if (state.planetAnimation) "Анимация планеты: вкл" else "Анимация планеты: выкл"
        val modelBits: Int = dirty and 0x70
        // The cached action is rebuilt when the model slot is 32, or when bit 0x40 is set and
        // h(model) is true. Otherwise the action from K is reused. The three buttons read their
        // cached actions in this fixed order, so keep them in sequence.
        val toggleChanged: Boolean = modelBits == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))
        var toggleAction: Any? = composerImpl.K()
        if (toggleChanged || toggleAction === empty) {
            toggleAction = am0(model, 20.toByte())
            composerImpl.e0(toggleAction)
        }
        // Only this button gets the lr that was passed to RequestFocusOnce.
        TvButton_lfJchBM(planetText, toggleAction as ft, e4.p(modifierCompanion, openInfo), 0L, false, false, null, 48.0f, composerImpl, 12582912, 120)
        val reconnectChanged: Boolean = modelBits == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))
        var reconnectAction: Any? = composerImpl.K()
        if (reconnectChanged || reconnectAction === empty) {
            reconnectAction = am0(model, 21.toByte())
            composerImpl.e0(reconnectAction)
        }
        TvButton_lfJchBM("Переподключить", reconnectAction as ft, null, 0L, false, false, null, 48.0f, composerImpl, 12582918, 124)
        val retryChanged: Boolean = modelBits == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))
        var retryAction: Any? = composerImpl.K()
        if (retryChanged || retryAction === empty) {
            retryAction = am0(model, 22.toByte())
            composerImpl.e0(retryAction)
        }
        TvButton_lfJchBM("Проверить обновление", retryAction as ft, null, 0L, false, false, null, 48.0f, composerImpl, 12582918, 124)
        // This closes the buttons row, then the outer column.
        composerImpl.p(true)
        composerImpl.p(true)
    } else {
        composerImpl.Q()
    }
    // The arguments are stored with the caller's original changed value, not dirty.
    val scope: zh0? = composerImpl.r()
    if (scope != null) {
        scope.d = v20(state, model, ip, sub, changed, 3.toByte())
    }
}

private fun settingsPlanetToggle(model: MainViewModel): ux0 {
    model.togglePlanet()
    return ux0.a
}

private fun settingsReconnect(model: MainViewModel): ux0 {
    model.reconnect()
    return ux0.a
}

private fun settingsRetry(model: MainViewModel): ux0 {
    model.retry()
    return ux0.a
}

private fun settingsContentRetry(
    state: UiState,
    model: MainViewModel,
    ip: String?,
    sub: String?,
    changed: Int,
    composer: bh,
    force: Int
): ux0 {
    SettingsContent(state, model, ip, sub, composer, z20.H(changed or 1))
    return ux0.a
}
