package ru.welvonia.tv.ui;

import unnamed.HostActivity;
import unnamed.Lambda0;
import unnamed.ModelStore;

/**
 * The ViewModel lives in the activity's store, so it outlives configuration recreation.
 */
public final class MainActivity$special$$inlined$viewModels$default$2 implements Lambda0 {
    final HostActivity $this_viewModels;

    public MainActivity$special$$inlined$viewModels$default$2(HostActivity activity) {
        $this_viewModels = activity;
    }

    @Override
    public final ModelStore invoke() {
        return $this_viewModels.getViewModelStore();
    }
}
