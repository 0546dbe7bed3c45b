package ru.welvonia.tv.ui

import ru.welvonia.tv.vpn.Location
import unnamed.Action
import unnamed.Arrangements
import unnamed.CardScope
import unnamed.Closeables
import unnamed.CollectionUtils
import unnamed.ColumnPolicies
import unnamed.ComposableBlock
import unnamed.ComposeHelpers
import unnamed.Composer
import unnamed.ComposerImpl
import unnamed.EmptyMarker
import unnamed.Equality
import unnamed.FocusTarget
import unnamed.HashUpdater
import unnamed.LayoutConstants
import unnamed.Lists
import unnamed.LocationLambda
import unnamed.ModelAction
import unnamed.ModelLocationAction
import unnamed.Modifier
import unnamed.ModifierCompanion
import unnamed.ModifierImpl
import unnamed.ModifierMaterializer
import unnamed.NodeFactories
import unnamed.Paddings
import unnamed.PairRestart
import unnamed.QuickItemContent
import unnamed.RowPolicies
import unnamed.Shapes
import unnamed.Sizes
import unnamed.SpacedArrangement
import unnamed.SpacingAlignment
import unnamed.StateModelRestart
import unnamed.TextStyles
import unnamed.TextUnits
import unnamed.Texts
import unnamed.UnitValue
import unnamed.Updater
import unnamed.WeightElement

private fun promoBack(model: MainViewModel): UnitValue {

    model.back()
    return UnitValue.INSTANCE
}

// '>' on the on-screen keyboard submits the code, any other key is typed into it
private fun promoKeyAction(key: Char, model: MainViewModel): UnitValue {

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

    // Bit 0 is set for the same reason as in the other restart helpers: the rerun must not be
    // skipped.
    PromoContent(state, model, composer, ComposeHelpers.updateChangedFlags(changed or 1))
    return UnitValue.INSTANCE
}

fun LocationRowsEntry(
    locations: List<Location>,
    state: UiState,
    model: MainViewModel,
    changed: Int,
    composer: Composer?,
    changed2: Int,
): UnitValue {
    return locationRowsContent(locations, state, model, changed, composer, changed2)
}

private fun QuickItem(
    modifier: Modifier,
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
    // Bit 0x40 of mask marks adFree as omitted. Its slot is then filled with both bits (0x180000)
    // so it never counts as changed, and adFree is forced to false below. The auto card passes
    // mask 64, while server cards pass 0 with their own adFree.
    val adFreeDefault = mask and 0x40
    if (adFreeDefault != 0) {
        dirty = dirty or 0x180000
    } else if (changed and 0x180000 == 0) {
        dirty = dirty or if (composer2.changed(adFree2)) 1048576 else 524288
    }
    // 0x92493 selects bit 0 plus the low bit of each three-bit parameter slot (2, 16, 128, …
    // 524288). 599186 is 0x92492, which is every one of those slot bits set with bit 0 clear. The
    // two are equal only when no slot reports changed and no forced run was requested, and only
    // then is the body skipped.
    if (composer2.shouldExecute(dirty and 1, dirty and 0x92493 != 599186)) {
        if (adFreeDefault != 0) {
            adFree2 = false
        }
        TvCard(
            onClick,
            modifier.then(Sizes.fillHeight),
            Shapes.rounded(16.0F),
            null,
            selected,
            0.0F,
            Closeables.rememberLambda(710689664, QuickItemContent(content, selected, title, adFree2, subtitle), composer2),
            composer2,
            dirty shr 6 and 0xe or 0x180000 or (dirty shl 9 and 0xe000),
            40,
        )
    } else {
        composer2.skipToGroupEnd()
    }
    val restartScope = composer2.endRestartGroup()
    if (restartScope != null) {
        val adFreeFinal = adFree2
        // The restart reruns this item alone with the arguments captured here. It gets the
        // original changed and mask rather than dirty, so the adFree default is applied again on
        // that run.
        restartScope.block = { restartComposer: Any?, restartChanged: Any? ->
            quickItemBlock(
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
        // The badge and its spacer sit in a keyed group. The empty group in the other branch keeps
        // the open/close count the same either way.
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
        // The first call closes the sub-row and the second closes the title column. The end(true)
        // after the check icon closes the outer row, so these must stay in step with the three
        // startReusableNode calls.
        composer2.end(true)
        composer2.end(true)
        // Each branch opens a group with its own key, so the single end(false) after the branches
        // always has one to close.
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
    modifier: Modifier,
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

    // "or 1" sets bit 0, which reaches shouldExecute as the force flag, so a restarted call always
    // runs its body instead of skipping.
    QuickItem(modifier, selected, onClick, content, title, subtitle, adFree, composer, ComposeHelpers.updateChangedFlags(changed or 1), mask)
    return UnitValue.INSTANCE
}

private fun QuickRow(
    state: UiState,
    model: MainViewModel,
    modifier: Modifier,
    composer: Composer?,
    changed: Int,
) {

    val composer2 = composer as ComposerImpl
    composer2.startRestartGroup(-628164064)
    var dirty: Int
    // Bit 8 of changed switches state to an instance comparison. Bit 0x40 does the same for model
    // below.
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
    // 0x93 is bit 0 plus the low bit of the three slots. 146 (0x92) means all three are unchanged
    // and no forced run was requested.
    if (composer2.shouldExecute(dirty and 1, dirty and 0x93 != 146)) {
        val servers = state.servers
        val row = servers.location(servers.choice)
        val fastest = Lists.take(3, servers.bySpeed())
        // The chosen server takes the third slot when it is not among the fastest
        val picks = if (row != null && !fastest.contains(row)) Lists.plus(Lists.take(2, fastest), row) else fastest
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

        // quickRowAuto passes the same literal to chooseServer, so keep the two identical or the
        // auto card never shows as selected.
        val autoSelected = Equality.areEqual(servers.choice, "auto")
        val autoModifier = LayoutConstants.weighted(true)
        val modelFlags = dirty and 0x70
        // modelFlags == 32 means the model slot reports changed. When bit 0x40 is set, the model
        // is compared by instance instead, as at the top of this function.
        val modelChanged = modelFlags == 32 || (dirty and 0x40 != 0 && composer2.changedInstance(model))
        // Click callbacks are remembered and rebuilt only when the model changes
        var autoClick = composer2.rememberedValue()
        val empty = EmptyMarker.value
        if (modelChanged || autoClick === empty) {
            autoClick = ModelAction(model, 14.toByte())
            composer2.updateRememberedValue(autoClick)
        }
        val autoIcon = `ComposableSingletons$ScreensKt`.`lambda$-502269418$app`
        val autoSubtitle = servers.autoBest()
            ?.let { speedText(servers.speedOf(it)) } ?: "самый быстрый"
        QuickItem(autoModifier, autoSelected, autoClick as Action, autoIcon, "Авто", autoSubtitle, false, composer2, 27648, 64)

        composer2.startReplaceGroup(-233628234)
        // Each pick remembers its own click action in order inside this group. The group is closed
        // before the spacers, so a change in the number of picks stays within it.
        for (pick in picks as List<Location>) {
            val pickModifier = LayoutConstants.weighted(true)
            val pickSelected = Equality.areEqual(servers.choice, pick.key)
            // The action is also rebuilt when the pick itself changes, so a click always carries
            // the location shown on that card.
            val pickChanged = (modelFlags == 32 || (dirty and 0x40 != 0 && composer2.changedInstance(model))) or
                composer2.changedInstance(pick)
            var pickClick = composer2.rememberedValue()
            if (pickChanged || pickClick === empty) {
                pickClick = ModelLocationAction(model, pick, 1.toByte())
                composer2.updateRememberedValue(pickClick)
            }
            val flag = Closeables.rememberLambda(-1505236232, LocationLambda(pick, 11.toByte()), composer2)
            val title = pick.title
            // A dash is shown when speedText returns null for this server.
            val subtitle = speedText(servers.speedOf(pick)) ?: "—"
            QuickItem(pickModifier, pickSelected, pickClick as Action, flag, title, subtitle, pick.adFree, composer2, 3072, 0)
        }
        composer2.end(false)

        // Empty slots keep the row at three server cards
        composer2.startReplaceGroup(-233619398)
        // This never goes negative because picks holds at most three. With only one server known,
        // two spacers keep the cards the same width.
        val fillers = 3 - picks.size
        for (index in 0 until fillers) {
            ComposeHelpers.spacer(composer2, LayoutConstants.weighted(true))
        }
        composer2.end(false)

        val serversChanged = modelFlags == 32 || (dirty and 0x40 != 0 && composer2.changedInstance(model))
        var serversClick = composer2.rememberedValue()
        if (serversChanged || serversClick === empty) {
            serversClick = ModelAction(model, 15.toByte())
            composer2.updateRememberedValue(serversClick)
        }
        val serversModifier = LayoutConstants.weighted(true)
        val fillHeight = Sizes.fillHeight
        TvCard(
            serversClick as Action,
            (serversModifier as ModifierImpl).then(fillHeight),
            Shapes.rounded(16.0F),
            null,
            false,
            0.0F,
            `ComposableSingletons$ScreensKt`.`lambda$391326624$app`,
            composer2,
            1572864,
            56,
        )
        // Closes the row node opened by startReusableNode above. Every node start in this file is
        // paired with one end(true).
        composer2.end(true)
    } else {
        composer2.skipToGroupEnd()
    }
    val restartScope = composer2.endRestartGroup()
    if (restartScope != null) {
        restartScope.block = StateModelRestart(state, model, modifier, changed, 1.toByte())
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
    modifier: Modifier,
    changed: Int,
    composer: Composer?,
    changed2: Int,
): UnitValue {

    QuickRow(state, model, modifier, composer, ComposeHelpers.updateChangedFlags(changed or 1))
    return UnitValue.INSTANCE
}

fun menuItem(
    glyph: Glyph,
    title: String,
    active: Boolean,
    scope: CardScope,
    composer: Composer?,
    changed: Int,
): UnitValue {
    return menuItemContent(glyph, title, active, scope, composer, changed)
}

private fun RequestFocusOnce(
    request: FocusTarget,
    key: Any?,
    composer: Composer?,
    changed: Int,
    mask: Int,
) {

    var key2: Any? = key
    val composer2 = composer as ComposerImpl
    composer2.startRestartGroup(541857568)
    var dirty: Int
    if (changed and 6 == 0) {
        dirty = (if (composer2.changed(request)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    // Bit 2 of mask marks key as omitted. Its slot is then treated as fixed, and key becomes
    // UnitValue.INSTANCE, a constant, so the request runs once while this call stays in
    // composition.
    val keyDefault = mask and 2
    if (keyDefault != 0) {
        dirty = dirty or 0x30
    } else if (changed and 0x30 == 0) {
        dirty = dirty or if (composer2.changedInstance(key2)) 32 else 16
    }
    // 0x13 is bit 0 plus both slot bits. 18 means neither argument changed and no forced run was
    // requested.
    if (composer2.shouldExecute(dirty and 1, dirty and 0x13 != 18)) {
        if (keyDefault != 0) {
            key2 = UnitValue.INSTANCE
        }
        // A value of 4 in the first slot means request reported changed. The effect is then
        // rebuilt around the new request, though it only relaunches when key changes.
        val requestChanged = dirty and 0xe == 4
        var effect = composer2.rememberedValue()
        if (requestChanged || effect === EmptyMarker.value) {
            effect = `ScreensKt$RequestFocusOnce$1$1`(request, null)
            composer2.updateRememberedValue(effect)
        }
        // Runs the focus request again only when the key changes
        CollectionUtils.launchedEffect(composer2, effect as ComposableBlock, key2)
    } else {
        composer2.skipToGroupEnd()
    }
    val restartScope = composer2.endRestartGroup()
    if (restartScope != null) {
        // Captures key2, which is already defaulted, together with the original mask.
        restartScope.block = PairRestart(request, key2, changed, mask, 1.toByte())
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

fun devicesEntry(model: MainViewModel): UnitValue {
    return devicesContentHandler(model)
}

private fun ScreenTitle(
    title: String,
    subtitle: String?,
    composer: Composer?,
    changed: Int,
    mask: Int,
) {

    val composer2 = composer as ComposerImpl
    composer2.startRestartGroup(862422478)
    var dirty: Int
    if (changed and 6 == 0) {
        dirty = changed or (if (composer2.changed(title)) 4 else 2)
    } else {
        dirty = changed
    }
    // Bit 2 of mask marks subtitle as omitted. It is then treated as null, and neither the spacer
    // nor the subtitle text is drawn.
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
        // dirty and 0xe passes title's change slot straight into the text's first slot.
        Texts.text(
            title, null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
            TextStyles.copy(Type.hero, 0L, TextUnits.sp(28), null, null, 0L, 0L, null, 16777213),
            composer2, dirty and 0xe, 0, 65534,
        )
        if (subtitle2 != null) {
            composer2.startReplaceGroup(1288685210)
            ComposeHelpers.spacer(composer2, Sizes.height(companion, 6.0F))
            // Shifts subtitle's slot (bits 4–6) down into the text's first slot, so a changed
            // subtitle (32) becomes 4.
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
        // subtitle2 is null here when it was omitted. The mask passed alongside makes the rerun
        // apply the same default.
        restartScope.block = PairRestart(title, subtitle2, changed, mask, 0.toByte())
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
