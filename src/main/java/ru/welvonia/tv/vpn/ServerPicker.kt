package ru.welvonia.tv.vpn

/**
 * Чистая логика выбора: ранжирование подписочных outbound'ов по последней
 * скорости, рекомендация «быстрее», статичный выбор по локации.
 */
object ServerPicker {

    /**
     * Минимальная скорость (байт/с) среди живых серверов сохранённой локации,
     * при которой она остаётся выбором при старте; иначе — «auto».
     */
    const val FAST_BYTES_PER_SECOND = 600_000.0 // ~0.6 МБ/с

    /** Замер старше этого срока считается устаревшим и требует повторного. */
    const val MAX_AGE_MS = 24L * 60 * 60 * 1000

    /** Доля скорости лучшего сервера, при которой adFree-сервер ставится первым. */
    private const val AD_FREE_MARGIN = 0.9

    /** Во сколько раз лучший должен быть быстрее текущего, чтобы переключиться. */
    const val SWITCH_GAIN = 1.25

    /** Наибольший разрыв во времени между замерами, при котором они усредняются. */
    private const val BLEND_AGE_MS = 3L * 24 * 60 * 60 * 1000

    /** Нужен ли замер: хоть один сервер не измерен или его замер старше [MAX_AGE_MS]. */
    fun needsTest(servers: List<ServerEntry>, speeds: Map<String, Speed>, now: Long): Boolean =
        servers.isNotEmpty() && servers.any {
            val s = speeds[it.key]
            // A server with no measurement, or one older than a day, triggers a test. A fresh
            // failed measurement does not. An empty list never needs a test.
            s == null || now - s.at > MAX_AGE_MS
        }

    /**
     * Живые по убыванию скорости, затем неизмеренные, затем упавшие. Если лучший
     * живой не adFree, первым ставится первый adFree не медленнее
     * [AD_FREE_MARGIN] от лучшего.
     */
    private fun ranked(
        servers: List<ServerEntry>,
        speeds: Map<String, Speed>,
    ): List<ServerEntry> {
        val okList = servers.filter { speeds[it.key]?.ok == true }
            .sortedByDescending { speeds[it.key]!!.bytesPerSecond }
        val unknown = servers.filter { speeds[it.key] == null }
        val timeouts = servers.filter { speeds[it.key]?.ok == false }
        // Each server falls into exactly one group, so the result is a reordering of the input.
        val out = (okList + unknown + timeouts).toMutableList()
        val top = okList.firstOrNull()
        if (top != null && !top.adFree) {
            val topSpeed = speeds[top.key]!!.bytesPerSecond
            okList.firstOrNull {
                // If the top speed is 1,000,000 B/s, an adFree server at 900,000 qualifies but one
                // at 899,999 does not.
                it.adFree && speeds[it.key]!!.bytesPerSecond >= topSpeed * AD_FREE_MARGIN
            }?.let { canonical ->
                out.remove(canonical)
                // Removing and reinserting moves the server to the front and keeps the others in
                // their order.
                out.add(0, canonical)
            }
        }
        return out
    }

    /**
     * Усредняет новый удачный замер с предыдущим удачным, если между ними не
     * больше [BLEND_AGE_MS]; иначе возвращает новый как есть.
     */
    fun blend(old: Speed?, new: Speed): Speed =
        if (new.ok && old != null && old.ok && new.at - old.at <= BLEND_AGE_MS)
            /**
             * Averaging 400,000 and 800,000 gives 600,000. The time stays the new one's, so the
             * next blend window counts from it.
             */
            new.copy(
                bytesPerSecond = (new.bytesPerSecond + old.bytesPerSecond) / 2,
                latencyMs = (new.latencyMs + old.latencyMs) / 2,
            )
        else new

    /**
     * Локация при старте: сохранённая, если среди её серверов есть живой не
     * медленнее [FAST_BYTES_PER_SECOND]; иначе «auto».
     */
    fun bootChoice(
        restored: String,
        servers: List<ServerEntry>,
        speeds: Map<String, Speed>,
    ): String = if (restored == "auto") restored
    else {
        val okSpeeds = servers.filter { it.location == restored }
            .mapNotNull { speeds[it.key]?.takeIf { s -> s.ok }?.bytesPerSecond }
        // A location with no live server gives 0.0 and falls back to auto.
        if ((okSpeeds.maxOrNull() ?: 0.0) >= FAST_BYTES_PER_SECOND) restored else "auto"
    }

    /**
     * Скорость локации для рейтинга в UI: самый быстрый живой замер среди её
     * серверов, а если живых нет — первый имеющийся. null — локация ещё не измерена.
     */
    fun locationSpeed(location: Location, speeds: Map<String, Speed>): Speed? {
        val okSpeeds = location.servers.mapNotNull { speeds[it.key]?.takeIf { it.ok } }
        // The fallback may return a failed measurement (ok = false).
        return okSpeeds.maxByOrNull { it.bytesPerSecond }
            ?: location.servers.firstNotNullOfOrNull { speeds[it.key] }
    }

    /**
     * Первый из [order], если на него стоит переключиться: он живой, отличается
     * от текущего и либо текущий не живой, либо текущий вне выбранной локации,
     * либо лучший быстрее текущего в [SWITCH_GAIN] раз. null — переключение не нужно.
     */
    fun better(
        currentKey: String?,
        servers: List<ServerEntry>,
        location: String,
        speeds: Map<String, Speed>,
    ): ServerEntry? {
        val top = order(servers, location, speeds).firstOrNull() ?: return null
        if (top.key == currentKey) return null
        // A top server that is unmeasured or failed never causes a switch.
        val topSpeed = speeds[top.key]?.takeIf { it.ok } ?: return null
        val currentSpeed = currentKey?.let { speeds[it] }
        // With no current key, or a current server that is unmeasured or failed, any live top
        // server is accepted.
        if (currentSpeed?.ok == true) {
            val off = location != "auto" &&
                servers.firstOrNull { it.key == currentKey }?.location != location
            // At 1,000,000 B/s the top must reach 1,250,000. Outside the chosen location, or when
            // the current key is not in the list, speed is not compared.
            if (!off && !(topSpeed.bytesPerSecond >= currentSpeed.bytesPerSecond * SWITCH_GAIN)) return null
        }
        return top
    }

    /**
     * Упорядоченный список для перебора: сначала серверы выбранной локации
     * ([location]; при «auto» или пустой локации — все), затем остальные.
     * Внутри группы — по [ranked]. Серверы из [locked] — в самом конце.
     */
    fun order(
        servers: List<ServerEntry>,
        location: String,
        speeds: Map<String, Speed>,
        locked: Set<String> = emptySet(),
    ): List<ServerEntry> {
        val preferred = if (location == "auto") servers
        else servers.filter { it.location == location }
        // A location with no servers falls back to the whole list.
        val primary = ranked(preferred.ifEmpty { servers }, speeds)
        val others = if (preferred.isEmpty() || preferred.size == servers.size) emptyList()
        else ranked(servers.filter { it.location != location }, speeds)
        val ordered = primary + others
        // Both parts keep their ranked order.
        return ordered.filter { it.key !in locked} + ordered.filter { it.key in locked}
    }
}
