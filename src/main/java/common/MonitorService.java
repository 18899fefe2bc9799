package common;

import android.app.Service;

/**
 * Base of the module's long-running monitor services.
 */
public abstract class MonitorService extends Service {
}
