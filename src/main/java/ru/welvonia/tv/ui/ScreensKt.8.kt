package ru.welvonia.tv.ui

import ru.welvonia.tv.data.Subscription
import unnamed.af
import unnamed.ah
import unnamed.ao
import unnamed.ay
import unnamed.bh
import unnamed.bm
import unnamed.c
import unnamed.c60
import unnamed.c70
import unnamed.cb
import unnamed.e20
import unnamed.e4
import unnamed.f21
import unnamed.fj0
import unnamed.ft
import unnamed.g40
import unnamed.gd0
import unnamed.je
import unnamed.kz
import unnamed.l20
import unnamed.m2
import unnamed.mu
import unnamed.mv0
import unnamed.n30
import unnamed.nk0
import unnamed.o10
import unnamed.o6
import unnamed.oe
import unnamed.qa
import unnamed.qc
import unnamed.qk0
import unnamed.rt
import unnamed.su0
import unnamed.up
import unnamed.ux0
import unnamed.vj
import unnamed.vt
import unnamed.w30
import unnamed.wx
import unnamed.xw0
import unnamed.xx
import unnamed.ya
import unnamed.yw0
import unnamed.z20
import unnamed.z60
import unnamed.zq0
import unnamed.zx

// Subscription card: state text, remaining time and a gradient that pulses while the plan is about to end.
private fun SubscriptionCard(
    subscription: Subscription?,
    modifier: c70,
    onClick: ft?,
    composer: bh,
    changed: Int,
) {
    val composerImpl = composer as mu
    composerImpl.W(123057137)
    // Dirty flags for the three parameters.
    var dirty = if ((changed and 6) == 0) {
        (if (if ((changed and 8) == 0) composerImpl.f(subscription) else composerImpl.h(subscription)) 4 else 2) or changed
    } else {
        changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or if (composerImpl.f(modifier)) 32 else 16
    }
    val dirtyFlags = if ((changed and 0x180) == 0) dirty or (if (composerImpl.h(onClick)) 256 else 128) else dirty
    // The body runs unless the masked flags equal 146 (0x92). That happens only when bit 0 is
    // clear and every parameter holds its "same" bit: 2 for subscription, 16 for modifier and 128
    // for onClick.
    if (composerImpl.N(dirtyFlags and 1, (dirtyFlags and 0x93) != 146)) {
        // Warning needs a non-null, active subscription with warn set. A null subscription gives a
        // null status, so it is never expired either.
        val warning = subscription != null && subscription.active && subscription.warn
        val expired = kz.j(subscription?.status, "expired")
        val pulse: Float
        if (warning) {
            // Infinite pulse between 0.35 and 1.0 while the subscription is about to end.
            composerImpl.V(-1906616471)
            // The transition and the animation are created only when their slot still holds the
            // empty marker. This keeps them alive across recompositions instead of restarting the
            // pulse.
            var transitionSlot = composerImpl.K()
            val empty = ah.a
            if (transitionSlot === empty) {
                transitionSlot = zx()
                composerImpl.e0(transitionSlot)
            }
            val transition = transitionSlot as zx
            transition.a(composerImpl, 0)
            val easing = ao.a
            val tween = xw0(1100, easing)
            val repeatable = wx(tween, fj0.Reverse)
            val from = 0.35f
            val to = 1.0f
            var animationSlot = composerImpl.K()
            if (animationSlot === empty) {
                animationSlot = xx(transition, from, to, repeatable)
                composerImpl.e0(animationSlot)
            }
            val animation = animationSlot as xx
            val repeatableChanged = composerImpl.h(repeatable)
            var updateSlot = composerImpl.K()
            // The update and dispose objects are rebuilt when their inputs change, not only on
            // first composition.
            if (repeatableChanged || updateSlot === empty) {
                updateSlot = ay(from, animation, to, repeatable)
                composerImpl.e0(updateSlot)
            }
            val update = updateSlot as ft
            val effectScope = composerImpl.M.b.q
            effectScope.D(gd0.c)
            g40.q(effectScope, 0, update)
            val transitionChanged = composerImpl.h(transition)
            var disposeSlot = composerImpl.K()
            if (transitionChanged || disposeSlot === empty) {
                disposeSlot = c(transition, animation, 9.toByte())
                composerImpl.e0(disposeSlot)
            }
            val dispose = disposeSlot as rt
            val animationChanged = composerImpl.f(animation)
            var effectSlot = composerImpl.K()
            if (animationChanged || effectSlot === empty) {
                effectSlot = bm(dispose)
                composerImpl.e0(effectSlot)
            }
            effectSlot as bm
            // The pulse is read on every composition. For a warning it lies between 0.35 and 1.0.
            // Otherwise it is fixed at 1.0.
            pulse = (animation.g.value as Number).toFloat()
            composerImpl.p(false)
        } else {
            // The non-warning branch opens and closes an empty group under its own key, so the
            // slots of the warning branch are not reused by it.
            composerImpl.V(-841065043)
            composerImpl.p(false)
            pulse = 1.0f
        }
        // Gradient depends on the subscription state; warning and expired follow the pulse.
        val brush: w30
        if (!warning && !expired) {
            if (subscription != null && subscription.active) {
                val first = oe(kz.g(4027323673L))
                val second = oe(kz.g(4279252518L))
                val colors = je.K(arrayOf(first, second, oe(kz.g(4280263516L))))
                brush = w30(colors)
            } else {
                val first = oe(kz.g(4027847184L))
                val second = oe(kz.g(4282002448L))
                val colors = je.K(arrayOf(first, second, oe(kz.g(4288310034L))))
                brush = w30(colors)
            }
        } else {
            // Warning and expired share this gradient. An expired plan without a warning has a
            // pulse of 1.0, so its gradient stays static.
            val first = oe(kz.g(4028173072L))
            // The factor here is 0.4 * pulse + 0.6. A pulse of 0.35 gives 0.74 and a pulse of 1.0
            // gives 1.0.
            val second = oe(oe.b(0.4f * pulse + 0.6f, kz.g(4284093984L)))
            // The factor here is 0.45 * pulse + 0.55. A pulse of 0.35 gives 0.7075 and a pulse of
            // 1.0 gives 1.0.
            val third = oe.b(0.45f * pulse + 0.55f, Palette.Red)
            val colors = je.K(arrayOf(first, second, oe(third)))
            brush = w30(colors)
        }
        val content = e4.H(
            1107571024,
            vt { innerComposer, innerChanged ->
                `lambda$made$6`(onClick, subscription, warning, pulse, expired, innerComposer as bh, innerChanged as Int)
            },
            composerImpl,
        )
        if (onClick != null) {
            composerImpl.V(-1903655630)
            TvCard(
                onClick,
                modifier,
                nk0.a(20.0f),
                brush,
                false,
                1.03f,
                e4.H(1127092762, qc(content, 2.toByte()), composerImpl),
                composerImpl,
                dirtyFlags shr 6 and 0xe or 0x1b0000 or (dirtyFlags and 0x70),
                16,
            )
            composerImpl.p(false)
        } else {
            // Without a click handler the card is a plain bordered box.
            composerImpl.V(-1903523167)
            val background = e4.g(modifier, brush, nk0.a(20.0f))
            val strokeColor = Palette.Stroke
            val shape = nk0.a(20.0f)
            val stroke = zq0(strokeColor)
            val boxModifier = background.b(qa(1.0f, stroke, shape))
            val measurePolicy = ya.c(m2.f, false)
            val compositeKey = composerImpl.T
            // The high 32 bits are folded into the low ones before truncating to Int, so both
            // halves of the key affect the hash.
            val keyHash = (compositeKey xor (compositeKey ushr 32)).toInt()
            val locals = composerImpl.l()
            val materialized = yw0.B(composerImpl, boxModifier)
            // The node opened here is closed by p(true) below. The following p(false) closes the
            // group opened with V on this branch.
            composerImpl.X()
            if (composerImpl.S) {
                composerImpl.k(o10.V)
            } else {
                composerImpl.h0()
            }
            // The measure policy, locals and key hash are set before the modifier, with l20.p
            // called in between. Every layout in this file keeps that order.
            l20.q(composerImpl, m2.A, measurePolicy)
            l20.q(composerImpl, m2.z, locals)
            l20.q(composerImpl, m2.B, keyHash)
            l20.p(composerImpl)
            l20.q(composerImpl, m2.y, materialized)
            content.invoke(composerImpl, 6)
            composerImpl.p(true)
            composerImpl.p(false)
        }
    } else {
        composerImpl.Q()
    }
    val restartScope = composerImpl.r()
    if (restartScope != null) {
        // On restart the card is called again with the same arguments and the caller's original
        // flags.
        restartScope.d = o6(subscription, modifier, onClick, changed, 4.toByte())
    }
}

private fun `SubscriptionCard$lambda$0`(
    onClick: ft?,
    subscription: Subscription?,
    warning: Boolean,
    pulse: Float,
    expired: Boolean,
    composer: bh,
    changed: Int,
): ux0 {
    val notSkipped = (changed and 3) != 2
    val composerImpl = composer as mu
    if (composerImpl.N(changed and 1, notSkipped)) {
        // Outer row: text column and the optional chevron.
        val rowModifier = c60.Q(vj.n, 22.0f, 16.0f, 10)
        val verticalAlignment = m2.p
        val start = f21.a
        val rowPolicy = qk0.a(start, verticalAlignment, composerImpl, 48)
        val rowKey = composerImpl.T
        val rowHash = (rowKey xor (rowKey ushr 32)).toInt()
        val rowLocals = composerImpl.l()
        val rowMaterialized = yw0.B(composerImpl, rowModifier)
        composerImpl.X()
        val inserting = composerImpl.S
        val factory = o10.V
        if (inserting) {
            composerImpl.k(factory)
        } else {
            composerImpl.h0()
        }
        val setMeasurePolicy = m2.A
        l20.q(composerImpl, setMeasurePolicy, rowPolicy)
        val setLocals = m2.z
        l20.q(composerImpl, setLocals, rowLocals)
        val setKeyHash = m2.B
        l20.q(composerImpl, setKeyHash, rowHash)
        l20.p(composerImpl)
        val setModifier = m2.y
        l20.q(composerImpl, setModifier, rowMaterialized)

        // Column taking the remaining width.
        val weight = e20(1.0f, true)
        val columnPolicy = af.a(f21.c, m2.q, composerImpl, 0)
        val columnKey = composerImpl.T
        val columnHash = (columnKey xor (columnKey ushr 32)).toInt()
        val columnLocals = composerImpl.l()
        val columnMaterialized = yw0.B(composerImpl, weight)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(factory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, columnPolicy)
        l20.q(composerImpl, setLocals, columnLocals)
        up.A(columnHash, composerImpl, setKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, columnMaterialized)

        // Title row: crown icon and state text.
        val titlePolicy = qk0.a(start, verticalAlignment, composerImpl, 48)
        val titleKey = composerImpl.T
        val titleHash = (titleKey xor (titleKey ushr 32)).toInt()
        val titleLocals = composerImpl.l()
        val base = z60.a
        val titleMaterialized = yw0.B(composerImpl, base)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(factory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, titlePolicy)
        l20.q(composerImpl, setLocals, titleLocals)
        up.A(titleHash, composerImpl, setKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, titleMaterialized)
        // The crown takes the gold tint only when the plan is neither in warning nor expired.
        Icon(Glyph.CROWN, if (!warning && !expired) Palette.Gold else oe.c, 20.0f, null, 3.0f,
            composerImpl, 24966, 8)
        z20.e(composerImpl, vj.E(base, 8.0f))
        // A null subscription is checked first, so the later branches can read its fields. Warning
        // is tested before active because every warning subscription is also active.
        val title = if (subscription == null) {
            "\u0417\u0430\u0433\u0440\u0443\u0436\u0430\u0435\u043c \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0443\u2026"
        } else if (warning) {
            "\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430 \u0441\u043a\u043e\u0440\u043e \u0437\u0430\u043a\u043e\u043d\u0447\u0438\u0442\u0441\u044f"
        } else if (subscription.active) {
            "\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430 \u0430\u043a\u0442\u0438\u0432\u043d\u0430"
        } else if (expired) {
            "\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430 \u0437\u0430\u043a\u043e\u043d\u0447\u0438\u043b\u0430\u0441\u044c"
        } else {
            "\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0438 \u043f\u043e\u043a\u0430 \u043d\u0435\u0442"
        }
        val type = Type
        su0.b(title, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
            mv0.a(type.Body, 0L, n30.q(15), null, null, 0L, 0L, null, 16777213), composerImpl, 0, 0, 65534)
        // This closes the title row. The column is closed at the first p(true) after the state
        // branches, and the outer row at the last one.
        composerImpl.p(true)
        z20.e(composerImpl, vj.r(base, 4.0f))
        if (subscription == null) {
            // A null subscription still opens and closes an empty group, so the three state
            // branches keep separate slots.
            composerImpl.V(-1983696390)
            composerImpl.p(false)
        } else if (subscription.active) {
            composerImpl.V(-1364992872)
            // Below 86400 seconds, which is one day, a fixed text replaces the day count.
            // Otherwise the count is followed by the word that MainViewModel.days returns for it.
            val remaining = if (subscription.secondsLeft < 86400L) {
                "\u043c\u0435\u043d\u044c\u0448\u0435 \u0441\u0443\u0442\u043e\u043a"
            } else {
                "${subscription.daysLeft} ${MainViewModel.days(subscription.daysLeft)}"
            }
            val heroStyle = mv0.a(type.Hero, 0L, n30.q(33), null, null, 0L, n30.q(38), null, 16646141)
            // The remaining time pulses in size while the warning is shown.
            val remainingModifier = if (warning) {
                // The scale is 0.3 * pulse + 0.7. A pulse of 0.35 gives 0.805 and a pulse of 1.0
                // gives 1.0.
                val scale = 0.3f * pulse + 0.7f
                // At exactly 1.0 the plain base modifier is used, with no scaling.
                if (scale == 1.0f) base else kz.x(scale, null, 1044475)
            } else {
                base
            }
            su0.b(remaining, remainingModifier, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, heroStyle, composerImpl,
                0, 0, 65532)
            su0.b("\u0434\u043e " + date(subscription.endsAt), null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                null, mv0.a(type.Muted, oe.b(0.62f, oe.c), 0L, null, null, 0L, 0L, null, 16777214), composerImpl, 0,
                0, 65534)
            composerImpl.p(false)
        } else if (expired) {
            composerImpl.V(-1364503475)
            su0.b("\u041f\u0440\u043e\u0434\u043b\u0438\u0442\u044c", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0,
                null, mv0.a(type.Hero, 0L, n30.q(30), null, null, 0L, n30.q(36), null, 16646141), composerImpl, 6,
                0, 65534)
            su0.b("\u0437\u0430\u043a\u043e\u043d\u0447\u0438\u043b\u0430\u0441\u044c " + date(subscription.endsAt),
                null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                mv0.a(type.Muted, oe.b(0.7f, oe.c), 0L, null, null, 0L, 0L, null, 16777214), composerImpl, 0, 0,
                65534)
            composerImpl.p(false)
        } else {
            composerImpl.V(-1364221685)
            su0.b("\u0410\u043a\u0442\u0438\u0432\u0438\u0440\u043e\u0432\u0430\u0442\u044c", null, 0L, 0L, 0L,
                null, 0L, 0, false, 0, 0, null,
                mv0.a(type.Hero, 0L, n30.q(30), null, null, 0L, n30.q(36), null, 16646141), composerImpl, 6, 0,
                65534)
            su0.b("\u043f\u0440\u043e\u043c\u043e\u043a\u043e\u0434 \u0441 \u0432\u0438\u0437\u0438\u0442\u043a\u0438 \u0438\u043b\u0438 \u043e\u043f\u043b\u0430\u0442\u0430",
                null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                mv0.a(type.Muted, oe.b(0.7f, oe.c), 0L, null, null, 0L, 0L, null, 16777214), composerImpl, 6, 0,
                65534)
            composerImpl.p(false)
        }
        composerImpl.p(true)
        if (onClick != null) {
            composerImpl.V(-2050478227)
            Icon(Glyph.CHEVRON_RIGHT, oe.b(0.85f, oe.c), 22.0f, null, 0.0f, composerImpl, 438, 24)
        } else {
            // Without a click handler an empty group under another key is opened, so the chevron's
            // slots are not reused.
            composerImpl.V(859746870)
        }
        composerImpl.p(false)
        composerImpl.p(true)
    } else {
        composerImpl.Q()
    }
    return ux0.a
}

private fun `SubscriptionCard$lambda$1`(content: vt, scope: cb, composer: bh, changed: Int): ux0 {
    // Content is skipped only when these two bits read exactly 16.
    val notSkipped = (changed and 0x11) != 16
    val composerImpl = composer as mu
    if (composerImpl.N(changed and 1, notSkipped)) {
        content.invoke(composerImpl, 6)
    } else {
        composerImpl.Q()
    }
    return ux0.a
}

// Restarts the card on recomposition.
private fun `SubscriptionCard$lambda$3`(
    subscription: Subscription?,
    modifier: c70,
    onClick: ft?,
    changed: Int,
    composer: bh,
    innerChanged: Int,
): ux0 {
    // Bit 0 is set on the flags before they are handed back to the card.
    SubscriptionCard(subscription, modifier, onClick, composer, z20.H(changed or 1))
    return ux0.a
}
