package ru.welvonia.tv.ui;

import unnamed.FunctionRefBase;
import unnamed.Lambda0;
import unnamed.UnitValue;

/**
 * Bound reference to toggleVpn on the given activity; invoke returns Unit after the call.
 */
final class MainActivity$onCreate$1$1$1$4$1 extends FunctionRefBase implements Lambda0 {
    public MainActivity$onCreate$1$1$1$4$1(Object target) {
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
