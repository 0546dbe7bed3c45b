/*
 * Keeps one immutable UiState in Compose state and replaces it with a changed copy on every
 * update, so screens redraw from a single snapshot. onResume starts a polling loop that calls
 * refresh; refresh loads the state, and afterState then detects a payment, restarts a stopped VPN
 * and offers a mandatory update. open switches screens, resets the sub-states other screens leave
 * behind and starts the loading the new screen needs. Backend calls run in viewModelScope and
 * write their results or friendlyError messages back into ui. Payment links and pairings call
 * onResume again, so polling speeds up while the app waits for them.
 */
package ru.welvonia.tv.ui

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import ru.welvonia.tv.boot.AutoStart
import ru.welvonia.tv.data.ApiException
import ru.welvonia.tv.data.Pairing
import ru.welvonia.tv.data.PaymentLink
import ru.welvonia.tv.data.Plan
import ru.welvonia.tv.data.Repository
import ru.welvonia.tv.data.TvState
import ru.welvonia.tv.data.friendlyError
import ru.welvonia.tv.update.Updater
import ru.welvonia.tv.vpn.Location
import ru.welvonia.tv.vpn.ServerCatalog
import ru.welvonia.tv.vpn.Speed
import ru.welvonia.tv.vpn.VpnController
import ru.welvonia.tv.vpn.VpnStatus
import ru.welvonia.tv.vpn.XrayConfig

/**
 * Holds the state of every screen: screens read [ui] and act through the methods here.
 *
 * Polling refreshes the state while the screen is visible; other requests run after an action.
 */
class MainViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Source of the cached and fresh state, the settings store and every backend call made below.
     */
    private val repository = Repository.get(app)

    // Starts from the cached state and stored settings so screens draw before the first refresh.
    // starting stays true until that refresh returns.
    var ui by mutableStateOf(
        UiState(
            state = repository.cachedState(),
            vpn = VpnStatus.current(app, repository.store),
            planetAnimation = repository.store.planetAnimation,
        )
    )
        private set

    /** Once per start: asks the backend for the profile when none is cached. */
    private var profileAsked = false

    /**
     * Holds the only polling loop. onResume cancels any running loop before it launches a new one,
     * and onPause cancels it without starting another.
     */
    private var poller: Job? = null

    /** Set once per start so a mandatory update is offered only once. */
    private var mandatoryOffered = false

    /**
     * Reacts to a freshly loaded state: notices a payment, starts the VPN again,
     * offers a mandatory update.
     */
    private fun afterState(state: TvState) {
        val app = getApplication<Application>()
        val store = repository.store

        // The subscription end moved past the one seen when the payment link was opened.
        val paid = ui
        // The payment is only noticed while a link is open and nothing has been confirmed yet. For
        // example, with a baseline of 1000 and a refreshed active endsAt of 2000, paidUntil
        // becomes 2000. Later refreshes skip this step because paidUntil is no longer null. A null
        // baseline means there was no active subscription when the link was made, so any active
        // end date counts.
        val endsAt = state.subscription.endsAt
        val movedTwice = ui.screen == Screen.SUBSCRIPTION &&
            paid.pay.link != null &&
            paid.pay.paidUntil == null &&
            endsAt != null && state.subscription.active &&
            (paid.pay.baselineEndsAt == null || endsAt > paid.pay.baselineEndsAt)
        if (movedTwice) {
            ui = ui.copy(pay = ui.pay.copy(paidUntil = endsAt))
        }

        // The user wants the VPN on and the subscription is active: start it if it is down.
        val vpn = VpnStatus.current(app, store)
        // This check runs on every refresh, so a tunnel that is STOPPED or EXPIRED is started
        // again at the next poll for as long as wantConnected stays true. CONNECTING, ERROR and
        // the other states are left alone.
        if (state.subscription.active && store.wantConnected &&
            (vpn.state == VpnStatus.State.EXPIRED || vpn.state == VpnStatus.State.STOPPED)
        ) {
            VpnController.start(app)
        }

        // A mandatory update is offered once per start.
        state.update?.let { offer ->
            if (offer.mandatory && Updater.isNewer(offer) && !mandatoryOffered) {
                // The flag is set before startUpdate, so even when startUpdate only opens the
                // permission settings, this start makes no second automatic attempt.
                mandatoryOffered = true
                startUpdate()
            }
        }
    }

    private fun loadPlans() {
        // This replaces the whole PayUi, so a link, error or plan list from an earlier visit is
        // cleared while plans load.
        ui = ui.copy(pay = PayUi(loading = true))
        viewModelScope.launch {
            try {
                // An empty list is not thrown as an error. It shows a fixed message instead.
                val plans = repository.plans()
                ui = ui.copy(pay = ui.pay.copy(
                    plans = plans,
                    loading = false,
                    error = if (plans.isEmpty()) "Тарифы временно недоступны. Попробуйте позже." else null,
                ))
                // A single plan needs no choice.
                if (plans.size == 1) choosePlan(plans.first())
            } catch (error: Exception) {
                ui = ui.copy(pay = ui.pay.copy(loading = false, error = friendlyError(error)))
            }
        }
    }

    fun choosePlan(plan: Plan) {
        // Ignores further taps while a link request is still running.
        if (ui.pay.linkBusy) return
        ui = ui.copy(pay = ui.pay.copy(linkBusy = true, error = null))
        viewModelScope.launch {
            try {
                // The baseline is read before the request, and only from an active subscription.
                // afterState compares later end dates against it.
                val baseline = ui.state?.subscription?.takeIf { it.active }?.endsAt
                val link = repository.paymentLink(plan.code)
                ui = ui.copy(pay = ui.pay.copy(
                    link = link,
                    linkBusy = false,
                    baselineEndsAt = baseline,
                    paidUntil = null,
                    showCard = false,
                ))
                // onResume cancels the loop and refreshes at once. Because link is now set and
                // paidUntil is null, the loop then polls every 4 s.
                onResume()   // restarts polling to wait for the payment
            } catch (error: Exception) {
                ui = ui.copy(pay = ui.pay.copy(linkBusy = false, error = friendlyError(error)))
            }
        }
    }

    /**
     * Wired first, then Wi-Fi, then any network with internet access; [Net.OTHER] if the check fails.
     */
    private fun network(): Net = runCatching {
        // Any exception in the block, including a missing service behind !!, ends in getOrDefault
        // and yields OTHER.
        val manager = getApplication<Application>()
            .getSystemService(ConnectivityManager::class.java)!!
        val capabilities = manager.allNetworks
            .mapNotNull { manager.getNetworkCapabilities(it) }
        when {
            // Networks without capabilities are dropped first. If none remain, the result is NONE.
            // With both a Wi-Fi and an Ethernet network, ETHERNET wins because of the order of the
            // checks.
            capabilities.isEmpty() -> Net.NONE
            capabilities.any { it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) } -> Net.ETHERNET
            capabilities.any { it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) } -> Net.WIFI
            capabilities.any { it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) } -> Net.OTHER
            else -> Net.NONE
        }
    }.getOrDefault(Net.OTHER)

    private fun openDevices() {
        // The pairing sub-state is reset on each visit. A null state, meaning nothing has loaded
        // yet, also goes on to startPairing.
        ui = ui.copy(pairing = PairingUi())
        val state = ui.state
        /** Already linked: no pairing code is needed. */
        if (state?.linkedTelegram == true) return
        startPairing()
    }

    // ── actions ────────────────────────────────────────────────────────────

    private suspend fun pollPairing() {
        val pairing = ui.pairing.pairing ?: return
        // Only live pairings are polled. Any other status stops polling for that pairing.
        if (pairing.status !in listOf("pending", "claimed")) return
        try {
            val fresh = repository.pairing(pairing.id)
            // A newer pairing may have started meanwhile: only update the one that was polled.
            if (ui.pairing.pairing?.id == fresh.id) {
                ui = ui.copy(pairing = ui.pairing.copy(pairing = fresh))
                // startPairing launches its own coroutine, so this call returns at once.
                if (fresh.status == "expired") startPairing()
            }
        } catch (error: Exception) {
            // The pairing is kept, so the next poll tries again.
            ui = ui.copy(pairing = ui.pairing.copy(error = friendlyError(error)))
        }
    }

    private suspend fun refresh() {
        try {
            // On success, starting, offline and revoked are all cleared together.
            val state = repository.refreshState()
            ui = ui.copy(state = state, starting = false, offline = null, revoked = null)
            afterState(state)
            // Pairing status therefore advances at the pace of the poll loop.
            if (ui.screen == Screen.DEVICES) pollPairing()
        } catch (error: ApiException) {
            // ApiException is caught before Exception, so backend codes and messages reach the
            // user unchanged. Only device_revoked is treated apart from the rest.
            if (error.code == "device_revoked") {
                ui = ui.copy(starting = false, revoked = error.message)
            } else {
                // The last known state stays on screen.
                ui = ui.copy(starting = false, offline = error.message)
            }
        } catch (error: Exception) {
            ui = ui.copy(starting = false, offline = friendlyError(error))
        }
    }

    /**
     * Collects everything the Servers screen draws from the profile and the cache at hand.
     *
     * @param message replaces the current message; by default the current one is kept.
     */
    private fun refreshServers(message: String? = ui.servers.message) {
        // The default message is read from ui when the call is made, so a plain call keeps
        // whatever hint is already on screen.
        val store = repository.store
        // No cached profile yet for an active subscription: fetch it once and redraw.
        val profile = repository.cachedProfile().also { cached ->
            if (cached == null && !profileAsked &&
                ui.state?.subscription?.active == true
            ) {
                // The flag is set before the launch, so at most one fetch is made per view model.
                // A failed fetch is not retried. On success, refreshServers runs again to draw the
                // new profile.
                profileAsked = true
                viewModelScope.launch {
                    runCatching { repository.fetchProfile() }.onSuccess { refreshServers() }
                }
            }
        }
        // A profile that fails to parse gives an empty list instead of an exception.
        val entries = profile?.let { runCatching { ServerCatalog.INSTANCE.entries(XrayConfig.servers(it)) }.getOrNull() }
            .orEmpty()
        val rawResults = store.getJson("speed.json")
        val running = store.getJson("speed_run.json")
        // A run counts as live only if its file says running and its stamp is under 120 000 ms
        // old. For example, a stamp 130 s old shows testing as false.
        val live = running?.optBoolean("running") == true &&
            System.currentTimeMillis() - running.optLong("at") < 120_000

        ui = ui.copy(servers = ServersUi(
            entries = entries,
            locations = ServerCatalog.INSTANCE.locations(entries),
            speeds = Speed.parseAll(rawResults),
            choice = store.serverChoice,
            testing = live,
            tested = running?.optInt("done") ?: 0,
            total = running?.optInt("total") ?: 0,
            testedAt = rawResults?.optLong("at") ?: 0,
            message = message,
        ))
    }

    /** @return true if the detail was closed, false if the event should be handled externally (exit). */
    fun back(): Boolean {
        // HOME is the only screen for which back returns false.
        return if (ui.screen == Screen.HOME) false else { open(Screen.HOME); true }
    }

    fun cancelPairing() {
        val pairing = ui.pairing.pairing ?: return
        // Only live pairings are cancelled. The backend call is fire-and-forget and its failure is
        // ignored, while the UI is reset at once.
        if (pairing.status in listOf("pending", "claimed")) {
            viewModelScope.launch {
                runCatching { repository.cancelPairing(pairing.id) }
            }
            ui = ui.copy(pairing = PairingUi())
        }
    }

    fun chooseServer(id: String) {
        VpnController.choose(getApplication(), id)
        // A null message clears earlier hints, such as the speed-test one.
        refreshServers(message = null)
    }

    fun confirmPairing() {
        val pairing = ui.pairing.pairing ?: return
        // The current pairing is kept while busy, so an error can show next to it.
        ui = ui.copy(pairing = ui.pairing.copy(busy = true, error = null))
        viewModelScope.launch {
            try {
                val (confirmed, state) = repository.confirmPairing(pairing.id)
                // A missing or non-numeric transferredDays counts as 0. With 5 days the text reads
                // "добавили 5 дней".
                val moved = (confirmed.result.opt("transferredDays") as? Number)?.toInt() ?: 0
                val mode = confirmed.result.optString("mode")
                val message = when {
                    mode == "joined" -> if (moved > 0) {
                        "Готово! Телевизор подключён к вашей подписке, добавили $moved ${days(moved)}."
                    } else {
                        "Готово! Телевизор подключён к вашей подписке."
                    }
                    mode == "already_linked" -> "Телевизор уже привязан к этому Telegram."
                    else -> "Готово! Телевизор привязан к Telegram."
                }
                ui = ui.copy(
                    state = state,
                    pairing = PairingUi(pairing = confirmed, done = message),
                )
                // This runs the same follow-up as a polled refresh.
                afterState(state)
                VpnController.reconnect(getApplication())
            } catch (error: Exception) {
                // The pairing stays on screen, so confirming can be tried again.
                ui = ui.copy(pairing = ui.pairing.copy(busy = false, error = friendlyError(error)))
            }
        }
    }

    /** Stops polling while the screen is not visible. */
    fun onPause() { poller?.cancel(); poller = null }
    fun onResume() {
        AutoStart.INSTANCE.run(getApplication(), "screen")
        onVpnStatus()
        poller?.cancel()
        poller = viewModelScope.launch {
            while (isActive) {
                // The first refresh happens immediately, before any delay.
                refresh()
                // Poll faster while waiting for a payment or a pairing, and while offline.
                val period = when {
                    ui.screen == Screen.SUBSCRIPTION && ui.pay.link != null &&
                        ui.pay.paidUntil == null -> 4
                    ui.screen == Screen.DEVICES &&
                        ui.pairing.pairing?.status in listOf("pending", "claimed") ->
                        POLL_FAST_SECONDS
                    ui.offline != null -> 15
                    else -> ui.state?.pollSeconds ?: POLL_STATE_SECONDS
                }
                // delay can be cancelled, so onPause stops the loop even in the middle of a wait.
                delay(period * 1_000L)
            }
        }
    }

    fun onVpnStatus() {
        // Rereads the VPN status and network type, then rebuilds the Servers panel from the store.
        ui = ui.copy(
            vpn = VpnStatus.current(getApplication(), repository.store),
            network = network(),
        )
        refreshServers()
    }

    fun open(screen: Screen) {
        // Reopening the current screen does nothing, so it neither reloads nor resets anything.
        if (screen == ui.screen) return
        // Leaving Devices cancels a live pairing before the screen changes.
        if (ui.screen == Screen.DEVICES) cancelPairing()
        // The payment sub-state survives only into the Subscription screen, where loadPlans resets
        // it anyway.
        ui = ui.copy(screen = screen, pay = if (screen == Screen.SUBSCRIPTION) ui.pay else PayUi())
        when (screen) {
            Screen.PROMO -> ui = ui.copy(promo = PromoUi())
            Screen.SUBSCRIPTION -> loadPlans()
            Screen.DEVICES -> openDevices()
            Screen.SERVERS -> refreshServers(message = null)
            else -> Unit
        }
    }

    fun promoKey(char: Char) {
        val promo = ui.promo
        if (promo.busy || promo.success) return
        // '<' removes the last digit, and a digit is appended only while fewer than 8 are present.
        // Any other character leaves the input as it is.
        val input = when {
            char == '<' -> promo.input.dropLast(1)   // deletion
            promo.input.length < PROMO_LENGTH && char.isDigit() -> promo.input + char
            else -> promo.input
        }
        // A fresh PromoUi drops any earlier message.
        ui = ui.copy(promo = PromoUi(input = input))
        // Submit right after the last digit.
        if (input.length == PROMO_LENGTH && char != '<') submitPromo()
    }

    fun reconnect() = VpnController.reconnect(getApplication())

    fun rejectClaim() {
        // cancelPairing acts only on live pairings, and a new code is requested in either case.
        cancelPairing()
        startPairing()
    }

    /**
     * Runs one refresh outside the loop and leaves the loop's timing unchanged.
     */
    fun retry() = viewModelScope.launch { refresh() }

    fun speedTest() {
        val app = getApplication<Application>()
        // A speed test needs all three conditions: the user wants the VPN, the service runs, and
        // the status is CONNECTED.
        val tunnel = repository.store.wantConnected &&
            VpnController.isRunning(app) &&
            ui.vpn.state == VpnStatus.State.CONNECTED
        if (!tunnel) {
            // Speed is measured through the tunnel.
            refreshServers(message = "Включите VPN — скорость меряется через подключение.")
            return
        }
        VpnController.speedTest(app)
        // Shows the test as running straight away. Later refreshServers calls overwrite these
        // values from the run file.
        ui = ui.copy(servers = ui.servers.copy(
            testing = true, tested = 0,
            total = ui.servers.entries.size, message = null,
        ))
    }

    fun startOver() = viewModelScope.launch {
        try {
            val state = repository.startOver()
            // The screen is set directly rather than through open, so the resets that open
            // performs do not run here.
            ui = ui.copy(state = state, offline = null, revoked = null, screen = Screen.HOME)
        } catch (error: Exception) {
            ui = ui.copy(offline = friendlyError(error))
        }
    }

    fun startPairing() {
        // busy shows progress until the new code arrives.
        ui = ui.copy(pairing = PairingUi(busy = true))
        viewModelScope.launch {
            try {
                val (pairing, dashboard) = repository.startPairing()
                ui = ui.copy(pairing = PairingUi(pairing = pairing, deepLink = dashboard))
                // Restarting the loop makes the live pairing poll every 3 s.
                onResume()   // restarts polling
            } catch (error: Exception) {
                ui = ui.copy(pairing = PairingUi(error = friendlyError(error)))
            }
        }
    }

    // ── updates ────────────────────────────────────────────────────────────

    /**
     * Without the install permission, opens its settings first; otherwise downloads and
     * installs the update, reporting progress.
     */
    fun startUpdate() {
        val app = getApplication<Application>()
        val offer = ui.state?.update ?: return
        // A non-null progress means a download is already running, so a second start is ignored.
        if (!Updater.isNewer(offer) || ui.update.progress != null) return

        if (!Updater.canInstall(app)) {
            // A failure to open the settings is ignored. The message asks the user to press again
            // once installing is allowed.
            runCatching { app.startActivity(Updater.permissionIntent(app)) }
            ui = ui.copy(update = UpdateUi(
                error = "Разрешите установку обновлений для SampleTunnel и нажмите «Обновить» ещё раз.",
            ))
            return
        }

        // Setting progress to 0f marks the download as started before the coroutine runs.
        ui = ui.copy(update = UpdateUi(progress = 0f))
        viewModelScope.launch {
            try {
                // Each progress report replaces the whole UpdateUi.
                Updater.downloadAndInstall(app, offer) { progress ->
                    ui = ui.copy(update = UpdateUi(progress = progress))
                }
                ui = ui.copy(update = UpdateUi())
            } catch (error: Exception) {
                ui = ui.copy(update = UpdateUi(
                    error = error.message ?: friendlyError(error),
                ))
            }
        }
    }

    fun submitPromo() {
        val code = ui.promo.input
        // Only a full eight-digit code is sent, and only one request at a time.
        if (code.length != PROMO_LENGTH || ui.promo.busy) return
        ui = ui.copy(promo = ui.promo.copy(busy = true, message = null))
        viewModelScope.launch {
            try {
                val result = repository.redeem(code)
                val message = when (result.outcome) {
                    "activated" -> "Готово! Подписка активирована на ${result.days} ${days(result.days)}."
                    "restored" -> "Подписка восстановлена на этом телевизоре."
                    "already_yours" -> "Этот код уже активирован на этом телевизоре."
                    else -> "Готово!"
                }
                ui = ui.copy(
                    state = result.state,
                    promo = PromoUi(input = code, message = message, success = true),
                )
                // The same follow-up as a refresh, so a subscription activated by a code can start
                // the VPN.
                afterState(result.state)
            } catch (error: ApiException) {
                // Unknown codes show the backend's own message.
                val message = when (error.code) {
                    "promo_rejected" -> "Код не подошёл. Проверьте цифры на визитке."
                    "rate_limited" -> "Слишком много попыток. Попробуйте через ${minutes(error.retryAfterSeconds)}."
                    else -> error.message
                }
                // A backend rejection resets PromoUi entirely, clearing the input and busy. Other
                // failures below keep the digits, so they can be resubmitted.
                ui = ui.copy(promo = PromoUi(message = message))
            } catch (error: Exception) {
                ui = ui.copy(promo = ui.promo.copy(busy = false, message = friendlyError(error)))
            }
        }
    }

    fun toggleCard() {
        ui = ui.copy(pay = ui.pay.copy(showCard = !ui.pay.showCard))
    }

    /** The choice is applied to the view at once, and the store keeps it for later launches. */
    fun togglePlanet() {
        val shown = !ui.planetAnimation
        repository.store.planetAnimation = shown
        ui = ui.copy(planetAnimation = shown)
    }

    fun toggleVpn(): Boolean {
        val app = getApplication<Application>()
        // Any active or failed state means a tap stops the VPN. The return value is true for a
        // stop and otherwise the result of start.
        return if (ui.vpn.state in listOf(
                VpnStatus.State.CONNECTED, VpnStatus.State.CONNECTING,
                VpnStatus.State.RECONNECTING, VpnStatus.State.ERROR,
            )
        ) {
            VpnController.stop(app)
            // The status is set without waiting for the service, and the next onVpnStatus call
            // replaces it.
            ui = ui.copy(vpn = VpnStatus(VpnStatus.State.STOPPED))
            true
        } else {
            // When start returns false the status is left unchanged. vpnPermissionGranted later
            // starts again and sets CONNECTING without checking the result.
            val allowed = VpnController.start(app)
            if (allowed) ui = ui.copy(vpn = VpnStatus(VpnStatus.State.CONNECTING))
            allowed
        }
    }

    fun vpnPermissionGranted() {
        VpnController.start(getApplication())
        ui = ui.copy(vpn = VpnStatus(VpnStatus.State.CONNECTING))
    }

    companion object {
        const val PROMO_LENGTH = 8
        const val `$stable` = 0

        private const val POLL_FAST_SECONDS = 3
        /**
         * The fallback of 300 s, or 5 minutes, applies when the state is null or has no
         * pollSeconds.
         */
        private const val POLL_STATE_SECONDS = 300

        fun minutes(seconds: Int): String {
            // Rounds up to whole minutes, with a floor of 1. So 0 s gives "1 минуту", 61 s gives
            // "2 минуты", and 660 s gives "11 минут".
            val whole = ((seconds + 59) / 60).coerceAtLeast(1)
            if (whole < 120) return "$whole ${when {
                whole % 10 == 1 && whole % 100 != 11 -> "минуту"
                whole % 10 in 2..4 && whole % 100 !in 12..14 -> "минуты"
                else -> "минут"
            }}"
            // From 120 minutes upward the count is shown in whole hours, rounded down. For
            // example, 7250 s is 121 minutes, which becomes "2 часа".
            val hours = whole / 60
            return "$hours ${when {
                hours % 10 == 1 && hours % 100 != 11 -> "час"
                hours % 10 in 2..4 && hours % 100 !in 12..14 -> "часа"
                else -> "часов"
            }}"
        }

        fun days(count: Int): String = when {
            // Russian plural forms: 1 and 21 give "день", 3 gives "дня", and 11 and 112 give
            // "дней".
            count % 10 == 1 && count % 100 != 11 -> "день"
            count % 10 in 2..4 && count % 100 !in 12..14 -> "дня"
            else -> "дней"
        }
    }
}
