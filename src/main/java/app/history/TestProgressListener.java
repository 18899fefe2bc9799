/*
 * Listener interface with callbacks for a preparation request and for completion.
 */
package app.history;

import java.util.EventListener;

public interface TestProgressListener extends EventListener {
	public void onPrepareRequested();

	public void onFinish();
}
