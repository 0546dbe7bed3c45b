package ru.welvonia.tv.ui;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelStore;

import kotlin.jvm.functions.Function0;

/**
 * The ViewModel lives in the activity's store, so it outlives configuration recreation.
 */
public final class ViewModelStoreProducer implements Function0<ViewModelStore> {
    final ComponentActivity activity;

    public ViewModelStoreProducer(ComponentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final ViewModelStore invoke() {
        return activity.getViewModelStore();
    }
}
