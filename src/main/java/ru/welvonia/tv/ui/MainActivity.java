/*
 * Hosts the Compose UI and connects the VPN flow to MainViewModel. onCreate registers a receiver
 * for the VPN_STATUS broadcast, reads the app's own certificate, and installs a content lambda
 * that nests canvas, theme and screen layers. screenContent picks one screen from UiState on each
 * recomposition, and the screens' callbacks (back, start over, retry, toggle) all go to the
 * ViewModel. toggleVpn falls back to the system VPN consent dialog, whose result comes back
 * through vpnPermission, and the lifecycle overrides forward pause and resume while onDestroy
 * undoes the receiver registration.
 */
package ru.welvonia.tv.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.lifecycle.ViewModelLazy;

import kotlin.Lazy;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;

import ru.welvonia.tv.data.Store;
import ru.welvonia.tv.update.Updater;

import unnamed.Closeables;
import unnamed.ComposeHostView;
import unnamed.ComposerApi;
import unnamed.ComposerCore;
import unnamed.Composers;
import unnamed.ContentLayout;
import unnamed.EmptyMarker;
import unnamed.LayoutUtils;
import unnamed.ReceiverCompat;
import unnamed.RecomposableLambda;
import unnamed.UiUtils;
import unnamed.UnitValue;
import unnamed.ViewTreeUtils;

public final class MainActivity extends ComponentActivity {
    public static final int $stable = 8;
    /**
     * The ViewModel is resolved on the first getVm() call rather than at construction, through
     * store, factory and creation-extras producers built around this activity; later calls get the
     * same instance.
     */
    private final Lazy<MainViewModel> vmDelegate = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(MainViewModel.class),
            new ViewModelStoreProducer(this),
            new ViewModelFactoryProducer(this),
            new CreationExtrasProducer(null, this));
    /**
     * Assigned in the constructor because result launchers must be registered before the activity
     * reaches STARTED.
     */
    private final ActivityResultLauncher<Intent> vpnPermission;
    /**
     * Any broadcast it receives only prompts the ViewModel to refresh VPN status; the intent's
     * contents are not read.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MainActivity.this.getVm().onVpnStatus();
        }
    };

    public MainActivity() {
        this.vpnPermission = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onVpnPermissionResult(this, result));
    }

    private MainViewModel getVm() {
        return this.vmDelegate.getValue();
    }

    /**
     * Outermost layer: when shouldRun allows, it reads the current UiState and draws TvCanvas with
     * its planet animation, passing a remembered lambda for the theme layer; otherwise it skips to
     * the group end. Example of the mask test: changed = 2 gives (2 & 3) == 2, so
     * parametersChanged is false and skipFlag is 0, while changed = 1 gives parametersChanged true
     * and skipFlag 1.
     */
    private static UnitValue canvasContent(MainActivity activity, String certificate, ComposerApi composerApi,
            int changed) {
        boolean parametersChanged = (changed & 3) != 2;
        int skipFlag = changed & 1;
        ComposerCore composer = (ComposerCore) composerApi;
        if (composer.shouldRun(skipFlag, parametersChanged)) {
            UiState ui = activity.getVm().getUi();
            ThemeKt.TvCanvas(true, ui.getPlanetAnimation(), Closeables.rememberLambda(-393739180, new Function2() {
                @Override
                public Object invoke(Object innerComposer, Object innerChanged) {
                    return themeContent(ui, activity, certificate, (ComposerApi) innerComposer,
                            ((Integer) innerChanged).intValue());
                }
            }, composer), composer, 390);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Wraps screenContent in WelvoNiaTheme and passes on the UiState that canvasContent read, so
     * both layers work from the same snapshot.
     */
    private static UnitValue themeContent(UiState state, MainActivity activity, String certificate,
            ComposerApi composerApi, int changed) {
        boolean parametersChanged = (changed & 3) != 2;
        int skipFlag = changed & 1;
        ComposerCore composer = (ComposerCore) composerApi;
        if (composer.shouldRun(skipFlag, parametersChanged)) {
            ThemeKt.WelvoNiaTheme(Closeables.rememberLambda(-1487566694, new Function2() {
                @Override
                public Object invoke(Object innerComposer, Object innerChanged) {
                    return screenContent(state, activity, certificate,
                            (ComposerApi) innerComposer, ((Integer) innerChanged).intValue());
                }
            }, composer), composer, 6);
        } else {
            composer.skipToGroupEnd();
        }
        return UnitValue.INSTANCE;
    }

    /**
     * Chooses exactly one screen per pass, in priority order: revoked-subscription message, splash
     * while starting without state, offline message with retry, or the main screen. Each branch
     * runs in its own replace group with a distinct key, so switching branches discards the
     * previous screen's slots.
     */
    private static UnitValue screenContent(UiState ui, MainActivity activity,
            String certificate, ComposerApi composerApi, int changed) {
        boolean parametersChanged = (changed & 3) != 2;
        int skipFlag = changed & 1;
        ComposerCore composer = (ComposerCore) composerApi;
        if (!composer.shouldRun(skipFlag, parametersChanged)) {
            composer.skipToGroupEnd();
            return UnitValue.INSTANCE;
        }
        // Back handling is only active away from the home screen
        final boolean backEnabled = ui.getScreen() != Screen.HOME;
        // Each remembered callback is rebuilt only when the activity instance changes or the slot
        // is still empty, so passes with the same activity reuse one lambda object.
        boolean activityChanged = composer.changedInstance(activity);
        Object onBack = composer.rememberedValue();
        EmptyMarker empty = Composers.EMPTY;
        if (activityChanged || onBack == empty) {
            onBack = new Function0() {
                @Override
                public Object invoke() {
                    return back(activity);
                }
            };
            composer.updateRememberedValue(onBack);
        }
        Closeables.backHandler(backEnabled, (Function0) onBack, composer, 0);
        // A non-null revoked message wins even when a state exists.
        if (ui.getRevoked() != null) {
            composer.startReplaceGroup(672521799);
            String revoked = ui.getRevoked();
            boolean revokedChanged = composer.changedInstance(activity);
            Object onStartOver = composer.rememberedValue();
            if (revokedChanged || onStartOver == empty) {
                onStartOver = new Function0() {
                    @Override
                    public Object invoke() {
                        return startOver(activity);
                    }
                };
                composer.updateRememberedValue(onStartOver);
            }
            ScreensKt.MessageScreen("Подписка на другом устройстве", revoked, "Начать заново на этом телевизоре",
                    (Function0) onStartOver, composer, 390);
            composer.end(false);
        } else if (ui.getState() == null && ui.getStarting()) {
            composer.startReplaceGroup(672528104);
            ScreensKt.SplashScreen(composer, 0);
            composer.end(false);
        } else if (ui.getState() == null) {
            composer.startReplaceGroup(672530108);
            String offline = ui.getOffline();
            if (offline == null) {
                offline = "Проверьте интернет.";
            }
            boolean retryChanged = composer.changedInstance(activity);
            Object onRetry = composer.rememberedValue();
            if (retryChanged || onRetry == empty) {
                onRetry = new Function0() {
                    @Override
                    public Object invoke() {
                        return retry(activity);
                    }
                };
                composer.updateRememberedValue(onRetry);
            }
            ScreensKt.MessageScreen("Нет связи с сервером", offline, "Повторить", (Function0) onRetry, composer, 390);
            composer.end(false);
        } else {
            composer.startReplaceGroup(672535272);
            MainViewModel vm = activity.getVm();
            // A new Store is created and vpn_stats read on every pass through this branch, so
            // MainScreen gets the value stored at that moment.
            String stats = new Store(activity).get("vpn_stats");
            boolean toggleChanged = composer.changedInstance(activity);
            Object onToggle = composer.rememberedValue();
            if (toggleChanged || onToggle == empty) {
                onToggle = new ToggleVpnReference(activity);
                composer.updateRememberedValue(onToggle);
            }
            // The last argument packs the stability flags of the first two parameters, ui and vm,
            // into the changed mask, three bits per parameter.
            ScreensKt.MainScreen(ui, vm, stats, certificate, (Function0) onToggle, composer,
                    UiState.$stable | (MainViewModel.$stable << 3));
            composer.end(false);
        }
        return UnitValue.INSTANCE;
    }

    /**
     * back, startOver and retry forward to the ViewModel and return Unit so they can serve as
     * bodies of the remembered Function0 callbacks.
     */
    private static UnitValue back(MainActivity activity) {
        activity.getVm().back();
        return UnitValue.INSTANCE;
    }

    private static UnitValue startOver(MainActivity activity) {
        activity.getVm().startOver();
        return UnitValue.INSTANCE;
    }

    private static UnitValue retry(MainActivity activity) {
        activity.getVm().retry();
        return UnitValue.INSTANCE;
    }

    /**
     * Reached through ToggleVpnReference from MainScreen. If the ViewModel reports it handled the
     * toggle, nothing more happens; otherwise VpnService.prepare decides: null means consent is
     * already held, so the grant is reported at once, and an intent means the system dialog is
     * launched and its outcome arrives in onVpnPermissionResult.
     */
    final void toggleVpn() {
        if (this.getVm().toggleVpn()) {
            return;
        }
        Intent prepare = VpnService.prepare(this);
        if (prepare == null) {
            getVm().vpnPermissionGranted();
            return;
        }
        // Any throwable from launching the dialog is swallowed, and vpnPermissionGranted is not
        // called.
        try {
            this.vpnPermission.launch(prepare);
        } catch (Throwable ignored) {
        }
    }

    private static void onVpnPermissionResult(MainActivity activity, ActivityResult result) {
        // A cancelled or denied dialog leaves the ViewModel untouched.
        if (result.getResultCode() == RESULT_OK) {
            activity.getVm().vpnPermissionGranted();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Object certificateResult;
        super.onCreate(savedInstanceState);
        BroadcastReceiver receiver = this.statusReceiver;
        IntentFilter filter = new IntentFilter("ru.welvonia.tv.VPN_STATUS");
        int sdk = Build.VERSION.SDK_INT;
        // API 33 and up, and 26 and up, pass RECEIVER_NOT_EXPORTED through the compat helpers;
        // older versions register with the permission from Closeables.receiverPermission instead.
        if (sdk >= 33) {
            ReceiverCompat.registerReceiverApi33(this, receiver, filter, RECEIVER_NOT_EXPORTED);
        } else if (sdk >= 26) {
            ReceiverCompat.registerReceiverApi26(this, receiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter, Closeables.receiverPermission(this), null);
        }
        try {
            certificateResult = Updater.INSTANCE.ownCertificate(this);
        } catch (Throwable th) {
            certificateResult = ResultKt.createFailure(th);
        }
        // A failure maps to a null certificate, which reaches MainScreen unchanged; a successful
        // value is cast to String.
        String certificate = (String) (certificateResult instanceof Result.Failure ? null : certificateResult);
        // The root lambda captures this activity and the certificate; each layer below reads state
        // through getVm() at composition time.
        RecomposableLambda content = new RecomposableLambda(-1849546165, true, new Function2() {
            @Override
            public Object invoke(Object composer, Object changed) {
                return canvasContent(MainActivity.this, certificate, (ComposerApi) composer,
                        ((Integer) changed).intValue());
            }
        });
        ViewGroup.LayoutParams layoutParams = ContentLayout.defaultParams;
        // If the content frame's first child is already a ComposeHostView it only receives the new
        // content; otherwise a fresh host view is created and set as the content view.
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ComposeHostView existing;
        if (childAt instanceof ComposeHostView) {
            existing = (ComposeHostView) childAt;
        } else {
            existing = null;
        }
        if (existing != null) {
            existing.setParentCompositionContext(null);
            existing.setContent(content);
        } else {
            ComposeHostView view = new ComposeHostView(this);
            view.setParentCompositionContext(null);
            view.setContent(content);
            View decorView = getWindow().getDecorView();
            // Attach this activity as the view tree owners when none are set
            if (LayoutUtils.findLifecycleOwner(decorView) == null) {
                decorView.setTag(2131034216, this);
            }
            if (ViewTreeUtils.findViewModelStoreOwner(decorView) == null) {
                decorView.setTag(2131034220, this);
            }
            if (UiUtils.findSavedStateOwner(decorView) == null) {
                decorView.setTag(2131034219, this);
            }
            setContentView(view, ContentLayout.defaultParams);
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onCreate; unregistering a receiver that is not registered
        // throws, so the two must stay paired.
        unregisterReceiver(this.statusReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        getVm().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refreshes VPN status first, as a broadcast would, and only then runs the
        // ViewModel's resume work.
        this.getVm().onVpnStatus();
        getVm().onResume();
    }
}
