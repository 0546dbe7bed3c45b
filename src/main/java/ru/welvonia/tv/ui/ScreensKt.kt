package ru.welvonia.tv.ui

import android.graphics.Paint
import ru.welvonia.tv.data.Subscription
import ru.welvonia.tv.data.TvState
import ru.welvonia.tv.vpn.ServerCatalog
import ru.welvonia.tv.vpn.VpnStatus
import unnamed.aa
import unnamed.ae
import unnamed.ah
import unnamed.b60
import unnamed.ba
import unnamed.bh
import unnamed.c60
import unnamed.c70
import unnamed.cb
import unnamed.cf0
import unnamed.e4
import unnamed.f21
import unnamed.ft
import unnamed.i60
import unnamed.je
import unnamed.kz
import unnamed.l20
import unnamed.lr
import unnamed.m2
import unnamed.m6
import unnamed.mi
import unnamed.mk0
import unnamed.mu
import unnamed.mv0
import unnamed.n30
import unnamed.nk0
import unnamed.o10
import unnamed.oe
import unnamed.qk0
import unnamed.rh
import unnamed.rk0
import unnamed.rx0
import unnamed.su0
import unnamed.up
import unnamed.ux0
import unnamed.vj
import unnamed.wn
import unnamed.xs
import unnamed.ya
import unnamed.yw0
import unnamed.z20
import unnamed.z60
import unnamed.zh0

private fun devicesConfirmPairing(model: MainViewModel): ux0 {
    model.confirmPairing()
    return ux0.a
}

private fun devicesRejectClaim(model: MainViewModel): ux0 {
    model.rejectClaim()
    return ux0.a
}

private fun devicesBackLambda(model: MainViewModel): ux0 {
    model.back()
    return ux0.a
}

private fun devicesStartPairing(model: MainViewModel): ux0 {
    model.startPairing()
    return ux0.a
}

private fun devicesContentRestart(state: UiState, model: MainViewModel, changed: Int, composer: bh, recomposeChanged: Int): ux0 {
    DevicesContent(state, model, composer, z20.H(changed or 1))
    return ux0.a
}

fun Flag_uFdPcIQ(code: String, size: Float, modifier: c70?, composer: bh, changed: Int, defaults: Int) {
    val comp = composer as mu
    comp.W(2021839190)
    var dirty: Int
    // Each parameter owns a 3-bit slot in the change mask (code 0x0e, size 0x70, modifier 0x380).
    // A zero slot means the caller gave no answer, so the slot is filled here with 4 when comp.f
    // returns true and 2 otherwise.
    if ((changed and 6) == 0) {
        dirty = (if (comp.f(code)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (comp.c(size)) 32 else 16)
    }
    // Bit 2 of defaults marks the modifier as omitted. Its slot is then forced to 0x180, and the
    // value is replaced by z60.a further down.
    val modifierDefault = defaults and 4
    var mod: c70?
    if (modifierDefault != 0) {
        dirty = dirty or 0x180
        mod = modifier
    } else if ((changed and 0x180) == 0) {
        mod = modifier
        dirty = dirty or (if (comp.f(modifier)) 256 else 128)
    } else {
        mod = modifier
    }
    if (comp.N(dirty and 1, (dirty and 0x93) != 146)) {
        val companion: z60 = z60.a
        if (modifierDefault != 0) {
            mod = companion
        }
        // Only a slot value of exactly 4 recomputes the flag. Otherwise the cached string is
        // reused, unless the slot still holds the ah.a sentinel on first use.
        val codeChanged = if ((dirty and 0xe) == 4) 1 else 0
        var cachedFlag: Any? = comp.K()
        val empty: rx0 = ah.a
        if (codeChanged != 0 || cachedFlag === empty) {
            cachedFlag = ServerCatalog.flag(code)
            comp.e0(cachedFlag)
        }
        val flag = cachedFlag as String
        val flagChanged = comp.f(flag)
        var cachedHasGlyph: Any? = comp.K()
        // The glyph check is cached per flag string and redone only when the flag changes, so
        // Paint().hasGlyph is not called on every pass.
        if (flagChanged || cachedHasGlyph === empty) {
            val hasGlyph: Boolean
            // An empty flag skips Paint entirely and goes straight to the code tile.
            if (flag.length > 0) {
                // The emoji flag is drawn only when the system font can render it
                hasGlyph = try {
                    Paint().hasGlyph(flag)
                } catch (e: Throwable) {
                    false
                }
            } else {
                hasGlyph = false
            }
            cachedHasGlyph = hasGlyph
            comp.e0(cachedHasGlyph)
        }
        val showEmoji = cachedHasGlyph as Boolean
        val sized: c70 = vj.y(mod, size)
        val alignment: ba = m2.j
        val measurePolicy: i60 = ya.c(alignment, false)
        val keyHash = comp.T
        // Folds the 64-bit key into an Int by xoring its high and low halves, e.g.
        // 0x0000000500000003 gives 5 xor 3 = 6.
        val compoundKey = (keyHash xor (keyHash ushr 32)).toInt()
        val locals: cf0 = comp.l()
        val materialized: c70 = yw0.B(comp, sized)
        comp.X()
        val inserting = comp.S
        val factory: rh = o10.V
        if (inserting) {
            comp.k(factory)
        } else {
            comp.h0()
        }
        val setMeasurePolicy: m6 = m2.A
        l20.q(comp, setMeasurePolicy, measurePolicy)
        val setLocals: m6 = m2.z
        l20.q(comp, setLocals, locals)
        val setCompositeKey: m6 = m2.B
        l20.q(comp, setCompositeKey, compoundKey)
        l20.p(comp)
        val setModifier: m6 = m2.y
        l20.q(comp, setModifier, materialized)
        if (showEmoji) {
            comp.V(-1174738014)
            // Sizes scale with size. For size 40 the emoji uses 32.8 as its first size argument
            // and 36 as its second.
            su0.b(flag, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                mv0.a(Type.body, 0L, n30.w(0.82f * size, 4294967296L), null, null, 0L,
                    n30.w(0.9f * size, 4294967296L), null, 16646141), comp, 0, 0, 65534)
            comp.p(false)
        } else {
            // Fallback: a small tile with the country code
            comp.V(-1174594701)
            // For size 40 the tile is 38 by 27.2 with 4-unit corners, and the code text below it
            // uses 12.
            val box: c70 = vj.z(companion, 0.95f * size, 0.68f * size)
            val background: c70 = e4.h(box, Palette.surfaceHigh, nk0.a(4.0f))
            val innerPolicy: i60 = ya.c(alignment, false)
            val innerKeyHash = comp.T
            val innerKey = (innerKeyHash xor (innerKeyHash ushr 32)).toInt()
            val innerLocals: cf0 = comp.l()
            val innerModifier: c70 = yw0.B(comp, background)
            comp.X()
            if (comp.S) {
                comp.k(factory)
            } else {
                comp.h0()
            }
            l20.q(comp, setMeasurePolicy, innerPolicy)
            l20.q(comp, setLocals, innerLocals)
            up.A(innerKey, comp, setCompositeKey, comp)
            l20.q(comp, setModifier, innerModifier)
            // An empty code shows a bullet rather than an empty tile.
            su0.b(if (code.length == 0) "\u2022" else code, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                mv0.a(Type.small, Palette.text, n30.w(0.3f * size, 4294967296L), xs.j,
                    null, 0L, 0L, null, 16777208), comp, 0, 0, 65534)
            comp.p(true)
            comp.p(false)
        }
        comp.p(true)
    } else {
        comp.Q()
    }
    val scope: zh0? = comp.r()
    if (scope != null) {
        // On restart the original changed value is reused with bit 0 forced on, and the same
        // defaults are passed, so an omitted modifier is still treated as omitted.
        scope.d = { restartComposer: bh, restartChanged: Int ->
            flagRestart(code, size, mod, changed, defaults, restartComposer, restartChanged)
        }
    }
}

private fun flagRestart(code: String, size: Float, modifier: c70?, changed: Int, defaults: Int, composer: bh, recomposeChanged: Int): ux0 {
    Flag_uFdPcIQ(code, size, modifier, composer, z20.H(changed or 1), defaults)
    return ux0.a
}

private fun HomeContent(state: UiState, model: MainViewModel, onPower: ft, composer: bh, changed: Int) {
    val comp = composer as mu
    comp.W(280466072)
    var dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if (if ((changed and 8) == 0) comp.f(state) else comp.h(state)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (if ((changed and 0x40) == 0) comp.f(model) else comp.h(model)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (comp.h(onPower)) 256 else 128)
    }
    if (comp.N(dirty and 1, (dirty and 0x93) != 146)) {
        val tvState: TvState? = state.state
        val subscription: Subscription?
        if (tvState != null) {
            subscription = tvState.subscription
        } else {
            subscription = null
        }
        // The focus requester is created only while the slot holds the sentinel. The same instance
        // is given to RequestFocusOnce and to the power button modifier on every pass.
        var cachedFocus: Any? = comp.K()
        val empty: rx0 = ah.a
        if (cachedFocus === empty) {
            cachedFocus = lr()
            comp.e0(cachedFocus)
        }
        val focusRequester = cachedFocus as lr
        RequestFocusOnce(focusRequester, null, comp, 6, 2)
        val look = powerLook(state.vpn, subscription)
        val base: z60 = z60.a
        // Read as x, y, width, height, the glow (225, 39, 300, 300) and the button (275, 89, 200,
        // 200) share the centre 375, 189. Moving one without the other breaks that alignment.
        PowerGlow(look, at(base, 225, 39, 300, 300), comp, 0)
        val powerModifier: c70 = e4.p(at(base, 275, 89, 200, 200), focusRequester)
        val subscriptionChanged = comp.h(subscription)
        val modelBits = dirty and 0x70
        // The click lambda captures subscription, model and onPower, so it is rebuilt when any of
        // them changes. It is also rebuilt when the model slot is 32, or when bit 0x40 is set and
        // comp.h(model) is true, or when the onPower slot is exactly 256.
        val powerChanged = subscriptionChanged or
            (modelBits == 32 || (dirty and 0x40) != 0 && comp.h(model)) or
            ((dirty and 0x380) == 256)
        var cachedPower: Any? = comp.K()
        if (powerChanged || cachedPower === empty) {
            cachedPower = { homePowerClick(subscription, model, onPower) }
            comp.e0(cachedPower)
        }
        PowerButton(look, powerModifier, cachedPower as ft, comp, 0)
        val statusBox: c70 = at(base, 175, 297, 400, 34)
        val statusPolicy: i60 = ya.c(m2.j, false)
        val statusKeyHash = comp.T
        val statusKey = (statusKeyHash xor (statusKeyHash ushr 32)).toInt()
        val statusLocals: cf0 = comp.l()
        val statusModifier: c70 = yw0.B(comp, statusBox)
        comp.X()
        if (comp.S) {
            comp.k(o10.V)
        } else {
            comp.h0()
        }
        l20.q(comp, m2.A, statusPolicy)
        l20.q(comp, m2.z, statusLocals)
        l20.q(comp, m2.B, statusKey)
        l20.p(comp)
        l20.q(comp, m2.y, statusModifier)
        val vpn = state.vpn
        val vpnStable = VpnStatus.`$stable`
        val subscriptionStable = Subscription.`$stable`
        // Stability flags are packed one parameter per 3 bits: vpn at bit 0, subscription shifted
        // by 3.
        StatusLine(vpn, subscription, comp, vpnStable or (subscriptionStable shl 3))
        comp.p(true)

        // Server card + pick button
        val pillModifier: c70 = at(base, 241, 341, 269, 52)
        // Each navigation lambda only captures model, so it is rebuilt only when the model test
        // passes, or on first use.
        val serversChanged = if (modelBits != 32 && ((dirty and 0x40) == 0 || !comp.h(model))) 0 else 1
        var cachedServers: Any? = comp.K()
        if (serversChanged != 0 || cachedServers === empty) {
            cachedServers = { openServers(model) }
            comp.e0(cachedServers)
        }
        val onServers = cachedServers as ft
        // Passes the state slot bits unchanged to ServerPill and QuickRow, together with UiState's
        // stability flag.
        val stateBits = (dirty and 0xe) or UiState.`$stable`
        ServerPill(state, pillModifier, onServers, comp, stateBits)
        val cardModifier: c70 = at(base, 580, 99, 355, 124)
        val subscriptionOpenChanged = if (modelBits != 32 && ((dirty and 0x40) == 0 || !comp.h(model))) 0 else 1
        var cachedSubscription: Any? = comp.K()
        if (subscriptionOpenChanged != 0 || cachedSubscription === empty) {
            cachedSubscription = { homeOpenSubscription(model) }
            comp.e0(cachedSubscription)
        }
        SubscriptionCard(subscription, cardModifier, cachedSubscription as ft, comp, subscriptionStable)

        // Device + promo cards
        val linkedState: TvState? = state.state
        // A null state counts as not linked, so the second devices text is shown.
        val telegram = if (linkedState != null && linkedState.linkedTelegram) 1 else 0
        val devicesGlyph = Glyph.DEVICES
        val devicesText = if (telegram != 0) "Telegram \u043f\u0440\u0438\u0432\u044f\u0437\u0430\u043d"
            else "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u044c \u0442\u0435\u043b\u0435\u0444\u043e\u043d"
        val devicesModifier: c70 = at(base, 580, 242, 170, 105)
        val devicesChanged = if (modelBits != 32 && ((dirty and 0x40) == 0 || !comp.h(model))) 0 else 1
        var cachedDevices: Any? = comp.K()
        if (devicesChanged != 0 || cachedDevices === empty) {
            cachedDevices = { homeOpenDevices(model) }
            comp.e0(cachedDevices)
        }
        SmallCard(devicesGlyph, "\u0423\u0441\u0442\u0440\u043e\u0439\u0441\u0442\u0432\u0430", devicesText,
            devicesModifier, cachedDevices as ft, comp, 54)
        val promoGlyph = Glyph.TAG
        val promoModifier: c70 = at(base, 766, 242, 169, 105)
        val promoChanged = if (modelBits != 32 && ((dirty and 0x40) == 0 || !comp.h(model))) 0 else 1
        var cachedPromo: Any? = comp.K()
        if (promoChanged != 0 || cachedPromo === empty) {
            cachedPromo = { homeOpenPromo(model) }
            comp.e0(cachedPromo)
        }
        SmallCard(promoGlyph, "\u041f\u0440\u043e\u043c\u043e\u043a\u043e\u0434",
            "\u0412\u0432\u0435\u0441\u0442\u0438 \u043a\u043e\u0434", promoModifier, cachedPromo as ft, comp, 438)

        val titleStyle: mv0 = mv0.a(Type.cardTitle, 0L, n30.q(18), null, null, 0L, 0L, null, 16777213)
        su0.b("\u0411\u044b\u0441\u0442\u0440\u044b\u0439 \u0432\u044b\u0431\u043e\u0440 \u0441\u0435\u0440\u0432\u0435\u0440\u0430",
            je.N(base, 36.0f, 416.0f), 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, titleStyle, comp, 54, 0, 65532)
        val linkModifier: c70 = je.N(base, 808.0f, 409.0f)
        val allServersChanged = if (modelBits != 32 && ((dirty and 0x40) == 0 || !comp.h(model))) 0 else 1
        var cachedAllServers: Any? = comp.K()
        if (allServersChanged != 0 || cachedAllServers === empty) {
            cachedAllServers = { homeOpenAllServers(model) }
            comp.e0(cachedAllServers)
        }
        LinkButton("\u0412\u0441\u0435 \u0441\u0435\u0440\u0432\u0435\u0440\u044b", linkModifier, cachedAllServers as ft, comp, 54)
        QuickRow(state, model, at(base, 36, 448, 900, 60), comp,
            stateBits or (MainViewModel.`$stable` shl 3) or modelBits)
    } else {
        comp.Q()
    }
    val scope: zh0? = comp.r()
    if (scope != null) {
        scope.d = { restartComposer: bh, restartChanged: Int ->
            homeContentRestart(state, model, onPower, changed, restartComposer, restartChanged)
        }
    }
}

/**
 * Only an active subscription reaches onPower. A missing subscription or status "none" opens
 * PROMO, and any other inactive subscription opens SUBSCRIPTION.
 */
private fun homePowerClick(subscription: Subscription?, model: MainViewModel, onPower: ft): ux0 {
    if (subscription != null && subscription.status != "none") {
        if (!subscription.active) {
            model.open(Screen.SUBSCRIPTION)
        } else {
            onPower.invoke()
        }
    } else {
        model.open(Screen.PROMO)
    }
    return ux0.a
}

private fun openServers(model: MainViewModel): ux0 {
    model.open(Screen.SERVERS)
    return ux0.a
}

private fun homeOpenSubscription(model: MainViewModel): ux0 {
    model.open(Screen.SUBSCRIPTION)
    return ux0.a
}

private fun homeOpenDevices(model: MainViewModel): ux0 {
    model.open(Screen.DEVICES)
    return ux0.a
}

private fun homeOpenPromo(model: MainViewModel): ux0 {
    model.open(Screen.PROMO)
    return ux0.a
}

private fun homeOpenAllServers(model: MainViewModel): ux0 {
    model.open(Screen.SERVERS)
    return ux0.a
}

private fun homeContentRestart(state: UiState, model: MainViewModel, onPower: ft, changed: Int, composer: bh, recomposeChanged: Int): ux0 {
    HomeContent(state, model, onPower, composer, z20.H(changed or 1))
    return ux0.a
}

private fun LinkButton(text: String, modifier: c70, onClick: ft, composer: bh, changed: Int) {
    val comp = composer as mu
    comp.W(1015895548)
    var dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if (comp.f(text)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (comp.f(modifier)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (comp.h(onClick)) 256 else 128)
    }
    if (comp.N(dirty and 1, (dirty and 0x93) != 146)) {
        val sized: c70 = vj.r(modifier, 32.0f)
        val corner: mk0 = nk0.a(10.0f)
        // The same corner is used for all five arguments, so every corner matches at radius 10.
        val buttonShape = ae(corner, corner, corner, corner, corner)
        val containerColor = kz.g(2953251602L)
        val focusedColor = kz.g(4292205541L)
        b60.b(onClick, sized, false, buttonShape,
            m2.f(containerColor, focusedColor, Palette.text, Palette.background, 0L, 0L, comp, 100663350, 240),
            null, null, null,
            e4.H(-353008805, { rowScope: cb, contentComposer: bh, contentChanged: Int ->
                linkButtonContent(text, rowScope, contentComposer, contentChanged)
            }, comp),
            comp, (dirty shr 6) and 0xe, 1948)
    } else {
        comp.Q()
    }
    val scope: zh0? = comp.r()
    if (scope != null) {
        scope.d = { restartComposer: bh, restartChanged: Int ->
            LinkButton(text, modifier, onClick, restartComposer, z20.H(changed or 1))
            ux0.a
        }
    }
}

private fun linkButtonContent(text: String, rowScope: cb, composer: bh, changed: Int): ux0 {
    // The body is skipped only when bit 4 of changed is set and bit 0 is clear (0x11 masked equals
    // 16).
    val render = (changed and 0x11) != 16
    val skipBit = changed and 1
    val comp = composer as mu
    if (comp.N(skipBit, render)) {
        val padded: c70 = c60.O(vj.m, 10.0f, 0.0f)
        val vertical: aa = m2.p
        val rowPolicy: rk0 = qk0.a(f21.a, vertical, comp, 48)
        val keyHash = comp.T
        val compoundKey = (keyHash xor (keyHash ushr 32)).toInt()
        val locals: cf0 = comp.l()
        val rowModifier: c70 = yw0.B(comp, padded)
        comp.X()
        if (comp.S) {
            comp.k(o10.V)
        } else {
            comp.h0()
        }
        l20.q(comp, m2.A, rowPolicy)
        l20.q(comp, m2.z, locals)
        l20.q(comp, m2.B, compoundKey)
        l20.p(comp)
        l20.q(comp, m2.y, rowModifier)
        val body: mv0 = Type.body
        val fontSize = n30.q(14)
        val contentColor: wn = mi.a
        // Text and chevron both read their colour from comp.j(contentColor), so they always match
        // each other.
        su0.b(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
            mv0.a(body, (comp.j(contentColor) as oe).a, fontSize, null, null, 0L, 0L, null, 16777212), comp, 0, 0, 65534)
        // Keeps a 4-unit gap between the label and the chevron.
        z20.e(comp, vj.E(z60.a, 4.0f))
        Icon_3MZ6nm0(Glyph.CHEVRON_RIGHT, (comp.j(contentColor) as oe).a, 14.0f, null, 0.0f, comp, 390, 24)
        comp.p(true)
    } else {
        comp.Q()
    }
    return ux0.a
}
