/*
 * Decides on package and boot broadcasts whether this app's module should run, and leaves the
 * actual start or stop to ModuleController. onReceive filters the action, using different rules
 * depending on RuntimeFeatures.isFeatureEnabled, and handleModuleState then applies the agreement
 * date, ContentionConfig.enabled and the ModuleRegistry priority list. The priority lookup runs on
 * a background thread under goAsync, which keeps the broadcast open until finish is called. When
 * the feature is enabled and this package itself is replaced, checkAllModules sends CHECK_PRIORITY
 * to the same receiver class in each registered module package, so each one repeats this decision.
 */
package jp.co.ixvano.areainfomodule.moduleinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import b6.ContentionConfig;

import java.util.ArrayList;

import r7.AgreementSettings;

import jp.co.ixvano.areainfomodule.log.util.Logger;
import s7.RuntimeFeatures;

public class ModuleInfoReceiver extends BroadcastReceiver {

    private static final String TAG = ModuleInfoReceiver.class.getSimpleName();
    /**
     * Assigned at the start of each onReceive; the helpers and both background threads read it, so
     * it must be set before any of them runs.
     */
    private Context context = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with no action carry nothing to decide on and are dropped.
        if (context == null || intent == null || intent.getAction() == null) {
            return;
        }
        this.context = context;
        final String action = intent.getAction();
        final String packageName = context.getPackageName();

        // With the feature on, replacing this package fans the check out to all modules instead of
        // deciding locally, and PACKAGE_CHANGED is not accepted; only the else branch admits it.
        if(RuntimeFeatures.isFeatureEnabled()) {
            if("android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
                Logger.log(TAG, packageName + " replaced.");
                checkAllModules();
                return;
            } else if(!isPriorityCheckAction(intent, action)) {
                Logger.log(TAG, "Module priority check is not needed. action=" + action);
                return;
            }
        } else {
            if(!isPriorityCheckAction(intent, action) && !isPackageChangedForModule(intent, action)) {
                Logger.log(TAG, "Module priority check is not needed. action=" + action);
                return;
            }
        }
        handleModuleState(intent, action, packageName);
    }

    private void handleModuleState(Intent intent, final String action, final String packageName) {
        final ModuleController moduleController = ModuleController.getInstance(context);
        // Passed to startModule so that a start caused by boot is told apart from other starts.
        final boolean isBootCompleted = "android.intent.action.BOOT_COMPLETED".equals(action);

        // 同意していない場合は無条件に停止
        if (AgreementSettings.getAgreedDate(context) <= 0) {
            Logger.log(TAG, "stop module. packageName=" + packageName + ", action=" + intent.getAction() + ", not agreed.");
            moduleController.stopModule();
            return;
        }
        // contentionControlOffの場合は無条件に起動
        if (!ContentionConfig.enabled) {
            Logger.log(TAG, "start module. packageName=" + packageName + ", action=" + intent.getAction() + ", contention control is disabled.");
            moduleController.startModule(isBootCompleted);
            return;
        }
        // 上記以外の場合は非同期で優先順位を確認し、最優先のパッケージでない場合は
        // モジュールを停止します。
        final PendingResult pendingResult = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String priorityPackage = getPriorityPackage();
                String logMsg = " module. packageName=" + packageName + ", action=" + action;
                // A null priority package (empty list, or a top entry with priority 0 or below)
                // never equals packageName, so the module stops.
                if (packageName.equals(priorityPackage)) {
                    Logger.log(TAG, "start" + logMsg);
                    moduleController.startModule(isBootCompleted);
                } else {
                    Logger.log(TAG, "stop" + logMsg);
                    moduleController.stopModule();
                }
                // Ends the async broadcast only after the start or stop call has returned.
                pendingResult.finish();
            }
        }).start();
    }

    private String getPriorityPackage() {
        ArrayList<ModuleRegistry.ModuleEntry> list = ModuleRegistry.getPriorityList(context);
        if (list.size() == 0) {
            return null;
        }
        // The first entry is taken as the highest priority; if its priority is 0, no package wins
        // and null is returned.
        ModuleRegistry.ModuleEntry highestPriorityEntry = list.get(0);
        if (highestPriorityEntry.priority <= 0) {
            return null;
        }
        return highestPriorityEntry.packageName;
    }

    private boolean isPriorityCheckAction(Intent intent, String action) {
        // Boot, an explicit check request and the full removal of any package always need a check,
        // whatever package is named.
        if ("android.intent.action.BOOT_COMPLETED".equals(action) ||
                "jp.co.ixvano.areainfomodule.moduleinfo.action.CHECK_PRIORITY".equals(action) ||
                "android.intent.action.PACKAGE_FULLY_REMOVED".equals(action)) {
            return true;
        } else if ("android.intent.action.PACKAGE_REPLACED".equals(action) ||
                "android.intent.action.PACKAGE_DATA_CLEARED".equals(action)) {
            if (intent.getData() == null) {
                return false;
            }
            // The intent data is a "package:" URI, so its scheme-specific part is the package
            // name.
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            return ModuleRegistry.isModulePackage(context, packageName);
        } else {
            return false;
        }
    }

    private boolean isPackageChangedForModule(Intent intent, String action) {
        if ("android.intent.action.PACKAGE_CHANGED".equals(action)) {
            if (intent.getData() == null) {
                return false;
            }
            String packageName = intent.getData().getEncodedSchemeSpecificPart();
            // The first entry of the changed component list equals the package name when the whole
            // package's enabled state changed, not just one component.
            if(packageName.equals(intent.getStringArrayExtra("android.intent.extra.changed_component_name_list")[0])) {
                if(ModuleRegistry.isModulePackage(context, packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void checkAllModules() {
        final PendingResult pendingResult = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<ModuleRegistry.ModuleEntry> list = ModuleRegistry.getAllModules(context);
                if(list.size() == 0) {
                    // The broadcast must also be finished on this early exit, or it would stay
                    // open.
                    pendingResult.finish();
                    return;
                }
                for(ModuleRegistry.ModuleEntry module : list) {
                    Intent intent = new Intent();
                    intent.setPackage(module.packageName);
                    // The explicit component sends the request to the ModuleInfoReceiver inside
                    // each module package, which then runs its own priority check; this package
                    // receives one too if it is registered.
                    intent.setClassName(module.packageName, ModuleInfoReceiver.class.getName());
                    intent.setAction("jp.co.ixvano.areainfomodule.moduleinfo.action.CHECK_PRIORITY");
                    context.sendBroadcast(intent);
                }
                pendingResult.finish();
            }
        }).start();
    }
}
