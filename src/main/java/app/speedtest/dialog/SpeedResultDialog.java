/*
 * Builds a full-screen result dialog from the application's shared NetworkProfile: speeds in Mbps,
 * ping, the area name, a signal panel chosen by radio type, two banner ads, and a gauge that the
 * inner GaugeView draws on a SurfaceView. onCreateDialog first calls populateDialog, which reads
 * the correction area and then clears it, and only afterwards wires the buttons. A rating above
 * zero enables Save, which stores the rating through MeasureHistoryDao under the "DATE" argument
 * and then runs a SaveResultTask bound to the profile. Both populateDialog and onDismiss set
 * measureState to NOT_PREPARED, and onDismiss rebuilds the correction from the measured location.
 */
package app.speedtest.dialog;

import app.history.MeasureHistoryDao;
import app.history.MeasureState;
import app.history.SaveResultTask;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lanvivel.speedtest.NetworkProfile;
import com.lanvivel.speedtest.R;
import com.lanvivel.speedtest.SpeedTestApplication;

import java.net.URLEncoder;
import java.util.Locale;

/**
 * 計測結果ダイアログ
 */
public class SpeedResultDialog extends DialogFragment {
    private View wifiDetailPanel;
    private View cellPanel;
    /**
     * Both ad views are kept as fields so that onDestroy can release them after populateDialog has
     * assigned them.
     */
    private AdView topAdView;
    private AdView bottomAdView;
    private SurfaceView gaugeSurface;
    private GaugeView gaugeView;
    /**
     * Replaced by a new task on each Save click; the button disables itself after the first click,
     * so normally only one task is created per dialog.
     */
    private SaveResultTask saveTask;

    /**
     * Any exception from parsing the URL or starting the activity is swallowed, for example when
     * no app handles ACTION_VIEW, so a failed tap has no visible effect.
     */
    private void launchUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void populateDialog(Dialog dialog) {
        // The same getSettings lookup is repeated in onDismiss, in the Save handler and in the
        // gauge, so all of them work on the object the application returns.
        final NetworkProfile profile = ((SpeedTestApplication) getActivity().getApplication()).getSettings();
        ImageView cellSignalIcon = dialog.findViewById(R.id.cellSignalIcon);
        TextView cellSignalTitle = dialog.findViewById(R.id.cellTitle);
        wifiDetailPanel = dialog.findViewById(R.id.cellSignalExtraValue);
        cellPanel = dialog.findViewById(R.id.cellSignalValue);
        final TextView downloadView = dialog.findViewById(R.id.downloadSpeedValue);
        // Speeds are divided by one million and shown with two decimals, so 23456789 becomes
        // "23.46"; Locale.US keeps a period as the decimal mark whatever the device locale is.
        downloadView.setText(String.format(Locale.US, "%.02f", profile.downloadSpeed / 1000000d));
        final TextView uploadView = dialog.findViewById(R.id.uploadSpeedValue);
        uploadView.setText(String.format(Locale.US, "%.02f", profile.uploadSpeed / 1000000d));
        final TextView areaNameView = dialog.findViewById(R.id.areaName);
        areaNameView.setText(profile.getCorrectionPrefecture() + " " + profile.getCorrectionCity());

        final TextView pingView = dialog.findViewById(R.id.cellTagValue);
        // The %d conversion requires pingMs to be an integral type.
        pingView.setText(String.format(Locale.US, "%d", profile.pingMs));
        // The correction is cleared here, after the labels above have read its prefecture and
        // city.
        profile.clearCorrection();
        // The cell cases write this view only when signalValid is true; otherwise, and in kind 6
        // or unknown kinds, it keeps the text from the layout.
        TextView valueView = dialog.findViewById(R.id.signalStrengthValue);
        // Kinds 1-4, 7 and 8 show the cell panel and kind 5 shows the Wi-Fi detail panel. Kind 6
        // and unknown kinds change only the icon and title. In kinds 4, 7 and 8 the number comes
        // from the RSRP samples instead of the RSSI samples.
        switch (profile.m_RadioState.radioType) {
            // Cases 1, 2 and 3 run identical steps; case 4 differs from them only in reading
            // rsrpSamples and using its own title.
            case 1:
                if (profile.m_RadioState.signalValid) {
                    valueView.setText(String.valueOf(profile.m_RadioState.signalSamples.getStat(1)));
                }
                cellSignalIcon.setImageResource(R.drawable.ic_signal_icon);
                cellSignalTitle.setText(R.string.signal_info_cell);
                // The cell name below is looked up inside cellSignalValue, the same view that
                // cellPanel holds.
                cellPanel.setVisibility(View.VISIBLE);
                wifiDetailPanel.setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.cellSignalValue).findViewById(R.id.cellName))
                        .setText(profile.getMobileLineKindName());
                break;
            case 2:
                if (profile.m_RadioState.signalValid) {
                    valueView.setText(String.valueOf(profile.m_RadioState.signalSamples.getStat(1)));
                }
                cellSignalIcon.setImageResource(R.drawable.ic_signal_icon);
                cellSignalTitle.setText(R.string.signal_info_cell);
                cellPanel.setVisibility(View.VISIBLE);
                wifiDetailPanel.setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.cellSignalValue).findViewById(R.id.cellName))
                        .setText(profile.getMobileLineKindName());
                break;
            case 3:
                if (profile.m_RadioState.signalValid) {
                    valueView.setText(String.valueOf(profile.m_RadioState.signalSamples.getStat(1)));
                }
                cellSignalIcon.setImageResource(R.drawable.ic_signal_icon);
                cellSignalTitle.setText(R.string.signal_info_cell);
                cellPanel.setVisibility(View.VISIBLE);
                wifiDetailPanel.setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.cellSignalValue).findViewById(R.id.cellName))
                        .setText(profile.getMobileLineKindName());
                break;
            case 4:
                if (profile.m_RadioState.signalValid) {
                    valueView.setText(String.valueOf(profile.m_RadioState.rsrpSamples.getStat(1)));
                }
                cellSignalIcon.setImageResource(R.drawable.ic_signal_icon);
                cellSignalTitle.setText(R.string.signal_info_cell_wcdma);
                cellPanel.setVisibility(View.VISIBLE);
                wifiDetailPanel.setVisibility(View.GONE);
                ((TextView) dialog.findViewById(R.id.cellSignalValue).findViewById(R.id.cellName))
                        .setText(profile.getMobileLineKindName());
                break;
            case 5:
                // Unlike the cell cases, this reads the value without checking signalValid, so
                // with no sample it shows 99.
                valueView.setText(String.valueOf(profile.m_RadioState.signalSamples.getStat(1)));
                cellSignalIcon.setImageResource(R.drawable.ic_home_icon);
                cellSignalTitle.setText(R.string.signal_info_wifi);
                cellPanel.setVisibility(View.GONE);
                wifiDetailPanel.setVisibility(View.VISIBLE);
                // The four rows for Wi-Fi kind, line type, line kind and carrier follow one rule:
                // a non-empty name is written into the row's value view, and an empty one hides
                // only that row's header view.
                String wifiKindName = profile.getWifiKindName();
                if (!"".equals(wifiKindName)) {
                    ((TextView) dialog.findViewById(R.id.cellSignalExtraValue).findViewById(R.id.profileCode))
                            .setText(wifiKindName);
                } else {
                    (dialog.findViewById(R.id.cellSignalExtraValue).findViewById(R.id.profileCodeHeader)).setVisibility(View.GONE);
                }
                String lineTypeName = profile.getLineTypeName();
                if (!"".equals(lineTypeName)) {
                    ((TextView) dialog.findViewById(R.id.cellSignalExtraValue).findViewById(R.id.connectionType))
                            .setText(lineTypeName);
                } else {
                    (dialog.findViewById(R.id.cellSignalExtraValue).findViewById(R.id.connectionHeader)).setVisibility(View.GONE);
                }
                String lineKindName = profile.getLineKindName();
                if (!"".equals(lineKindName)) {
                    ((TextView) dialog.findViewById(R.id.cellSignalExtraValue).findViewById(R.id.isp))
                            .setText(lineKindName);
                } else {
                    (dialog.findViewById(R.id.cellSignalExtraValue).findViewById(R.id.ispHeader)).setVisibility(View.GONE);
                }
                String carrierName = profile.getCarrierName();
                if (!"".equals(carrierName)) {
                    ((TextView) dialog.findViewById(R.id.cellSignalExtraValue).findViewById(R.id.carrier))
                            .setText(carrierName);
                } else {
                    (dialog.findViewById(R.id.cellSignalExtraValue).findViewById(R.id.carrierHeader)).setVisibility(View.GONE);
                }
                String providerName = profile.getProviderName();
                // The provider name is shown only when it is non-empty and the line type is
                // not CATV, compared case-insensitively.
                if (!"".equals(providerName) && !lineTypeName.equalsIgnoreCase("CATV")) {
                    // Unlike the four rows above, the provider value view is made visible
                    // explicitly before its text is set.
                    TextView providerView = (TextView) dialog.findViewById(R.id.cellSignalExtraValue).findViewById(R.id.carrierCode);
                    providerView.setVisibility(View.VISIBLE);
                    providerView.setText(providerName);
                } else {
                    (dialog.findViewById(R.id.cellSignalExtraValue).findViewById(R.id.carrierCodeHeader)).setVisibility(View.GONE);
                }
                break;
            case 6:
                cellSignalIcon.setImageResource(R.drawable.ic_signal_icon);
                cellSignalTitle.setText(R.string.signal_info_none);
                break;
            case 7:
                // Cases 7 and 8 repeat case 4's steps with their own titles; they set panel
                // visibility before the icon, and that order makes no difference to the result.
                if (profile.m_RadioState.signalValid) {
                    valueView.setText(String.valueOf(profile.m_RadioState.rsrpSamples.getStat(1)));
                }
                cellPanel.setVisibility(View.VISIBLE);
                wifiDetailPanel.setVisibility(View.GONE);
                cellSignalIcon.setImageResource(R.drawable.ic_signal_icon);
                cellSignalTitle.setText(R.string.signal_info_cell_2g);
                ((TextView) dialog.findViewById(R.id.cellSignalValue).findViewById(R.id.cellName))
                        .setText(profile.getMobileLineKindName());
                break;
            case 8:
                if (profile.m_RadioState.signalValid) {
                    valueView.setText(String.valueOf(profile.m_RadioState.rsrpSamples.getStat(1)));
                }
                cellPanel.setVisibility(View.VISIBLE);
                wifiDetailPanel.setVisibility(View.GONE);
                cellSignalIcon.setImageResource(R.drawable.ic_signal_icon);
                cellSignalTitle.setText(R.string.signal_info_cell_3g_m);
                ((TextView) dialog.findViewById(R.id.cellSignalValue).findViewById(R.id.cellName))
                        .setText(profile.getMobileLineKindName());
                break;
            default:
                cellSignalIcon.setImageResource(R.drawable.ic_signal_icon);
                cellSignalTitle.setText(R.string.signal_info_unknown);
                break;
        }
        // Each banner gets its own default request, and loading starts as soon as the dialog is
        // built.
        AdRequest topAdRequest = new AdRequest.Builder().build();
        topAdView = dialog.findViewById(R.id.adViewTop);
        topAdView.loadAd(topAdRequest);
        AdRequest bottomAdRequest = new AdRequest.Builder().build();
        bottomAdView = dialog.findViewById(R.id.adViewBottom);
        bottomAdView.loadAd(bottomAdRequest);
        // This reset happens when the dialog is built, not when it closes; onDismiss sets the same
        // state again.
        profile.measureState = MeasureState.NOT_PREPARED;
    }

    /**
     * The views destroyed here are assigned in populateDialog, so this relies on onCreateDialog
     * having run first.
     */
    @Override
    public void onDestroy() {
        // Both ad views are destroyed here.
        topAdView.destroy();
        bottomAdView.destroy();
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
        dialog.setContentView(R.layout.dialog_result);
        dialog.setCanceledOnTouchOutside(false);
        // This must come after setContentView because every lookup inside populateDialog goes
        // through dialog.findViewById, which finds nothing before a layout is set.
        populateDialog(dialog);
        // Each of the three report buttons opens a fixed web page through launchUrl.
        dialog.findViewById(R.id.reportInfoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchUrl("https://www.netspeed-portal.example/sim-speed-comparison/");
            }
        });
        dialog.findViewById(R.id.reportDevelopButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchUrl("https://www.netspeed-portal.example/internet-speed-average/");
            }
        });
        dialog.findViewById(R.id.reportLoveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchUrl("https://www.netspeed-portal.example/hikari-speed-ranking/");
            }
        });
        dialog.findViewById(R.id.shareMeasureResult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates and shows a new ShareDialog on the activity's fragment manager
                // with an empty tag.
                ShareDialog shareDialog = new ShareDialog();
                shareDialog.show(getActivity().getSupportFragmentManager(), "");
            }
        });
        dialog.findViewById(R.id.closeMeasureDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The key used for saving comes from the "DATE" argument, so the creator of this dialog
        // must supply arguments, because getArguments() is dereferenced here.
        final String date = getArguments().getString("DATE");
        RatingBar ratingBar = dialog.findViewById(R.id.ratingBar);
        final Button saveButton = dialog.findViewById(R.id.btnSave);
        // Save starts disabled, and the listener below enables it only for a rating above zero;
        // clearing the rating back to 0 disables it again.
        saveButton.setEnabled(false);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (ratingBar.getRating() > 0) {
                    saveButton.setEnabled(true);
                } else {
                    saveButton.setEnabled(false);
                }
            }
        });
        dialog.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final NetworkProfile profile = ((SpeedTestApplication) getActivity().getApplication()).getSettings();
                saveTask = new SaveResultTask();
                saveTask.bind(profile);

                MeasureHistoryDao historyDao = new MeasureHistoryDao(getActivity());
                // The rating is read through the button's parent, so btnSave and ratingBar must
                // sit under the same ViewGroup, because findViewById on the parent searches only
                // its descendants.
                ViewGroup layout = (ViewGroup) view.getParent();
                RatingBar target = layout.findViewById(R.id.ratingBar);
                // The cast truncates, so a rating of 3.5 is stored as 3.
                profile.satisfactionRating = (int)target.getRating();

                // The DAO reports failure as false, and the user then sees a toast near the
                // bottom; even so, the bar is still locked and the task still runs.
                if (!historyDao.updateSatisfactionStar(profile.satisfactionRating, date)) {
                    Toast toast = Toast.makeText(getActivity(), "計測データを保存できませんでした。", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM, 0, 40);
                    toast.show();
                }
                // Locking the bar and disabling the button make the save one-shot for this dialog.
                target.setIsIndicator(true);
                ((Button)view).setText(R.string.title_saved);
                view.setEnabled(false);
                // The task runs only after satisfactionRating has been set on the profile.
                saveTask.execute();
            }
        });
        gaugeSurface = dialog.findViewById(R.id.sectorGaugeSurface);
        // Constructing the gauge registers it as the callback of sectorGaugeSurface's holder,
        // which triggers the drawing once that surface exists.
        gaugeView = new GaugeView(getActivity(), gaugeSurface);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // getActivity() is null once the fragment is detached; the profile is then left untouched
        // and only the superclass dismissal runs.
        if (getActivity() != null) {
            final NetworkProfile profile = ((SpeedTestApplication) getActivity().getApplication()).getSettings();
            // Because the correction is cleared first, it stays empty when no measured location
            // exists.
            profile.clearCorrection();
            // When a measured location exists, it is copied into the correction along with the
            // city and prefecture.
            if (profile.getMeasureLatLng() != null) {
                profile.setCorrectionLatLng(profile.getMeasureLatLng());
                profile.setCorrectionCity(profile.getCity());
                profile.setCorrectionPrefecture(profile.getPrefecture());
            }
            profile.measureState = MeasureState.NOT_PREPARED;
        }
        super.onDismiss(dialogInterface);
    }

    /**
     * An inner, non-static class, so drawGauge can call the enclosing fragment's getActivity(); it
     * draws through the holder of the SurfaceView it is given.
     */
    class GaugeView extends SurfaceView implements SurfaceHolder.Callback {
        private float scale = 0.75f;
        private Paint paint;
        Resources resources;
        Bitmap dialBitmap;
        Bitmap needleBitmap;
        Bitmap frameBitmap;
        // 目盛りの区切り (Mbps)
        private final int[] speedSteps = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 17, 18, 20, 21, 22, 23, 24, 25, 27, 28, 30, 32, 33, 35, 36, 38, 39, 41, 42, 44, 46, 48, 50, 54, 58, 62, 66, 70, 74, 78, 82, 86, 90, 95, 100, 113, 126, 139, 152, 165, 178, 191, 204, 217, 230, 243, 256, 269, 281, 300, 346, 392, 438, 484, 530, 576, 622, 668, 714, 760, 806, 852, 898, 944, 1000};

        /**
         * Equals 80, and needleAngle uses it to scale the fraction of the current step.
         */
        private final int stepCount = speedSteps.length;

        private SurfaceHolder holder;

        public GaugeView(Context context, SurfaceView surfaceView) {
            super(context);
            paint = new Paint();
            resources = getContext().getResources();
            dialBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_gauge_01);
            needleBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_gauge_03);
            frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_gauge_02);
            holder = surfaceView.getHolder();
            initHolder();
        }

        /**
         * Returns the scale at which the bitmap covers the whole canvas: the width ratio, unless
         * the scaled height then falls short, in which case the height ratio. For a 500x1000
         * canvas and a 500x500 bitmap, scaleX is 1, 500 is less than 1000, so the result is 2.
         */
        private float fitScale(int width, int height, int bw, int bh) {
            float scaleX = (float) width / bw;
            float result = scaleX;
            if (bh * result < height) {
                result = (float) height / bh;
            }
            return result;
        }

        private void drawGauge(@NonNull SurfaceHolder holder) {
            final NetworkProfile profile = ((SpeedTestApplication) getActivity().getApplication()).getSettings();
            Canvas canvas = holder.lockCanvas();
            canvas.drawColor(Color.WHITE);
            Matrix matrix = new Matrix();
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            int dialBitmapWidth = dialBitmap.getWidth();
            int dialBitmapHeight = dialBitmap.getHeight();
            float scaleTo = fitScale(canvasWidth, canvasHeight, dialBitmapWidth, dialBitmapHeight);
            // sx and sy are half the overflow measured in bitmap pixels, so src is the centred
            // part that fits. For a 1000x500 canvas and a 500x500 bitmap the scale is 2, sx is 0
            // and sy is (1000-500)/2/2 = 125, so src is (0,125,500,375), a 500x250 region
            // stretched to 1000x500.
            float sx = (float) (dialBitmapWidth * scaleTo - canvasWidth) / scaleTo / 2;
            float sy = (float) (dialBitmapHeight * scaleTo - canvasHeight) / scaleTo / 2;
            Paint paint = new Paint();
            // The same src and dst serve all three bitmaps and are computed from the dial's size
            // alone, so the needle and frame line up only if their bitmaps have the dial's
            // dimensions.
            Rect src = new Rect((int) sx, (int) sy, (int) (canvasWidth / scaleTo + sx), (int) (canvasHeight / scaleTo + sy));
            RectF dst = new RectF(0, 0, canvasWidth, canvasHeight);
            // The needle angle comes from uploadSpeed and the frame angle from downloadSpeed.
            // Both are raw bps values.
            int uploadStep = findStep(profile.uploadSpeed);
            int uploadDegreeLeft = needleAngle(uploadStep, profile.uploadSpeed);
            int uploadDegreeRight = uploadDegreeLeft * -1;
            int downloadStep = findStep(profile.downloadSpeed);
            int downloadDegreeLeft = needleAngle(downloadStep, profile.downloadSpeed);
            canvas.drawBitmap(dialBitmap, src, dst, paint);
            // Rotations pivot at the canvas's bottom-right corner and accumulate: the needle is
            // drawn at the upload angle, and the next rotation by download minus upload leaves the
            // frame at the download angle.
            canvas.rotate(uploadDegreeLeft, canvasWidth, canvasHeight);
            canvas.drawBitmap(needleBitmap, src, dst, paint);
            canvas.rotate(downloadDegreeLeft + uploadDegreeRight, canvasWidth, canvasHeight);
            canvas.drawBitmap(frameBitmap, src, dst, paint);
            holder.unlockCanvasAndPost(canvas);
        }

        /**
         * Returns the first index whose boundary, in bps, exceeds the speed: 5,500,000 gives 5
         * (the 6 Mbps boundary), anything under 1,000,000 gives 0, and 1000 Mbps or more gives the
         * last index, 79. The largest product, 1000 times 1000000, still fits in an int.
         */
        private int findStep(int bps) {
            int max = speedSteps.length;
            for (int i = 0; i < max; i++) {
                if (bps < speedSteps[i] * 1000000) {
                    return i;
                }
            }
            return max - 1;
        }

        /**
         * For 5,500,000 bps at step 5, bottom is 5,000,000, cycleBps is 500,000 and stepAngle(4)
         * is 9. The in-step part is 90 × 500,000 / (1,000,000 × 80) = 0.5625, so the result is
         * round(-80.4375) = -80.
         */
        private int needleAngle(int step, int bps) {
            int needleAngle = 0;
            int bottom = 0;
            // At step 0 the lower bound stays 0 and stepAngle(-1) returns 0, so speeds under 1
            // Mbps start from -90.
            if (step > 0) {
                bottom = speedSteps[step - 1] * 1000000;
            }
            int cycleBps = bps - bottom;
            // The step width is widened to long before it is multiplied by stepCount, since the
            // last width, 56,000,000, times 80 would overflow an int.
            needleAngle = Math.round(-90 + stepAngle(step - 1) + ((90.0f * cycleBps) / ((long) (speedSteps[step] * 1000000 - bottom) * stepCount)));
            return needleAngle;
        }

        private void initHolder() {
            holder.addCallback(this);
            setFocusable(true);
            requestFocus();
        }

        /**
         * A continuous piecewise-linear map: 2.25 degrees per step up to step 10 (22.5), 1.40625
         * up to step 26 (45), 0.9375 up to step 50 (67.5), then 0.75 per step, reaching 89.25 at
         * step 79. Any step below 1 gives 0.
         */
        public float stepAngle(int step) {
            float needleAngle = 0;
            if (1 > step) {
                needleAngle = 0;
            } else if (10 > step) {
                needleAngle = 2.25f * step;
            } else if (26 > step) {
                needleAngle = 22.5f + (1.40625f * (step - 10));
            } else if (50 > step) {
                needleAngle = 45f + (0.9375f * (step - 26));
            } else {
                needleAngle = 67.5f + (0.75f * (step - 50));
            }
            return needleAngle;
        }

        @Override
        public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            // Only the pixel format is set here; a size change does not redraw the gauge.
            this.holder.setFormat(PixelFormat.TRANSPARENT);
        }

        @Override
        public void surfaceCreated(@NonNull SurfaceHolder holder) {
            // Drawing happens only here, so the gauge reflects the profile's speeds as they were
            // when the surface was created.
            drawGauge(holder);
        }

        @Override
        public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

        }
    }

    /**
     * A popup-styled dialog with a close button and a share button; the share button URL-encodes
     * the application's getShareText(1) into a tweet-intent URL and opens it with ACTION_VIEW.
     */
    public static class ShareDialog extends DialogFragment implements View.OnClickListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity(), R.style.AppTheme_Dialog_Popup);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            );
            dialog.setContentView(R.layout.share_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            dialog.findViewById(R.id.shareDialogTwitter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String tweetText = ((SpeedTestApplication) getActivity().getApplication()).getShareText(1);
                    Uri uri = Uri.parse("http://twitter.com/intent/tweet?text=" + URLEncoder.encode(tweetText));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            return dialog;
        }

        @Override
        public void onClick(View view) {
            dismiss();
        }
    }
}
