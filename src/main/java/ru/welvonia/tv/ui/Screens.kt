/*
 * Builds the remote-driven screens of the TV client from one UiState snapshot. MainScreen draws a
 * full-screen box with the top bar, the side menu, the panel chosen by state.screen and an offline
 * notice on top. Each panel reads its own part of the state (pairing, pay, promo, servers, vpn,
 * subscription) and sends user intent back through MainViewModel calls such as open, chooseServer,
 * choosePlan or promoKey. Functions appear in two shapes that call each other: source-form
 * @Composable functions, and explicit forms that take a composer and a changed mask, fill one
 * 3-bit slot of that mask per argument, test the mask before running their body and finally store
 * a lambda that calls them again with the same arguments. Click lambdas and focus requesters sit
 * in remembered slots and are rebuilt only when a captured argument changes, and most panels are
 * placed by absolute x, y, width and height through at().
 */
package ru.welvonia.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.Transparent
import androidx.compose.ui.graphics.White
import androidx.compose.ui.graphics.copy
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.platform.LocalContext
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import ru.welvonia.tv.R
import ru.welvonia.tv.data.Plan
import ru.welvonia.tv.data.Subscription
import unnamed.a8
import unnamed.af
import unnamed.ah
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
import androidx.compose.runtime.MutableState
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
import unnamed.up
import unnamed.ux0
import unnamed.vj
import unnamed.yw0
import unnamed.z20
import unnamed.z60
import unnamed.zt0
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import ru.welvonia.tv.vpn.Speed
import ru.welvonia.tv.vpn.VpnStatus
import unnamed.nk0
import unnamed.oe
import unnamed.xs
import android.graphics.Paint
import ru.welvonia.tv.data.TvState
import ru.welvonia.tv.vpn.ServerCatalog
import unnamed.aa
import unnamed.ae
import unnamed.b60
import unnamed.ba
import unnamed.cb
import unnamed.i60
import unnamed.m6
import unnamed.mi
import unnamed.mk0
import unnamed.rx0
import unnamed.wn
import unnamed.ya
import unnamed.zh0
import ru.welvonia.tv.vpn.Location
import ru.welvonia.tv.vpn.ServerEntry
import unnamed.Arrangements
import unnamed.Boxes
import unnamed.CardScope
import unnamed.ColumnPolicies
import unnamed.ColumnPolicy
import unnamed.ComposeUtils
import unnamed.EmptyModifier
import unnamed.FillModifier
import unnamed.HorizontalArrangement
import unnamed.LayoutPolicy
import unnamed.LocalsMap
import unnamed.Modifiers
import unnamed.NodeFactories
import unnamed.NodeFactory
import unnamed.NodeSetter
import unnamed.NodeSetup
import unnamed.NodeUpdater
import unnamed.Paddings
import unnamed.Placement
import unnamed.RestartScope
import unnamed.RowPolicies
import unnamed.RowPolicy
import unnamed.Shapes
import unnamed.SizeModifiers
import unnamed.SlotMarker
import unnamed.SpacedArrangement
import unnamed.SpacingRule
import unnamed.TextStyleSpec
import unnamed.TextViews
import unnamed.UiComposer
import unnamed.UiComposerImpl
import unnamed.UiFactories
import unnamed.UiLayout
import unnamed.UiModifier
import unnamed.Units
import unnamed.VerticalAlignment
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.LocalContentColor
import androidx.tv.material3.Surface
import kotlinx.coroutines.delay
import android.view.KeyEvent
import unnamed.ke0
import unnamed.q00
import unnamed.qa
import unnamed.sh0
import unnamed.sp0
import unnamed.un
import unnamed.zq0
import unnamed.Action
import unnamed.Closeables
import unnamed.ComposableBlock
import unnamed.ComposeHelpers
import unnamed.Composer
import unnamed.ComposerImpl
import unnamed.EmptyMarker
import unnamed.FocusTarget
import unnamed.HashUpdater
import unnamed.LayoutConstants
import unnamed.ModifierCompanion
import unnamed.ModifierImpl
import unnamed.ModifierMaterializer
import unnamed.Sizes
import unnamed.SpacingAlignment
import unnamed.TextStyles
import unnamed.TextUnits
import unnamed.Texts
import unnamed.UnitValue
import unnamed.Updater
import unnamed.WeightElement
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.text.style.TextOverflow
import android.os.Build
import java.util.ArrayList
import ru.welvonia.tv.data.DeviceInfo
import unnamed.z9
import unnamed.ao
import unnamed.ay
import unnamed.bm
import unnamed.fj0
import unnamed.g40
import unnamed.gd0
import unnamed.vt
import unnamed.w30
import unnamed.wx
import unnamed.xw0
import unnamed.xx
import unnamed.zx
import ru.welvonia.tv.data.UpdateInfo
import unnamed.zd

// Положение и размер области контента на экране.
private val CONTENT = at(Modifier, 214, 92, 722, 432)

// One-line bridges between the two forms of a call: the explicit (composer, changed) form for callers that pass a
// composer, and the plain form for source-form callers; both run on the pass's one composer.
@Composable private fun DevicesContent(state: UiState, model: MainViewModel, composer: Any?, changed: Int) = DevicesContent(state, model)
@Composable private fun ServersContent(state: UiState, model: MainViewModel, composer: Any?, changed: Int) = ServersContent(state, model)
@Composable private fun PowerButton(look: PowerLook, modifier: Modifier, onClick: () -> Unit, composer: Any?, changed: Int) = PowerButton(look, modifier, onClick)
@Composable private fun ServerPill(state: UiState, modifier: Modifier, onClick: () -> Unit, composer: Any?, changed: Int) = ServerPill(state, modifier, onClick)
@Composable fun MessageScreen(title: String, message: String, button: String, onClick: () -> Unit, composer: Any?, changed: Int) = MessageScreen(title, message, button, onClick)
/**
 * With mask 0 the explicit RequestFocusOnce keeps the key exactly as passed. A call that omits the
 * key gets Unit from this wrapper's own default, so focus is requested once when the caller enters
 * composition and not again while it stays on screen.
 */
@Composable private fun RequestFocusOnce(request: FocusRequester, key: Any? = Unit) = RequestFocusOnce(request, key, currentComposer, 0, 0)
@Composable private fun ScreenTitle(title: String, subtitle: String? = null) = ScreenTitle(title, subtitle, currentComposer, 0, 0)
@Composable private fun LocationRows(list: List<Location>, state: UiState, model: MainViewModel) = LocationRows(list, state, model, currentComposer, 0)
/**
 * Passing defaults 1 sets the bit that makes the explicit YouTubeBadge replace its argument with
 * false, so this short form never draws the caption. Every badge in this file comes through here
 * or passes the same defaults value.
 */
@Composable fun YouTubeBadge() = YouTubeBadge(false, currentComposer, 0, 1)
/**
 * Defaults 4 marks the modifier as omitted, so the explicit Flag substitutes z60.a for the null
 * modifier before sizing it.
 */
@Composable fun Flag(code: String, size: Dp) = Flag_uFdPcIQ(code, size, null, currentComposer, 0, 4)

// SubscriptionCard's body reads these styles through the Type instance.
private val Type.Body get() = Type.Body
private val Type.Hero get() = Type.Hero
private val Type.Muted get() = Type.Muted

// ─── Устройства ──────────────────────────────────────────────────────────

@Composable
private fun DevicesContent(state: UiState, model: MainViewModel) {
    // Chooses one of four card texts and one of five button sets from the pairing part of the
    // state. Several flags can hold at the same time, so the order of the checks in both the card
    // and the button `when` decides what the user sees; done always comes first.
    val pairing = state.pairing
    val tvState = state.state
    val linkedTelegram = tvState?.linkedTelegram == true
    val actionFocus = remember { FocusRequester() }
    // The QR column appears only while a pairing exists with status "pending", a deep link is
    // present and no result message is set. The `!!` on deepLink further down depends on this same
    // condition.
    val qrVisible = pairing.deepLink != null && pairing.done == null && pairing.pairing?.status == "pending"
    // True once the pairing reports status "claimed" and before a done message arrives; in that
    // phase the TV must confirm or reject the claim, and setting done ends it.
    val pendingRebind = pairing.pairing?.status == "claimed" && pairing.done == null
    // The key is a Triple, so focus is requested again whenever the screen moves between phases.
    // For example, pressing the show-QR button creates a pairing, the third element turns from
    // true to false, the key changes, and focus moves to the Back button that the button `when`
    // shows for a pending pairing.
    RequestFocusOnce(actionFocus, Triple(pendingRebind, pairing.done, pairing.pairing == null))

    Row(CONTENT) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ScreenTitle("Устройства")

            Column(
                Modifier.fillMaxWidth().glass().padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // done wins over every other case, so a finished pairing shows its result even if
                // pairing.pairing still carries the claimed status.
                if (pairing.done != null) {
                    // Подтверждение привязки — показываем короткую итоговую плашку и кнопку вернуться.
                    Text(pairing.done, style = Type.body.copy(color = Palette.green, fontSize = 18.sp))
                    Text(phoneSteps(), style = Type.muted)
                } else if (pendingRebind) {
                    // claimedBy can be null even when the status is already "claimed"; a dash
                    // keeps the question readable in that case.
                    val boundName = pairing.pairing?.claimedBy ?: "—"
                    Text("Привязать к Telegram «" + boundName + "»?", style = Type.title.copy(fontSize = 21.sp))
                    Text("Если это не вы — нажмите «Это не я», и мы покажем новый код.", style = Type.muted)
                } else if (linkedTelegram) {
                    Text(
                        "Телевизор привязан к Telegram «" + (tvState?.telegramName ?: "—") + "»",
                        style = Type.cardTitle.copy(color = Palette.green, fontSize = 17.sp),
                    )
                    Text("Подключите телефон и компьютер к этой же подписке", style = Type.cardTitle)
                    Text(phoneSteps(), style = Type.muted)
                } else {
                    Text(
                        "Одна подписка — на телевизор, телефон и компьютер",
                        style = Type.cardTitle.copy(fontSize = 18.sp),
                    )
                    Text(
                        "Привяжите телевизор к Telegram-боту Nimbora: в боте можно подключить к этой же подписке телефон и компьютер, продлевать её и писать в поддержку.",
                        style = Type.muted,
                    )
                    Text(
                        "1. Наведите камеру телефона на QR-код.\n2. В Telegram нажмите «Старт».\n3. Подтвердите привязку здесь, на телевизоре.",
                        style = Type.body,
                    )
                }
            }

            // Кнопки; основное действие получает фокус через actionFocus.
            when {
                // The branches mirror the card above but also test pairing.pairing and busy. Each
                // branch that draws buttons attaches actionFocus to exactly one of them, so the
                // focus request made with the Triple key always has a target, except in the busy
                // branch, which draws only text.
                pairing.done != null -> {
                    TvButton(
                        "На главную",
                        model::back,
                        primary = true,
                        modifier = Modifier.focusRequester(actionFocus),
                        wash = Palette.greenDeep,
                    )
                }
                pendingRebind -> {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Both claim buttons are disabled while pairing.busy is true, so neither
                        // confirm nor reject can be pressed again while one request is still
                        // running.
                        TvButton(
                            "Подтвердить",
                            model::confirmPairing,
                            enabled = !pairing.busy,
                            primary = true,
                            modifier = Modifier.focusRequester(actionFocus),
                            wash = Palette.greenDeep,
                        )
                        TvButton(
                            "Это не я",
                            model::rejectClaim,
                            enabled = !pairing.busy,
                        )
                    }
                }
                // A pairing that is neither claimed nor done means the QR code is on screen; only
                // a way back is offered, and it takes focus so that OK on the remote does not
                // start a new pairing.
                pairing.pairing != null -> {
                    TvButton("Назад", model::back, modifier = Modifier.focusRequester(actionFocus))
                }
                // busy with no pairing object yet means the QR request is running. No button is
                // drawn here, so actionFocus is not attached until the pairing arrives and the key
                // change requests focus again.
                pairing.busy -> {
                    Text("Готовим QR-код…", style = Type.body)
                }
                else -> {
                    // Both labels call startPairing. An already linked TV gets the relink label
                    // with the non-primary style; an unlinked TV gets the show-QR label as the
                    // primary button.
                    TvButton(
                        if (linkedTelegram) "Привязать к другому Telegram" else "Показать QR-код",
                        model::startPairing,
                        primary = !linkedTelegram,
                        modifier = Modifier.focusRequester(actionFocus),
                    )
                }
            }

            // The error line is drawn under the buttons in every phase, so a failed confirmation
            // keeps the claimed question visible with the reason beneath it.
            if (pairing.error != null) {
                Text(
                    pairing.error,
                    style = Type.body.copy(color = Palette.amber),
                )
            }
        }

        // QR-блок — справа от основной колонки, на стеклянной карточке.
        if (qrVisible) {
            // The QR card is 250 wide after a 26 gap. The 210 code plus 14 padding on each side
            // takes 238 of that width, leaving a small margin inside the glass background.
            Spacer(Modifier.width(26.dp))
            Column(
                Modifier.width(250.dp).fillMaxHeight().glass().padding(14.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The `!!` depends on qrVisible, which is only true when deepLink is not null.
                QrCode(pairing.deepLink!!, 210.dp)
                Spacer(Modifier.height(12.dp))
                // time() returns an empty string for a null expiry, so the sentence then ends with
                // the preposition and no time.
                Text(
                    "Код одноразовый и только для этого телевизора. Действует до " + time(pairing.pairing?.expiresAt),
                    style = Type.small,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

// Subscription screen: plan buttons on the left, payment QR code or status on the right.
private fun SubscriptionContent(
    state: UiState,
    model: MainViewModel,
    composer: bh,
    changed: Int,
) {
    // Runs the subscription screen with an explicit composer. A 330-wide left column holds the
    // SubscriptionCard, a hint, the plan buttons and the promo button; a glass panel on the right
    // shows, in priority order, the payment confirmation, the payment QR, a preparing message, an
    // error, the focused plan's terms or a prompt. The setters read here are reused for every node
    // emitted below.
    val fillModifier = vj.m
    val setModifier = m2.y
    val setCompositeKeyHash = m2.B
    val setDensity = m2.z
    val setMeasurePolicy = m2.A
    val baseModifier = vj.l
    val composerImpl = composer as mu
    composerImpl.W(871381902)
    // Slot 1 (bits 1–3) of changed belongs to state. When the caller left it at 0, the code checks
    // the argument itself, with h instead of f when bit 3 is set, and stores 4 if the check
    // returns true or 2 otherwise; a slot the caller already filled is passed through untouched.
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
    // Slot 2 (bits 4–6) does the same for model, with 32 and 16 as its two values and bit 6
    // choosing h over f.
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
    // The mask 0x13 keeps bit 0 and the low bit of each slot's value. 18 is 2 + 16, so the body is
    // skipped only when both slots read 2 and 16 and bit 0 is clear. With state reported as
    // changed, dirty is 20, 20 and 0x13 gives 16, and the body runs.
    if (composerImpl.N(dirty and 1, (dirty and 0x13) != 18)) {
        val pay = state.pay
        val state1 = state.state
        val subscription = state1?.subscription
        // Three slots are read in a fixed order and each is filled once, only while it still holds
        // the ah.a marker: the list focus requester, the done focus requester and the
        // selected-plan state. Changing the order would hand each variable the object stored for
        // another.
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
            selectedSlot = mutableStateOf<Any?>(null)
            composerImpl.e0(selectedSlot)
        }
        var selected = selectedSlot as MutableState<Any?>
        // After payment, focus goes to the done button, otherwise to the first plan or the promo
        // button. The key contains the plan count, paidUntil and error, so focus is requested
        // again when the plans finish loading, when payment is confirmed or when an error appears.
        val initialFocus = if (pay.paidUntil != null) doneFocus else listFocus
        RequestFocusOnce(initialFocus, Triple(pay.plans.size, pay.paidUntil, pay.error), composerImpl, 0, 0)
        val contentModifier = CONTENT
        val rowPolicy: rk0 = qk0.a(f21.a, m2.o, composerImpl, 0)
        // The 64-bit compound key is folded to 32 bits by XOR of its two halves: 0x1_00000002
        // shifted right by 32 is 1, the XOR gives 0x1_00000003, and toInt keeps 3.
        val rowKey = composerImpl.T
        val rowHash = (rowKey xor (rowKey ushr 32)).toInt()
        val rowLocals: cf0 = composerImpl.l()
        val rowModifier = yw0.B(composerImpl, contentModifier)
        composerImpl.X()
        val inserting = composerImpl.S
        val nodeFactory: rh = o10.V
        // Every node in this function follows the same sequence: X, then k with the node factory
        // when S is true or h0 otherwise, then the measure policy, locals, key hash and modifier
        // setters. Each node opened this way is closed by a later p(true), so the counts must stay
        // balanced when nodes are added or removed.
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
        // The card gets a fixed 104 height and a null click handler, which makes SubscriptionCard
        // draw its plain bordered box rather than a focusable card. Flags 0x1b0 fill slots 2 and
        // 3, so SubscriptionCard does not compare the modifier and onClick itself.
        SubscriptionCard(subscription, vj.r(baseModifier, 104.0F), null, composerImpl, 0x1b0)
        val type = Type.INSTANCE
        val muted = type.muted
        su0.b("Продлить — дни добавятся к сроку", c60.Q(plainModifier, 0.0F, 0.0F, 13), 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, muted, composerImpl, 54, 0, 65532)
        // Both branches open a group with V and close it with p(false), so the slot layout after
        // this point is the same whether or not the loading text is present.
        if (pay.loading) {
            composerImpl.V(1334686324)
            su0.b("Загружаем тарифы…", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, type.body, composerImpl, 6, 0, 65534)
        } else {
            composerImpl.V(-1574354630)
        }
        composerImpl.p(false)
        composerImpl.V(1334688978)
        // Plans are walked with an explicit index so that only index 0 receives listFocus. An
        // empty plan list draws no buttons, and the promo button below then takes listFocus
        // instead.
        val iterator = pay.plans.iterator()
        var index = 0
        while (iterator.hasNext()) {
            val plan = iterator.next()
            val nextIndex = index + 1
            if (index < 0) {
                je.V()
                throw NullPointerException()
            }
            val link = pay.link
            val activePlan = link?.plan
            val code = activePlan?.code
            // chosen is kz.j of the link's plan code and this plan's code; it becomes the primary
            // flag of the button, which then uses the greenDeep fill.
            val chosen = kz.j(code, plan.code)
            // The label joins the day count, the word returned by MainViewModel.days for that
            // count and priceText, with a dash between the count part and the price.
            val text = "${plan.days} ${MainViewModel.days(plan.days)} — ${plan.priceText}"
            val activeModifier = composerImpl.h(plan)
            var onFocus: Any? = composerImpl.K()
            val selectedRef: MutableState<Any?>
            // The focus callback is rebuilt when h reports a different plan instance or the slot
            // still holds the marker; otherwise the stored callback is reused, keeping its
            // identity stable between passes.
            if (activeModifier || onFocus === empty) {
                selectedRef = selected
                onFocus = { focus: Any? -> choosePlanOrClear(plan, selectedRef, focus as pr) }
                composerImpl.e0(onFocus)
            } else {
                selectedRef = selected
            }
            // The callback goes into the chain through f21.y; index 0 additionally passes
            // listFocus through e4.p, the same call used for doneFocus and the other focus
            // requesters in this file.
            var buttonModifier = f21.y(baseModifier, onFocus as rt)
            if (index == 0) {
                buttonModifier = e4.p(buttonModifier, listFocus)
            }
            val greenDeep_0d7_KjU = Palette.greenDeep_0d7_KjU
            // The click lambda captures model and plan. It is rebuilt when model's slot reads 32,
            // when bit 6 is set and h reports a new model instance, or when h reports a new plan
            // instance.
            val invalid = ((dirty and 0x70) == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))) or composerImpl.h(plan)
            var onClickSlot: Any? = composerImpl.K()
            if (invalid || onClickSlot === empty) {
                onClickSlot = { choosePlanAction(model, plan) }
                composerImpl.e0(onClickSlot)
            }
            val onClick = onClickSlot as ft
            selected = selectedRef
            // Defaults 96 sets bits 32 and 64. enabled is therefore forced to true and shape stays
            // null, while the modifier, the greenDeep wash, primary = chosen and the 44 height are
            // used as passed.
            TvButton_lfJchBM(text, onClick, buttonModifier, greenDeep_0d7_KjU, chosen, false, null, 44.0F, composerImpl, 12582912, 96)
            index = nextIndex
        }
        composerImpl.p(false)
        val promoInvalid = (dirty and 0x70) == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))
        var promoClick: Any? = composerImpl.K()
        if (promoInvalid || promoClick === empty) {
            promoClick = { openPromoAction(model) }
            composerImpl.e0(promoClick)
        }
        // Defaults 120 (8 + 16 + 32 + 64) resets wash to GreenDeep, primary to false and enabled
        // to true and keeps the 44 height. With no plans, listFocus lands on this button, so the
        // initial focus request still has a target.
        TvButton_lfJchBM(
            "Ввести промокод",
            promoClick as ft,
            if (pay.plans.isEmpty()) e4.p(baseModifier, listFocus) else baseModifier,
            0L, false, false, null, 44.0F, composerImpl, 12582918, 120,
        )
        // Closes the left column node opened after the row.
        composerImpl.p(true)
        // The 30-unit gap between the left column and the right panel.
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
        // selected holds whatever plan the focus callbacks stored last. It is null before the list
        // is entered and again after focus leaves the selected plan.
        val plan = selectedPlan(selected)
        // The first true condition wins: paidUntil, then a payment link, then linkBusy, then
        // error, then a selected plan, then the prompt. An error is therefore hidden while a link
        // exists, and the plan terms disappear as soon as a link is being prepared.
        if (pay.paidUntil != null) {
            composerImpl.V(-67817344)
            val type1 = Type.INSTANCE
            val hero = type1.hero
            val palette = Palette.INSTANCE
            su0.b("Оплата прошла!", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, mv0.a(hero, palette.green_0d7_KjU, 0L, null, null, 0L, 0L, null, 16777214), composerImpl, 6, 0, 65534)
            z20.e(composerImpl, vj.r(plainModifier, 10.0F))
            su0.b("Подписка активна до ${date(pay.paidUntil)}", null, 0L, 0L, 0L, zt0(3), 0L, 0, false, 0, 0, null, mv0.a(type1.body, 0L, n30.q(18), null, null, 0L, 0L, null, 16777213), composerImpl, 0, 0, 65022)
            z20.e(composerImpl, vj.r(plainModifier, 24.0F))
            // doneFocus is attached here, matching the initialFocus choice above, so after payment
            // the remote's OK lands on the done button.
            val doneModifier = e4.p(plainModifier, doneFocus)
            val greenDeep = palette.greenDeep_0d7_KjU
            val doneInvalid = (dirty and 0x70) == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))
            var doneClick: Any? = composerImpl.K()
            if (doneInvalid || doneClick === empty) {
                doneClick = { backAction(model) }
                composerImpl.e0(doneClick)
            }
            // Defaults 224 (32 + 64 + 128) forces enabled to true, leaves shape null and resets
            // the height to 52; primary is true, so the button is filled with greenDeep.
            TvButton_lfJchBM("Готово", doneClick as ft, doneModifier, greenDeep, true, false, null, 0.0F, composerImpl, 24582, 224)
            composerImpl.p(false)
        } else if (link != null) {
            composerImpl.V(-67284051)
            // For an SBP link, showCard swaps the QR to cardUrl for card payment. cardUrl must be
            // non-null whenever sbp and showCard are both true, otherwise the `!!` throws.
            val sbpQr = link.sbp && pay.showCard
            val qrContent = if (sbpQr) link.cardUrl!! else link.url
            QrCode_uFdPcIQ(qrContent, 200.0F, null, composerImpl, 48, 4)
            z20.e(composerImpl, vj.r(plainModifier, 10.0F))
            // Three instruction texts: the card page for the swapped QR, the bank choice for a
            // plain SBP link, and card or SBP for a link without the sbp flag.
            val head = if (sbpQr) {
                "Наведите камеру телефона на QR-код\nи оплатите картой на сайте"
            } else if (link.sbp) {
                "Наведите камеру телефона на QR-код,\nвыберите банк и подтвердите оплату"
            } else {
                "Наведите камеру телефона на QR-код\nи оплатите картой или через СБП"
            }
            val type1 = Type.INSTANCE
            val body = type1.body
            su0.b(head, null, 0L, 0L, 0L, zt0(3), 0L, 0, false, 0, 0, null, body, composerImpl, 0, 0, 65022)
            z20.e(composerImpl, vj.r(plainModifier, 6.0F))
            // time() prints only hours and minutes in the Russian locale; a null expiresAt leaves
            // the sentence ending after its preposition.
            val note = "Ждём оплату — экран обновится сам. Ссылка действует до ${time(link.expiresAt)}"
            val small = type1.small
            su0.b(note, null, 0L, 0L, 0L, zt0(3), 0L, 0, false, 0, 0, null, small, composerImpl, 0, 0, 65022)
            // The toggle exists only for SBP links. Its label names the other option: back to SBP
            // while the card QR is shown, card payment otherwise. Each branch pairs one V with one
            // p(false).
            if (link.sbp) {
                composerImpl.V(-66372620)
                z20.e(composerImpl, vj.r(plainModifier, 10.0F))
                val other = if (sbpQr) "Назад к СБП" else "Нет банка? Оплатить картой"
                val toggleInvalid = (dirty and 0x70) == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))
                var toggleClick: Any? = composerImpl.K()
                if (toggleInvalid || toggleClick === empty) {
                    toggleClick = { toggleCardAction(model) }
                    composerImpl.e0(toggleClick)
                }
                // Defaults 124 (4 + 8 + 16 + 32 + 64) resets the modifier, wash, primary and
                // enabled, keeping only the label, the toggle lambda and the 40 height.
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
            PlanTerms(plan)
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
        // The other branch of the body test; no node is emitted on this path.
        composerImpl.Q()
    }
    // The lambda stored in the scope calls subscriptionContentRecompose with the original state,
    // model and changed, so a later re-run repeats this function with the same arguments.
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = { c: bh, i: Int -> subscriptionContentRecompose(state, model, changed, c, i) }
    }
}

/**
 * The state is typed Any?, so this cast accepts only a Plan or null; storing any other value would
 * make it throw here.
 */
private fun selectedPlan(selected: MutableState<Any?>): Plan? = selected.value as Plan?

private fun setSelectedPlan(selected: MutableState<Any?>, plan: Plan?) {
    selected.value = plan
}

/**
 * Focus callback of one plan button. When (focusState as qr).a() is true the plan becomes the
 * selection; otherwise the selection is cleared only when kz.j ties the stored plan to this one.
 * Moving from plan A to plan B therefore ends with B selected in either order: a true call for B
 * followed by a false call for A finds B stored and leaves it alone.
 */
private fun choosePlanOrClear(plan: Plan?, selected: MutableState<Any?>, focusState: pr): ux0 {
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
    // The right panel reacts to this call only through pay fields, which it checks in the order
    // link, linkBusy, error.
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
    // Bit 0 is set on the original changed before z20.H, the same bit the body test passes to N
    // first; the force argument is not used.
    SubscriptionContent(state, model, composer, z20.H(changed or 1))
    return ux0.a
}

/**
 * One Russian locale shared by every date, time and number format below, so month names and the
 * decimal comma follow Russian rules regardless of the device language.
 */
private val RU = Locale("ru", "RU")

// Rounded YouTube-coloured pill with a play glyph and, optionally, a caption next to it.
fun YouTubeBadge(withoutAds: Boolean, composer: bh, changed: Int, defaults: Int) {
    // Draws a pill in Palette.youtube with a white play icon and, when withoutAds is true, a
    // caption next to it. Bit 0 of defaults means the caller omitted withoutAds; the slot is then
    // filled with 6 and the value forced to false, which is what every caller in this file
    // requests.
    var adFree = withoutAds
    val composerImpl = composer as mu
    composerImpl.W(-1048044486)
    val defaultAds = defaults and 1
    val dirty = if (defaultAds != 0) {
        changed or 6
    } else if ((changed and 6) == 0) {
        changed or (if (composerImpl.g(adFree)) 4 else 2)
    } else {
        changed
    }
    // The only parameter uses slot 1, so the body is skipped only when that slot reads 2 with bit
    // 0 clear. A defaulted call writes 6, and 6 and 3 is 2, so a defaulted badge is skipped on
    // reuse unless bit 0 forces it.
    if (composerImpl.N(dirty and 1, (dirty and 3) != 2)) {
        if (defaultAds != 0) {
            adFree = false
        }
        val youtube = Palette.youtube
        val shape = nk0.a(6.0f)
        val modifierCompanion = z60.a
        val modifier = c60.O(e4.h(modifierCompanion, youtube, shape), 5.0f, 2.0f)
        val rowPolicy = qk0.a(f21.a, m2.p, composerImpl, 48)
        val keyHash = composerImpl.T
        val compoundKey = (keyHash xor (keyHash ushr 32)).toInt()
        val locals = composerImpl.l()
        val materialized = yw0.B(composerImpl, modifier)
        // Emit the row node, then set its measure policy, locals, key and modifier.
        composerImpl.X()
        if (composerImpl.S) {
            composerImpl.k(o10.V)
        } else {
            composerImpl.h0()
        }
        l20.q(composerImpl, m2.A, rowPolicy)
        l20.q(composerImpl, m2.z, locals)
        l20.q(composerImpl, m2.B, compoundKey)
        l20.p(composerImpl)
        l20.q(composerImpl, m2.y, materialized)
        val white = oe.c
        Icon_3MZ6nm0(Glyph.PLAY, white, 11.0f, null, 0.0f, composerImpl, 438, 24)
        // Each branch pairs V with p(false), so whether the caption is present does not move the
        // slots read after it.
        if (adFree) {
            composerImpl.V(-745671902)
            z20.e(composerImpl, vj.E(modifierCompanion, 3.0f))
            su0.b("без рекламы", null, 0L, 0L, 0L, null, 0L, 0,
                    false, 0, 0, null,
                    mv0.a(Type.small, white, n30.q(11), xs.i, null, 0L, n30.q(13), null, 16646136), composerImpl,
                    6, 0, 65534)
            composerImpl.p(false)
        } else {
            composerImpl.V(-745477780)
            composerImpl.p(false)
        }
        composerImpl.p(true)
    } else {
        composerImpl.Q()
    }
    val endRestartGroup = composerImpl.r()
    // The lambda captures adFree after the default was applied and passes the original defaults
    // again, so a re-run resolves to the same value.
    endRestartGroup?.d = { restartComposer, _ ->
        YouTubeBadge(adFree, restartComposer, z20.H(changed or 1), defaults)
    }
}

/**
 * Passes x and y to je.N and then width and height to vj.z. CONTENT, the home layout and the top
 * bar are all built with it, so their positions are absolute; for CONTENT, 214 + 722 puts the
 * right edge at 936.
 */
private fun at(modifier: c70, x: Int, y: Int, width: Int, height: Int): c70 {
    return vj.z(je.N(modifier, x, y), width, height)
}

/**
 * Null gives an empty string; otherwise day, full month name and year in the Russian locale.
 * SimpleDateFormat is not thread-safe, and creating a new one per call keeps this helper free of
 * shared state.
 */
private fun date(ms: Long?): String {
    if (ms != null) {
        val ms = ms.toLong()
        return SimpleDateFormat("d MMMM yyyy", RU).format(Date(ms)) ?: ""
    } else {
        return ""
    }
}

/**
 * Day and month followed by the time, used for the last speed test. Non-Latin letters are not
 * pattern letters in SimpleDateFormat, so the escaped character is printed as it stands.
 */
private fun dayTime(ms: Long): String {
    return SimpleDateFormat("d MMMM \u0432 HH:mm", RU).format(Date(ms))
}

/**
 * trimIndent removes the common leading indentation together with the blank first and last lines,
 * so each of the three steps starts at the beginning of its line.
 */
private fun phoneSteps(): String {
    return """
                1. Откройте бот ExampleBot в Telegram.
                2. Нажмите «🔗 Подключиться».
                3. Откройте ссылку в приложении Happ на телефоне или компьютере — подписка та же, что на телевизоре.
                """.trimIndent()
}

// Colour and intensity of the power button for the current connection and subscription state.
private fun powerLook(status: VpnStatus, subscription: Subscription?): PowerLook {
    // Maps subscription and VPN state to the look of the power button. A missing or inactive
    // subscription wins over any VPN state: red for status "expired", amber otherwise, both at
    // 0.5. Then come connected (green, 1.0, last flag true), error (amber, 0.6), connecting or
    // reconnecting (blue, 0.7, third flag true), and a grey at 0.25 for every other state.
    val state = status.state
    // A null subscription counts as inactive, so a TV whose state has not loaded shows the amber
    // half-strength look.
    val inactive = !(subscription != null && subscription.active)
    val connecting = !inactive && (state == VpnStatus.State.CONNECTING || state == VpnStatus.State.RECONNECTING)
    val connected = !inactive && state == VpnStatus.State.CONNECTED
    if (inactive) {
        return PowerLook(
            if (subscription?.status == "expired") Palette.red else Palette.amber,
            0.5f,
            false,
            false
        )
    }
    if (connected) {
        return PowerLook(Palette.green, 1.0f, false, true)
    }
    if (state == VpnStatus.State.ERROR) {
        return PowerLook(Palette.amber, 0.6f, false, false)
    }
    if (connecting) {
        return PowerLook(Palette.blue, 0.7f, true, false)
    }
    // Any VPN state not handled above, including disconnected, lands here with the dimmest value.
    return PowerLook(kz.g(4284180088L), 0.25f, false, false)
}

// Video quality label for the measured throughput, or null without a successful measurement.
fun quality(speed: Speed?): String? {
    // Divides bytes per second by 1e6 and picks the highest threshold reached: 2.5 for 4K, 1.25
    // for 2K, 0.6 for Full HD, 0.3 for HD, otherwise SD. For example 1,500,000 B/s gives 1.5 and
    // "2K". A failed measurement (ok false) returns null, the same as a missing one.
    if (speed != null) {
        val okSpeed: Speed? = if (speed.ok) speed else null
        if (okSpeed != null) {
            val megabytesPerSecond: Double = okSpeed.bytesPerSecond / 1.0E6
            return if (megabytesPerSecond >= 2.5) {
                "4K"
            } else if (megabytesPerSecond >= 1.25) {
                "2K"
            } else if (megabytesPerSecond >= 0.6) {
                "Full HD"
            } else if (megabytesPerSecond >= 0.3) "HD" else "SD"
        }
    }

    return null
}

/**
 * One decimal in the Russian locale, which uses a comma, so 1,500,000 B/s prints as 1,5 followed
 * by the unit. A missing or failed measurement returns null, which listOfNotNull callers then
 * drop.
 */
fun speedText(speed: Speed?): String? {
    if (speed != null) {
        val okSpeed: Speed? = if (speed.ok) speed else null
        if (okSpeed != null) {
            return String.format(RU, "%.1f МБ/с", okSpeed.bytesPerSecond / 1.0E6)
        }
    }

    return null
}

/**
 * Hours and minutes in the Russian locale; a null time gives an empty string, which callers append
 * without a separator check.
 */
private fun time(ms: Long?): String {
    if (ms != null) {
        val ms = ms.toLong()
        return SimpleDateFormat("HH:mm", RU).format(Date(ms)) ?: ""
    } else {
        return ""
    }
}

/**
 * Click helpers for the explicit DevicesContent form; each forwards to exactly one view-model
 * action and returns ux0.a.
 */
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
    // Re-runs the devices screen with bit 0 set on the original flags; recomposeChanged is
    // ignored.
    DevicesContent(state, model, composer, z20.H(changed or 1))
    return ux0.a
}

fun Flag_uFdPcIQ(code: String, size: Float, modifier: c70?, composer: bh, changed: Int, defaults: Int) {
    // Draws a country flag of the given size: the emoji from ServerCatalog.flag when the system
    // font has a glyph for it, otherwise a small tile showing the code. Both the emoji string and
    // the glyph check are kept in remembered slots, so the Paint check runs only when the code or
    // the flag string changes.
    val comp = composer as mu
    comp.W(2021839190)
    var dirty: Int
    // Slot 1 is code, slot 2 is size (checked with c) and slot 3 is the modifier; defaults bit 4
    // marks the modifier as omitted and fills its slot with 0x180.
    if ((changed and 6) == 0) {
        dirty = (if (comp.f(code)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (comp.c(size)) 32 else 16)
    }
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
    // 0x93 keeps bit 0 and the low bit of each of the three slots; 146 is 2 + 16 + 128, so the
    // body is skipped only when no slot reports a change and bit 0 is clear.
    if (comp.N(dirty and 1, (dirty and 0x93) != 146)) {
        val companion: z60 = z60.a
        if (modifierDefault != 0) {
            mod = companion
        }
        // True only when slot 1 holds 4 for code; the flag string is then looked up again even
        // though the slot already holds one.
        val codeChanged = if ((dirty and 0xe) == 4) 1 else 0
        var cachedFlag: Any? = comp.K()
        val empty: rx0 = ah.a
        if (codeChanged != 0 || cachedFlag === empty) {
            cachedFlag = ServerCatalog.INSTANCE.flag(code)
            comp.e0(cachedFlag)
        }
        val flag = cachedFlag as String
        val flagChanged = comp.f(flag)
        var cachedHasGlyph: Any? = comp.K()
        // The glyph check is keyed on the flag string itself through f, so two codes that share a
        // flag string reuse the stored result.
        if (flagChanged || cachedHasGlyph === empty) {
            val hasGlyph: Boolean
            // An empty flag string skips the Paint check and goes straight to the tile.
            if (flag.length > 0) {
                // The emoji flag is drawn only when the system font can render it
                hasGlyph = try {
                    // Paint.hasGlyph exists from API 23; any Throwable, including a missing method
                    // on an older system, counts as no glyph and selects the tile.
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
            // The emoji text uses values of 0.82·size and 0.9·size passed through n30.w; for size
            // 32 these are 26.24 and 28.8.
            su0.b(flag, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                mv0.a(Type.body, 0L, n30.w(0.82f * size, 4294967296L), null, null, 0L,
                    n30.w(0.9f * size, 4294967296L), null, 16646141), comp, 0, 0, 65534)
            comp.p(false)
        } else {
            // Fallback: a small tile with the country code
            comp.V(-1174594701)
            // The tile is 0.95 by 0.68 of the size, so a 32 flag gives 30.4 by 21.76. The code
            // inside uses 0.3·size, 9.6 for 32, and an empty code prints a single placeholder
            // character instead.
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
            su0.b(if (code.length == 0) "\u2022" else code, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                mv0.a(Type.small, Palette.text, n30.w(0.3f * size, 4294967296L), xs.j,
                    null, 0L, 0L, null, 16777208), comp, 0, 0, 65534)
            // Closes the tile node, then the tile branch's group, keeping the node and group
            // counts equal in both branches.
            comp.p(true)
            comp.p(false)
        }
        comp.p(true)
    } else {
        comp.Q()
    }
    val scope: zh0? = comp.r()
    if (scope != null) {
        // The lambda captures mod, which for an omitted modifier already holds z60.a; the defaults
        // bits passed again substitute the same value on a re-run.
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
    // Home screen with absolute positions. The 300-square glow at (225, 39) and the 200-square
    // power button at (275, 89) share the centre (375, 189); the status line at (175, 297) and the
    // server pill at (241, 341) are centred near x 375 below them. The subscription card and two
    // small cards fill the right side, and the quick server row runs along the bottom.
    val comp = composer as mu
    comp.W(280466072)
    var dirty: Int
    // Three slots: state (bits 1–3), model (bits 4–6) and onPower (bits 7–9); state and model
    // switch to h when bits 3 and 6 are set.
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
    // 0x93 and 146 as in Flag: the body is skipped only when all three slots read 2, 16 and 128
    // with bit 0 clear.
    if (comp.N(dirty and 1, (dirty and 0x93) != 146)) {
        val tvState: TvState? = state.state
        val subscription: Subscription?
        if (tvState != null) {
            subscription = tvState.subscription
        } else {
            subscription = null
        }
        // The focus requester is created once and stays in its slot for as long as home remains in
        // composition.
        var cachedFocus: Any? = comp.K()
        val empty: rx0 = ah.a
        if (cachedFocus === empty) {
            cachedFocus = lr()
            comp.e0(cachedFocus)
        }
        val focusRequester = cachedFocus as lr
        // Mask 2 marks the key as omitted, so the power button is focused once when home is
        // entered; changed 6 fills the request slot so it is not compared again.
        RequestFocusOnce(focusRequester, null, comp, 6, 2)
        // look is recomputed on every pass; both the glow and the button receive the same object.
        val look = powerLook(state.vpn, subscription)
        val base: z60 = z60.a
        // The glow box is 50 larger on each side than the button: 225 + 50 = 275 and 39 + 50 = 89,
        // so the halo surrounds the button evenly.
        PowerGlow(look, at(base, 225, 39, 300, 300), comp, 0)
        val powerModifier: c70 = e4.p(at(base, 275, 89, 200, 200), focusRequester)
        // The power lambda captures subscription, model and onPower, so it is rebuilt when h
        // reports a new subscription, when model's slot reads 32 or bit 6 with a new instance, or
        // when onPower's slot (0x380) reads 256.
        val subscriptionChanged = comp.h(subscription)
        val modelBits = dirty and 0x70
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
        val vpnStable = 0
        val subscriptionStable = 0
        // Both slots are passed as 0, so StatusLine receives no change information from this call.
        StatusLine(vpn, subscription, comp, vpnStable or (subscriptionStable shl 3))
        comp.p(true)

        // Server card + pick button
        val pillModifier: c70 = at(base, 241, 341, 269, 52)
        // Every navigation lambda below captures only model, so each is rebuilt only when model's
        // slot reports a change or its slot still holds the marker.
        val serversChanged = if (modelBits != 32 && ((dirty and 0x40) == 0 || !comp.h(model))) 0 else 1
        var cachedServers: Any? = comp.K()
        if (serversChanged != 0 || cachedServers === empty) {
            cachedServers = { openServers(model) }
            comp.e0(cachedServers)
        }
        val onServers = cachedServers as ft
        // stateBits carries this function's slot 1 unchanged plus UiState.$stable; ServerPill and
        // QuickRow receive the same value for their state parameter.
        val stateBits = (dirty and 0xe) or UiState.`$stable`
        ServerPill(state, pillModifier, onServers, comp, stateBits)
        val cardModifier: c70 = at(base, 580, 99, 355, 124)
        val subscriptionOpenChanged = if (modelBits != 32 && ((dirty and 0x40) == 0 || !comp.h(model))) 0 else 1
        var cachedSubscription: Any? = comp.K()
        if (subscriptionOpenChanged != 0 || cachedSubscription === empty) {
            cachedSubscription = { homeOpenSubscription(model) }
            comp.e0(cachedSubscription)
        }
        // subscriptionStable is 0, so SubscriptionCard checks subscription, modifier and onClick
        // itself; a non-null onClick makes it a focusable card that opens the subscription screen.
        SubscriptionCard(subscription, cardModifier, cachedSubscription as ft, comp, subscriptionStable)

        // Device + promo cards
        val linkedState: TvState? = state.state
        // telegram is 1 only when the state is loaded and linkedTelegram is true; it picks which
        // of the two escaped subtitle texts the devices card shows.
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

        // The quick-pick heading at (36, 416) and the all-servers link at (808, 409) sit just
        // above the quick row at y 448.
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
        // QuickRow gets a width of 900 from x 36, so its right edge at 936 lines up with the right
        // cards (580 + 355 = 935). Its flags combine state's slot, model's slot and the two
        // $stable values.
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

private fun homePowerClick(subscription: Subscription?, model: MainViewModel, onPower: ft): ux0 {
    // No subscription at all, or status "none", leads to the promo screen; an existing but
    // inactive subscription leads to payment; only an active one reaches onPower. A null
    // subscription, as while the state is loading, also goes to promo.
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
    // Link-style button on the home screen: a 32-high b60.b button whose content is
    // linkButtonContent; three slots cover text, modifier and onClick.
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
        val buttonShape = ae(corner, corner, corner, corner, corner)
        val containerColor = kz.g(2953251602L)
        val focusedColor = kz.g(4292205541L)
        // (dirty shr 6) and 0xe moves onClick's slot from bits 7–9 down to bits 1–3, the first
        // slot of b60.b, whose first argument is onClick.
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
    // Body test for a content lambda whose first parameter is a scope: it is skipped only when bit
    // 4 is set and bit 0 is clear.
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
        // Text and chevron both read their colour through comp.j(contentColor), so they always
        // share one colour, whatever value the button supplies.
        su0.b(text, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
            mv0.a(body, (comp.j(contentColor) as oe).a, fontSize, null, null, 0L, 0L, null, 16777212), comp, 0, 0, 65534)
        z20.e(comp, vj.E(z60.a, 4.0f))
        Icon_3MZ6nm0(Glyph.CHEVRON_RIGHT, (comp.j(contentColor) as oe).a, 14.0f, null, 0.0f, comp, 390, 24)
        comp.p(true)
    } else {
        comp.Q()
    }
    return ux0.a
}

@Suppress("UNCHECKED_CAST")
private fun LocationCard(location: Location, state: UiState, model: MainViewModel, parentComposer: UiComposer, changed: Int) {
    // Server-list card for one location: flag, title with an optional YouTube badge, a status line
    // with speed and quality, a green dot when the live connection goes through this location, and
    // a check mark when it is the chosen one. Clicking calls chooseServer with the location key.
    val composer = parentComposer as UiComposerImpl
    composer.beginRestartGroup(1215164710)
    var dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if (if ((changed and 8) == 0) composer.hasChanged(location) else composer.hasChangedInstance(location)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (if ((changed and 0x40) == 0) composer.hasChanged(state) else composer.hasChangedInstance(state)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (if ((changed and 0x200) == 0) composer.hasChanged(model) else composer.hasChangedInstance(model)) 256 else 128)
    }
    if (composer.shouldRun(dirty and 1, (dirty and 0x93) != 146)) {
        val servers: ServersUi = state.servers
        val speed: Speed? = servers.speedOf(location)
        // The check mark is shown only on the location of the active connection
        val connectedHere: Boolean
        // connectedHere compares the location of the entry behind vpn.serverKey with this card's
        // key, and only while CONNECTED; an entry lookup that returns null leaves it false.
        if (state.vpn.state == VpnStatus.State.CONNECTED) {
            val entry: ServerEntry? = servers.entry(state.vpn.serverKey)
            connectedHere = entry?.location == location.key
        } else {
            connectedHere = false
        }
        // selected reflects the user's choice rather than the live connection: with "auto" chosen
        // no card is selected, even if one of them shows the green dot.
        val selected = servers.choice == location.key
        // Three status cases: no measurement, a failed one (which is also drawn in amber below),
        // or speed and quality joined by a middle dot, for example 1,5 followed by the unit and
        // then 2K.
        val status = if (speed == null) {
            "\u0441\u043a\u043e\u0440\u043e\u0441\u0442\u044c \u043d\u0435 \u043f\u0440\u043e\u0432\u0435\u0440\u0435\u043d\u0430"
        } else if (!speed.ok) {
            "\u043d\u0435 \u043e\u0442\u0432\u0435\u0447\u0430\u0435\u0442"
        } else {
            listOf(speedText(speed), quality(speed)).joinToString(" \u00b7 ")
        }
        // The click lambda captures model and location; it is rebuilt when model's slot (0x380)
        // reads 256 or bit 9 is set with a new instance, or when location's slot (0xe) reads 4 or
        // bit 3 is set with a new instance.
        val invalid = (if ((dirty and 0x380) != 256 && ((dirty and 0x200) == 0 || !composer.hasChangedInstance(model))) 0 else 1) or
            (if ((dirty and 0xe) != 4 && ((dirty and 8) == 0 || !composer.hasChangedInstance(location))) 0 else 1)
        var onClick: Any? = composer.getRemembered()
        if (invalid != 0 || onClick === SlotMarker.EMPTY) {
            val choose: () -> Unit = { model.chooseServer(location.key) }
            onClick = choose
            composer.setRemembered(onClick)
        }
        // The card is 66 high; selected becomes its tonal flag. Defaults 40 includes bit 32, so
        // the explicit TvCard replaces the 0.0 scale with 1.02.
        TvCard(onClick as () -> Unit, SizeModifiers.height(SizeModifiers.NONE, 66.0f), Shapes.rounded(16.0f), null, selected, 0.0f,
            UiFactories.composableLambda(1748300866, { _: CardScope, innerComposer: UiComposer, flags: Int ->
                val shouldRender = (flags and 0x11) != 16
                val force = flags and 1
                val composer2 = innerComposer as UiComposerImpl
                if (composer2.shouldRun(force, shouldRender)) {
                    // Outer row: flag, texts and the check mark
                    val rowModifier: UiModifier = Paddings.symmetric(SizeModifiers.FILL, 14.0f, 0.0f)
                    val centerVertically: VerticalAlignment = UiLayout.CENTER_VERTICALLY
                    val start: HorizontalArrangement = Arrangements.START
                    val rowPolicy: RowPolicy = RowPolicies.row(start, centerVertically, composer2, 48)
                    val rowKey = composer2.compoundKey
                    val rowHash = (rowKey xor (rowKey ushr 32)).toInt()
                    val rowLocals: LocalsMap = composer2.localsMap()
                    val rowNodeModifier: UiModifier = Modifiers.materialize(composer2, rowModifier)
                    composer2.beginNode()
                    val inserting = composer2.inserting
                    val factory: NodeFactory = NodeFactories.LAYOUT_NODE
                    if (inserting) {
                        composer2.createNode(factory)
                    } else {
                        composer2.reuseNode()
                    }
                    val setPolicy: NodeSetter = UiLayout.SET_POLICY
                    NodeUpdater.set(composer2, setPolicy, rowPolicy)
                    val setLocals: NodeSetter = UiLayout.SET_LOCALS
                    NodeUpdater.set(composer2, setLocals, rowLocals)
                    val setKeyHash: NodeSetter = UiLayout.SET_KEY_HASH
                    NodeUpdater.set(composer2, setKeyHash, rowHash)
                    NodeUpdater.syncKeyHash(composer2)
                    val setModifier: NodeSetter = UiLayout.SET_MODIFIER
                    NodeUpdater.set(composer2, setModifier, rowNodeModifier)
                    // A 32 flag with defaults 4, so the omitted modifier becomes z60.a inside
                    // Flag.
                    Flag_uFdPcIQ(location.country, 32.0f, null, composer2, 48, 4)
                    val empty = EmptyModifier.INSTANCE
                    ComposeUtils.spacer(composer2, SizeModifiers.width(empty, 12.0f))
                    // Column with the title line and the status line
                    val columnModifier: UiModifier = UiLayout.weighted(true)
                    val columnPolicy: ColumnPolicy = ColumnPolicies.column(Arrangements.TOP, UiLayout.START, composer2, 0)
                    val columnKey = composer2.compoundKey
                    val columnHash = (columnKey xor (columnKey ushr 32)).toInt()
                    val columnLocals: LocalsMap = composer2.localsMap()
                    val columnNodeModifier: UiModifier = Modifiers.materialize(composer2, columnModifier)
                    composer2.beginNode()
                    if (composer2.inserting) {
                        composer2.createNode(factory)
                    } else {
                        composer2.reuseNode()
                    }
                    NodeUpdater.set(composer2, setPolicy, columnPolicy)
                    NodeUpdater.set(composer2, setLocals, columnLocals)
                    NodeSetup.setKeyHash(columnHash, composer2, setKeyHash, composer2)
                    NodeUpdater.set(composer2, setModifier, columnNodeModifier)
                    // Title line
                    val titlePolicy: RowPolicy = RowPolicies.row(start, centerVertically, composer2, 48)
                    val titleKey = composer2.compoundKey
                    val titleHash = (titleKey xor (titleKey ushr 32)).toInt()
                    val titleLocals: LocalsMap = composer2.localsMap()
                    val titleNodeModifier: UiModifier = Modifiers.materialize(composer2, empty)
                    composer2.beginNode()
                    if (composer2.inserting) {
                        composer2.createNode(factory)
                    } else {
                        composer2.reuseNode()
                    }
                    NodeUpdater.set(composer2, setPolicy, titlePolicy)
                    NodeUpdater.set(composer2, setLocals, titleLocals)
                    NodeSetup.setKeyHash(titleHash, composer2, setKeyHash, composer2)
                    NodeUpdater.set(composer2, setModifier, titleNodeModifier)
                    val title = location.title
                    val type = Type.INSTANCE
                    val titleStyle = TextStyleSpec.copyWith(type.cardTitle, 0L, Units.sp(15), null, null, 0L, 0L, null, 16777213)
                    TextViews.text(title, UiLayout.weighted(false), 0L, 0L, 0L, null, 0L, 2, false, 1, 0, null, titleStyle, composer2, 0, 3120, 55292)
                    // The badge is added only for ad-free locations; both branches keep one V
                    // paired with one p(false).
                    if (location.adFree) {
                        composer2.beginReplaceGroup(2085447563)
                        ComposeUtils.spacer(composer2, SizeModifiers.width(empty, 6.0f))
                        YouTubeBadge(false, composer2, 0, 1)
                        composer2.closeGroup(false)
                    } else {
                        composer2.beginReplaceGroup(2085558078)
                        composer2.closeGroup(false)
                    }
                    composer2.closeGroup(true)
                    // Status line
                    val statusPolicy: RowPolicy = RowPolicies.row(start, centerVertically, composer2, 48)
                    val statusKey = composer2.compoundKey
                    val statusHash = (statusKey xor (statusKey ushr 32)).toInt()
                    val statusLocals: LocalsMap = composer2.localsMap()
                    val statusNodeModifier: UiModifier = Modifiers.materialize(composer2, empty)
                    composer2.beginNode()
                    if (composer2.inserting) {
                        composer2.createNode(factory)
                    } else {
                        composer2.reuseNode()
                    }
                    NodeUpdater.set(composer2, setPolicy, statusPolicy)
                    NodeUpdater.set(composer2, setLocals, statusLocals)
                    NodeSetup.setKeyHash(statusHash, composer2, setKeyHash, composer2)
                    NodeUpdater.set(composer2, setModifier, statusNodeModifier)
                    // A 7-square green circle followed by a 5 gap marks the live connection in
                    // front of the status text.
                    if (connectedHere) {
                        composer2.beginReplaceGroup(921552721)
                        Boxes.box(UiFactories.background(SizeModifiers.size(empty, 7.0f), Palette.green, Shapes.CIRCLE), composer2, 0)
                        ComposeUtils.spacer(composer2, SizeModifiers.width(empty, 5.0f))
                        composer2.closeGroup(false)
                    } else {
                        composer2.beginReplaceGroup(921710325)
                        composer2.closeGroup(false)
                    }
                    val small = type.small
                    val palette: Palette
                    val statusColor: Long
                    // palette ends up as Palette.INSTANCE on both paths; only the status colour
                    // differs, amber for a failed check and muted otherwise.
                    if (speed != null && !speed.ok) {
                        palette = Palette.INSTANCE
                        statusColor = palette.amber
                    } else {
                        palette = Palette.INSTANCE
                        statusColor = palette.muted
                    }
                    TextViews.text(status, null, 0L, 0L, 0L, null, 0L, 2, false, 1, 0, null,
                        TextStyleSpec.copyWith(small, statusColor, 0L, null, null, 0L, 0L, null, 16777214), composer2, 0, 3120, 55294)
                    composer2.closeGroup(true)
                    composer2.closeGroup(true)
                    // The check icon uses palette.text and appears only for the chosen location;
                    // both branches are closed by the single p(false) after them.
                    if (selected) {
                        composer2.beginReplaceGroup(-1570642876)
                        Icon_3MZ6nm0(Glyph.CHECK, palette.text, 20.0f, null, 0.0f, composer2, 390, 24)
                    } else {
                        composer2.beginReplaceGroup(-1445252380)
                    }
                    composer2.closeGroup(false)
                    composer2.closeGroup(true)
                } else {
                    composer2.skipGroup()
                }
            }, composer), composer, 1572912, 40)
    } else {
        composer.skipGroup()
    }
    val scope: RestartScope? = composer.finishRestartGroup()
    if (scope != null) {
        // The stored lambda calls LocationCard again with the same arguments and bit 0 set on the
        // original flags.
        scope.block = { restartComposer: UiComposer, _: Int ->
            LocationCard(location, state, model, restartComposer, ComposeUtils.updateFlags(changed or 1))
        }
    }
}

private fun LocationRows(list: List<Location>, state: UiState, model: MainViewModel, parentComposer: UiComposer, changed: Int) {
    // Lays locations out three per row with 12 between cards. Each card sits in a weighted box,
    // and a short last row is padded with weighted spacers so its cards keep a third of the width.
    // Seven locations give rows of 3, 3 and 1, the last padded with two spacers; an empty list
    // emits nothing.
    val setModifier: NodeSetter = UiLayout.SET_MODIFIER
    val setKeyHash: NodeSetter = UiLayout.SET_KEY_HASH
    val setLocals: NodeSetter = UiLayout.SET_LOCALS
    val setPolicy: NodeSetter = UiLayout.SET_POLICY
    val composer = parentComposer as UiComposerImpl
    composer.beginRestartGroup(-361147546)
    var dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if (if ((changed and 8) == 0) composer.hasChanged(list) else composer.hasChangedInstance(list)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (if ((changed and 0x40) == 0) composer.hasChanged(state) else composer.hasChangedInstance(state)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (if ((changed and 0x200) == 0) composer.hasChanged(model) else composer.hasChangedInstance(model)) 256 else 128)
    }
    if (composer.shouldRun(dirty and 1, (dirty and 0x93) != 146)) {
        // chunked(3) keeps the list order, so the first three locations form the first row.
        for (row in list.chunked(3)) {
            val rowPolicy: RowPolicy = RowPolicies.row(SpacedArrangement(12.0f, SpacingRule(0.toByte())), UiLayout.TOP, composer, 6)
            val rowKey = composer.compoundKey
            val rowHash = (rowKey xor (rowKey ushr 32)).toInt()
            val rowLocals: LocalsMap = composer.localsMap()
            val rowNodeModifier: UiModifier = Modifiers.materialize(composer, EmptyModifier.INSTANCE)
            composer.beginNode()
            val inserting = composer.inserting
            val factory: NodeFactory = NodeFactories.LAYOUT_NODE
            if (inserting) {
                composer.createNode(factory)
            } else {
                composer.reuseNode()
            }
            NodeUpdater.set(composer, setPolicy, rowPolicy)
            NodeUpdater.set(composer, setLocals, rowLocals)
            NodeSetup.setKeyHash(rowHash, composer, setKeyHash, composer)
            NodeUpdater.set(composer, setModifier, rowNodeModifier)
            composer.beginReplaceGroup(834664893)
            for (location in row) {
                val cellModifier: UiModifier = UiLayout.weighted(true)
                val cellPolicy: LayoutPolicy = Boxes.boxPolicy(UiLayout.TOP_START, false)
                val cellKey = composer.compoundKey
                val cellHash = (cellKey xor (cellKey ushr 32)).toInt()
                val cellLocals: LocalsMap = composer.localsMap()
                val cellNodeModifier: UiModifier = Modifiers.materialize(composer, cellModifier)
                composer.beginNode()
                if (composer.inserting) {
                    composer.createNode(factory)
                } else {
                    composer.reuseNode()
                }
                NodeUpdater.set(composer, setPolicy, cellPolicy)
                NodeUpdater.set(composer, setLocals, cellLocals)
                NodeSetup.setKeyHash(cellHash, composer, setKeyHash, composer)
                NodeUpdater.set(composer, setModifier, cellNodeModifier)
                // Slot 1 stays 0, so LocationCard checks the location itself; slots 2 and 3 copy
                // this function's state and model slots, which sit at the same bit positions, and
                // the $stable values are OR-ed in.
                LocationCard(location, state, model, composer,
                    (UiState.`$stable` shl 3) or (dirty and 0x70) or (MainViewModel.`$stable` shl 6) or (dirty and 0x380))
                composer.closeGroup(true)
            }
            composer.closeGroup(false)
            // Empty cells keep the cards of a short last row at the same width
            composer.beginReplaceGroup(834667872)
            // Always between 0 and 2, since chunked(3) never produces an empty row.
            val missing = 3 - row.size
            for (i in 0 until missing) {
                ComposeUtils.spacer(composer, UiLayout.weighted(true))
            }
            composer.closeGroup(false)
            composer.closeGroup(true)
        }
    } else {
        composer.skipGroup()
    }
    val scope: RestartScope? = composer.finishRestartGroup()
    if (scope != null) {
        scope.block = { restartComposer: UiComposer, _: Int ->
            LocationRows(list, state, model, restartComposer, ComposeUtils.updateFlags(changed or 1))
        }
    }
}

fun MainScreen(state: UiState, model: MainViewModel, settingsInfo: String?, settingsExtra: String?, onAction: () -> Unit, parentComposer: UiComposer, changed: Int) {
    // Root of the main UI: a full-size box that draws the top bar, the side menu at (20, 110), the
    // content for state.screen and, last so that it lies above the rest, an offline notice at
    // (300, 30), 360 wide. settingsInfo and settingsExtra reach only the settings screen, and
    // onAction only home, where it becomes the power action.
    val composer = parentComposer as UiComposerImpl
    composer.beginRestartGroup(-1837076801)
    var dirty: Int
    if ((changed and 6) == 0) {
        dirty = (if (if ((changed and 8) == 0) composer.hasChanged(state) else composer.hasChangedInstance(state)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if ((changed and 0x30) == 0) {
        dirty = dirty or (if (if ((changed and 0x40) == 0) composer.hasChanged(model) else composer.hasChangedInstance(model)) 32 else 16)
    }
    if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composer.hasChanged(settingsInfo)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.hasChanged(settingsExtra)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.hasChangedInstance(onAction)) 16384 else 8192)
    }
    // 0x2493 keeps bit 0 and the low bit of each of the five slots; 9362 is 2 + 16 + 128 + 1024 +
    // 8192, so the body is skipped only when no parameter reports a change and bit 0 is clear.
    if (composer.shouldRun(dirty and 1, (dirty and 0x2493) != 9362)) {
        val fill: FillModifier = SizeModifiers.FILL
        val rootPolicy: LayoutPolicy = Boxes.boxPolicy(UiLayout.TOP_START, false)
        val rootKey = composer.compoundKey
        val rootHash = (rootKey xor (rootKey ushr 32)).toInt()
        val rootLocals: LocalsMap = composer.localsMap()
        val rootNodeModifier: UiModifier = Modifiers.materialize(composer, fill)
        composer.beginNode()
        val inserting = composer.inserting
        val factory: NodeFactory = NodeFactories.LAYOUT_NODE
        if (inserting) {
            composer.createNode(factory)
        } else {
            composer.reuseNode()
        }
        val setPolicy: NodeSetter = UiLayout.SET_POLICY
        NodeUpdater.set(composer, setPolicy, rootPolicy)
        val setLocals: NodeSetter = UiLayout.SET_LOCALS
        NodeUpdater.set(composer, setLocals, rootLocals)
        val setKeyHash: NodeSetter = UiLayout.SET_KEY_HASH
        NodeUpdater.set(composer, setKeyHash, rootHash)
        NodeUpdater.syncKeyHash(composer)
        val setModifier: NodeSetter = UiLayout.SET_MODIFIER
        NodeUpdater.set(composer, setModifier, rootNodeModifier)
        val stateStable = UiState.`$stable`
        val stateFlags = dirty and 0xe
        val modelStable = MainViewModel.`$stable` shl 3
        val modelFlags = dirty and 0x70
        // contentFlags passes state's and model's slots unchanged, because every content panel
        // takes state and model as its first two parameters.
        val contentFlags = stateStable or stateFlags or modelStable or modelFlags
        TopBar(state, model, composer, contentFlags)
        val empty = EmptyModifier.INSTANCE
        // 0x180 fills the third slot, the modifier, so SideMenu is not asked to compare it.
        SideMenu(state, model, Placement.position(empty, 20.0f, 110.0f), composer, stateStable or 0x180 or stateFlags or modelStable or modelFlags)
        val screen = state.screen
        when (screen) {
            Screen.HOME -> {
                composer.beginReplaceGroup(1079393241)
                // (dirty shr 6) and 0x380 moves onAction's slot (bits 13–15) down to HomeContent's
                // third slot (bits 7–9): a change value of 16384 shifted right by 6 is 256,
                // HomeContent's change value for onPower.
                HomeContent(state, model, onAction, composer, contentFlags or ((dirty shr 6) and 0x380))
                composer.closeGroup(false)
            }
            Screen.SERVERS -> {
                composer.beginReplaceGroup(1079395247)
                ServersContent(state, model, composer, contentFlags)
                composer.closeGroup(false)
            }
            Screen.DEVICES -> {
                composer.beginReplaceGroup(1079396943)
                DevicesContent(state, model, composer, contentFlags)
                composer.closeGroup(false)
            }
            Screen.SUBSCRIPTION -> {
                composer.beginReplaceGroup(1079398804)
                SubscriptionContent(state, model, composer, contentFlags)
                composer.closeGroup(false)
            }
            Screen.PROMO -> {
                composer.beginReplaceGroup(1079400589)
                PromoContent(state, model, composer, contentFlags)
                composer.closeGroup(false)
            }
            Screen.SUPPORT -> {
                composer.beginReplaceGroup(1079402223)
                SupportContent(state, model, composer, contentFlags)
                composer.closeGroup(false)
            }
            Screen.SETTINGS -> {
                composer.beginReplaceGroup(1079403972)
                // settingsInfo and settingsExtra are the third and fourth parameters here and in
                // SettingsContent, so their slots 0x380 and 0x1c00 pass through without shifting.
                SettingsContent(state, model, settingsInfo, settingsExtra, composer, contentFlags or (dirty and 0x380) or (dirty and 0x1c00))
                composer.closeGroup(false)
            }
            else -> {
                composer.beginReplaceGroup(1079392171)
                composer.closeGroup(false)
                throw NoWhenBranchMatchedException()
            }
        }
        // Offline notice on top of the current screen
        if (state.offline != null) {
            // The banner box is drawn after the content panel, so it overlaps whatever screen is
            // open; the text uses amber on a card-coloured background.
            composer.beginReplaceGroup(-898119072)
            val bannerModifier: UiModifier = SizeModifiers.width(Placement.position(empty, 300.0f, 30.0f), 360.0f)
            val bannerPolicy: LayoutPolicy = Boxes.boxPolicy(UiLayout.BANNER_ALIGN, false)
            val bannerKey = composer.compoundKey
            val bannerHash = (bannerKey xor (bannerKey ushr 32)).toInt()
            val bannerLocals: LocalsMap = composer.localsMap()
            val bannerNodeModifier: UiModifier = Modifiers.materialize(composer, bannerModifier)
            composer.beginNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.reuseNode()
            }
            NodeUpdater.set(composer, setPolicy, bannerPolicy)
            NodeUpdater.set(composer, setLocals, bannerLocals)
            NodeSetup.setKeyHash(bannerHash, composer, setKeyHash, composer)
            NodeUpdater.set(composer, setModifier, bannerNodeModifier)
            val offline = state.offline
            val small = Type.small
            val palette = Palette.INSTANCE
            val offlineStyle = TextStyleSpec.copyWith(small, palette.amber, 0L, null, null, 0L, 0L, null, 16777214)
            TextViews.text(offline, Paddings.symmetric(UiFactories.background(empty, palette.card, Shapes.rounded(10.0f)), 12.0f, 5.0f), 0L, 0L, 0L, null,
                0L, 2, false, 1, 0, null, offlineStyle, composer, 0, 3120, 55292)
            composer.closeGroup(true)
            composer.closeGroup(false)
        } else {
            composer.beginReplaceGroup(-897741399)
            composer.closeGroup(false)
        }
        composer.closeGroup(true)
    } else {
        composer.skipGroup()
    }
    val scope: RestartScope? = composer.finishRestartGroup()
    if (scope != null) {
        scope.block = { restartComposer: UiComposer, _: Int ->
            MainScreen(state, model, settingsInfo, settingsExtra, onAction, restartComposer, ComposeUtils.updateFlags(changed or 1))
        }
    }
}

@Composable
private fun MenuItem(glyph: Glyph, label: String, selected: Boolean, onClick: () -> Unit) {
    // Side-menu entry 44 high. The current screen gets a faint white fill and brighter text; focus
    // turns the item light with dark text and scales it by 1.03. Icon and label read
    // LocalContentColor, so both switch colour together with the surface, and the label is
    // SemiBold only when selected.
    val shape = RoundedCornerShape(14.dp)
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(44.dp),
        shape = ClickableSurfaceDefaults.shape(shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selected) Color(0x24FFFFFF) else Color.Transparent,
            contentColor = if (selected) Palette.Text else Color(0xFFC9D0DC),
            focusedContainerColor = Palette.Text,
            focusedContentColor = Palette.Background
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.03f)
    ) {
        Row(
            modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(glyph, LocalContentColor.current, 22.dp)
            Spacer(Modifier.width(14.dp))
            androidx.tv.material3.Text(
                label,
                style = Type.Body.copy(
                    color = LocalContentColor.current,
                    fontSize = 17.sp,
                    fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal
                )
            )
        }
    }
}

@Composable
fun MessageScreen(title: String, message: String, button: String, onClick: () -> Unit) {
    // Full-screen message with a single button; focus is requested once on entry with the default
    // key, so OK on the remote works without first moving focus.
    val focusRequester = remember { FocusRequester() }
    RequestFocusOnce(focusRequester)
    Column(
        modifier = Modifier.fillMaxSize().padding(64.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Brand(true)
        Spacer(Modifier.height(36.dp))
        androidx.tv.material3.Text(title, textAlign = TextAlign.Center, style = Type.Hero)
        Spacer(Modifier.height(12.dp))
        androidx.tv.material3.Text(
            message,
            textAlign = TextAlign.Center,
            style = Type.Body.copy(color = Palette.Muted, fontSize = 18.sp)
        )
        Spacer(Modifier.height(30.dp))
        TvButton(button, onClick, Modifier.focusRequester(focusRequester), primary = true)
    }
}

@Composable
private fun PlanTerms(plan: Plan) {
    // Terms of the focused plan, shown until a payment link is requested. The day word comes from
    // MainViewModel.days for the count, as on the plan buttons.
    androidx.tv.material3.Text(
        "${plan.days} ${MainViewModel.days(plan.days)} — ${plan.priceText}",
        textAlign = TextAlign.Center,
        style = Type.Title
    )
    Spacer(Modifier.height(6.dp))
    // A plan with renewalDays is described as SBP-only; any other plan as card or SBP.
    androidx.tv.material3.Text(
        if (plan.renewalDays != null) "Оплата через СБП по QR-коду" else "Оплата картой или через СБП",
        style = Type.Muted
    )
    Spacer(Modifier.height(18.dp))
    androidx.tv.material3.Text("Нажмите ОК — появится QR-код", style = Type.Body.copy(fontSize = 18.sp))
}

@Composable
private fun PowerButton(look: PowerLook, modifier: Modifier, onClick: () -> Unit) {
    // angle is kept in remembered state, so the spinner keeps its position across recompositions
    // instead of restarting at 0.
    var angle by remember { mutableFloatStateOf(0f) }
    if (look.busy) {
        // Spins the busy indicator by 18 degrees every 50 ms
        LaunchedEffect(Unit) {
            // 18 degrees every 50 ms is one full turn per second (20 steps), and the modulo keeps
            // the angle within 0 to 360. The effect sits inside if (look.busy), so when busy turns
            // false it leaves composition and its loop is cancelled.
            while (true) {
                delay(50)
                angle = (angle + 18f) % 360f
            }
        }
    }
    Surface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(CircleShape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color(0xF2070C12),
            contentColor = Palette.Text,
            focusedContainerColor = Color(0xFF0D1620),
            focusedContentColor = Palette.Text
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.05f),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(
                border = BorderStroke(3.dp, Palette.Focus.copy(alpha = 0.9f)),
                shape = CircleShape
            )
        )
    ) {
        // The arc is drawn inside a 7 inset with a 4-wide stroke; it is drawn only while busy, so
        // the canvas is empty otherwise.
        Canvas(Modifier.fillMaxSize().padding(7.dp)) {
            if (look.busy) {
                drawArc(
                    color = Palette.Focus,
                    startAngle = angle,
                    sweepAngle = 90f,
                    useCenter = false,
                    style = Stroke(width = 4.dp.toPx())
                )
            }
        }
        // The power glyph is grey only when the look is neither on nor busy; connected and
        // connecting states draw it in white.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Icon(
                Glyph.POWER,
                if (!look.on && !look.busy) Color(0xFFC4CBD6) else Color.White,
                64.dp,
                strokeWidth = 2.1f
            )
        }
    }
}

private fun PowerGlow(look: PowerLook, modifier: c70, composer: bh, flags: Int) {
    // Draws the radial glow behind the power button through e4.c. The draw lambda captures look
    // and is rebuilt only when look's slot reads 4; (dirty shr 3) and 0xe moves the modifier's
    // slot 2 down to slot 1 for e4.c, whose first argument is the modifier.
    val composerImpl = composer as mu
    composerImpl.W(315831535)
    var dirty = if ((flags and 6) == 0) {
        (if (composerImpl.f(look)) 4 else 2) or flags
    } else {
        flags
    }
    if ((flags and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.f(modifier)) 32 else 16)
    }
    if (composerImpl.N(dirty and 1, (dirty and 0x13) != 18)) {
        val lookChanged = (dirty and 0xe) == 4
        var onDraw = composerImpl.K()
        if (lookChanged || onDraw === ah.a) {
            onDraw = object : rt {
                override fun invoke(value: Any?): Any? = drawPowerGlow(look, value as un)
            }
            composerImpl.e0(onDraw)
        }
        // The modifier is the only node-shaping input here; all colour and size logic lives in
        // drawPowerGlow.
        e4.c(modifier, onDraw as rt, composerImpl, (dirty shr 3) and 0xe)
    } else {
        composerImpl.Q()
    }
    val restartScope = composerImpl.r()
    if (restartScope != null) {
        restartScope.d = { restartComposer, restartFlags ->
            powerGlowRestart(look, modifier, flags, restartComposer as bh, restartFlags as Int)
        }
    }
}

// Radial glow: a band around a third of the size, widened by 18 density units, fading out on both sides.
private fun drawPowerGlow(look: PowerLook, scope: un): ux0 {
    // ringRadius is a third of sp0.b(scope.b()) and radius half of it, so for a value of 300 the
    // ring sits at 100 and the gradient ends at 150. Stops are fractions of radius: 0 and
    // 0.8·100/150 ≈ 0.533 use edgeColor, the ring at 0.667 uses glow·0.42, the outer stop at
    // (scope.a()·18 + 100)/150 uses glow·0.14, and 1.0 uses edgeColor again. With scope.a() at 1
    // the outer stop is 118/150 ≈ 0.787.
    val ringRadius = sp0.b(scope.b()) * 0.33333334f
    val radius = sp0.b(scope.b()) / 2.0f
    val edgeColor = oe.f
    val start = ke0(0.0f, oe(edgeColor))
    val inner = ke0(0.8f * ringRadius / radius, oe(edgeColor))
    val ring = ke0(ringRadius / radius, oe(oe.b(look.glow * 0.42f, look.ring)))
    val outer = ke0((scope.a() * 18.0f + ringRadius) / radius, oe(oe.b(look.glow * 0.14f, look.ring)))
    val end = ke0(1.0f, oe(edgeColor))
    val stops = arrayOf(start, inner, ring, outer, end)
    val center = scope.J()
    // Colours and offsets are split out of the ke0 pairs through f and e into two lists of five,
    // kept in the same order so index i of one matches index i of the other.
    val colors = ArrayList<oe>(5)
    for (index in 0 until 5) {
        colors.add(stops[index].f as oe)
    }
    val offsets = ArrayList<Float>(5)
    for (index in 0 until 5) {
        offsets.add((stops[index].e as Number).toFloat())
    }
    // The gradient is centred on scope.J() and given the same radius that the stops were divided
    // by, so a stop of 1.0 falls exactly on the edge.
    up.l(scope, sh0(colors, offsets, center, radius), radius)
    return ux0.a
}

private fun powerGlowRestart(look: PowerLook, modifier: c70, flags: Int, composer: bh, restartArg: Int): ux0 {
    PowerGlow(look, modifier, composer, z20.H(flags or 1))
    return ux0.a
}

// Promo-code screen: eight digit cells, a status line and an on-screen keypad; digits can also be typed on the remote.
private fun PromoContent(state: UiState, vm: MainViewModel, composer: bh, flags: Int) {
    // Promo-code screen with an explicit composer: a key handler on the whole content feeds digits
    // from the remote, the left column shows the title, eight cells, the status and, after
    // success, a home button, and the right column holds the 4-row keypad. Two focus requesters
    // decide where focus goes before and after success.
    val setModifier = m2.y
    val setKeyHash = m2.B
    val setLocals = m2.z
    val setMeasurePolicy = m2.A
    val columnAlignment = m2.q
    val rowAlignment = m2.o
    val composerImpl = composer as mu
    composerImpl.W(1728624632)
    val stateDirty = if ((flags and 6) == 0) {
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
        // Before success focus goes to the keypad's first key; afterwards it moves to the home
        // button, which carries digitFocus. Keying on success makes that move happen once, at the
        // moment the code is accepted.
        RequestFocusOnce(if (promo.success) digitFocus else keyboardFocus, promo.success, composerImpl, 0, 0)
        val content = CONTENT
        val vmDirty = dirty and 0x70
        val handlerStale = vmDirty == 32 || ((dirty and 0x40) != 0 && composerImpl.h(vm))
        var keyHandler = composerImpl.K()
        // The handler captures vm, so it is rebuilt only when model's slot reports a change or the
        // slot still holds the marker.
        if (handlerStale || keyHandler === empty) {
            keyHandler = object : rt {
                override fun invoke(value: Any?): Any? = onKeyEvent((value as q00).a)

                // Only events for which e4.v returns 2 are handled. Digit keys map by offset, so
                // KEYCODE_7 gives '0' + 7 = '7', and the numpad range maps the same way;
                // KEYCODE_DEL sends '<', the same character as the keypad's erase key. Handled
                // keys return true and every other key returns false.
                fun onKeyEvent(event: KeyEvent): Boolean =
                    if (e4.v(event) == 2) {
                        val code = event.keyCode
                        val changed = when (code) {
                            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                                vm.promoKey('0' + (code - KeyEvent.KEYCODE_0))
                                true
                            }
                            in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> {
                                vm.promoKey('0' + (code - KeyEvent.KEYCODE_NUMPAD_0))
                                true
                            }
                            KeyEvent.KEYCODE_DEL -> {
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
        // The handler is attached to the CONTENT frame itself, so digits are taken from the remote
        // whichever keypad key or button currently holds focus.
        val keyModifier = e4.B(content, keyHandler as rt)

        // Outer row: input column on the left, keypad on the right.
        val rowPolicy = qk0.a(f21.a, rowAlignment, composerImpl, 0)
        val rowHash = composerImpl.T
        val rowKey = (rowHash xor (rowHash ushr 32)).toInt()
        val rowLocals = composerImpl.l()
        val rowModifier = yw0.B(composerImpl, keyModifier)
        composerImpl.X()
        val inserting = composerImpl.S
        val nodeFactory = o10.V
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
        // Eight cells in one row, with an extra 10 gap before index 4 so the code reads as two
        // groups of four. Every index opens and closes a group whether or not it adds the gap.
        repeat(8) { index ->
            if (index == 4) {
                composerImpl.V(1194075351)
                z20.e(composerImpl, vj.E(modifier, 10.0f))
            } else {
                composerImpl.V(-1638341912)
            }
            composerImpl.p(false)
            val ch = promo.input.getOrNull(index)
            // The cell at input.length is the next one to fill and gets the blue border; with
            // input "123" that is index 3. With all eight filled no index matches, and success
            // removes the highlight as well.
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
            // getOrNull gives null past the end of the input, so cells not yet typed show an empty
            // string.
            su0.b(ch?.toString().orEmpty(), null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                mv0.a(Type.hero, 0L, n30.q(28), null, null, 0L, 0L, null, 16777213), composerImpl, 0, 0,
                65534)
            composerImpl.p(true)
        }
        composerImpl.p(false)
        composerImpl.p(true)
        z20.e(composerImpl, vj.r(modifier, 24.0f))
        // busy wins over message. A message is green on success and amber otherwise; with neither,
        // only an empty group is emitted.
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
            composerImpl.V(-618767388)
            composerImpl.p(false)
        }
        // After success a home button appears under the status with digitFocus attached; defaults
        // 224 forces enabled to true and resets the height to 52.
        if (promo.success) {
            composerImpl.V(-618729723)
            z20.e(composerImpl, vj.r(modifier, 24.0f))
            val homeModifier = e4.p(modifier, digitFocus)
            val homeColor = Palette.GreenDeep
            val homeStale = vmDirty == 32 || ((dirty and 0x40) != 0 && composerImpl.h(vm))
            var onHome = composerImpl.K()
            if (homeStale || onHome === empty) {
                onHome = { promoBack(vm) }
                composerImpl.e0(onHome)
            }
            TvButton_lfJchBM("На главную", onHome as ft, homeModifier, homeColor, true, false, null, 0.0f, composerImpl,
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
        // Four rows of three keys; each row is its own node and group, and the inner loop emits
        // one TvButton per character.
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
                // Only the first key of the first row, '1', carries keyboardFocus, the target of
                // the focus request before success.
                if (rowIndex == 0 && index == 0) {
                    buttonModifier = e4.p(buttonModifier, keyboardFocus)
                }
                // Every key is disabled while a check is running and after success. The OK key is
                // drawn as primary only once all 8 digits are typed, although it stays enabled
                // before that.
                val enabled = !promo.busy && !promo.success
                val submitReady = ch == '>' && promo.input.length == 8
                val buttonColor = Palette.GreenDeep
                // The character is kept in its own slot next to the lambda: when C() does not
                // return the same Char, f0 stores ch and the press lambda is rebuilt, so a reused
                // slot never keeps the lambda of a different key.
                val cachedChar = composerImpl.C()
                val charChanged = if (cachedChar is Char && ch == cachedChar) {
                    false
                } else {
                    composerImpl.f0(ch)
                    true
                }
                val pressStale = charChanged or (vmDirty == 32 || ((dirty and 0x40) != 0 && composerImpl.h(vm)))
                var onPress = composerImpl.K()
                if (pressStale || onPress === empty) {
                    onPress = { promoKeyAction(ch, vm) }
                    composerImpl.e0(onPress)
                }
                // Defaults 64 touches only the shape bit, so primary = submitReady and enabled are
                // used as passed, with a height of 58.
                TvButton_lfJchBM(label, onPress as ft, buttonModifier, buttonColor, submitReady, enabled, null, 58.0f, composerImpl,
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
        restartScope.d = { c: bh, i: Int -> promoContentAt(state, vm, flags, c, i) }
    }
}

private fun promoBack(model: MainViewModel): UnitValue {

    model.back()
    return UnitValue.INSTANCE
}

// '>' on the on-screen keyboard submits the code, any other key is typed into it
private fun promoKeyAction(key: Char, model: MainViewModel): UnitValue {

    // Only '>' submits; '<' and the digits all go through promoKey, the same call the remote key
    // handler uses.
    if (key == '>') {
        model.submitPromo()
    } else {
        model.promoKey(key)
    }
    return UnitValue.INSTANCE
}

private fun promoContentAt(
    state: UiState,
    model: MainViewModel,
    changed: Int,
    composer: Composer?,
    changed2: Int,
): UnitValue {

    PromoContent(state, model, composer!!, ComposeHelpers.updateChangedFlags(changed or 1))
    return UnitValue.INSTANCE
}

private fun QuickItem(
    modifier: unnamed.Modifier,
    selected: Boolean,
    onClick: Action,
    content: ComposableBlock,
    title: String,
    subtitle: String,
    adFree: Boolean,
    composer: Composer?,
    changed: Int,
    mask: Int,
) {

    // Card in the home quick row: an icon slot, a title, a subtitle with an optional YouTube badge
    // and a check when selected, filling the row's height. Mask bit 0x40 means adFree was omitted,
    // which fills its slot with 0x180000 and forces the value to false.
    var adFree2 = adFree
    var dirty = changed
    val composer2 = composer as ComposerImpl
    composer2.startRestartGroup(1659894812)
    // Skip flags: which parameters changed since the last composition
    if (changed and 6 == 0) {
        dirty = (if (composer2.changed(modifier)) 4 else 2) or changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or if (composer2.changed(selected)) 32 else 16
    }
    if (changed and 0x180 == 0) {
        dirty = dirty or if (composer2.changedInstance(onClick)) 256 else 128
    }
    if (changed and 0xc00 == 0) {
        dirty = dirty or if (composer2.changedInstance(content)) 2048 else 1024
    }
    if (changed and 0x6000 == 0) {
        dirty = dirty or if (composer2.changed(title)) 16384 else 8192
    }
    if (changed and 0x30000 == 0) {
        dirty = dirty or if (composer2.changed(subtitle)) 131072 else 65536
    }
    val adFreeDefault = mask and 0x40
    if (adFreeDefault != 0) {
        dirty = dirty or 0x180000
    } else if (changed and 0x180000 == 0) {
        dirty = dirty or if (composer2.changed(adFree2)) 1048576 else 524288
    }
    // 0x92493 keeps bit 0 and the low bit of each of the seven slots; 599186 is 2 + 16 + 128 +
    // 1024 + 8192 + 65536 + 524288, so the body is skipped only when nothing reports a change and
    // bit 0 is clear.
    if (composer2.shouldExecute(dirty and 1, dirty and 0x92493 != 599186)) {
        if (adFreeDefault != 0) {
            adFree2 = false
        }
        // dirty shr 6 and 0xe moves onClick's slot 3 to TvCard's slot 1; dirty shl 9 and 0xe000
        // moves selected's slot 2 (bits 4–6) up to bits 13–15, the slot of TvCard's fifth
        // parameter, tonal. Defaults 40 includes bit 32, so the 0.0 scale becomes 1.02.
        TvCard(
            onClick,
            modifier.then(Sizes.fillHeight),
            Shapes.rounded(16.0F),
            null,
            selected,
            0.0F,
            Closeables.rememberLambda(710689664, { s: CardScope, c: Composer?, i: Int -> quickItemContent(content, selected, title, adFree2, subtitle, s, c, i) }, composer2),
            composer2,
            dirty shr 6 and 0xe or 0x180000 or (dirty shl 9 and 0xe000),
            40,
        )
    } else {
        composer2.skipToGroupEnd()
    }
    val restartScope = composer2.endRestartGroup()
    if (restartScope != null) {
        // The restart lambda captures adFree after the default was applied, and passes the mask
        // again so the default is reapplied the same way.
        val adFreeFinal = adFree2
        restartScope.block = { restartComposer: Any?, restartChanged: Any? ->
            quickItemAt(
                modifier,
                selected,
                onClick,
                content,
                title,
                subtitle,
                adFreeFinal,
                changed,
                mask,
                restartComposer as Composer,
                restartChanged as Int,
            )
        }
    }
}

private fun quickItemContent(
    content: ComposableBlock,
    selected: Boolean,
    title: String,
    adFree: Boolean,
    subtitle: String,
    scope: CardScope,
    composer: Composer?,
    changed: Int,
): UnitValue {

    // Body test for a card content lambda: it is skipped only when bit 4 is set and bit 0 is
    // clear.
    val skip = changed and 0x11 != 16
    val composer2 = composer as ComposerImpl
    if (composer2.shouldExecute(changed and 1, skip)) {
        val rowPadding = Paddings.padding(Sizes.fillWidth, 12.0F, 0.0F)
        val rowAlignment = LayoutConstants.centerVertically
        val rowArrangement = Arrangements.start
        val rowPolicy = RowPolicies.rowMeasurePolicy(rowArrangement, rowAlignment, composer2, 48)
        val hash = composer2.compoundKeyHash
        val keyHash = (hash xor (hash ushr 32)).toInt()
        val localMap = composer2.currentLocalMap()
        val rowModifier = ModifierMaterializer.materialize(composer2, rowPadding)
        composer2.startReusableNode()
        val nodeFactory = NodeFactories.nodeFactory
        if (composer2.inserting) {
            composer2.createNode(nodeFactory)
        } else {
            composer2.useNode()
        }
        val setMeasurePolicy = LayoutConstants.setMeasurePolicy
        Updater.set(composer2, setMeasurePolicy, rowPolicy)
        val setLocalMap = LayoutConstants.setLocalMap
        Updater.set(composer2, setLocalMap, localMap)
        val setKeyHash = LayoutConstants.setKeyHash
        Updater.set(composer2, setKeyHash, keyHash)
        Updater.updateKeyHash(composer2)
        val setModifier = LayoutConstants.setModifier
        Updater.set(composer2, setModifier, rowModifier)
        // The icon slot (auto badge or flag) is invoked with flags 0, so it decides on its own
        // whether to redraw.
        content.invoke(composer2, 0)
        val companion = ModifierCompanion.INSTANCE
        ComposeHelpers.spacer(composer2, Sizes.width(companion, 10.0F))

        // Title and subtitle column takes the remaining width
        val weight = WeightElement(1.0F, true)
        val columnPolicy = ColumnPolicies.columnMeasurePolicy(Arrangements.top, LayoutConstants.start, composer2, 0)
        val columnHash = composer2.compoundKeyHash
        val columnKeyHash = (columnHash xor (columnHash ushr 32)).toInt()
        val columnLocalMap = composer2.currentLocalMap()
        val columnModifier = ModifierMaterializer.materialize(composer2, weight)
        composer2.startReusableNode()
        if (composer2.inserting) {
            composer2.createNode(nodeFactory)
        } else {
            composer2.useNode()
        }
        Updater.set(composer2, setMeasurePolicy, columnPolicy)
        Updater.set(composer2, setLocalMap, columnLocalMap)
        HashUpdater.setKeyHash(columnKeyHash, composer2, setKeyHash, composer2)
        Updater.set(composer2, setModifier, columnModifier)
        Texts.text(
            title, null, 0L, 0L, 0L, null, 0L, 2, false, 1, 0, null,
            TextStyles.copy(Type.cardTitle, 0L, TextUnits.sp(14.5), null, null, 0L, 0L, null, 16777213),
            composer2, 0, 3120, 55294,
        )

        val subRowPolicy = RowPolicies.rowMeasurePolicy(rowArrangement, rowAlignment, composer2, 48)
        val subRowHash = composer2.compoundKeyHash
        val subRowKeyHash = (subRowHash xor (subRowHash ushr 32)).toInt()
        val subRowLocalMap = composer2.currentLocalMap()
        val subRowModifier = ModifierMaterializer.materialize(composer2, companion)
        composer2.startReusableNode()
        if (composer2.inserting) {
            composer2.createNode(nodeFactory)
        } else {
            composer2.useNode()
        }
        Updater.set(composer2, setMeasurePolicy, subRowPolicy)
        Updater.set(composer2, setLocalMap, subRowLocalMap)
        HashUpdater.setKeyHash(subRowKeyHash, composer2, setKeyHash, composer2)
        Updater.set(composer2, setModifier, subRowModifier)
        // The badge precedes the subtitle with a 5 gap; both branches pair one start with one
        // end(false).
        if (adFree) {
            composer2.startReplaceGroup(701578545)
            YouTubeBadge(false, composer2, 0, 1)
            ComposeHelpers.spacer(composer2, Sizes.width(companion, 5.0F))
            composer2.end(false)
        } else {
            composer2.startReplaceGroup(701689060)
            composer2.end(false)
        }
        Texts.text(subtitle, null, 0L, 0L, 0L, null, 0L, 2, false, 1, 0, null, Type.small, composer2, 0, 3120, 55294)
        composer2.end(true)
        composer2.end(true)
        // The check icon is added only for the selected item; both branches are closed by the
        // single end(false) that follows.
        if (selected) {
            composer2.startReplaceGroup(182758442)
            Icon_3MZ6nm0(Glyph.CHECK, Palette.text, 20.0F, null, 0.0F, composer2, 390, 24)
        } else {
            composer2.startReplaceGroup(1370580926)
        }
        composer2.end(false)
        composer2.end(true)
    } else {
        composer2.skipToGroupEnd()
    }
    return UnitValue.INSTANCE
}

private fun quickItemAt(
    modifier: unnamed.Modifier,
    selected: Boolean,
    onClick: Action,
    content: ComposableBlock,
    title: String,
    subtitle: String,
    adFree: Boolean,
    changed: Int,
    mask: Int,
    composer: Composer?,
    changed2: Int,
): UnitValue {

    QuickItem(modifier, selected, onClick, content, title, subtitle, adFree, composer, ComposeHelpers.updateChangedFlags(changed or 1), mask)
    return UnitValue.INSTANCE
}

private fun QuickRow(
    state: UiState,
    model: MainViewModel,
    modifier: unnamed.Modifier,
    composer: Composer?,
    changed: Int,
) {

    val composer2 = composer as ComposerImpl
    // Bottom row of the home screen: an Auto item, up to three location picks, spacers to keep
    // three pick slots, and a card that opens the full server list, all equally weighted with 12
    // between them.
    composer2.startRestartGroup(-628164064)
    var dirty: Int
    if (changed and 6 == 0) {
        dirty = (if (if (changed and 8 == 0) composer2.changed(state) else composer2.changedInstance(state)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    if (changed and 0x30 == 0) {
        dirty = dirty or if (if (changed and 0x40 == 0) composer2.changed(model) else composer2.changedInstance(model)) 32 else 16
    }
    if (changed and 0x180 == 0) {
        dirty = dirty or if (composer2.changed(modifier)) 256 else 128
    }
    if (composer2.shouldExecute(dirty and 1, dirty and 0x93 != 146)) {
        val servers = state.servers
        // row is the location currently chosen by the user; it feeds the third slot below when it
        // is not among the fastest.
        val row = servers.location(servers.choice)
        // bySpeed().take(3) yields at most three locations. With fastest A, B, C and choice D the
        // picks are A, B, D; when the choice is already among them, or servers.location returns
        // null for it, the picks stay A, B, C.
        val fastest = servers.bySpeed().take(3)
        // The chosen server takes the third slot when it is not among the fastest
        val picks = if (row != null && !fastest.contains(row)) fastest.take(2) + row else fastest
        val rowPolicy = RowPolicies.rowMeasurePolicy(
            SpacedArrangement(12.0F, SpacingAlignment(0.toByte())),
            LayoutConstants.top,
            composer2,
            6,
        )
        val hash = composer2.compoundKeyHash
        val keyHash = (hash xor (hash ushr 32)).toInt()
        val localMap = composer2.currentLocalMap()
        val rowModifier = ModifierMaterializer.materialize(composer2, modifier)
        composer2.startReusableNode()
        if (composer2.inserting) {
            composer2.createNode(NodeFactories.nodeFactory)
        } else {
            composer2.useNode()
        }
        Updater.set(composer2, LayoutConstants.setMeasurePolicy, rowPolicy)
        Updater.set(composer2, LayoutConstants.setLocalMap, localMap)
        Updater.set(composer2, LayoutConstants.setKeyHash, keyHash)
        Updater.updateKeyHash(composer2)
        Updater.set(composer2, LayoutConstants.setModifier, rowModifier)

        // The Auto item is selected only when choice is exactly "auto"; its click calls
        // chooseServer("auto").
        val autoSelected = servers.choice == "auto"
        val autoModifier = LayoutConstants.weighted(true)
        val modelFlags = dirty and 0x70
        val modelChanged = modelFlags == 32 || (dirty and 0x40 != 0 && composer2.changedInstance(model))
        // Click callbacks are remembered and rebuilt only when the model changes
        var autoClick = composer2.rememberedValue()
        val empty = EmptyMarker.value
        if (modelChanged || autoClick === empty) {
            autoClick = { quickRowAuto(model) }
            composer2.updateRememberedValue(autoClick)
        }
        val autoIcon = ScreenLambdas.INSTANCE.autoBadgePreview
        // autoBest can be null before any test, and speedText returns null for a missing or failed
        // measurement; either case falls back to the fixed subtitle text.
        val autoSubtitle = servers.autoBest()
            ?.let { speedText(servers.speedOf(it)) } ?: "самый быстрый"
        // Flags 27648 (0x4000 + 0x2000 + 0x800 + 0x400) fill the content and title slots, so
        // QuickItem does not compare them; mask 64 marks adFree as omitted, forcing false.
        QuickItem(autoModifier, autoSelected, autoClick as Action, autoIcon, "Авто", autoSubtitle, false, composer2, 27648, 64)

        composer2.startReplaceGroup(-233628234)
        // Each pick gets its own remembered click lambda and flag lambda, read in loop order; the
        // surrounding replace group keeps the varying count of picks apart from the following
        // slots.
        for (pick in picks as List<Location>) {
            val pickModifier = LayoutConstants.weighted(true)
            val pickSelected = servers.choice == pick.key
            // The pick lambda captures model and pick, so it is rebuilt when model's slot reports
            // a change or changedInstance reports a new pick object.
            val pickChanged = (modelFlags == 32 || (dirty and 0x40 != 0 && composer2.changedInstance(model))) or
                composer2.changedInstance(pick)
            var pickClick = composer2.rememberedValue()
            if (pickChanged || pickClick === empty) {
                pickClick = { quickRowChoose(model, pick) }
                composer2.updateRememberedValue(pickClick)
            }
            // Each pick's icon is a remembered lambda that draws its 32 flag through quickRowFlag.
            val flag = Closeables.rememberLambda(-1505236232, { c: Composer?, i: Int -> quickRowFlag(pick, c, i) }, composer2)
            val title = pick.title
            val subtitle = speedText(servers.speedOf(pick)) ?: "—"
            // Flags 3072 fill only the content slot; mask 0 passes pick.adFree as given, so
            // ad-free picks show the badge.
            QuickItem(pickModifier, pickSelected, pickClick as Action, flag, title, subtitle, pick.adFree, composer2, 3072, 0)
        }
        composer2.end(false)

        // Empty slots keep the row at three server cards
        composer2.startReplaceGroup(-233619398)
        // Keeps five weighted slots in total: Auto, three picks or spacers, and the all-servers
        // card. With one known location picks has one entry and two spacers follow.
        val fillers = 3 - picks.size
        for (index in 0 until fillers) {
            ComposeHelpers.spacer(composer2, LayoutConstants.weighted(true))
        }
        composer2.end(false)

        val serversChanged = modelFlags == 32 || (dirty and 0x40 != 0 && composer2.changedInstance(model))
        var serversClick = composer2.rememberedValue()
        if (serversChanged || serversClick === empty) {
            serversClick = { quickRowServers(model) }
            composer2.updateRememberedValue(serversClick)
        }
        val serversModifier = LayoutConstants.weighted(true)
        val fillHeight = Sizes.fillHeight
        // Defaults 56 includes bit 32, so the explicit TvCard uses the 1.02 scale; the card's
        // content comes from ScreenLambdas.INSTANCE.dotsCard.
        TvCard(
            serversClick as Action,
            (serversModifier as ModifierImpl).then(fillHeight),
            Shapes.rounded(16.0F),
            null,
            false,
            0.0F,
            ScreenLambdas.INSTANCE.dotsCard,
            composer2,
            1572864,
            56,
        )
        composer2.end(true)
    } else {
        composer2.skipToGroupEnd()
    }
    val restartScope = composer2.endRestartGroup()
    if (restartScope != null) {
        restartScope.block = { c: Composer?, i: Int -> quickRowAt(state, model, modifier, changed, c, i) }
    }
}

private fun quickRowAuto(model: MainViewModel): UnitValue {

    model.chooseServer("auto")
    return UnitValue.INSTANCE
}

private fun quickRowChoose(model: MainViewModel, location: Location): UnitValue {

    model.chooseServer(location.key)
    return UnitValue.INSTANCE
}

private fun quickRowFlag(location: Location, composer: Composer?, changed: Int): UnitValue {

    val skip = changed and 3 != 2
    val composer2 = composer as ComposerImpl
    if (composer2.shouldExecute(changed and 1, skip)) {
        Flag_uFdPcIQ(location.country, 32.0F, null, composer2, 48, 4)
    } else {
        composer2.skipToGroupEnd()
    }
    return UnitValue.INSTANCE
}

private fun quickRowServers(model: MainViewModel): UnitValue {

    model.open(Screen.SERVERS)
    return UnitValue.INSTANCE
}

private fun quickRowAt(
    state: UiState,
    model: MainViewModel,
    modifier: unnamed.Modifier,
    changed: Int,
    composer: Composer?,
    changed2: Int,
): UnitValue {

    QuickRow(state, model, modifier, composer, ComposeHelpers.updateChangedFlags(changed or 1))
    return UnitValue.INSTANCE
}

private fun RequestFocusOnce(
    request: FocusTarget,
    key: Any?,
    composer: Composer?,
    changed: Int,
    mask: Int,
) {

    var key2: Any? = key
    // Requests focus on request once per key. The suspend block is remembered and rebuilt only
    // when request's slot reads 4, while LaunchedEffect restarts only when key2 changes. An
    // omitted key (mask bit 2) becomes the Unit instance, so such calls fire once when they enter
    // composition and again only after leaving and re-entering it.
    val composer2 = composer as ComposerImpl
    composer2.startRestartGroup(541857568)
    var dirty: Int
    if (changed and 6 == 0) {
        dirty = (if (composer2.changed(request)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    val keyDefault = mask and 2
    if (keyDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or if (composer2.changedInstance(key2)) 32 else 16
    }
    if (composer2.shouldExecute(dirty and 1, dirty and 0x13 != 18)) {
        if (keyDefault != 0) {
            key2 = UnitValue.INSTANCE
        }
        val requestChanged = dirty and 0xe == 4
        var effect = composer2.rememberedValue()
        if (requestChanged || effect === EmptyMarker.value) {
            // The block calls requestFocusOnce with the requester captured at the time it was
            // built; a new requester with the same key does not start it again.
            val focusBlock: suspend kotlinx.coroutines.CoroutineScope.() -> Unit = { requestFocusOnce(request) }
            effect = focusBlock
            composer2.updateRememberedValue(effect)
        }
        // Runs the focus request again only when the key changes
        LaunchedEffect(key2, effect as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
    } else {
        composer2.skipToGroupEnd()
    }
    val restartScope = composer2.endRestartGroup()
    if (restartScope != null) {
        // The lambda captures key2 after the default was applied and passes the mask again, so a
        // re-run uses the same key.
        restartScope.block = { c: Composer?, i: Int -> requestFocusOnceAt(request, key2, changed, mask, c, i) }
    }
}

private fun requestFocusOnceAt(
    request: FocusTarget,
    key: Any?,
    changed: Int,
    mask: Int,
    composer: Composer?,
    changed2: Int,
): UnitValue {

    RequestFocusOnce(request, key, composer, ComposeHelpers.updateChangedFlags(changed or 1), mask)
    return UnitValue.INSTANCE
}

private fun ScreenTitle(
    title: String,
    subtitle: String?,
    composer: Composer?,
    changed: Int,
    mask: Int,
) {

    val composer2 = composer as ComposerImpl
    // Screen heading: the title in the hero style at 28, then an optional muted subtitle 6 below.
    // Mask bit 2 marks the subtitle as omitted and forces it to null, so callers passing mask 2
    // never get a subtitle.
    composer2.startRestartGroup(862422478)
    var dirty: Int
    if (changed and 6 == 0) {
        dirty = changed or (if (composer2.changed(title)) 4 else 2)
    } else {
        dirty = changed
    }
    // With the subtitle omitted its slot is filled with 0x30 and the argument is ignored.
    val subtitleDefault = mask and 2
    var subtitle2: String?
    if (subtitleDefault != 0) {
        dirty = dirty or 0x30
        subtitle2 = subtitle
    } else if (changed and 0x30 == 0) {
        subtitle2 = subtitle
        dirty = dirty or if (composer2.changed(subtitle)) 32 else 16
    } else {
        subtitle2 = subtitle
    }
    if (composer2.shouldExecute(dirty and 1, dirty and 0x13 != 18)) {
        if (subtitleDefault != 0) {
            subtitle2 = null
        }
        val columnPolicy = ColumnPolicies.columnMeasurePolicy(Arrangements.top, LayoutConstants.start, composer2, 0)
        val hash = composer2.compoundKeyHash
        val keyHash = (hash xor (hash ushr 32)).toInt()
        val localMap = composer2.currentLocalMap()
        val companion = ModifierCompanion.INSTANCE
        val columnModifier = ModifierMaterializer.materialize(composer2, companion)
        composer2.startReusableNode()
        if (composer2.inserting) {
            composer2.createNode(NodeFactories.nodeFactory)
        } else {
            composer2.useNode()
        }
        Updater.set(composer2, LayoutConstants.setMeasurePolicy, columnPolicy)
        Updater.set(composer2, LayoutConstants.setLocalMap, localMap)
        Updater.set(composer2, LayoutConstants.setKeyHash, keyHash)
        Updater.updateKeyHash(composer2)
        Updater.set(composer2, LayoutConstants.setModifier, columnModifier)
        Texts.text(
            title, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
            TextStyles.copy(Type.hero, 0L, TextUnits.sp(28), null, null, 0L, 0L, null, 16777213),
            composer2, dirty and 0xe, 0, 65534,
        )
        // dirty shr 3 and 0xe moves the subtitle's slot 2 down to slot 1 for its text call, just
        // as the title passes its slot 1 unchanged.
        if (subtitle2 != null) {
            composer2.startReplaceGroup(1288685210)
            ComposeHelpers.spacer(composer2, Sizes.height(companion, 6.0F))
            Texts.text(
                subtitle2, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, Type.muted,
                composer2, dirty shr 3 and 0xe, 0, 65534,
            )
            composer2.end(false)
        } else {
            composer2.startReplaceGroup(1288781310)
            composer2.end(false)
        }
        composer2.end(true)
    } else {
        composer2.skipToGroupEnd()
    }
    val restartScope = composer2.endRestartGroup()
    if (restartScope != null) {
        restartScope.block = { c: Composer?, i: Int -> screenTitleAt(title, subtitle2, changed, mask, c, i) }
    }
}

private fun screenTitleAt(
    title: String,
    subtitle: String?,
    changed: Int,
    mask: Int,
    composer: Composer?,
    changed2: Int,
): UnitValue {

    ScreenTitle(title, subtitle, composer, ComposeHelpers.updateChangedFlags(changed or 1), mask)
    return UnitValue.INSTANCE
}

/**
 * The server selector card: flag, location name and a line with the speed.
 */
@Composable
private fun ServerPill(
    state: UiState,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // Card under the power button. While CONNECTED through a known entry it shows that entry's
    // location and the speed measured for that exact server (speeds[entry.key]); otherwise it
    // shows the chosen location and its speedOf value. A null location, as for a choice with no
    // matching location, draws the auto badge and the Авто title.
    val brain = state.servers
    val connected = state.vpn.state == VpnStatus.State.CONNECTED
    val entry = brain.entry(state.vpn.serverKey)
    // When connected, the choice is ignored so that the card names the server in actual use, even
    // if the user picked another one.
    val location = brain.location(if (connected && entry != null) entry.location else brain.choice)
    val speed = when {
        connected && entry != null -> brain.speeds[entry.key]
        location != null -> brain.speedOf(location)
        else -> null
    }
    // Example: choice "auto" and 1.5 MB/s give "Авто · 1,5 МБ/с · YouTube 2K". Null parts are
    // dropped before joining.
    val line = listOfNotNull(
        when {
            brain.choice == "auto" -> "Авто"
            else -> null
        },
        speedText(speed),
        quality(speed)?.let { "YouTube $it" },
    ).joinToString(" · ").ifEmpty {
        // Reached when nothing is known: not "auto" and no good measurement. The text then depends
        // only on whether "auto" is chosen.
        if (brain.choice == "auto") "Самый быстрый сервер" else "Выбранная страна"
    }
    TvCard(
        onClick = onClick,
        modifier = modifier,
        shape = RoundedCornerShape(16.dp),
        scale = 1.03f,
        content = {
            Row(
                modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A flag for a known location, otherwise the auto badge, which keeps the same 30
                // to 32 size so the texts stay aligned.
                if (location != null) {
                    Flag(location.country, 32.dp)
                } else {
                    AutoBadge(30.dp)
                }
                Spacer(Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            text = location?.title ?: "Авто",
                            style = Type.CardTitle.copy(fontSize = 15.sp),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        if (location?.adFree == true) {
                            Spacer(Modifier.width(6.dp))
                            YouTubeBadge()
                        }
                    }
                    Text(line, style = Type.Small, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
                Icon(Glyph.CHEVRON_DOWN, tint = Palette.Muted, size = 18.dp)
            }
        },
    )
}

/** The server list screen: speed test, the automatic choice and the locations. */
@Composable
private fun ServersContent(state: UiState, model: MainViewModel) {
    // Server list screen: the title and status on the left, the speed test button on the right,
    // and below a scrolling column with the Auto card, the ad-free locations and the remaining
    // ones.
    val brain = state.servers
    val firstRow = remember { FocusRequester() }
    // Focus goes to the automatic choice row once.
    RequestFocusOnce(firstRow)
    // Locations with ad-free YouTube get their own block above the rest.
    val adFree = brain.locations.filter { it.adFree }
    // filter and filterNot together keep every location exactly once and in its original order.
    val rest = brain.locations.filterNot { it.adFree }
    // message wins over every computed status. While testing, the counter shows the next server,
    // capped at total: with 4 of 5 tested it reads 5 of 5, and with 5 of 5 it stays at 5 rather
    // than 6.
    val status = brain.message ?: when {
        brain.testing -> "Проверяем скорость… ${(brain.tested + 1).coerceAtMost(brain.total)} из ${brain.total}"
        // A testedAt of 0 means no test has run; the thresholds quoted in this text match the
        // cut-offs in quality().
        brain.testedAt > 0 -> "Скорость проверена ${dayTime(brain.testedAt)}. YouTube в Full HD — от 0,6 МБ/с, в 4K — от 2,5 МБ/с."
        brain.locations.isEmpty() -> "Список серверов появится после первого подключения."
        else -> "Скорость проверяется сама после подключения, когда телевизор ничего не показывает."
    }

    Column(modifier = CONTENT) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                ScreenTitle("Серверы", status)
            }
            Spacer(Modifier.width(16.dp))
            // The button disables itself while a test runs and calls model.speedTest when pressed.
            TvButton(
                text = if (brain.testing) "Проверяем…" else "Проверить скорость",
                onClick = { model.speedTest() },
                enabled = !brain.testing,
                height = 44.dp,
            )
        }
        Spacer(Modifier.height(10.dp))
        // Everything below the heading scrolls vertically, with 12 between the Auto card, the
        // section headings and the location rows.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(6.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val best = brain.autoBest()
            val chosen = brain.choice == "auto"
            // The Auto card carries firstRow and becomes tonal when "auto" is chosen; its subtitle
            // appears only when autoBest returns a location.
            TvCard(
                onClick = { model.chooseServer("auto") },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(66.dp)
                    .focusRequester(firstRow),
                shape = RoundedCornerShape(16.dp),
                tonal = chosen,
                scale = 1.02f,
                content = {
                    Row(
                        modifier = Modifier.fillMaxSize().padding(horizontal = 14.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AutoBadge(30.dp)
                        Spacer(Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                "Авто",
                                style = Type.CardTitle.copy(fontSize = 15.sp),
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis,
                            )
                            if (best != null) {
                                Text(
                                    listOfNotNull(best.title, speedText(brain.speedOf(best))).joinToString(" · "),
                                    style = Type.Small,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                            }
                        }
                        if (chosen) {
                            Icon(Glyph.CHECK, tint = Palette.Accent, size = 18.dp)
                        }
                    }
                },
            )
            // The ad-free section with its badge heading appears only when at least one location
            // has adFree set.
            if (adFree.isNotEmpty()) {
                Row(
                    modifier = Modifier.padding(top = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    YouTubeBadge()
                    Spacer(Modifier.width(8.dp))
                    Text("YouTube без рекламы", style = Type.CardTitle.copy(fontSize = 15.sp))
                }
                LocationRows(adFree, state, model)
            }
            // The section heading for all countries appears only when locations without adFree
            // exist.
            if (rest.isNotEmpty()) {
                Text("Все страны", style = Type.CardTitle.copy(fontSize = 15.sp),
                    modifier = Modifier.padding(top = 10.dp))
                LocationRows(rest, state, model)
            }
        }
    }
}

// Row content of the "automatic server" card in the server list.
private fun fastestServerCard(
    selected: Boolean,
    location: Location?,
    ui: ServersUi,
    modifier: cb,
    composer: bh,
    changed: Int
): ux0 {
    // Row content for an automatic-choice card: a 34 auto badge, a 14 gap, a weighted column with
    // the title and a line naming the current location with its speed and quality, and a check
    // when selected. Without a location the line says the fastest server will be chosen.
    val composerImpl = composer as mu
    if (composerImpl.N(changed and 1, (changed and 0x11) != 16)) {
        val rowModifier: c70 = c60.O(vj.n, 16.0f, 0.0f)
        val rowAlignment: aa = m2.p
        val rowMeasure: rk0 = qk0.a(f21.a, rowAlignment, composerImpl, 48)
        val rowKeyHash: Long = composerImpl.T
        val rowHash: Int = (rowKeyHash xor (rowKeyHash ushr 32)).toInt()
        val rowLocals: cf0 = composerImpl.l()
        val rowMaterialized: c70 = yw0.B(composerImpl, rowModifier)
        composerImpl.X()
        val inserting: Boolean = composerImpl.S
        val nodeFactory: rh = o10.V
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
        // listOfNotNull drops speed and quality when there is no good measurement, leaving only
        // the current-location part.
        su0.b(
            if (location != null) listOfNotNull("сейчас: " + location.title, speedText(ui.speedOf(location)), quality(ui.speedOf(location))).joinToString(" · ") else "выберем сервер с наибольшей скоростью",
            null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, Type.small, composerImpl, 0, 0, 65534
        )
        composerImpl.p(true)
        // The check is added only when selected; both branches are closed by the single p(false)
        // that follows.
        if (selected) {
            composerImpl.V(286631193)
            Icon_3MZ6nm0(Glyph.CHECK, Palette.text, 22.0f, null, 0.0f, composerImpl, 390, 24)
        } else {
            composerImpl.V(295668911)
        }
        composerImpl.p(false)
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
    // Settings screen: a heading, a glass card of label and value rows (VPN state, server,
    // traffic, device, app, device ID and a shortened subscription signature) and a row of three
    // buttons. The first button carries openInfo, which receives focus once on entry.
    val setModifier: m6 = m2.y
    val setKeyHash: m6 = m2.B
    val setLocals: m6 = m2.z
    val setMeasurePolicy: m6 = m2.A
    val rowAlignment: aa = m2.o
    val composerImpl = composer as mu
    composerImpl.W(-1543959384)
    var dirty: Int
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
    // 0x493 keeps bit 0 and the low bit of each of the four slots; 1170 is 2 + 16 + 128 + 1024.
    if (composerImpl.N(dirty and 1, (dirty and 0x493) != 1170)) {
        var remembered: Any? = composerImpl.K()
        val empty: rx0 = ah.a
        if (remembered === empty) {
            remembered = lr()
            composerImpl.e0(remembered)
        }
        val openInfo: lr = remembered as lr
        // Mask 2 marks the key as omitted, so focus goes to the first button once, when the screen
        // is entered.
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
        // The state name is lowercased with Locale.ROOT so it prints the same on every device
        // language; a message is appended after a dash, as in "connected — " followed by the
        // message.
        val stateName: String = state.vpn.state.name.lowercase(Locale.ROOT)
        val message: String? = state.vpn.message
        val connState: String = stateName + (if (message != null) " — " + message else "")
        val vpnRow = ke0("VPN", connState)
        val serverInfo: String
        // A known entry shows its title with the trimmed name in brackets; otherwise the raw
        // vpn.server, or a dash when that is null too.
        if (entry != null) {
            serverInfo = entry.title + " (" + entry.name.trim() + ")"
        } else {
            serverInfo = state.vpn.server ?: "—"
        }
        val serverRow = ke0("Сервер", serverInfo)
        // The ip argument is shown under the traffic label, with a dash when null.
        val trafficRow = ke0("Трафик", ip ?: "—")
        // Built from android.os.Build fields: manufacturer, model, release, SDK level and
        // DeviceInfo.INSTANCE.abi.
        val deviceText: String = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (API " +
            Build.VERSION.SDK_INT + "), " + DeviceInfo.INSTANCE.abi
        val deviceRow = ke0("Устройство", deviceText)
        val appRow = ke0("Приложение", "1.1.6 (8)")
        val tvState: TvState? = state.state
        val deviceId: String = tvState?.deviceId ?: "—"
        val deviceIdRow = ke0("ID устройства", deviceId)
        val subText: String
        if (sub != null) {
            // First 16 characters, split into groups of four
            val prefix: String = sub.take(16)
            b60.f(4, 4)
            val length: Int = prefix.length
            val chunkCount: Int = length / 4
            val partial: Int = if (length % 4 == 0) 0 else 1
            val chunks = ArrayList<String>(chunkCount + partial)
            var start = 0
            // Splits the first 16 characters into groups of four. For a 10-character prefix: 0 to
            // 4, 4 to 8, then 8 to 12 clipped to 10, and start 12 ends the loop, giving three
            // groups joined with spaces.
            while (start >= 0 && start < length) {
                var end = start + 4
                val next = end
                if (end < 0 || end > length) {
                    end = length
                }
                chunks.add(prefix.subSequence(start, end).toString())
                start = next
            }
            subText = chunks.joinToString(" ")
        } else {
            subText = "—"
        }
        // Each row is a ke0 read back through e as the label and f as the value; the order here is
        // the display order.
        val rows = je.K(arrayOf(vpnRow, serverRow, trafficRow, deviceRow, appRow, deviceIdRow, ke0("Подпись", subText)))
        composerImpl.V(-1868775532)
        val modifierCompanion: z60 = z60.a
        // Each row is its own node: a muted label widened through vj.E with 140, then the value in
        // the body style at 15.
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
            su0.b(key, vj.E(modifierCompanion, 140.0f), 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, muted, composerImpl, 48, 0, 65532)
            su0.b(
                value, null, 0L, 0L, 0L, null, 0L, 2, false, 1, 0, null,
                mv0.a(Type.body, 0L, n30.q(15), null, null, 0L, 0L, null, 16777213), composerImpl, 0, 3120, 55294
            )
            composerImpl.p(true)
        }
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
        // The label shows the current state of the planet animation; the button calls
        // togglePlanet.
        val planetText: String = if (state.planetAnimation) "Анимация планеты: вкл" else "Анимация планеты: выкл"
        val modelBits: Int = dirty and 0x70
        val toggleChanged: Boolean = modelBits == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))
        var toggleAction: Any? = composerImpl.K()
        if (toggleChanged || toggleAction === empty) {
            toggleAction = { settingsPlanetToggle(model) }
            composerImpl.e0(toggleAction)
        }
        // The toggle carries openInfo, the focus target; defaults 120 resets wash, primary and
        // enabled and keeps the 48 height.
        TvButton_lfJchBM(planetText, toggleAction as ft, e4.p(modifierCompanion, openInfo), 0L, false, false, null, 48.0f, composerImpl, 12582912, 120)
        val reconnectChanged: Boolean = modelBits == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))
        var reconnectAction: Any? = composerImpl.K()
        if (reconnectChanged || reconnectAction === empty) {
            reconnectAction = { settingsReconnect(model) }
            composerImpl.e0(reconnectAction)
        }
        // Defaults 124 also resets the modifier, so this button has no focus requester; it calls
        // reconnect.
        TvButton_lfJchBM("Переподключить", reconnectAction as ft, null, 0L, false, false, null, 48.0f, composerImpl, 12582918, 124)
        val retryChanged: Boolean = modelBits == 32 || ((dirty and 0x40) != 0 && composerImpl.h(model))
        var retryAction: Any? = composerImpl.K()
        if (retryChanged || retryAction === empty) {
            retryAction = { settingsRetry(model) }
            composerImpl.e0(retryAction)
        }
        // This update-check button calls model.retry.
        TvButton_lfJchBM("Проверить обновление", retryAction as ft, null, 0L, false, false, null, 48.0f, composerImpl, 12582918, 124)
        composerImpl.p(true)
        composerImpl.p(true)
    } else {
        composerImpl.Q()
    }
    val scope: zh0? = composerImpl.r()
    if (scope != null) {
        scope.d = { c: bh, i: Int -> settingsContentRetry(state, model, ip, sub, changed, c, i) }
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

// Subscription card: state text, remaining time and a gradient that pulses while the plan is about to end.
private fun SubscriptionCard(
    subscription: Subscription?,
    modifier: c70,
    onClick: ft?,
    composer: bh,
    changed: Int,
) {
    // Subscription card: a gradient chosen by state, an icon, a title and the remaining time.
    // While the plan is active with warn set, an animated pulse drives the colours and the size of
    // the remaining time. With an onClick it is a focusable TvCard; without one it is a plain
    // bordered box.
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
    // Slot 3 (onClick) is checked with h when the caller did not fill it; SubscriptionContent
    // fills it, HomeContent does not.
    val dirtyFlags = if ((changed and 0x180) == 0) dirty or (if (composerImpl.h(onClick)) 256 else 128) else dirty
    if (composerImpl.N(dirtyFlags and 1, (dirtyFlags and 0x93) != 146)) {
        // warning needs a non-null, active subscription with warn set; expired checks only the
        // status text, so it can hold for an inactive subscription.
        val warning = subscription != null && subscription.active && subscription.warn
        val expired = kz.j(subscription?.status, "expired")
        val pulse: Float
        if (warning) {
            // Infinite pulse between 0.35 and 1.0 while the subscription is about to end.
            composerImpl.V(-1906616471)
            // The animation objects sit in slots read in a fixed order: transition, animation,
            // update, dispose and effect. They are read only in this branch, whose V key differs
            // from the non-warning branch.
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
            // pulse is read from the animation's current value on every pass; outside the warning
            // branch it is fixed at 1.0.
            pulse = (animation.g.value as Number).toFloat()
            composerImpl.p(false)
        } else {
            composerImpl.V(-841065043)
            composerImpl.p(false)
            pulse = 1.0f
        }
        // Gradient depends on the subscription state; warning and expired follow the pulse.
        val brush: w30
        // Three colour sets: active and calm; inactive or missing subscription; and warning or
        // expired, which follows the pulse.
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
            // The factor 0.4·pulse + 0.6 goes with the second colour into oe.b and 0.45·pulse +
            // 0.55 with Palette.Red. At the lowest pulse, 0.35, they are 0.74 and 0.7075; at 1.0
            // both are 1. An expired plan without warning keeps pulse at 1.0, so both factors stay
            // 1.
            val first = oe(kz.g(4028173072L))
            val second = oe(oe.b(0.4f * pulse + 0.6f, kz.g(4284093984L)))
            val third = oe.b(0.45f * pulse + 0.55f, Palette.Red)
            val colors = je.K(arrayOf(first, second, oe(third)))
            brush = w30(colors)
        }
        // The content lambda is shared by both paths below, so the clickable card and the plain
        // box show identical text.
        val content = e4.H(
            1107571024,
            vt { innerComposer, innerChanged ->
                subscriptionCardContent(onClick, subscription, warning, pulse, expired, innerComposer as bh, innerChanged as Int)
            },
            composerImpl,
        )
        // A clickable card gets the brush and a 1.03 focus scale; its flags move onClick's slot
        // down to slot 1 and keep the modifier's slot in place.
        if (onClick != null) {
            composerImpl.V(-1903655630)
            TvCard(
                onClick,
                modifier,
                nk0.a(20.0f),
                brush,
                false,
                1.03f,
                e4.H(1127092762, { s: cb, c: bh, i: Int -> subscriptionCardSlot(content, s, c, i) }, composerImpl),
                composerImpl,
                dirtyFlags shr 6 and 0xe or 0x1b0000 or (dirtyFlags and 0x70),
                16,
            )
            composerImpl.p(false)
        } else {
            // Without a click handler the card is a plain bordered box.
            composerImpl.V(-1903523167)
            // Without a click handler the brush is painted directly with a 1-wide Palette.Stroke
            // border in the same 20 shape.
            val background = e4.g(modifier, brush, nk0.a(20.0f))
            val strokeColor = Palette.Stroke
            val shape = nk0.a(20.0f)
            val stroke = zq0(strokeColor)
            val boxModifier = background.b(qa(1.0f, stroke, shape))
            val measurePolicy = ya.c(m2.f, false)
            val compositeKey = composerImpl.T
            val keyHash = (compositeKey xor (compositeKey ushr 32)).toInt()
            val locals = composerImpl.l()
            val materialized = yw0.B(composerImpl, boxModifier)
            composerImpl.X()
            if (composerImpl.S) {
                composerImpl.k(o10.V)
            } else {
                composerImpl.h0()
            }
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
        restartScope.d = { c: bh, i: Int -> subscriptionCardRestart(subscription, modifier, onClick, changed, c, i) }
    }
}

private fun subscriptionCardContent(
    onClick: ft?,
    subscription: Subscription?,
    warning: Boolean,
    pulse: Float,
    expired: Boolean,
    composer: bh,
    changed: Int,
): ux0 {
    // Body test for a lambda with no scope parameter: skipped only when bit 1 is set and bit 0 is
    // clear.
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
        Icon_3MZ6nm0(Glyph.CROWN, if (!warning && !expired) Palette.Gold else oe.c, 20.0f, null, 3.0f,
            composerImpl, 24966, 8)
        z20.e(composerImpl, vj.E(base, 8.0f))
        // One of five fixed titles, checked in order: null subscription, warning, active, expired,
        // and anything else. Warning is tested before active because every warning subscription is
        // also active.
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
        val type = Type.INSTANCE
        su0.b(title, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
            mv0.a(type.Body, 0L, n30.q(15), null, null, 0L, 0L, null, 16777213), composerImpl, 0, 0, 65534)
        composerImpl.p(true)
        z20.e(composerImpl, vj.r(base, 4.0f))
        // The lower part follows the same order: nothing while loading, the remaining time when
        // active, an expired pair, or the activation pair.
        if (subscription == null) {
            composerImpl.V(-1983696390)
            composerImpl.p(false)
        } else if (subscription.active) {
            composerImpl.V(-1364992872)
            // Below 86,400 seconds a fixed text replaces the day count; at exactly 86,400 the card
            // shows daysLeft with the word from MainViewModel.days.
            val remaining = if (subscription.secondsLeft < 86400L) {
                "\u043c\u0435\u043d\u044c\u0448\u0435 \u0441\u0443\u0442\u043e\u043a"
            } else {
                "${subscription.daysLeft} ${MainViewModel.days(subscription.daysLeft)}"
            }
            val heroStyle = mv0.a(type.Hero, 0L, n30.q(33), null, null, 0L, n30.q(38), null, 16646141)
            // The remaining time pulses in size while the warning is shown.
            val remainingModifier = if (warning) {
                // The scale runs from 0.3·0.35 + 0.7 = 0.805 up to 1.0; at exactly 1.0 the base
                // modifier is used instead of a scaled one.
                val scale = 0.3f * pulse + 0.7f
                if (scale == 1.0f) base else kz.x(scale, null, 1044475)
            } else {
                base
            }
            su0.b(remaining, remainingModifier, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, heroStyle, composerImpl,
                0, 0, 65532)
            // The end date uses date(), so a null endsAt leaves only the preposition.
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
        // The chevron appears only on the clickable path, matching whether the card can be opened.
        if (onClick != null) {
            composerImpl.V(-2050478227)
            Icon_3MZ6nm0(Glyph.CHEVRON_RIGHT, oe.b(0.85f, oe.c), 22.0f, null, 0.0f, composerImpl, 438, 24)
        } else {
            composerImpl.V(859746870)
        }
        composerImpl.p(false)
        composerImpl.p(true)
    } else {
        composerImpl.Q()
    }
    return ux0.a
}

private fun subscriptionCardSlot(content: vt, scope: cb, composer: bh, changed: Int): ux0 {
    // Same skip test as the other scope lambdas; when it runs it invokes the shared content with
    // flags 6.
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
private fun subscriptionCardRestart(
    subscription: Subscription?,
    modifier: c70,
    onClick: ft?,
    changed: Int,
    composer: bh,
    innerChanged: Int,
): ux0 {
    // Re-runs the card with bit 0 set on the original flags; innerChanged is ignored.
    SubscriptionCard(subscription, modifier, onClick, composer, z20.H(changed or 1))
    return ux0.a
}

private fun SupportContent(state: UiState, model: MainViewModel, composer: bh, changed: Int) {
    // Help screen: a heading, a glass card with a hint, three tips and the device ID line, a
    // settings button that takes focus on entry and, when the state carries a support URL, a
    // 250-wide QR card on the right. The hint text changes with whether that URL is present.
    val composerImpl = composer as mu
    composerImpl.W(902481336)
    val dirty: Int
    if ((changed and 6) == 0) {
        dirty = changed or (if ((changed and 8) == 0 && composerImpl.f(state) || (changed and 8) != 0 && composerImpl.h(state)) 4 else 2)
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
        var focusSlot = composerImpl.K()
        val empty = ah.a
        if (focusSlot == empty) {
            focusSlot = lr()
            composerImpl.e0(focusSlot)
        }
        val focus = focusSlot as lr
        RequestFocusOnce(focus, null, composerImpl, 6, 2)
        val tvState = state.state
        // supportUrl is null both while the state is loading and when the state has none; in
        // either case the QR card is left out.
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
        val rowHashInt = (rowHash xor (rowHash ushr 32)).toInt()
        val rowLocals = composerImpl.l()
        val rowMaterialized = yw0.B(composerImpl, contentModifier)
        composerImpl.X()
        val inserting = composerImpl.S
        val factory = o10.V
        if (inserting) {
            composerImpl.k(factory)
        } else {
            composerImpl.h0()
        }
        val setPolicy = m2.A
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
        val hint = if (supportUrl != null) "Отсканируйте QR-код телефоном и напишите нам — поможем разобраться." else "Напишите в поддержку в Telegram-боте SkyTunnel."
        val type = Type.INSTANCE
        su0.b(hint, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, type.body, composerImpl, 0, 0, 65534)
        // Three fixed tips separated by newlines, drawn in the muted style under the hint.
        val tips = "• Не включается — проверьте интернет на приставке и нажмите кнопку ещё раз.\n• Видео тормозит — откройте «Серверы» и нажмите «Проверить скорость».\n• Сменили приставку — введите на новой тот же промокод или привяжите Telegram."
        su0.b(tips, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, type.muted, composerImpl, 0, 0, 65534)
        val deviceState = state.state
        val deviceId: String = deviceState?.deviceId ?: "—"
        su0.b(up.y("ID устройства: ", deviceId, " · версия 1.1.6"), null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null, type.small, composerImpl, 0, 0, 65534)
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
            settingsSlot = { supportContentOpenSettings(model) }
            composerImpl.e0(settingsSlot)
        }
        val onClick = settingsSlot as ft
        val clickable = e4.p(baseModifier, focus)
        // Defaults 248 resets wash, primary and enabled and the height to 52, keeping the label,
        // the lambda and the focus modifier.
        TvButton_lfJchBM("Настройки и техинформация", onClick, clickable, 0L, false, false, null, 0.0f, composerImpl, 6, 248)
        composerImpl.p(true)
        composerImpl.p(true)
        // The QR column mirrors the devices screen: a 26 gap, a 250-wide glass card and a 210
        // code, which with 14 padding on each side fills 238 of the width.
        if (supportUrl != null) {
            composerImpl.V(-969866687)
            val qrGap = vj.E(baseModifier, 26f)
            z20.e(composerImpl, qrGap)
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
            QrCode_uFdPcIQ(supportUrl, 210.0f, null, composerImpl, 48, 4)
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
        scope.d = { c: bh, i: Int -> supportContentUpdate(state, model, changed, c, i) }
    }
}

private fun supportContentOpenSettings(model: MainViewModel): ux0 {
    model.open(Screen.SETTINGS)
    return ux0.a
}

private fun supportContentUpdate(state: UiState, model: MainViewModel, changed: Int, composer: bh, force: Int): ux0 {
    SupportContent(state, model, composer, z20.H(changed or 1))
    return ux0.a
}

fun settingsContentAction(model: MainViewModel): ux0 {
    // Opens the settings screen through the same helper as the top bar's gear button.
    return topBarOpenSettings(model)
}

private fun TopBar(state: UiState, model: MainViewModel, composer: bh, changed: Int) {
    // Top strip: the brand at (36, 22), then a row placed at (500, 20), 436 wide and 44 high,
    // holding the update chip, the clock, the network icon and the settings button. The row ends
    // at 936, the same right edge as CONTENT.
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
        // The brand box is positioned on its own, independent of the row to its right.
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
        // at() fixes both position and size, so adding items to this row leaves less space for
        // each instead of pushing the row wider.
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
        // UpdateChip receives this function's state and model slots plus their $stable values; it
        // draws nothing unless an update is available.
        UpdateChip(state, model, composerImpl, UiState.`$stable` or (flags and 0xe) or (MainViewModel.`$stable` shl 3) or (flags and 0x70))
        // The clock has no inputs; it redraws itself at each minute boundary.
        Clock(composerImpl, 0)
        val clockGap = vj.E(baseModifier, 22f)
        z20.e(composerImpl, clockGap)
        val network = state.network
        // Ethernet and no network get their own glyphs; any other network value shows the Wi-Fi
        // glyph.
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
        // Only the offline case is tinted amber, so it stands out next to the white icons.
        val tint = if (state.network != Net.NONE) Palette.text else Palette.amber
        Icon_3MZ6nm0(glyph, tint, 24f, null, 0.0f, composerImpl, 384, 24)
        val iconGap = vj.E(baseModifier, 14f)
        z20.e(composerImpl, iconGap)
        val applyMsg = (flags and 0x70) == 32 || (flags and 0x40) != 0 && composerImpl.h(model)
        var settingsSlot = composerImpl.K()
        if (applyMsg || settingsSlot == ah.a) {
            settingsSlot = { topBarOpenSettings(model) }
            composerImpl.e0(settingsSlot)
        }
        val onClick = settingsSlot as ft
        val buttonSize = vj.y(baseModifier, 40f)
        val shape = nk0.a
        val buttonShape = ae(shape, shape, shape, shape, shape)
        val colors = m2.f(oe.f, Palette.text, Palette.text, Palette.background, 0L, 0L, composerImpl, 100663302, 240)
        val scale = 1.08f
        // The settings button takes the gear icon from ScreenLambdas.INSTANCE.gearIcon and opens
        // the settings screen.
        b60.b(onClick, buttonSize, false, buttonShape, colors, zd(scale), null, null, ScreenLambdas.INSTANCE.gearIcon, composerImpl, 48, 0x71c)
        composerImpl.p(true)
    } else {
        composerImpl.Q()
    }
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = { c: bh, i: Int -> topBarUpdate(state, model, changed, c, i) }
    }
}

private fun topBarOpenSettings(model: MainViewModel): ux0 {
    model.open(Screen.SETTINGS)
    return ux0.a
}

private fun topBarUpdate(state: UiState, model: MainViewModel, changed: Int, composer: bh, force: Int): ux0 {
    TopBar(state, model, composer, z20.H(changed or 1))
    return ux0.a
}

private fun UpdateChip(state: UiState, model: MainViewModel, composer: bh, changed: Int) {
    // Chip in the top row offering an app update; it appears only when Updater.isNewer accepts the
    // update from the state, and while a download reports progress it shows a percentage instead
    // of the version.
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
        // With no state, or an update that isNewer rejects, the else branch stores the restart
        // lambda and returns without drawing anything.
        if (ru.welvonia.tv.update.Updater.isNewer(update)) {
            val progress = state.update.progress
            // Example: progress 0.437 gives 43.7, truncated to 43 by toInt. Without progress the
            // label names versionName, read with `!!`.
            val label = if (progress != null) "Обновление " + (progress * 100f).toInt() + "%" else "Обновить до " + update!!.versionName
            val greenDeep = Palette.greenDeep
            val noProgress = progress == null
            val chipShape = nk0.a(18f)
            val applyMsg = (flags and 0x70) == 32 || (flags and 0x40) != 0 && composerImpl.h(model)
            var startSlot = composerImpl.K()
            if (applyMsg || startSlot == ah.a) {
                startSlot = { updateChipStartUpdate(model) }
                composerImpl.e0(startSlot)
            }
            val onClick = startSlot as ft
            // Defaults 4 leaves the modifier at its default. enabled = noProgress, so the chip
            // stops taking presses once a download reports progress; primary is true, with the 36
            // height and chipShape.
            TvButton_lfJchBM(label, onClick, null, greenDeep, true, noProgress, chipShape, 36.0f, composerImpl, 12607488, 4)
            val chipGap = vj.E(z60.a, 18f)
            z20.e(composerImpl, chipGap)
        } else {
            // Nothing to show unless a newer version is available
            val scope = composerImpl.r()
            if (scope != null) {
                scope.d = { c: bh, i: Int -> updateChipScope(state, model, changed, c, i) }
            }
            return
        }
    } else {
        composerImpl.Q()
    }
    // The normal path stores its restart lambda here, after the chip and its 18 gap were drawn.
    val scope = composerImpl.r()
    if (scope != null) {
        scope.d = { c: bh, i: Int -> updateChipScopeAgain(state, model, changed, c, i) }
    }
}

private fun updateChipScope(state: UiState, model: MainViewModel, changed: Int, composer: bh, force: Int): ux0 {
    UpdateChip(state, model, composer, z20.H(changed or 1))
    return ux0.a
}

private fun updateChipStartUpdate(model: MainViewModel): ux0 {
    model.startUpdate()
    return ux0.a
}

private fun updateChipScopeAgain(state: UiState, model: MainViewModel, changed: Int, composer: bh, force: Int): ux0 {
    UpdateChip(state, model, composer, z20.H(changed or 1))
    return ux0.a
}

fun quickRowContent(location: Location, composer: bh, changed: Int): ux0 {
    // Delegates to quickRowFlag, which draws the 32 flag for the location.
    return quickRowFlag(location, composer, changed)
}

// ─── Общие элементы экранов ──────────────────────────────────────────────

/**
 * Кнопка пульта. Основная (primary) залита цветом wash, остальные полупрозрачны; в фокусе кнопка светлая с тёмным
 * текстом. Недоступная (enabled = false) приглушена и нажатий не принимает.
 */
@Composable
fun TvButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    wash: Color = Palette.GreenDeep,
    primary: Boolean = false,
    enabled: Boolean = true,
    shape: Shape? = null,
    height: Dp = 52.dp,
) {
    // Without a shape the corners are rounded at 14. The text is single-line, so a long label is
    // cut off rather than wrapped, and the padding of 22 on each side adds to the label's width.
    val corners = shape ?: RoundedCornerShape(14.dp)
    Surface(
        onClick = onClick,
        modifier = modifier.height(height),
        enabled = enabled,
        shape = ClickableSurfaceDefaults.shape(corners),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (primary) wash else Color(0x1FFFFFFF),
            contentColor = if (enabled) Palette.Text else Palette.Muted,
            focusedContainerColor = Palette.Text,
            focusedContentColor = Palette.Background,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.04f),
    ) {
        // The label reads LocalContentColor, so it follows the surface's colours: light text
        // normally, dark text on the light focused container, muted text when disabled.
        Box(Modifier.fillMaxHeight().padding(horizontal = 22.dp), contentAlignment = Alignment.Center) {
            Text(text, style = Type.button.copy(color = LocalContentColor.current), maxLines = 1)
        }
    }
}

/** The explicit form of [TvButton]: defaults bits 2–7 leave modifier, wash, primary, enabled, shape and height at theirs. */
fun TvButton_lfJchBM(text: String, onClick: () -> Unit, modifier: Modifier?, wash: Long, primary: Boolean, enabled: Boolean,
                     shape: Shape?, height: Float, composer: Any?, changed: Int, defaults: Int) =
    TvButton(text, onClick, if ((defaults and 4) != 0 || modifier == null) Modifier else modifier,
        if ((defaults and 8) != 0) Palette.GreenDeep else wash, primary && (defaults and 16) == 0,
        enabled || (defaults and 32) != 0, shape, if ((defaults and 128) != 0) 52.dp else height)

/**
 * Карточка, выбираемая пультом: в фокусе увеличивается в scale раз и получает светлую рамку. tonal подсвечивает
 * выбранную карточку, brush заливает её градиентом вместо цвета карточки.
 */
@Composable
fun TvCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    shape: Shape = RoundedCornerShape(16.dp),
    brush: Brush? = null,
    tonal: Boolean = false,
    scale: Float = 1.02f,
    content: BoxScope.() -> Unit,
) {
    // With a brush the modifier is passed through e4.g with the brush and shape, and both
    // container colours are transparent, so the gradient shows whether or not the card is focused.
    // Otherwise tonal chooses a faint white fill over Palette.Card, and focus switches to
    // Palette.cardFocused.
    Surface(
        onClick = onClick,
        modifier = if (brush != null) e4.g(modifier, brush, shape) else modifier,
        shape = ClickableSurfaceDefaults.shape(shape),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (brush != null) Color.Transparent else if (tonal) Color(0x24FFFFFF) else Palette.Card,
            contentColor = Palette.Text,
            focusedContainerColor = if (brush != null) Color.Transparent else Palette.cardFocused,
            focusedContentColor = Palette.Text,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = scale),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(border = BorderStroke(2.dp, Palette.Focus.copy(alpha = 0.9f)), shape = shape)
        ),
        content = content,
    )
}

/** The explicit form of [TvCard]: defaults bit 5 leaves scale at its default; content takes (scope, composer, changed). */
fun TvCard(onClick: () -> Unit, modifier: Modifier, shape: Shape, brush: Brush?, tonal: Boolean, scale: Float,
           content: (cb, bh, Int) -> Any?, composer: Any?, changed: Int, defaults: Int) =
    TvCard(onClick, modifier, shape, brush, tonal, if ((defaults and 32) != 0) 1.02f else scale) { content(this, currentComposer, 0) }

/** QR-код текста: модули кодирует ZXing, тёмные модули рисуются на белом поле с полями в два модуля. */
@Composable
fun QrCode(content: String, size: Dp, modifier: Modifier = Modifier) {
    // QRCodeWriter with a requested width and height of 0 returns the matrix at its natural module
    // count, the 2-module margin included. The matrix is encoded again on every pass of this
    // function.
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 0, 0, mapOf(EncodeHintType.MARGIN to 2))
    Canvas(modifier.size(size)) {
        // The cell size scales the matrix to the canvas: a 25-module matrix (21 modules plus 2 on
        // each side) on a 630 px canvas gives 25.2 px cells. The white rounded square covers the
        // canvas first, and each dark module is drawn on top of it.
        val cell = this.size.minDimension / matrix.width
        drawRoundRect(Color.White, cornerRadius = CornerRadius(cell))
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                if (matrix.get(x, y)) {
                    drawRoundRect(Palette.Background, topLeft = Offset(x * cell, y * cell), size = Size(cell, cell),
                        cornerRadius = CornerRadius(0f))
                }
            }
        }
    }
}

/** The explicit form of [QrCode]: defaults bit 2 leaves the modifier at its default. */
fun QrCode_uFdPcIQ(content: String, size: Float, modifier: Modifier?, composer: Any?, changed: Int, defaults: Int) =
    QrCode(content, size, modifier ?: Modifier)

/** Значок режима «Авто» на месте флага: молния в круге. */
@Composable
fun AutoBadge(size: Dp) {
    // A circle filled with GreenDeep under a bolt icon at 0.6 of the size, for example 18 for a 30
    // badge.
    Box(Modifier.size(size), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) { drawCircle(Palette.GreenDeep) }
        Icon(Glyph.BOLT, Palette.Text, size * 0.6f)
    }
}

/** The explicit form of [AutoBadge]. */
fun AutoBadge_8Feqmps(size: Float, composer: Any?, changed: Int) = AutoBadge(size)

/** Логотип: молния и название приложения; large — крупный, для заставки и экранов-сообщений. */
@Composable
fun Brand(large: Boolean = false) {
    // The large form uses a 40 icon, a 12 gap and the hero style; the small one a 26 icon, an 8
    // gap and the title style. The name comes from the app_name string resource.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(Glyph.BOLT, Palette.Green, if (large) 40.dp else 26.dp)
        Spacer(Modifier.width(if (large) 12.dp else 8.dp))
        Text(LocalContext.current.getString(R.string.app_name), style = if (large) Type.Hero else Type.Title)
    }
}

/** The explicit form of [Brand]: defaults bit 0 leaves large at its default. */
fun Brand(large: Boolean, composer: Any?, changed: Int, defaults: Int) = Brand(large && (defaults and 1) == 0)

/** Часы в верхней строке; перерисовываются в начале каждой минуты. */
@Composable
private fun Clock(composer: Any?, changed: Int) {
    // now is remembered, so the displayed time survives recompositions and changes only when the
    // loop below writes it.
    var now by remember { mutableStateOf(System.currentTimeMillis()) }
    LaunchedEffect(Unit) {
        while (true) {
            // Waits until the next minute boundary rather than a fixed minute: at 45,000 ms into a
            // minute the delay is 15,000 ms, so the display changes on time even when the clock
            // started mid-minute.
            delay(60_000L - System.currentTimeMillis() % 60_000L)
            now = System.currentTimeMillis()
        }
    }
    Text(time(now), style = Type.Title.copy(fontSize = 22.sp))
}

/** Строка состояния VPN под кнопкой питания; без активной подписки — её состояние. */
@Composable
private fun StatusLine(vpn: VpnStatus, subscription: Subscription?, composer: Any?, changed: Int) {
    // Subscription states win over VPN states: an "expired" status first, then a missing or
    // inactive subscription, and only then the VPN state. An error shows vpn.message when there is
    // one; disconnected and any other state fall to the last line.
    val (text, color) = when {
        subscription?.status == "expired" -> "Подписка закончилась" to Palette.Amber
        subscription == null || !subscription.active -> "Подписка не активна" to Palette.Amber
        vpn.state == VpnStatus.State.CONNECTED -> listOfNotNull("Защищено", vpn.server).joinToString(" · ") to Palette.Green
        vpn.state == VpnStatus.State.CONNECTING -> "Подключаемся…" to Palette.Blue
        vpn.state == VpnStatus.State.RECONNECTING -> "Переподключаемся…" to Palette.Blue
        vpn.state == VpnStatus.State.ERROR -> (vpn.message ?: "Ошибка подключения") to Palette.Amber
        vpn.state == VpnStatus.State.EXPIRED -> "Подписка закончилась" to Palette.Amber
        else -> "VPN выключен" to Palette.Muted
    }
    Text(text, style = Type.Body.copy(color = color), maxLines = 1, overflow = TextOverflow.Ellipsis)
}

/** Малая карточка главного экрана: значок, заголовок и строка под ним. */
@Composable
private fun SmallCard(glyph: Glyph, title: String, text: String, modifier: Modifier, onClick: () -> Unit, composer: Any?,
                      changed: Int) {
    // A 1.04 focus scale and 18 corners; the content is a padded column of icon, title and one
    // line of text, each limited to a single line.
    TvCard(onClick = onClick, modifier = modifier, shape = RoundedCornerShape(18.dp), scale = 1.04f) {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Icon(glyph, Palette.Text, 26.dp)
            Text(title, style = Type.CardTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(text, style = Type.Small, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** Боковое меню: пункт на каждый раздел [Screen], текущий выделен, нажатие открывает раздел. */
@Composable
private fun SideMenu(state: UiState, model: MainViewModel, modifier: Modifier, composer: Any?, changed: Int) {
    // Menu order follows Screen.values(). The `when` below lists all seven screens and has no else
    // branch, so a new Screen value needs its own glyph and label here.
    Column(modifier.width(178.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        for (screen in Screen.values()) {
            val (glyph, label) = when (screen) {
                Screen.HOME -> Glyph.HOME to "Главная"
                Screen.SERVERS -> Glyph.SERVERS to "Серверы"
                Screen.DEVICES -> Glyph.DEVICES to "Устройства"
                Screen.SUBSCRIPTION -> Glyph.CROWN to "Подписка"
                Screen.PROMO -> Glyph.TAG to "Промокод"
                Screen.SUPPORT -> Glyph.HELP to "Поддержка"
                Screen.SETTINGS -> Glyph.GEAR to "Настройки"
            }
            // The item is selected when its screen equals state.screen; a click calls model.open
            // with that screen.
            MenuItem(glyph, label, screen == state.screen) { model.open(screen) }
        }
    }
}

/** Заставка, пока первое состояние ещё не загружено. */
@Composable
fun SplashScreen(composer: Any?, changed: Int) {
    // Centred brand in its large form with a waiting text 24 below it; no focusable element is
    // drawn.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Brand(true)
        Spacer(Modifier.height(24.dp))
        Text("Загружаем…", style = Type.Muted)
    }
}

/** Стеклянная подложка карточек: полупрозрачный фон и тонкая светлая рамка со скруглением 20. */
fun glass(modifier: Modifier): Modifier = e4.h(modifier, Palette.card, nk0.a(20f)).b(qa(1f, zq0(Palette.stroke), nk0.a(20f)))

/**
 * Extension form used inside modifier chains, such as .glass() in DevicesContent; it produces the
 * same modifier as glass(modifier).
 */
@JvmName("glassOf")
fun Modifier.glass(): Modifier = glass(this)
