package ru.welvonia.tv.ui;

import unnamed.HostActivity;
import unnamed.Lambda0;
import unnamed.ModelExtras;

/**
 * A non-null producer's extras take precedence; a null producer or a null result falls back to the
 * activity's default creation extras.
 */
public final class MainActivity$special$$inlined$viewModels$default$3 implements Lambda0 {
    final Lambda0 $extrasProducer;
    final HostActivity $this_viewModels;

    public MainActivity$special$$inlined$viewModels$default$3(Lambda0 extrasProducer, HostActivity activity) {
        $extrasProducer = extrasProducer;
        $this_viewModels = activity;
    }

    @Override
    public final ModelExtras invoke() {
        Lambda0 producer = $extrasProducer;
        if (producer != null) {
            ModelExtras extras = (ModelExtras) producer.invoke();
            if (extras != null) {
                return extras;
            }
        }
        return $this_viewModels.getDefaultViewModelCreationExtras();
    }
}
