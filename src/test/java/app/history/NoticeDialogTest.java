/*
 * Checks that NoticeDialog's two kinds of box are independent. Code 13 shows a notice as an
 * AlertDialog, and code 10 shows a loading box as a ProgressDialog with a fixed message.
 * hideLoadingBox dismisses only the loading box and leaves the notice showing. Each step idles the
 * main looper, so that the dialog fragment's transaction runs before the latest dialog is looked
 * up.
 */
package app.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeDialogTest {

	@Test
	public void loadingBoxIsShownAndHiddenWhileANoticeStays() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FragmentManager fm = activity.getSupportFragmentManager();

		NoticeDialog.showNotice(fm, 13);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice instanceof AlertDialog);

		NoticeDialog.showNotice(fm, 10);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		assertTrue(loading.isShowing());
		// The loading box's text is fixed, not passed in by the caller.
		assertEquals("データを読み込んでいます…", shadowOf((ProgressDialog) loading).getMessage().toString());

		NoticeDialog.hideLoadingBox();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
		// The notice shown first survives hideLoadingBox.
		assertTrue(notice.isShowing());
	}
}
