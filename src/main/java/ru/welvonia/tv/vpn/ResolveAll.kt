/*
 * Resolves each entry's outbound address concurrently in the caller's scope and returns the
 * results in entry order once all of them finish.
 */
package ru.welvonia.tv.vpn

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Resolve every server's outbound address in parallel.
 */
suspend fun CoroutineScope.resolveAll(entries: List<ServerEntry>) =
    entries
        .map { entry ->
            async {
                XrayConfig.withResolvedAddress(entry.outbound)
            }
        }
        .awaitAll()
