/*
 * Gathers everything the screen shows into one immutable value: loaded data, VPN status, the
 * current screen and nested per-feature states.
 */
package ru.welvonia.tv.ui

import ru.welvonia.tv.data.TvState
import ru.welvonia.tv.vpn.VpnStatus

/**
 * Defaults describe a fresh start: starting is true, no data is loaded, the VPN is stopped and the
 * home screen is shown.
 */
data class UiState(
    val state: TvState? = null,
    val starting: Boolean = true,
    val offline: String? = null,
    val revoked: String? = null,
    val vpn: VpnStatus = VpnStatus(VpnStatus.State.STOPPED),
    val screen: Screen = Screen.HOME,
    val promo: PromoUi = PromoUi(),
    val pay: PayUi = PayUi(),
    val pairing: PairingUi = PairingUi(),
    val update: UpdateUi = UpdateUi(),
    val servers: ServersUi = ServersUi(),
    val network: Net = Net.OTHER,
    val planetAnimation: Boolean = true,
) {
    companion object {
        const val `$stable` = 0
    }
}
