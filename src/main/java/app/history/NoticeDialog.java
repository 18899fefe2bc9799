package app.history;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.lanvivel.speedtest.R;

/**
 * Notices and the loading box, keyed by code. Codes 3, 10 and 11 are loading boxes: one is shown at
 * a time, and hideLoadingBox or the next notice closes it. The other codes are notices the user
 * closes with OK. Callable from any thread; the work is done on the UI thread.
 */
public class NoticeDialog extends DialogFragment {
	private static final String KEY_CODE = "code";
	private static final String KEY_MESSAGE = "message";

	/**
	 * Read and written only on the UI thread, so it needs no locking; it is null when no loading
	 * box is open.
	 */
	private static NoticeDialog loadingBox;

	public static void showNotice(FragmentManager fm, int code) {
		showMessage(fm, code, null);
	}

	/**
	 * Shows the text for the code; a message given here is shown under it.
	 */
	public static void showMessage(final FragmentManager fm, final int code, final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NoticeDialog dialog = new NoticeDialog();
				Bundle args = new Bundle();
				args.putInt(KEY_CODE, code);
				args.putString(KEY_MESSAGE, message);
				dialog.setArguments(args);
				// Any new dialog first closes the open loading box, so at most one loading box is
				// ever shown.
				closeLoadingBox();
				if (isLoadingBox(code)) {
					// A loading box cannot be dismissed with back; only hideLoadingBox or the next
					// notice closes it.
					dialog.setCancelable(false);
					loadingBox = dialog;
				}
				// commitAllowingStateLoss lets a notice be added even after the activity has saved
				// its state.
				fm.beginTransaction().add(dialog, "notice" + code).commitAllowingStateLoss();
			}
		});
	}

	public static void hideLoadingBox() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				closeLoadingBox();
			}
		});
	}

	private static void closeLoadingBox() {
		if (loadingBox != null) {
			loadingBox.dismissAllowingStateLoss();
			loadingBox = null;
		}
	}

	private static boolean isLoadingBox(int code) {
		return code == 3 || code == 10 || code == 11;
	}

	/**
	 * Any code not listed here, such as 1, shows the download-failed text.
	 */
	private static int textOf(int code) {
		switch (code) {
			case 2:
				return R.string.notice_measure_error;
			case 3:
				return R.string.notice_searching_server;
			case 8:
				return R.string.notice_network_changed;
			case 10:
				return R.string.notice_loading;
			case 11:
				return R.string.notice_getting_location;
			case 12:
				return R.string.notice_out_of_memory;
			default:
				return R.string.notice_download_failed;
		}
	}

	/**
	 * The task runs at once on the main thread and is posted from any other thread, so callers may
	 * run before it does.
	 */
	private static void runOnUiThread(Runnable task) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a loading box brought back with its recreated activity is the one hideLoadingBox closes
		if (savedInstanceState != null && isLoadingBox(requireArguments().getInt(KEY_CODE))) {
			loadingBox = this;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int code = requireArguments().getInt(KEY_CODE);
		String message = requireArguments().getString(KEY_MESSAGE);
		if (isLoadingBox(code)) {
			ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setMessage(getString(textOf(code)));
			return dialog;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setPositiveButton(android.R.string.ok, null);
		if (message == null) {
			builder.setMessage(textOf(code));
		} else {
			// With a message, the code's text becomes the title and the message becomes the body.
			builder.setTitle(textOf(code)).setMessage(message);
		}
		return builder.create();
	}

	@Override
	public void onDestroy() {
		// Only the box still registered is cleared, so a box destroyed after being replaced leaves
		// the newer one in place.
		if (loadingBox == this) {
			loadingBox = null;
		}
		super.onDestroy();
	}
}
