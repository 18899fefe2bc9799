package app.history;

import android.util.Log;

import com.lanvivel.speedtest.NetworkProfile;

/**
 * Runs after the star rating of a result has been saved to the history: records the rating of
 * the bound profile's result in the log.
 */
public class SaveResultTask extends BackgroundTask<Void, Void, Void> {
	private NetworkProfile profile;

	/**
	 * Must be called before the task is executed, because doInBackground reads the profile
	 * directly.
	 */
	public void bind(NetworkProfile profile) {
		this.profile = profile;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Log.i(getClass().getName(), "result of " + profile.measureDate + " rated " + profile.satisfactionRating);
		return null;
	}
}
