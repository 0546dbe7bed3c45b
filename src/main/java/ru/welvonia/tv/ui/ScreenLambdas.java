/*
 * Holds three composable lambdas built once at class load and handed out by getters: a gear icon
 * in a box, an auto badge preview, and a row with a dots icon and the label "Другие". Each getter
 * returns the same object every time, so composables receiving them see an unchanged reference
 * across recompositions. Each lambda forwards to a static content method that tests the changed
 * mask and then either emits its layout or skips to the group end.
 */
package ru.welvonia.tv.ui;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import unnamed.Arrangements;
import unnamed.BoxPolicies;
import unnamed.ColorLocals;
import unnamed.ColorValue;
import unnamed.ComposerApi;
import unnamed.ComposerCore;
import unnamed.ContentScope;
import unnamed.Helpers;
import unnamed.LayoutUtils;
import unnamed.LocalMap;
import unnamed.MeasurePolicy;
import unnamed.ModifierCompanion;
import unnamed.ModifierElement;
import unnamed.Modifiers;
import unnamed.NodeFactories;
import unnamed.RecomposableLambda;
import unnamed.RowMeasurePolicy;
import unnamed.RowPolicies;
import unnamed.TextStreams;
import unnamed.TextStyles;
import unnamed.Texts;
import unnamed.UiConstants;
import unnamed.UiModifier;
import unnamed.UiUtils;
import unnamed.UnitValue;

public final class ScreenLambdas {
    public static final ScreenLambdas INSTANCE = new ScreenLambdas();
    private static Function3 gearIconLambda = new RecomposableLambda(-1053117753, false, new Function3() {
        @Override
        public Object invoke(Object scope, Object composer, Object changed) {
            return gearIconContent((ContentScope) scope, (ComposerApi) composer, ((Integer) changed).intValue());
        }
    });
    private static Function2 autoBadgePreviewLambda = new RecomposableLambda(-502269418, false, new Function2() {
        @Override
        public Object invoke(Object composer, Object changed) {
            return autoBadgePreviewContent((ComposerApi) composer, ((Integer) changed).intValue());
        }
    });
    /**
     * Shared card content lambda; getDotsCard returns this same instance on every call
     */
    private static Function3 dotsCardLambda = new RecomposableLambda(391326624, false, new Function3() {
        @Override
        public Object invoke(Object scope, Object composer, Object changed) {
            return dotsCardContent((ContentScope) scope, (ComposerApi) composer, ((Integer) changed).intValue());
        }
    });

    public final Function2 getAutoBadgePreview() {
        return autoBadgePreviewLambda;
    }

    public final Function3 getDotsCard() {
        return dotsCardLambda;
    }

    public final Function3 getGearIcon() {
        return gearIconLambda;
    }

    /**
     * Emits one box node holding a 24-unit gear icon tinted with the contentColor read from
     * composition locals, so the icon follows the color the caller's scope provides. The 0x11 mask
     * tests bits 4 and 0 together: changed = 16 gives (16 & 17) == 16, so parametersChanged is
     * false; changed = 17 gives 17, so it is true.
     */
    private static UnitValue gearIconContent(ContentScope scope, ComposerApi composerApi, int changed) {
        boolean parametersChanged = (changed & 0x11) != 16;
        int skipFlag = changed & 1;
        ComposerCore composer = (ComposerCore) composerApi;
        if (composer.shouldRun(skipFlag, parametersChanged)) {
            ModifierElement modifier = Helpers.contentModifier;
            MeasurePolicy boxPolicy = BoxPolicies.boxMeasurePolicy(UiConstants.boxAlignment, false);
            long hash = composer.compoundKeyHash;
            // Folds the 64-bit compound key hash into an int by XORing its high and low halves;
            // for hash 0x100000002 the XOR gives 0x100000003, whose low 32 bits are 3.
            int keyHash = (int) (hash ^ hash >>> 32);
            LocalMap locals = composer.currentLocalMap();
            UiModifier materialized = Modifiers.materialize(composer, modifier);
            // Box layout node
            composer.startReusableNode();
            // While inserting, a new layout node is created from the factory; otherwise the
            // existing node at this position is reused and the set calls below update it.
            if (composer.inserting) {
                composer.createNode(NodeFactories.layoutNode);
            } else {
                composer.useNode();
            }
            // Measure policy, local map, key hash and modifier are applied in this order before
            // the child icon is emitted, and end(true) closes the node opened by
            // startReusableNode.
            TextStreams.set(composer, UiConstants.setMeasurePolicy, boxPolicy);
            TextStreams.set(composer, UiConstants.setLocalMap, locals);
            Integer keyHashValue = keyHash;
            TextStreams.set(composer, UiConstants.setKeyHash, keyHashValue);
            TextStreams.syncKeyHash(composer);
            TextStreams.set(composer, UiConstants.setModifier, materialized);
            IconsKt.Icon_3MZ6nm0(Glyph.GEAR, ((ColorValue) composer.consume(ColorLocals.contentColor)).value, 24.0F,
                    null, 0.0F, composer, 390, 24);
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Draws AutoBadge at size 30 with no other input; the mask test works as in MainActivity's
     * layers, so changed = 2 skips.
     */
    private static UnitValue autoBadgePreviewContent(ComposerApi composerApi, int changed) {
        boolean parametersChanged = (changed & 3) != 2;
        int skipFlag = changed & 1;
        ComposerCore composer = (ComposerCore) composerApi;
        if (composer.shouldRun(skipFlag, parametersChanged)) {
            ScreensKt.AutoBadge_8Feqmps(30.0F, composer, 6);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Follows the same node sequence as gearIconContent but with a row measure policy, laying out
     * a 22-unit dots icon in the palette's text color, a 12-wide spacer and the label "Другие" in
     * the card title style resized to 15 sp.
     */
    private static UnitValue dotsCardContent(ContentScope scope, ComposerApi composerApi, int changed) {
        boolean parametersChanged = (changed & 0x11) != 16;
        int skipFlag = changed & 1;
        ComposerCore composer = (ComposerCore) composerApi;
        if (composer.shouldRun(skipFlag, parametersChanged)) {
            ModifierElement modifier = Helpers.contentModifier;
            RowMeasurePolicy rowPolicy = RowPolicies.rowMeasurePolicy(Arrangements.rowArrangement,
                    UiConstants.rowAlignment, composer, 54);
            long hash = composer.compoundKeyHash;
            int keyHash = (int) (hash ^ hash >>> 32);
            LocalMap locals = composer.currentLocalMap();
            UiModifier materialized = Modifiers.materialize(composer, modifier);
            // Row layout node
            composer.startReusableNode();
            if (composer.inserting) {
                composer.createNode(NodeFactories.layoutNode);
            } else {
                composer.useNode();
            }
            TextStreams.set(composer, UiConstants.setMeasurePolicy, rowPolicy);
            TextStreams.set(composer, UiConstants.setLocalMap, locals);
            Integer keyHashValue = keyHash;
            TextStreams.set(composer, UiConstants.setKeyHash, keyHashValue);
            TextStreams.syncKeyHash(composer);
            TextStreams.set(composer, UiConstants.setModifier, materialized);
            IconsKt.Icon_3MZ6nm0(Glyph.DOTS, Palette.INSTANCE.getText_0d7_KjU(), 22.0F, null, 0.0F, composer, 390, 24);
            LayoutUtils.spacer(composer, Helpers.width(ModifierCompanion.INSTANCE, 12.0F));
            Texts.text("Другие", null, 0L, 0L, 0L, null, 0L, 0, false, 0, 0, null,
                    TextStyles.copy(Type.INSTANCE.getCardTitle(), 0L, UiUtils.sp(15), null, null, 0L, 0L, null,
                            16777213),
                    composer, 6, 0, 65534);
            composer.end(true);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }
}
