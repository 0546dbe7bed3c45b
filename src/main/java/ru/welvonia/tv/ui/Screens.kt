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

// Положение и размер области контента на экране.
private val CONTENT = at(Modifier, 214, 92, 722, 432)

// ─── Устройства ──────────────────────────────────────────────────────────

@Composable
private fun DevicesContent(state: UiState, model: MainViewModel) {
    val pairing = state.pairing
    val tvState = state.state
    // A missing tvState counts as not linked.
    val linkedTelegram = tvState?.linkedTelegram == true
    val actionFocus = remember { FocusRequester() }
    // The QR code shows only while a link exists, the pairing is still "pending" and not yet done.
    // Once it is claimed or finished, the card disappears.
    val qrVisible = pairing.deepLink != null && pairing.done == null && pairing.pairing?.status == "pending"
    // "claimed" but not yet done means the user must confirm or reject the binding on the TV.
    val pendingRebind = pairing.pairing?.status == "claimed" && pairing.done == null
    // The key covers the flags that pick which button below carries actionFocus, so it changes
    // whenever that button changes.
    RequestFocusOnce(actionFocus, Triple(pendingRebind, pairing.done, pairing.pairing == null))

    Row(CONTENT) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            ScreenTitle("Устройства")

            Column(
                Modifier.fillMaxWidth().glass().padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                if (pairing.done != null) {
                    // Подтверждение привязки — показываем короткую итоговую плашку и кнопку вернуться.
                    Text(pairing.done, style = Type.body.copy(color = Palette.green, fontSize = 18.sp))
                    Text(phoneSteps(), style = Type.muted)
                } else if (pendingRebind) {
                    // "—" stands in when claimedBy is null.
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
                // This branch order must match the card above: done, then rebind, then linked or
                // not.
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
                        TvButton(
                            "Подтвердить",
                            model::confirmRebind,
                            enabled = !pairing.busy,
                            primary = true,
                            modifier = Modifier.focusRequester(actionFocus),
                            wash = Palette.greenDeep,
                        )
                        // Only "Подтвердить" takes actionFocus, so the default focus lands on
                        // confirming.
                        TvButton(
                            "Это не я",
                            model::cancelRebind,
                            enabled = !pairing.busy,
                        )
                    }
                }
                // Any other active pairing, such as a pending one, offers only "Назад"; the QR
                // card does the work.
                pairing.pairing != null -> {
                    TvButton("Назад", model::back, modifier = Modifier.focusRequester(actionFocus))
                }
                // While busy with no pairing there is no button, so actionFocus has no target in
                // this state.
                pairing.busy -> {
                    Text("Готовим QR-код…", style = Type.body)
                }
                else -> {
                    // When already linked, this is a secondary action rather than the primary one.
                    TvButton(
                        if (linkedTelegram) "Привязать к другому Telegram" else "Показать QR-код",
                        model::startPairing,
                        primary = !linkedTelegram,
                        modifier = Modifier.focusRequester(actionFocus),
                    )
                }
            }

            if (pairing.error != null) {
                Text(
                    pairing.error,
                    style = Type.body.copy(color = Palette.amber),
                )
            }
        }

        // QR-блок — справа от основной колонки, на стеклянной карточке.
        if (qrVisible) {
            // The spacer sits inside the condition, so no gap is left when the QR card is hidden.
            Spacer(Modifier.width(26.dp))
            Column(
                Modifier.width(250.dp).fillMaxHeight().glass().padding(14.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // deepLink is non-null here because qrVisible requires it.
                QrCode(pairing.deepLink!!, 210.dp)
                Spacer(Modifier.height(12.dp))
                Text(
                    "Код одноразовый и только для этого телевизора. Действует до " + time(pairing.pairing?.expiresAt),
                    style = Type.small,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
