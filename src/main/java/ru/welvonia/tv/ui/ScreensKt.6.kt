package ru.welvonia.tv.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.welvonia.tv.vpn.VpnStatus

/** Where the screen content sits. */
private val CONTENT = at(Modifier, 214, 92, 722, 432)

/**
 * The server selector card: flag, location name and a line with the speed.
 */
@Composable
private fun ServerPill(
    state: UiState,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    val brain = state.servers
    val connected = state.vpn.state == VpnStatus.State.CONNECTED
    val entry = brain.entry(state.vpn.serverKey)
    // While connected to a known entry, the card shows the server actually in use; otherwise it
    // shows the stored choice.
    val location = brain.location(if (connected && entry != null) entry.location else brain.choice)
    val speed = when {
        // A connected server's own measured speed is preferred over the location-wide figure.
        connected && entry != null -> brain.speeds[entry.key]
        location != null -> brain.speedOf(location)
        else -> null
    }
    // Missing parts are dropped, so "auto" with a speed gives "Авто · " plus the speed text, and a
    // null speed leaves just "Авто".
    val line = listOfNotNull(
        when {
            brain.choice == "auto" -> "Авто"
            else -> null
        },
        speedText(speed),
        quality(speed)?.let { "YouTube $it" },
    ).joinToString(" · ").ifEmpty {
        // Used only when every part is null, so the second line is never blank.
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
                // With no resolved location there is no country for a flag, so the auto badge
                // stands in.
                if (location != null) {
                    Flag(location.country, 32.dp)
                } else {
                    AutoBadge(30.dp)
                }
                Spacer(Modifier.width(12.dp))
                // The weight lets long titles ellipsize while the chevron stays pinned to the
                // right edge.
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
                Icon(Glyph.CHEVRON_DOWN, color = Palette.Muted, size = 18.dp)
            }
        },
    )
}

/** The server list screen: speed test, the automatic choice and the locations. */
@Composable
private fun ServersContent(state: UiState, model: MainViewModel) {
    val brain = state.servers
    // Remembered so recomposition keeps the same requester that the auto row is bound to.
    val firstRow = remember { FocusRequester() }
    // Focus goes to the automatic choice row once.
    RequestFocusOnce(firstRow)
    // Locations with ad-free YouTube get their own block above the rest.
    val adFree = brain.locations.filter { it.adFree }
    val rest = brain.locations.filterNot { it.adFree }
    // A message from the server list overrides every computed status line.
    val status = brain.message ?: when {
        // Shows the test in progress, 1-based and capped at the total: with 5 of 5 tested it reads
        // "5 из 5", not "6 из 5".
        brain.testing -> "Проверяем скорость… ${(brain.tested + 1).coerceAtMost(brain.total)} из ${brain.total}"
        // A zero timestamp means no test has finished yet.
        brain.testedAt > 0 -> "Скорость проверена ${dayTime(brain.testedAt)}. YouTube в Full HD — от 0,6 МБ/с, в 4K — от 2,5 МБ/с."
        brain.locations.isEmpty() -> "Список серверов появится после первого подключения."
        else -> "Скорость проверяется сама после подключения, когда телевизор ничего не показывает."
    }

    Column(modifier = CONTENT) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The title column takes the remaining width so the button keeps its natural size.
            Column(modifier = Modifier.weight(1f)) {
                ScreenTitle("Серверы", status)
            }
            Spacer(Modifier.width(16.dp))
            // Disabled during a test so a second run cannot start on top of the first.
            TvButton(
                text = if (brain.testing) "Проверяем…" else "Проверить скорость",
                onClick = { model.speedTest() },
                enabled = !brain.testing,
                height = 44.dp,
            )
        }
        Spacer(Modifier.height(10.dp))
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(6.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // When there is no best server, the auto row shows only its title.
            val best = brain.autoBest()
            // Drives both the tonal highlight and the check mark, so they always agree.
            val chosen = brain.choice == "auto"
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
                            Icon(Glyph.CHECK, color = Palette.Accent, size = 18.dp)
                        }
                    }
                },
            )
            // The heading is drawn only when there are rows under it.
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
            // Skipped when every location is ad-free, so no empty "Все страны" heading appears.
            if (rest.isNotEmpty()) {
                Text("Все страны", style = Type.CardTitle.copy(fontSize = 15.sp),
                    modifier = Modifier.padding(top = 10.dp))
                LocationRows(rest, state, model)
            }
        }
    }
}
