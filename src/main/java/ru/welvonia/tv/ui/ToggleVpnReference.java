/*
 * Adapts MainActivity.toggleVpn into a Function0 bound to one activity, which MainActivity
 * remembers as MainScreen's toggle callback; invoke calls toggleVpn and returns Unit.
 */
package ru.welvonia.tv.ui;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

import unnamed.UnitValue;

final class ToggleVpnReference extends FunctionReferenceImpl implements Function0 {
    public ToggleVpnReference(Object target) {
        super(0, target, MainActivity.class, "toggleVpn", "toggleVpn()V", 0);
    }

    public final void invoke_2() {
        ((MainActivity) receiver).toggleVpn();
    }

    @Override
    public Object invoke() {
        invoke_2();
        return UnitValue.INSTANCE;
    }
}
