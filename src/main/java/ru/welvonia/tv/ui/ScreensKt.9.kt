package ru.welvonia.tv.ui

import ru.welvonia.tv.data.UpdateInfo
import ru.welvonia.tv.update.Updater
import ru.welvonia.tv.vpn.Location
import unnamed.a8
import unnamed.ae
import unnamed.af
import unnamed.ah
import unnamed.am0
import unnamed.b60
import unnamed.bh
import unnamed.c60
import unnamed.c70
import unnamed.c8
import unnamed.e20
import unnamed.e4
import unnamed.f21
import unnamed.ft
import unnamed.gm0
import unnamed.j80
import unnamed.je
import unnamed.l20
import unnamed.lr
import unnamed.m2
import unnamed.mu
import unnamed.nk0
import unnamed.o10
import unnamed.oe
import unnamed.qk0
import unnamed.su0
import unnamed.un
import unnamed.up
import unnamed.ux0
import unnamed.vj
import unnamed.ya
import unnamed.yw0
import unnamed.z20
import unnamed.z60
import unnamed.zd

private val CONTENT: c70 = at(z60.a, 214, 92, 722, 432)

private fun SupportContent(state: UiState, model: MainViewModel, composer: bh, changed: Int) {
    val composerImpl = composer as mu
    composerImpl.W(902481336)
    val dirty: Int
    if ((changed and 6) == 0) {
        // When the caller left bits 1–2 of changed at zero, state gets 4 or 2 there. Bit 8 of
        // changed chooses whether f or h decides. For example, changed 0 with f(state) true gives
        // dirty 4.
        dirty = changed or (if ((changed and 8) == 0 && composerImpl.f(state) || (changed and 8) != 0 && composerImpl.h(state)) 4 else 2)
    } else {
        dirty = changed
    }
    val flags: Int
    if ((changed and 0x30) == 0) {
        // Same rule for model in bits 4–5, using 32 or 16 and bit 0x40 to choose between f and h.
        flags = dirty or (if ((changed and 0x40) == 0 && composerImpl.f(model) || (changed and 0x40) != 0 && composerImpl.h(model)) 32 else 16)
    } else {
        flags = dirty
    }
    // Runs the body unless flags masked with 0x13 equals 18, meaning bit 0 is clear, state is
    // marked 2 and model is marked 16. For example, flags 0x12 skips to Q(), while flags 0x14
    // (state marked 4) gives 0x10 and composes.
    if (composerImpl.N(flags and 1, (flags and 0x13) != 18)) {
        var focusSlot = composerImpl.K()
        val empty = ah.a
        // The focus object is built only when the slot still holds ah.a. Otherwise the stored one
        // is reused, so RequestFocusOnce gets the same instance on every pass.
        if (focusSlot == empty) {
            focusSlot = lr()
            composerImpl.e0(focusSlot)
        }
        val focus = focusSlot as lr
        RequestFocusOnce(focus, null, composerImpl, 6, 2)
        val tvState = state.state
        val supportUrl: String? = if (tvState != null) {
            tvState.supportUrl
        } else {
            null
        }
        val contentModifier: c70 = CONTENT
        val arrangement = f21.a
        val alignment = m2.o
        val rowPolicy = qk0.a(arrangement, alignment, composerImpl, 0)
        val rowHash = composerImpl.T
        // Folds the 64-bit value into an Int by XOR-ing its high and low halves. For example,
        // 0x1_0000_0002 becomes 1 xor 2 = 3.
        val rowHashInt = (rowHash xor (rowHash ushr 32)).toInt()
        val rowLocals = composerImpl.l()
        val rowMaterialized = yw0.B(composerImpl, contentModifier)
        composerImpl.X()
        val inserting = composerImpl.S
        val factory = o10.V
        // A node is built with the factory only while inserting. Otherwise the existing node is
        // reused before its properties are set.
        if (inserting) {
            composerImpl.k(factory)
        } else {
            composerImpl.h0()
        }
        val setPolicy = m2.A
        // Properties are set in this order: policy, locals, hash, then modifier.
        l20.q(composerImpl, setPolicy, rowPolicy)
        val setLocals = m2.z
        l20.q(composerImpl, setLocals, rowLocals)
        val setHash = m2.B
        val hashKey: Int = rowHashInt
        l20.q(composerImpl, setHash, hashKey)
        l20.p(composerImpl)
        val setModifier = m2.y
        l20.q(composerImpl, setModifier, rowMaterialized)
        val weightModifier = e20(1f, true)
        val spacing = c8(12f, a8(0))
        val columnAlignment = m2.q
        val columnPolicy = af.a(spacing, columnAlignment, composerImpl, 6)
        val columnHash = composerImpl.T
        val columnHashInt = (columnHash xor (columnHash ushr 32)).toInt()
        val columnLocals = composerImpl.l()
        val columnMaterialized = yw0.B(composerImpl, weightModifier)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(factory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setPolicy, columnPolicy)
        l20.q(composerImpl, setLocals, columnLocals)
        up.A(columnHashInt, composerImpl, setHash, composerImpl)
        l20.q(composerImpl, setModifier, columnMaterialized)
        ScreenTitle("Помощь", null, composerImpl, 6, 2)
        val cardModifier = c60.N(glass(vj.l), 18f)
        val cardPolicy = af.a(c8(10f, a8(0)), columnAlignment, composerImpl, 6)
        val cardHash = composerImpl.T
        val cardHashInt = (cardHash xor (cardHash ushr 32)).toInt()
        val cardLocals = composerImpl.l()
        val cardMaterialized = yw0.B(composerImpl, cardModifier)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(factory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setPolicy, cardPolicy)
        l20.q(composerImpl, setLocals, cardLocals)
        up.A(cardHashInt, composerImpl, setHash, composerImpl)
        l20.q(composerImpl, setModifier, cardMaterialized)
        // The QR-code hint appears only when supportUrl exists. The QR box below is guarded by the
        // same null check.
        val hint = if (supportUrl != null) "Отсканируйте QR-код телефоном и напишите нам — поможем разобраться." else "Напишите в поддержку в Telegram-боте SkyTunnel."
        val type = Type
        su0.b(hint, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, type.body, composerImpl, 0, 0, 65534)
        val tips = "• Не включается — проверьте интернет на приставке и нажмите кнопку ещё раз.\n• Видео тормозит — откройте «Серверы» и нажмите «Проверить скорость».\n• Сменили приставку — введите на новой тот же промокод или привяжите Telegram."
        su0.b(tips, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, type.muted, composerImpl, 0, 0, 65534)
        val deviceState = state.state
        // Falls back to a dash when there is no state yet, so the line is always shown.
        val deviceId: String = deviceState?.deviceId ?: "—"
        su0.b(up.y("ID устройства: ", deviceId, " · версия 1.1.6"), null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, type.small, composerImpl, 0, 0, 65534)
        // Each X() in this function is matched by exactly one p(true): card here, then button row,
        // column, QR box and outer row. Adding or removing a node must keep this count even.
        composerImpl.p(true)
        val buttonRowPolicy = qk0.a(c8(12f, a8(0)), alignment, composerImpl, 6)
        val buttonRowHash = composerImpl.T
        val buttonRowHashInt = (buttonRowHash xor (buttonRowHash ushr 32)).toInt()
        val buttonRowLocals = composerImpl.l()
        val baseModifier = z60.a
        val buttonRowMaterialized = yw0.B(composerImpl, baseModifier)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(factory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setPolicy, buttonRowPolicy)
        l20.q(composerImpl, setLocals, buttonRowLocals)
        up.A(buttonRowHashInt, composerImpl, setHash, composerImpl)
        l20.q(composerImpl, setModifier, buttonRowMaterialized)
        // The remembered click handler is rebuilt only when the model changed
        val applyMsg: Boolean = (flags and 0x70) == 32 || (flags and 0x40) != 0 && composerImpl.h(model)
        var settingsSlot = composerImpl.K()
        if (applyMsg || settingsSlot == empty) {
            settingsSlot = am0(model, 5)
            composerImpl.e0(settingsSlot)
        }
        val onClick = settingsSlot as ft
        val clickable = e4.p(baseModifier, focus)
        TvButton("Настройки и техинформация", onClick, clickable, 0L, false, false, null, 0.0f, composerImpl, 6, 248)
        composerImpl.p(true)
        composerImpl.p(true)
        // Each branch passes its own key to V and ends with p(false). The two keys must stay
        // distinct.
        if (supportUrl != null) {
            composerImpl.V(-969866687)
            val qrGap = vj.E(baseModifier, 26f)
            z20.e(composerImpl, qrGap)
            // The 250 box around a 210 code leaves 40 of room across each axis.
            val qrBoxModifier = c60.N(glass(vj.E(baseModifier, 250f).b(vj.m)), 14f)
            val qrPolicy = af.a(f21.d, m2.r, composerImpl, 54)
            val qrHash = composerImpl.T
            val qrHashInt = (qrHash xor (qrHash ushr 32)).toInt()
            val qrLocals = composerImpl.l()
            val qrMaterialized = yw0.B(composerImpl, qrBoxModifier)
            composerImpl.X()
            if (composerImpl.S) {
                composerImpl.k(factory)
            } else {
                composerImpl.h0()
            }
            l20.q(composerImpl, setPolicy, qrPolicy)
            l20.q(composerImpl, setLocals, qrLocals)
            up.A(qrHashInt, composerImpl, setHash, composerImpl)
            l20.q(composerImpl, setModifier, qrMaterialized)
            QrCode(supportUrl, 210.0f, null, composerImpl, 48, 4)
            composerImpl.p(true)
            composerImpl.p(false)
        } else {
            composerImpl.V(-969608178)
            composerImpl.p(false)
        }
        composerImpl.p(true)
    } else {
        composerImpl.Q()
    }
    // Re-run with the same arguments on recomposition
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = gm0(state, model, changed, 0)
    }
}

/**
 * Returns ux0.a so it can serve directly as the click result.
 */
private fun supportContentOpenSettings(model: MainViewModel): ux0 {
    model.open(Screen.SETTINGS)
    return ux0.a
}

private fun supportContentUpdate(state: UiState, model: MainViewModel, changed: Int, composer: bh, force: Int): ux0 {
    // Bit 0 is forced on, so flags and 1 is non-zero when the body runs again.
    SupportContent(state, model, composer, z20.H(changed or 1))
    return ux0.a
}

fun settingsContentAction(model: MainViewModel): ux0 {
    return settingsOpen(model)
}

private fun TopBar(state: UiState, model: MainViewModel, composer: bh, changed: Int) {
    val composerImpl = composer as mu
    composerImpl.W(393502604)
    val dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if ((changed and 8) == 0 && composerImpl.f(state) || (changed and 8) != 0 && composerImpl.h(state)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    val flags: Int
    if ((changed and 0x30) == 0) {
        flags = dirty or (if ((changed and 0x40) == 0 && composerImpl.f(model) || (changed and 0x40) != 0 && composerImpl.h(model)) 32 else 16)
    } else {
        flags = dirty
    }
    if (composerImpl.N(flags and 1, (flags and 0x13) != 18)) {
        val baseModifier = z60.a
        val brandModifier = je.N(baseModifier, 36f, 22f)
        val boxPolicy = ya.c(m2.f, false)
        val boxHash = composerImpl.T
        val boxHashInt = (boxHash xor (boxHash ushr 32)).toInt()
        val boxLocals = composerImpl.l()
        val boxMaterialized = yw0.B(composerImpl, brandModifier)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(o10.V)
        } else {
            composerImpl.h0()
        }
        val setPolicy = m2.A
        l20.q(composerImpl, setPolicy, boxPolicy)
        val setLocals = m2.z
        l20.q(composerImpl, setLocals, boxLocals)
        val setHash = m2.B
        val hashKey: Int = boxHashInt
        l20.q(composerImpl, setHash, hashKey)
        l20.p(composerImpl)
        val setModifier = m2.y
        l20.q(composerImpl, setModifier, boxMaterialized)
        Brand(false, composerImpl, 0, 1)
        composerImpl.p(true)
        val rowModifier = at(baseModifier, 500, 20, 436, 44)
        val rowPolicy = qk0.a(f21.b, m2.p, composerImpl, 54)
        val rowHash = composerImpl.T
        val rowHashInt = (rowHash xor (rowHash ushr 32)).toInt()
        val rowLocals = composerImpl.l()
        val rowMaterialized = yw0.B(composerImpl, rowModifier)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(o10.V)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setPolicy, rowPolicy)
        l20.q(composerImpl, setLocals, rowLocals)
        up.A(rowHashInt, composerImpl, setHash, composerImpl)
        l20.q(composerImpl, setModifier, rowMaterialized)
        // Hands state bits 1–3 and model bits 4–6 straight through, OR-ed with both $stable
        // values. For example, flags 0x24 passes 0x4 and 0x20 unchanged.
        UpdateChip(state, model, composerImpl, UiState.`$stable` or (flags and 0xe) or (MainViewModel.`$stable` shl 3) or (flags and 0x70))
        Clock(composerImpl, 0)
        val clockGap = vj.E(baseModifier, 22f)
        z20.e(composerImpl, clockGap)
        val network = state.network
        // Only NONE maps to the offline glyph. Every other network value, not just Wi-Fi, shows
        // the Wi-Fi glyph.
        val glyph = when (network) {
            Net.ETHERNET -> {
                Glyph.ETHERNET
            }
            Net.NONE -> {
                Glyph.OFFLINE
            }
            else -> {
                Glyph.WIFI
            }
        }
        // Amber marks the same NONE case that picked the offline glyph.
        val tint = if (state.network != Net.NONE) Palette.text else Palette.amber
        Icon(glyph, tint, 24f, null, 0.0f, composerImpl, 384, 24)
        val iconGap = vj.E(baseModifier, 14f)
        z20.e(composerImpl, iconGap)
        val applyMsg = (flags and 0x70) == 32 || (flags and 0x40) != 0 && composerImpl.h(model)
        var settingsSlot = composerImpl.K()
        if (applyMsg || settingsSlot == ah.a) {
            settingsSlot = am0(model, 12)
            composerImpl.e0(settingsSlot)
        }
        val onClick = settingsSlot as ft
        val buttonSize = vj.y(baseModifier, 40f)
        val shape = nk0.a
        val buttonShape = ae(shape, shape, shape, shape, shape)
        val colors = m2.f(oe.f, Palette.text, Palette.text, Palette.background, 0L, 0L, composerImpl, 100663302, 240)
        val scale = 1.08f
        b60.b(onClick, buttonSize, false, buttonShape, colors, zd(scale), null, null, `ComposableSingletons$ScreensKt`.INSTANCE.`getLambda$_1053117753$app`(), composerImpl, 48, 0x71c)
        composerImpl.p(true)
    } else {
        composerImpl.Q()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = gm0(state, model, changed, 3)
    }
}

private fun topBarOpenSettings(model: MainViewModel): ux0 {
    model.open(Screen.SETTINGS)
    return ux0.a
}

private fun topBarUpdate(state: UiState, model: MainViewModel, changed: Int, composer: bh, force: Int): ux0 {
    // Same restart rule as SupportContent: bit 0 is set before re-entering.
    TopBar(state, model, composer, z20.H(changed or 1))
    return ux0.a
}

fun powerLookHandler(look: PowerLook, target: j80, context: un): ux0 {
    return powerButtonClick(look, target, context)
}

private fun UpdateChip(state: UiState, model: MainViewModel, composer: bh, changed: Int) {
    val composerImpl = composer as mu
    composerImpl.W(390388995)
    val dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if ((changed and 8) == 0 && composerImpl.f(state) || (changed and 8) != 0 && composerImpl.h(state)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    val flags = if ((changed and 0x30) == 0) {
        dirty or (if ((changed and 0x40) == 0 && composerImpl.f(model) || (changed and 0x40) != 0 && composerImpl.h(model)) 32 else 16)
    } else {
        dirty
    }
    if (composerImpl.N(flags and 1, (flags and 0x13) != 18)) {
        val tvState = state.state
        val update: UpdateInfo? = if (tvState != null) {
            tvState.update
        } else {
            null
        }
        // update!! below relies on isNewer being true only for a non-null update.
        if (Updater.isNewer(update)) {
            val progress = state.update.progress
            // Progress is scaled and truncated, so 0.456 shows "Обновление 45%". With no progress,
            // the chip offers the version name instead.
            val label = if (progress != null) "Обновление " + (progress * 100f).toInt() + "%" else "Обновить до " + update!!.versionName
            val greenDeep = Palette.greenDeep
            // Uses the same null test that picked the label, so the label and this flag always
            // agree.
            val noProgress = progress == null
            val chipShape = nk0.a(18f)
            val applyMsg = (flags and 0x70) == 32 || (flags and 0x40) != 0 && composerImpl.h(model)
            var startSlot = composerImpl.K()
            if (applyMsg || startSlot == ah.a) {
                startSlot = am0(model, 11)
                composerImpl.e0(startSlot)
            }
            val onClick = startSlot as ft
            TvButton(label, onClick, null, greenDeep, true, noProgress, chipShape, 36.0f, composerImpl, 12607488, 4)
            val chipGap = vj.E(z60.a, 18f)
            z20.e(composerImpl, chipGap)
        } else {
            // Nothing to show unless a newer version is available
            val scope = composerImpl.r()
            if (scope != null) {
                scope.d = gm0(state, model, changed, 1)
            }
            return
        }
    } else {
        composerImpl.Q()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = gm0(state, model, changed, 2)
    }
}

private fun updateChipScope(state: UiState, model: MainViewModel, changed: Int, composer: bh, force: Int): ux0 {
    // Registered from the early-return path, and identical to updateChipScopeAgain.
    UpdateChip(state, model, composer, z20.H(changed or 1))
    return ux0.a
}

private fun updateChipStartUpdate(model: MainViewModel): ux0 {
    // Only reachable from the chip, which is shown only while isNewer holds.
    model.startUpdate()
    return ux0.a
}

private fun updateChipScopeAgain(state: UiState, model: MainViewModel, changed: Int, composer: bh, force: Int): ux0 {
    // Registered at the normal end of UpdateChip.
    UpdateChip(state, model, composer, z20.H(changed or 1))
    return ux0.a
}

fun quickRowContent(location: Location, composer: bh, changed: Int): ux0 {
    return quickRowClick(location, composer, changed)
}
