package ru.welvonia.tv.ui

import ru.welvonia.tv.vpn.Location
import ru.welvonia.tv.vpn.ServerEntry
import ru.welvonia.tv.vpn.Speed
import ru.welvonia.tv.vpn.VpnStatus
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

@Suppress("UNCHECKED_CAST")
private fun LocationCard(location: Location, state: UiState, model: MainViewModel, parentComposer: UiComposer, changed: Int) {
    val composer = parentComposer as UiComposerImpl
    composer.beginRestartGroup(1215164710)
    var dirty: Int
    if ((changed and 6) == 0) {
        // Each parameter owns three bits of changed and dirty, starting at bit 1: 2 means
        // unchanged, 4 means changed, and bit 3 selects identity comparison; a zero slot means the
        // caller did not know, so it is compared here.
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
    // 0x93 picks bit 0 and the low bit of each of the three slots; 146 (0x92) means all three are
    // unchanged and no forced run, so only then is the body skipped. Example: dirty 0x94 gives
    // 0x90, so the body runs.
    if (composer.shouldRun(dirty and 1, (dirty and 0x93) != 146)) {
        val servers: ServersUi = state.servers
        val speed: Speed? = servers.speedOf(location)
        // The check mark is shown only on the location of the active connection
        val connectedHere: Boolean
        if (state.vpn.state == VpnStatus.State.CONNECTED) {
            val entry: ServerEntry? = servers.entry(state.vpn.serverKey)
            connectedHere = entry?.location == location.key
        } else {
            connectedHere = false
        }
        val selected = servers.choice == location.key
        // There are three cases: a null speed (never measured) and a measured but failed speed
        // each get a fixed label; otherwise the speed and quality texts are joined.
        val status = if (speed == null) {
            "\u0441\u043a\u043e\u0440\u043e\u0441\u0442\u044c \u043d\u0435 \u043f\u0440\u043e\u0432\u0435\u0440\u0435\u043d\u0430"
        } else if (!speed.ok) {
            "\u043d\u0435 \u043e\u0442\u0432\u0435\u0447\u0430\u0435\u0442"
        } else {
            listOf(speedText(speed), quality(speed)).joinToString(" \u00b7 ")
        }
        // The click lambda is rebuilt only when model or location differs, so TvCard keeps the
        // same instance otherwise. 256 in the model slot means changed; with bit 0x200 set,
        // identity decides instead.
        val invalid = (if ((dirty and 0x380) != 256 && ((dirty and 0x200) == 0 || !composer.hasChangedInstance(model))) 0 else 1) or
            (if ((dirty and 0xe) != 4 && ((dirty and 8) == 0 || !composer.hasChangedInstance(location))) 0 else 1)
        var onClick: Any? = composer.getRemembered()
        // EMPTY is only seen on the first composition of this spot, before anything is remembered.
        if (invalid != 0 || onClick === SlotMarker.EMPTY) {
            val choose: () -> Unit = { model.chooseServer(location.key) }
            onClick = choose
            composer.setRemembered(onClick)
        }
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
                    // The 64-bit key is folded into 32 bits by xoring its halves. Example:
                    // 0x0000000100000002 gives 3.
                    val rowKey = composer2.compoundKey
                    val rowHash = (rowKey xor (rowKey ushr 32)).toInt()
                    val rowLocals: LocalsMap = composer2.localsMap()
                    val rowNodeModifier: UiModifier = Modifiers.materialize(composer2, rowModifier)
                    composer2.beginNode()
                    val inserting = composer2.inserting
                    val factory: NodeFactory = NodeFactories.LAYOUT_NODE
                    // inserting is true only on the first composition here; later passes reuse the
                    // node and the setters below update it.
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
                    // The first node syncs the key hash through a separate call; nested nodes use
                    // NodeSetup.setKeyHash.
                    NodeUpdater.syncKeyHash(composer2)
                    val setModifier: NodeSetter = UiLayout.SET_MODIFIER
                    NodeUpdater.set(composer2, setModifier, rowNodeModifier)
                    // 48 fills the size slot, so it is not compared; mask 4 leaves the null third
                    // argument at its default.
                    Flag(location.country, 32.0f, null, composer2, 48, 4)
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
                    val type = Type
                    // In the mask 0xFFFFFD, bit 1 is cleared so only the font size argument
                    // replaces the base style; the color 0L stays default.
                    val titleStyle = TextStyleSpec.copyWith(type.cardTitle, 0L, Units.sp(15), null, null, 0L, 0L, null, 16777213)
                    // Mask 55292 clears bit 1 so the weighted modifier is used; the status text
                    // below passes null with 55294, which sets it.
                    TextViews.text(title, UiLayout.weighted(false), 0L, 0L, 0L, null, 0L, 2, false, 1, 0, null, titleStyle, composer2, 0, 3120, 55292)
                    if (location.adFree) {
                        // Each branch opens a group with its own key, so switching between badge
                        // and no badge replaces the content instead of reusing it.
                        composer2.beginReplaceGroup(2085447563)
                        ComposeUtils.spacer(composer2, SizeModifiers.width(empty, 6.0f))
                        YouTubeBadge(false, composer2, 0, 1)
                        composer2.closeGroup(false)
                    } else {
                        composer2.beginReplaceGroup(2085558078)
                        composer2.closeGroup(false)
                    }
                    // true closes a node opened by beginNode; replace groups close with false.
                    // Opens and closes must pair in the same order.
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
                    // Amber marks only a measured speed that failed; a missing measurement keeps
                    // the muted color.
                    if (speed != null && !speed.ok) {
                        palette = Palette
                        statusColor = palette.amber
                    } else {
                        palette = Palette
                        statusColor = palette.muted
                    }
                    TextViews.text(status, null, 0L, 0L, 0L, null, 0L, 2, false, 1, 0, null,
                        TextStyleSpec.copyWith(small, statusColor, 0L, null, null, 0L, 0L, null, 16777214), composer2, 0, 3120, 55294)
                    composer2.closeGroup(true)
                    // Closes the title/status column. The next close, after the check mark, ends
                    // the outer row.
                    composer2.closeGroup(true)
                    // Both branches leave a group open; the single close after the if ends
                    // whichever one was opened.
                    if (selected) {
                        composer2.beginReplaceGroup(-1570642876)
                        Icon(Glyph.CHECK, palette.text, 20.0f, null, 0.0f, composer2, 390, 24)
                    } else {
                        composer2.beginReplaceGroup(-1445252380)
                    }
                    composer2.closeGroup(false)
                    composer2.closeGroup(true)
                } else {
                    // Nothing changed and no run was forced, so the existing content is kept as it
                    // is.
                    composer2.skipGroup()
                }
            }, composer), composer, 1572912, 40)
    } else {
        composer.skipGroup()
    }
    // Null means nothing read during this pass can trigger a restart, so no block is stored.
    val scope: RestartScope? = composer.finishRestartGroup()
    if (scope != null) {
        // A restart calls again with the same arguments and sets bit 0, which forces the body to
        // run.
        scope.block = { restartComposer: UiComposer, _: Int ->
            LocationCard(location, state, model, restartComposer, ComposeUtils.updateFlags(changed or 1))
        }
    }
}

private fun LocationRows(list: List<Location>, state: UiState, model: MainViewModel, parentComposer: UiComposer, changed: Int) {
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
        // Up to three cards per row. Seven locations give rows of 3, 3 and 1. An empty list draws
        // no rows.
        for (row in list.chunked(3)) {
            // 6 fills the first slot, the arrangement, so it is not compared.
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
                LocationCard(location, state, model, composer,
                    Location.`$stable` or (UiState.`$stable` shl 3) or (dirty and 0x70) or (MainViewModel.`$stable` shl 6) or (dirty and 0x380))
                composer.closeGroup(true)
            }
            composer.closeGroup(false)
            // Empty cells keep the cards of a short last row at the same width
            composer.beginReplaceGroup(834667872)
            // A row of 1 gets 2 weighted spacers. This keeps every cell at a third of the row.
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
        // The two strings are always compared by value; onAction below is always compared by
        // identity.
        dirty = dirty or (if (composer.hasChanged(settingsInfo)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.hasChanged(settingsExtra)) 2048 else 1024)
    }
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if (composer.hasChangedInstance(onAction)) 16384 else 8192)
    }
    // 0x2493 covers bit 0 and the low bit of all five slots; 9362 (0x2492) means all unchanged and
    // not forced.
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
        // State and model keep their slot positions in every content call, so their dirty bits can
        // be passed on directly.
        val contentFlags = stateStable or stateFlags or modelStable or modelFlags
        TopBar(state, model, composer, contentFlags)
        val empty = EmptyModifier.INSTANCE
        // 0x180 fills the modifier's slot. Under the scheme above, a nonzero slot is not compared
        // by the callee.
        SideMenu(state, model, Placement.position(empty, 20.0f, 110.0f), composer, stateStable or 0x180 or stateFlags or modelStable or modelFlags)
        val screen = state.screen
        when (screen) {
            Screen.HOME -> {
                composer.beginReplaceGroup(1079393241)
                // shr 6 moves onAction's slot (bits 13–15) to bits 7–9, the third parameter slot
                // of HomeContent.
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
                // settingsInfo and settingsExtra hold slots 2 and 3 here and in SettingsContent,
                // so their bits are passed unshifted.
                SettingsContent(state, model, settingsInfo, settingsExtra, composer, contentFlags or (dirty and 0x380) or (dirty and 0x1c00))
                composer.closeGroup(false)
            }
            else -> {
                // The group is closed before throwing so that opens and closes stay paired.
                composer.beginReplaceGroup(1079392171)
                composer.closeGroup(false)
                throw NoWhenBranchMatchedException()
            }
        }
        // Offline notice on top of the current screen
        if (state.offline != null) {
            // The banner is drawn after the screen content, so it sits above it. The empty else
            // group keeps the group structure stable when offline turns null.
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
            val palette = Palette
            val offlineStyle = TextStyleSpec.copyWith(small, palette.amber, 0L, null, null, 0L, 0L, null, 16777214)
            TextViews.text(offline, Paddings.symmetric(UiFactories.background(empty, palette.card, Shapes.rounded(10.0f)), 12.0f, 5.0f), 0L, 0L, 0L, null,
                0L, 2, false, 1, 0, null, offlineStyle, composer, 0, 3120, 55292)
            composer.closeGroup(true)
            composer.closeGroup(false)
        } else {
            composer.beginReplaceGroup(-897741399)
            composer.closeGroup(false)
        }
        // Closes the root box node opened at the top.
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
