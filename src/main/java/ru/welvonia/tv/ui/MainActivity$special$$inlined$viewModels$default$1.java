package ru.welvonia.tv.ui;

import unnamed.HostActivity;
import unnamed.Lambda0;
import unnamed.ModelFactory;

/**
 * Supplies the activity's default ViewModel factory when the lazy ViewModel is first created.
 */
public final class MainActivity$special$$inlined$viewModels$default$1 implements Lambda0 {
    final HostActivity $this_viewModels;

    public MainActivity$special$$inlined$viewModels$default$1(HostActivity activity) {
        $this_viewModels = activity;
    }

    @Override
    public final ModelFactory invoke() {
        return $this_viewModels.getDefaultViewModelProviderFactory();
    }
}
