package sdk;

import android.app.Application;
import android.content.Intent;

import jp.co.ixvano.areainfomodule.moduleinfo.ModuleInfoReceiver;

/**
 * Entry of the logging module from the app: asks this app's ModuleInfoReceiver to check the
 * agreement and the module priority, which starts or stops the module.
 */
public class SdkInitializer {

    public static void initialize(Application application) {
        Intent intent = new Intent("jp.co.ixvano.areainfomodule.moduleinfo.action.CHECK_PRIORITY");
        // Explicit component, so only this app's receiver gets it, and it still arrives on Android
        // 8.0 and later.
        intent.setClassName(application, ModuleInfoReceiver.class.getName());
        application.sendBroadcast(intent);
    }
}
