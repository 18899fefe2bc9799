/*
 * Shows a full-screen, untitled confirmation dialog with a transparent window background and two
 * buttons that report the user's choice to a TestProgressListener. The cancel button calls
 * onFinish and the test button calls onPrepareRequested, and each then dismisses the dialog. While
 * the locked flag is set, taps on both buttons are ignored and the dialog stays open.
 */
package app.speedtest.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.lanvivel.speedtest.R;

import app.history.TestProgressListener;

public class ConfirmDialog extends DialogFragment {
    /**
     * Stays null until setListener is called, and both click handlers call it directly, so it must
     * be set before either button can be tapped while unlocked.
     */
    private TestProgressListener listener = null;
    /**
     * Read on every click rather than once at creation, so setLocked takes effect even while the
     * dialog is already showing.
     */
    private boolean locked = false;

    public static ConfirmDialog newInstance() {
        ConfirmDialog dialog = new ConfirmDialog();
        // The arguments are an empty Bundle; nothing in this class reads them.
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_Dialog_Full);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        );
        dialog.setContentView(R.layout.dialog_confirm);
        // Each setFlags call changes only the bits in its mask, so FULLSCREEN and then BLUR_BEHIND
        // are turned on, while LAYOUT_IN_SCREEN, which is in both masks but in neither value, ends
        // up off.
        dialog.getWindow().setFlags(  WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                WindowManager.LayoutParams.FLAG_BLUR_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside the content no longer close the dialog, so the two buttons are the ways
        // to leave it from the screen.
        dialog.setCanceledOnTouchOutside(false);

        dialog.findViewById(R.id.confirmCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!locked) {
                    listener.onFinish();
                    dismiss();
                }
            }
        });
        dialog.findViewById(R.id.confirmTest).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!locked) {
                    listener.onPrepareRequested();
                    dismiss();
                }
            }
        });
        return dialog;
    }

    /**
     * TestProgressListenerを設定
     * @param listener リスナー
     */
    public void setListener(TestProgressListener listener) {
        this.listener = listener;
    }

    /**
     * ロック状態設定
     * @param locked ロックするか否か
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
