package ru.welvonia.tv.ui

import android.view.KeyEvent
import unnamed.a8
import unnamed.af
import unnamed.ah
import unnamed.am0
import unnamed.bh
import unnamed.c70
import unnamed.c8
import unnamed.e20
import unnamed.e4
import unnamed.f21
import unnamed.ft
import unnamed.gm0
import unnamed.j80
import unnamed.je
import unnamed.ke0
import unnamed.ks0
import unnamed.kz
import unnamed.l20
import unnamed.lr
import unnamed.m2
import unnamed.mu
import unnamed.mv0
import unnamed.n30
import unnamed.nk0
import unnamed.o10
import unnamed.oe
import unnamed.q00
import unnamed.qa
import unnamed.qk0
import unnamed.rt
import unnamed.sh0
import unnamed.sp0
import unnamed.su0
import unnamed.un
import unnamed.up
import unnamed.ux0
import unnamed.vj
import unnamed.ya
import unnamed.yw0
import unnamed.z20
import unnamed.z60
import unnamed.zq0

private val CONTENT = at(z60.a, 214, 92, 722, 432)

// Draws the power button's ring (full or a spinning 100-degree arc while busy) and its inner radial glow.
private fun `PowerButton$lambda$4$0$0`(look: PowerLook, sweepState: j80, scope: un): ux0 {
    val strokePx = scope.p(8.0f)
    val inset = strokePx / 2.0f
    // The packed size holds width in the high 32 bits and height in the low 32. The stroke is
    // subtracted so the ring, centred on its path, stays inside the bounds.
    val arcWidth = Float.fromBits((scope.b() shr 32).toInt()) - strokePx
    val arcHeight = Float.fromBits((scope.b() and 0xffffffffL).toInt()) - strokePx
    // Width and height (and below x and y) packed into one long, high half first.
    val arcSize = (arcWidth.toRawBits().toLong() shl 32) or (arcHeight.toRawBits().toLong() and 0xffffffffL)
    // An inset of half the stroke puts the stroke's outer edge on the bounds. With a 200-wide box
    // and strokePx 8, the path is 192 wide at offset 4 and the stroke covers 0..200.
    val topLeft = (inset.toRawBits().toLong() shl 32) or (inset.toRawBits().toLong() and 0xffffffffL)
    if (look.busy) {
        // While busy, a full 360-degree track is drawn first, then a 100-degree arc from the
        // current sweep angle, so the arc lands on top of the track.
        scope.k(oe.b(0.22f, look.ring), 0.0f, 360.0f, topLeft, arcSize, ks0(strokePx, 30))
        scope.k(look.ring, `PowerButton$lambda$1`(sweepState), 100.0f, topLeft, arcSize, ks0(strokePx, 26))
    } else {
        scope.k(look.ring, 0.0f, 360.0f, topLeft, arcSize, ks0(strokePx, 30))
        val innerColor = oe.c
        scope.k(oe.b(if (look.on) 0.35f else 0.12f, innerColor), 0.0f, 360.0f, topLeft, arcSize, ks0(0.25f * strokePx, 30))
    }
    val edgeColor = oe.f
    val edge = oe(edgeColor)
    val ringColor = look.ring
    val glowColor = oe.b(look.glow * 0.1f, ringColor)
    val colors = je.K(arrayOf(edge, oe(glowColor)))
    val center = scope.J()
    // The glow radius is half of sp0.b(size) minus the whole stroke, which is the ring's inner
    // edge. With 200 and strokePx 8 the ring path sits at 96, its inner edge at 92, and the glow
    // at 92.
    val radius = sp0.b(scope.b()) / 2.0f - strokePx
    up.l(scope, sh0(colors, null, center, radius), sp0.b(scope.b()) / 2.0f - strokePx)
    return ux0.a
}

private fun `PowerButton$lambda$5`(look: PowerLook, modifier: c70, onClick: ft, flags: Int, composer: bh, restartArg: Int): ux0 {
    PowerButton(look, modifier, onClick, composer, z20.H(flags or 1))
    return ux0.a
}

private fun PowerGlow(look: PowerLook, modifier: c70, composer: bh, flags: Int) {
    val composerImpl = composer as mu
    composerImpl.W(315831535)
    // When bits 6 are clear, the look is compared here: 4 marks it changed, 2 marks it the same.
    // Otherwise the caller's bits are used as given.
    var dirty = if ((flags and 6) == 0) {
        (if (composerImpl.f(look)) 4 else 2) or flags
    } else {
        flags
    }
    if ((flags and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.f(modifier)) 32 else 16)
    }
    // Drawing is skipped only when both parameters are known unchanged (bits 0x13 equal 18) and
    // bit 1 is clear.
    if (composerImpl.N(dirty and 1, (dirty and 0x13) != 18)) {
        val lookChanged = (dirty and 0xe) == 4
        var onDraw = composerImpl.K()
        // The draw lambda captures look, so it is rebuilt when look changed or the slot still
        // holds the ah.a marker.
        if (lookChanged || onDraw === ah.a) {
            onDraw = object : rt {
                override fun invoke(value: Any?): Any? = `PowerGlow$lambda$0$0`(look, value as un)
            }
            composerImpl.e0(onDraw)
        }
        e4.c(modifier, onDraw as rt, composerImpl, (dirty shr 3) and 0xe)
    } else {
        composerImpl.Q()
    }
    val restartScope = composerImpl.r()
    if (restartScope != null) {
        // The restart closure passes the original flags, not dirty, so the next run recomputes the
        // change bits.
        restartScope.d = { restartComposer, restartFlags ->
            `lambda$made$1`(look, modifier, flags, restartComposer as bh, restartFlags as Int)
        }
    }
}

// Radial glow: a band around a third of the size, widened by 18 density units, fading out on both sides.
private fun `PowerGlow$lambda$0$0`(look: PowerLook, scope: un): ux0 {
    val ringRadius = sp0.b(scope.b()) * 0.33333334f
    val radius = sp0.b(scope.b()) / 2.0f
    val edgeColor = oe.f
    val start = ke0(0.0f, oe(edgeColor))
    // Stops are fractions of the radius. For size 300: inner 0.533, ring 0.667, and outer
    // (18*scope.a()+100)/150, which is 0.787 when scope.a() is 1. The outer stop passes 1.0 once
    // 18*scope.a() exceeds a sixth of the size.
    val inner = ke0(0.8f * ringRadius / radius, oe(edgeColor))
    val ring = ke0(ringRadius / radius, oe(oe.b(look.glow * 0.42f, look.ring)))
    val outer = ke0((scope.a() * 18.0f + ringRadius) / radius, oe(oe.b(look.glow * 0.14f, look.ring)))
    val end = ke0(1.0f, oe(edgeColor))
    val stops = arrayOf(start, inner, ring, outer, end)
    val center = scope.J()
    val colors = ArrayList<oe>(5)
    // Colours and offsets are split into two lists in the same order, so index i of each describes
    // one stop.
    for (index in 0 until 5) {
        colors.add(stops[index].f as oe)
    }
    val offsets = ArrayList<Float>(5)
    for (index in 0 until 5) {
        offsets.add((stops[index].e as Number).toFloat())
    }
    up.l(scope, sh0(colors, offsets, center, radius), radius)
    return ux0.a
}

private fun `PowerGlow$lambda$1`(look: PowerLook, modifier: c70, flags: Int, composer: bh, restartArg: Int): ux0 {
    PowerGlow(look, modifier, composer, z20.H(flags or 1))
    return ux0.a
}

// Promo-code screen: eight digit cells, a status line and an on-screen keypad; digits can also be typed on the remote.
private fun PromoContent(state: UiState, vm: MainViewModel, composer: bh, flags: Int) {
    val setModifier = m2.y
    val setKeyHash = m2.B
    val setLocals = m2.z
    val setMeasurePolicy = m2.A
    val columnAlignment = m2.q
    val rowAlignment = m2.o
    val composerImpl = composer as mu
    composerImpl.W(1728624632)
    val stateDirty = if ((flags and 6) == 0) {
        // Bit 8 chooses which of the two checks is used for state; bit 0x40 does the same for vm.
        flags or (if (if ((flags and 8) == 0) composerImpl.f(state) else composerImpl.h(state)) 4 else 2)
    } else {
        flags
    }
    val dirty = if ((flags and 0x30) == 0) {
        stateDirty or (if (if ((flags and 0x40) == 0) composerImpl.f(vm) else composerImpl.h(vm)) 32 else 16)
    } else {
        stateDirty
    }
    if (composerImpl.N(dirty and 1, (dirty and 0x13) != 18)) {
        val promo = state.promo
        val empty = ah.a
        // Both focus handles are stored once and reused on every recomposition, so focus requests
        // always target the same nodes.
        var keyboardFocusSlot = composerImpl.K()
        if (keyboardFocusSlot === empty) {
            keyboardFocusSlot = lr()
            composerImpl.e0(keyboardFocusSlot)
        }
        val keyboardFocus = keyboardFocusSlot as lr
        var digitFocusSlot = composerImpl.K()
        if (digitFocusSlot === empty) {
            digitFocusSlot = lr()
            composerImpl.e0(digitFocusSlot)
        }
        val digitFocus = digitFocusSlot as lr
        // After success, focus goes to the home button; otherwise it goes to the first keypad key.
        // Passing success as the second argument makes the request run again when it flips.
        RequestFocusOnce(if (promo.success) digitFocus else keyboardFocus, promo.success, composerImpl, 0, 0)
        val content = CONTENT
        val vmDirty = dirty and 0x70
        // The key handler captures vm, so it is rebuilt when vm changed.
        val handlerStale = vmDirty == 32 || ((dirty and 0x40) != 0 && composerImpl.h(vm))
        var keyHandler = composerImpl.K()
        if (handlerStale || keyHandler === empty) {
            keyHandler = object : rt {
                override fun invoke(value: Any?): Any? = onKeyEvent((value as q00).a)

                fun onKeyEvent(event: KeyEvent): Boolean =
                    if (e4.v(event) == 2) {
                        val code = event.keyCode
                        val changed = when (code) {
                            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                                // Key codes 0..9 are consecutive, so KEYCODE_7 minus KEYCODE_0
                                // gives 7, which maps to '7'. The numpad range works the same way.
                                vm.promoKey('0' + (code - KeyEvent.KEYCODE_0))
                                true
                            }
                            in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> {
                                vm.promoKey('0' + (code - KeyEvent.KEYCODE_NUMPAD_0))
                                true
                            }
                            KeyEvent.KEYCODE_DEL -> {
                                // The remote's delete key sends the same '<' as the on-screen
                                // erase key.
                                vm.promoKey('<')
                                true
                            }
                            else -> false
                        }
                        changed
                    } else false
            }
            composerImpl.e0(keyHandler)
        }
        val keyModifier = e4.B(content, keyHandler as rt)

        // Outer row: input column on the left, keypad on the right.
        val rowPolicy = qk0.a(f21.a, rowAlignment, composerImpl, 0)
        val rowHash = composerImpl.T
        // The 64-bit hash is folded into an Int by XOR-ing its two halves.
        val rowKey = (rowHash xor (rowHash ushr 32)).toInt()
        val rowLocals = composerImpl.l()
        val rowModifier = yw0.B(composerImpl, keyModifier)
        composerImpl.X()
        val inserting = composerImpl.S
        val nodeFactory = o10.V
        // A new node is created only while inserting; otherwise the existing node is reused and
        // only its properties are updated.
        if (inserting) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, rowPolicy)
        l20.q(composerImpl, setLocals, rowLocals)
        up.A(rowKey, composerImpl, setKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, rowModifier)

        val weight = e20(1.0f, true)
        val columnPolicy = af.a(f21.c, columnAlignment, composerImpl, 0)
        val columnHash = composerImpl.T
        val columnKey = (columnHash xor (columnHash ushr 32)).toInt()
        val columnLocals = composerImpl.l()
        val columnModifier = yw0.B(composerImpl, weight)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, columnPolicy)
        l20.q(composerImpl, setLocals, columnLocals)
        up.A(columnKey, composerImpl, setKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, columnModifier)
        ScreenTitle("Промокод", "8 цифр с визитки ExampleCo. Можно набрать цифрами на пульте.", composerImpl, 54, 0)
        val modifier = z60.a
        z20.e(composerImpl, vj.r(modifier, 34.0f))

        val digitsPolicy = qk0.a(c8(7.0f, a8(0.toByte())), rowAlignment, composerImpl, 6)
        val digitsHash = composerImpl.T
        val digitsKey = (digitsHash xor (digitsHash ushr 32)).toInt()
        val digitsLocals = composerImpl.l()
        val digitsModifier = yw0.B(composerImpl, modifier)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, digitsPolicy)
        l20.q(composerImpl, setLocals, digitsLocals)
        up.A(digitsKey, composerImpl, setKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, digitsModifier)
        composerImpl.V(1194073509)
        // Exactly eight cells are drawn whatever the input length. Before index 4 a 10-unit spacer
        // splits them 4+4. Each branch opens its own group, so the spacer does not shift the slots
        // of later cells.
        repeat(8) { index ->
            if (index == 4) {
                composerImpl.V(1194075351)
                z20.e(composerImpl, vj.E(modifier, 10.0f))
            } else {
                composerImpl.V(-1638341912)
            }
            composerImpl.p(false)
            // Cells past the typed length show an empty string.
            val ch = promo.input.getOrNull(index)
            // The border marks the next cell to fill. With 8 digits typed, or after success, no
            // cell is marked.
            val current = index == promo.input.length && !promo.success
            val cellSize = vj.z(modifier, 40.0f, 56.0f)
            val cellBackground = e4.h(cellSize, Palette.Card, nk0.a(10.0f))
            val borderColor = if (current) Palette.Blue else Palette.Stroke
            val borderShape = nk0.a(10.0f)
            val borderBrush = zq0(borderColor)
            val cellModifier = cellBackground.b(qa(2.0f, borderBrush, borderShape))
            val cellPolicy = ya.c(m2.j, false)
            val cellHash = composerImpl.T
            val cellKey = (cellHash xor (cellHash ushr 32)).toInt()
            val cellLocals = composerImpl.l()
            val cellNodeModifier = yw0.B(composerImpl, cellModifier)
            composerImpl.X()
            if (composerImpl.S) {
                composerImpl.k(nodeFactory)
            } else {
                composerImpl.h0()
            }
            l20.q(composerImpl, setMeasurePolicy, cellPolicy)
            l20.q(composerImpl, setLocals, cellLocals)
            up.A(cellKey, composerImpl, setKeyHash, composerImpl)
            l20.q(composerImpl, setModifier, cellNodeModifier)
            su0.b(ch?.toString().orEmpty(), null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                mv0.a(Type.hero, 0L, n30.q(28), null, null, 0L, 0L, null, 16777213), composerImpl, 0, 0,
                65534)
            composerImpl.p(true)
        }
        composerImpl.p(false)
        composerImpl.p(true)
        z20.e(composerImpl, vj.r(modifier, 24.0f))
        if (promo.busy) {
            composerImpl.V(395673159)
            su0.b("Проверяем код…", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                mv0.a(Type.body, kz.g(4286556415L), 0L, null, null, 0L, 0L, null, 16777214), composerImpl,
                6, 0, 65534)
            composerImpl.p(false)
        } else if (promo.message != null) {
            composerImpl.V(395676908)
            su0.b(promo.message, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                mv0.a(Type.body, if (promo.success) Palette.Green else Palette.Amber,
                    n30.q(18), null, null, 0L, 0L, null, 16777212), composerImpl, 0, 0, 65534)
            composerImpl.p(false)
        } else {
            // Empty groups keep the group structure the same on every branch.
            composerImpl.V(-618767388)
            composerImpl.p(false)
        }
        if (promo.success) {
            composerImpl.V(-618729723)
            z20.e(composerImpl, vj.r(modifier, 24.0f))
            val homeModifier = e4.p(modifier, digitFocus)
            val homeColor = Palette.GreenDeep
            val homeStale = vmDirty == 32 || ((dirty and 0x40) != 0 && composerImpl.h(vm))
            var onHome = composerImpl.K()
            if (homeStale || onHome === empty) {
                onHome = am0(vm, 13.toByte())
                composerImpl.e0(onHome)
            }
            TvButton("На главную", onHome as ft, homeModifier, homeColor, true, false, null, 0.0f, composerImpl,
                24582, 224)
            composerImpl.p(false)
        } else {
            composerImpl.V(-618546172)
            composerImpl.p(false)
        }
        composerImpl.p(true)

        val keypadPolicy = af.a(c8(10.0f, a8(0.toByte())), columnAlignment, composerImpl, 6)
        val keypadHash = composerImpl.T
        val keypadKey = (keypadHash xor (keypadHash ushr 32)).toInt()
        val keypadLocals = composerImpl.l()
        val keypadModifier = yw0.B(composerImpl, modifier)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, keypadPolicy)
        l20.q(composerImpl, setLocals, keypadLocals)
        up.A(keypadKey, composerImpl, setKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, keypadModifier)
        // '<' erases the last digit, '>' submits the code.
        val rows = je.K(arrayOf("123", "456", "789", "<0>"))
        composerImpl.V(-472661605)
        rows.forEachIndexed { rowIndex, row ->
            val keysPolicy = qk0.a(c8(10.0f, a8(0.toByte())), rowAlignment, composerImpl, 6)
            val keysHash = composerImpl.T
            val keysKey = (keysHash xor (keysHash ushr 32)).toInt()
            val keysLocals = composerImpl.l()
            val keysModifier = yw0.B(composerImpl, modifier)
            composerImpl.X()
            if (composerImpl.S) {
                composerImpl.k(nodeFactory)
            } else {
                composerImpl.h0()
            }
            l20.q(composerImpl, setMeasurePolicy, keysPolicy)
            l20.q(composerImpl, setLocals, keysLocals)
            up.A(keysKey, composerImpl, setKeyHash, composerImpl)
            l20.q(composerImpl, setModifier, keysModifier)
            composerImpl.V(-714406735)
            row.forEachIndexed { index, ch ->
                val label = when (ch) { '<' -> "⌫"; '>' -> "OK"; else -> ch.toString() }
                var buttonModifier = vj.E(modifier, 76.0f)
                if (rowIndex == 0 && index == 0) {
                    // Only the first key, "1", carries the keyboard focus handle used by the
                    // initial focus request.
                    buttonModifier = e4.p(buttonModifier, keyboardFocus)
                }
                // Every key is disabled while checking and after success.
                val enabled = !promo.busy && !promo.success
                // OK is drawn highlighted only when all 8 digits are present.
                val submitReady = ch == '>' && promo.input.length == 8
                val buttonColor = Palette.GreenDeep
                val cachedChar = composerImpl.C()
                // The key's character is stored in the slot, so the press handler is rebuilt if
                // this position shows a different character.
                val charChanged = if (cachedChar is Char && ch == cachedChar) {
                    false
                } else {
                    composerImpl.f0(ch)
                    true
                }
                val pressStale = charChanged or (vmDirty == 32 || ((dirty and 0x40) != 0 && composerImpl.h(vm)))
                var onPress = composerImpl.K()
                if (pressStale || onPress === empty) {
                    onPress = ft { `PromoContent$lambda$3$1$0$0$0$1$0`(ch, vm) }
                    composerImpl.e0(onPress)
                }
                TvButton(label, onPress as ft, buttonModifier, buttonColor, submitReady, enabled, null, 58.0f, composerImpl,
                    12582912, 64)
            }
            composerImpl.p(false)
            composerImpl.p(true)
        }
        composerImpl.p(false)
        composerImpl.p(true)
        composerImpl.p(true)
    } else {
        composerImpl.Q()
    }
    val restartScope = composerImpl.r()
    if (restartScope != null) {
        // The restart runs with the original flags, as in PowerGlow.
        restartScope.d = gm0(state, vm, flags, 4.toByte())
    }
}
