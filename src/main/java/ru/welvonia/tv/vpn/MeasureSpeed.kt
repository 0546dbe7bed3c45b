package ru.welvonia.tv.vpn

/**
 * Stops early once the engine has been restarted or the user no longer wants to be connected.
 */
fun measureSpeed(service: TvVpnService, index: Int, generation: Int): Speed =
    SpeedTest.measure(
        index + 10820,
        cancelled = { service.engineGeneration != generation || !service.store.wantConnected },
    )
