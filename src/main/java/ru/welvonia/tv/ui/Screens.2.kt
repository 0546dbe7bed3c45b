package ru.welvonia.tv.ui

import ru.welvonia.tv.data.Plan
import ru.welvonia.tv.data.Subscription
import unnamed.a3
import unnamed.a8
import unnamed.af
import unnamed.ah
import unnamed.am0
import unnamed.bh
import unnamed.c
import unnamed.c60
import unnamed.c70
import unnamed.c8
import unnamed.cf
import unnamed.cf0
import unnamed.e20
import unnamed.e4
import unnamed.f21
import unnamed.ft
import unnamed.g90
import unnamed.gm0
import unnamed.je
import unnamed.kz
import unnamed.l20
import unnamed.lr
import unnamed.m2
import unnamed.mu
import unnamed.mv0
import unnamed.n30
import unnamed.o10
import unnamed.pr
import unnamed.qk0
import unnamed.qr
import unnamed.rh
import unnamed.rk0
import unnamed.rt
import unnamed.su0
import unnamed.t10
import unnamed.up
import unnamed.ux0
import unnamed.vj
import unnamed.ww0
import unnamed.yw0
import unnamed.z20
import unnamed.z60
import unnamed.zt0

private val CONTENT: c70 = at(z60.a, 214, 92, 722, 432)

// Subscription screen: plan buttons on the left, payment QR code or status on the right.
private fun SubscriptionContent(
    state: UiState,
    model: MainViewModel,
    composer: bh,
    changed: Int,
) {
    val fillModifier = vj.m
    val setModifier = m2.y
    val setCompositeKeyHash = m2.B
    val setDensity = m2.z
    val setMeasurePolicy = m2.A
    val baseModifier = vj.l
    val composerImpl = composer as mu
    composerImpl.W(871381902)
    // Bits 1–2 of changed carry the status of state and bits 4–5 (0x30) that of model; when unset
    // they are filled with 4 or 2 and 32 or 16. For example, changed = 0 with f(state) true gives
    // stateDirty = 4.
    val stateDirty = if ((changed and 6) == 0) {
        val stateBits = if ((changed and 8) == 0) {
            if (composerImpl.f(state)) 4 else 2
        } else {
            if (composerImpl.h(state)) 4 else 2
        }
        changed or stateBits
    } else {
        changed
    }
    val dirty = if ((stateDirty and 0x30) == 0) {
        val modelBits = if ((stateDirty and 0x40) == 0) {
            if (composerImpl.f(model)) 32 else 16
        } else {
            if (composerImpl.h(model)) 32 else 16
        }
        stateDirty or modelBits
    } else {
        stateDirty
    }
    // The body runs unless the masked bits equal 18 (0x12), that is, both arguments carry the
    // codes 2 and 16 and bit 1 is clear; in that case the else branch calls Q() instead.
    if (composerImpl.N(dirty and 1, (dirty and 0x13) != 18)) {
        val pay = state.pay
        val state1 = state.state
        val subscription = state1?.subscription
        // Slots are read in the same fixed order on every pass, and each is filled only when it
        // still equals empty, so moving or dropping a K() call shifts every later slot.
        var listFocusSlot: Any? = composerImpl.K()
        val empty = ah.a
        if (listFocusSlot === empty) {
            listFocusSlot = lr()
            composerImpl.e0(listFocusSlot)
        }
        val listFocus = listFocusSlot as lr
        var doneFocusSlot: Any? = composerImpl.K()
        if (doneFocusSlot === empty) {
            doneFocusSlot = lr()
            composerImpl.e0(doneFocusSlot)
        }
        val doneFocus = doneFocusSlot as lr
        var selectedSlot: Any? = composerImpl.K()
        if (selectedSlot === empty) {
            selectedSlot = t10.v(null)
            composerImpl.e0(selectedSlot)
        }
        var selected = selectedSlot as g90
        // After payment the done button takes first focus; otherwise the plan list does.
        val initialFocus = if (pay.paidUntil != null) doneFocus else listFocus
        // The key changes when plans load, payment completes or an error appears, so focus is
        // requested again in each of those cases.
        RequestFocusOnce(initialFocus, ww0(pay.plans.size, pay.paidUntil, pay.error), composerImpl, 0, 0)
        val contentModifier = CONTENT
        val rowPolicy: rk0 = qk0.a(f21.a, m2.o, composerImpl, 0)
        val rowKey = composerImpl.T
        // Folds the 64-bit key into an Int by xoring its halves, e.g. 0x1_00000002 gives 3.
        val rowHash = (rowKey xor (rowKey ushr 32)).toInt()
        val rowLocals: cf0 = composerImpl.l()
        val rowModifier = yw0.B(composerImpl, contentModifier)
        composerImpl.X()
        val inserting = composerImpl.S
        val nodeFactory: rh = o10.V
        if (inserting) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, rowPolicy)
        l20.q(composerImpl, setDensity, rowLocals)
        up.A(rowHash, composerImpl, setCompositeKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, rowModifier)
        val plainModifier = z60.a
        val leftModifier = je.b0(vj.E(plainModifier, 330.0F).b(fillModifier), je.Q(composerImpl))
        val columnPolicy: cf = af.a(c8(8.0F, a8(0.toByte())), m2.q, composerImpl, 6)
        val columnKey = composerImpl.T
        val columnHash = (columnKey xor (columnKey ushr 32)).toInt()
        val columnLocals: cf0 = composerImpl.l()
        val columnModifier = yw0.B(composerImpl, leftModifier)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, columnPolicy)
        l20.q(composerImpl, setDensity, columnLocals)
        up.A(columnHash, composerImpl, setCompositeKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, columnModifier)
        SubscriptionCard(subscription, vj.r(baseModifier, 104.0F), null, composerImpl, Subscription.`$stable` or 0x1b0)
        val type = Type
        val muted = type.muted
        su0.b("Продлить — дни добавятся к сроку", c60.Q(plainModifier, 0.0F, 0.0F, 13), 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, muted, composerImpl, 54, 0, 65532)
        if (pay.loading) {
            composerImpl.V(1334686324)
            su0.b("Загружаем тарифы…", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, type.body, composerImpl, 6, 0, 65534)
        } else {
            composerImpl.V(-1574354630)
        }
        composerImpl.p(false)
        composerImpl.V(1334688978)
        val iterator = pay.plans.iterator()
        var index = 0
        while (iterator.hasNext()) {
            val plan = iterator.next()
            val nextIndex = index + 1
            // index turns negative only if the counter wraps past Int.MAX_VALUE.
            if (index < 0) {
                je.V()
                throw NullPointerException()
            }
            val link = pay.link
            val activePlan = link?.plan
            val code = activePlan?.code
            // With no link the compared code is null, so no button is marked chosen from the link.
            val chosen = kz.j(code, plan.code)
            // For plan.days = 30 this reads "30 <days word> — <priceText>".
            val text = "${plan.days} ${MainViewModel.days(plan.days)} — ${plan.priceText}"
            val activeModifier = composerImpl.h(plan)
            var onFocus: Any? = composerImpl.K()
            val selectedRef: g90
            // The focus callback is rebuilt when this plan differs from the one seen before, so it
            // never holds a stale plan.
            if (activeModifier || onFocus === empty) {
                selectedRef = selected
                onFocus = c(plan, selectedRef, 17.toByte())
                composerImpl.e0(onFocus)
            } else {
                selectedRef = selected
            }
            var buttonModifier = f21.y(baseModifier, onFocus as rt)
            // Only the first plan button carries listFocus, so the initial focus lands at the top
            // of the list.
            if (index == 0) {
                buttonModifier = e4.p(buttonModifier, listFocus)
            }
            val greenDeep_0d7_KjU = Palette.greenDeep_0d7_KjU
            // The click callback is rebuilt when model was reported changed (0x70 equals 32), or
            // compared as changed, or when the plan differs.
            val invalid = ((dirty and 0x70) == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))) or composerImpl.h(plan)
            var onClickSlot: Any? = composerImpl.K()
            if (invalid || onClickSlot === empty) {
                onClickSlot = a3(model, plan, 16.toByte())
                composerImpl.e0(onClickSlot)
            }
            val onClick = onClickSlot as ft
            selected = selectedRef
            TvButton_lfJchBM(text, onClick, buttonModifier, greenDeep_0d7_KjU, chosen, false, null, 44.0F, composerImpl, 12582912, 96)
            index = nextIndex
        }
        composerImpl.p(false)
        val promoInvalid = (dirty and 0x70) == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))
        var promoClick: Any? = composerImpl.K()
        if (promoInvalid || promoClick === empty) {
            promoClick = am0(model, 16.toByte())
            composerImpl.e0(promoClick)
        }
        // With no plans the promo button takes listFocus, so the initial focus request still has a
        // target.
        TvButton_lfJchBM(
            "Ввести промокод",
            promoClick as ft,
            if (pay.plans.isEmpty()) e4.p(baseModifier, listFocus) else baseModifier,
            0L, false, false, null, 44.0F, composerImpl, 12582918, 120,
        )
        composerImpl.p(true)
        z20.e(composerImpl, vj.E(plainModifier, 30.0F))
        val panelModifierIn = c60.N(glass(e20(1.0F, true).b(fillModifier)), 20.0F)
        val panelPolicy: cf = af.a(f21.d, m2.r, composerImpl, 54)
        val panelKey = composerImpl.T
        val panelHash = (panelKey xor (panelKey ushr 32)).toInt()
        val panelLocals: cf0 = composerImpl.l()
        val panelModifier = yw0.B(composerImpl, panelModifierIn)
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(nodeFactory)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, setMeasurePolicy, panelPolicy)
        l20.q(composerImpl, setDensity, panelLocals)
        up.A(panelHash, composerImpl, setCompositeKeyHash, composerImpl)
        l20.q(composerImpl, setModifier, panelModifier)
        val link = pay.link
        val plan = selectedPlan(selected)
        // Branch order sets priority: paid, then link, then linkBusy, then error, then plan terms,
        // then the hint. An error is not shown while a link exists.
        if (pay.paidUntil != null) {
            composerImpl.V(-67817344)
            val type1 = Type
            val hero = type1.hero
            val palette = Palette
            su0.b("Оплата прошла!", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, mv0.a(hero, palette.green_0d7_KjU, 0L, null, null, 0L, 0L, null, 16777214), composerImpl, 6, 0, 65534)
            z20.e(composerImpl, vj.r(plainModifier, 10.0F))
            su0.b("Подписка активна до ${date(pay.paidUntil)}", null, 0L, 0L, 0L, zt0(3), 0L, 0, false, 0, 0, null, mv0.a(type1.body, 0L, n30.q(18), null, null, 0L, 0L, null, 16777213), composerImpl, 0, 0, 65022)
            z20.e(composerImpl, vj.r(plainModifier, 24.0F))
            val doneModifier = e4.p(plainModifier, doneFocus)
            val greenDeep = palette.greenDeep_0d7_KjU
            val doneInvalid = (dirty and 0x70) == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))
            var doneClick: Any? = composerImpl.K()
            if (doneInvalid || doneClick === empty) {
                doneClick = am0(model, 17.toByte())
                composerImpl.e0(doneClick)
            }
            TvButton_lfJchBM("Готово", doneClick as ft, doneModifier, greenDeep, true, false, null, 0.0F, composerImpl, 24582, 224)
            composerImpl.p(false)
        } else if (link != null) {
            composerImpl.V(-67284051)
            // cardUrl must be non-null whenever link.sbp and pay.showCard are both true, or the !!
            // throws.
            val sbpQr = link.sbp && pay.showCard
            val qrContent = if (sbpQr) link.cardUrl!! else link.url
            QrCode_uFdPcIQ(qrContent, 200.0F, null, composerImpl, 48, 4)
            z20.e(composerImpl, vj.r(plainModifier, 10.0F))
            val head = if (sbpQr) {
                "Наведите камеру телефона на QR-код\nи оплатите картой на сайте"
            } else if (link.sbp) {
                "Наведите камеру телефона на QR-код,\nвыберите банк и подтвердите оплату"
            } else {
                "Наведите камеру телефона на QR-код\nи оплатите картой или через СБП"
            }
            val type1 = Type
            val body = type1.body
            su0.b(head, null, 0L, 0L, 0L, zt0(3), 0L, 0, false, 0, 0, null, body, composerImpl, 0, 0, 65022)
            z20.e(composerImpl, vj.r(plainModifier, 6.0F))
            val note = "Ждём оплату — экран обновится сам. Ссылка действует до ${time(link.expiresAt)}"
            val small = type1.small
            su0.b(note, null, 0L, 0L, 0L, zt0(3), 0L, 0, false, 0, 0, null, small, composerImpl, 0, 0, 65022)
            if (link.sbp) {
                composerImpl.V(-66372620)
                z20.e(composerImpl, vj.r(plainModifier, 10.0F))
                // The label names the mode the button switches to, not the one shown.
                val other = if (sbpQr) "Назад к СБП" else "Нет банка? Оплатить картой"
                val toggleInvalid = (dirty and 0x70) == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))
                var toggleClick: Any? = composerImpl.K()
                if (toggleInvalid || toggleClick === empty) {
                    toggleClick = am0(model, 18.toByte())
                    composerImpl.e0(toggleClick)
                }
                TvButton_lfJchBM(other, toggleClick as ft, null, 0L, false, false, null, 40.0F, composerImpl, 12582912, 124)
                composerImpl.p(false)
            } else {
                composerImpl.V(-66173693)
                composerImpl.p(false)
            }
            composerImpl.p(false)
        } else if (pay.linkBusy) {
            composerImpl.V(-1803248268)
            su0.b("Готовим QR-код для оплаты…", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, Type.body, composerImpl, 6, 0, 65534)
            composerImpl.p(false)
        } else if (pay.error != null) {
            composerImpl.V(-66029977)
            val error = pay.error
            val errorStyle = mv0.a(Type.body, Palette.amber_0d7_KjU, 0L, null, null, 0L, 0L, null, 16777214)
            su0.b(error, null, 0L, 0L, 0L, zt0(3), 0L, 0, false, 0, 0, null, errorStyle, composerImpl, 0, 0, 65022)
            composerImpl.p(false)
        } else if (plan != null) {
            composerImpl.V(-1803241361)
            PlanTerms(plan, composerImpl, Plan.`$stable`)
            composerImpl.p(false)
        } else {
            composerImpl.V(-65862329)
            val hintStyle = mv0.a(Type.muted, 0L, n30.q(16), null, null, 0L, 0L, null, 16777213)
            su0.b("Выберите срок слева —\nздесь появится QR-код для оплаты", null, 0L, 0L, 0L, zt0(3), 0L, 0, false, 0, 0, null, hintStyle, composerImpl, 6, 0, 65022)
            composerImpl.p(false)
        }
        composerImpl.p(true)
        composerImpl.p(true)
    } else {
        composerImpl.Q()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        // The restart lambda captures the original changed, not dirty.
        scope.d = gm0(state, model, changed, 5.toByte())
    }
}

/**
 * null means no plan is selected; a non-Plan value throws ClassCastException.
 */
private fun selectedPlan(selected: g90): Plan? = selected.value as Plan?

private fun setSelectedPlan(selected: g90, plan: Plan?) {
    selected.value = plan
}

/**
 * When a() is false, the selection is cleared only if it still equals plan, so a different plan
 * stored in the meantime is kept; otherwise plan is stored. Always returns ux0.a.
 */
private fun choosePlanOrClear(plan: Plan?, selected: g90, focusState: pr): ux0 {
    var p = plan
    if (!(focusState as qr).a()) {
        if (kz.j(selectedPlan(selected), p)) {
            p = null
            setSelectedPlan(selected, p)
        }
    } else {
        setSelectedPlan(selected, p)
    }
    return ux0.a
}

private fun choosePlanAction(model: MainViewModel, plan: Plan): ux0 {
    model.choosePlan(plan)
    return ux0.a
}

private fun openPromoAction(model: MainViewModel): ux0 {
    model.open(Screen.PROMO)
    return ux0.a
}

private fun backAction(model: MainViewModel): ux0 {
    model.back()
    return ux0.a
}

private fun toggleCardAction(model: MainViewModel): ux0 {
    model.toggleCard()
    return ux0.a
}

// Recomposes the subscription content with the same arguments.
private fun subscriptionContentRecompose(
    state: UiState,
    model: MainViewModel,
    changed: Int,
    composer: bh,
    force: Int,
): ux0 {
    // Bit 0 is set on changed before it is passed through z20.H.
    SubscriptionContent(state, model, composer, z20.H(changed or 1))
    return ux0.a
}
