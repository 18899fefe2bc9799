/*
 * Runs both condition-settings screens against ReplacementServer, which is started once for the
 * whole class. Before each test the network is faked as Wi-Fi, and the line-kind tree and the
 * provider list are loaded through XmlFileLoader. Each test sets a starting Wi-Fi kind or line
 * type on the shared NetworkProfile, builds the activity, and drives spinners, the server-backed
 * line picker or the bottom sheets. It then presses Done and checks measureState and the values
 * saved on the profile and in the "Application" shared preferences. Since results arrive through
 * posted messages and background tasks, the helpers idle the main looper, poll with waitFor or
 * drain AsyncTask's serial executor before each check.
 */
package com.lanvivel.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.history.XmlFileLoader;
import app.history.MeasureState;
import app.history.XmlSource;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/** The two condition-settings screens: PrepareFragmentActivity and the other version, PrepareNewActivity. */
@RunWith(RobolectricTestRunner.class)
public class ConditionSettingsTest {
    private SpeedTestApplication app;
    /**
     * The same profile object the screens write to, so each test reads their results from it
     * directly.
     */
    private NetworkProfile profile;

    @BeforeClass
    public static void startServer() {
        // spinners report a selection when laid out, as on a device, not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Both run once for the class: the property must be set before any spinner is built, and
        // all tests share the one server.
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
        // Clearing the property restores the default spinner behaviour for test classes that run
        // later.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** On Wi-Fi, with the line-kind tree and the providers loaded from the server as the main screen loads them. */
    @Before
    public void setUp() {
        app = (SpeedTestApplication) RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only this active network is seen; updateNetworkType then reads it, with null as its
        // second argument, to set the profile's network type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        profile = app.getSettings();
        profile.updateNetworkType(app, null);
        // result.xml fills the line-kind tree and history.xml the providers; the screens take
        // their spinner lists from these.
        load("/xml/result.xml", "result.xml", new MobileLineKindParser());
        load("/xml/history.xml", "history.xml", new ProviderParser());
    }

    private void load(String path, String cache, XmlSource parser) {
        // Unlike XmlFileLoaderTest, no target list is passed; the parsers here fill
        // app.getConfig().
        XmlFileLoader task = new XmlFileLoader(app.getConfig(), app.getServerUrl() + path,
                new File(app.getCacheDir(), cache), parser, null);
        // load is given the download result, so a failed download falls back on a cache file if
        // one exists; the test stops if nothing loads.
        assertTrue(task.load(task.download()));
    }

    /** Runs the main looper until the condition holds, for about ten seconds at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of a 20 ms sleep make the roughly ten seconds; idling before each check lets
        // posted results land first.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Waits until the background tasks started so far have run, then runs the main looper. */
    private static void finishBackgroundTasks() throws InterruptedException {
        // SERIAL_EXECUTOR runs one task at a time in order, so the latch falls only after every
        // task queued on it earlier has finished; tasks sent to other executors are not waited
        // for.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Idling afterwards delivers the results those tasks posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int indexOf(Spinner spinner, String name) {
        // Looks the item up by its name code, not by its display text, so "2" means the item whose
        // name is "2".
        return ((AppSettings.NamedItemAdapter) spinner.getAdapter()).indexOfName(name);
    }

    @Test
    public void doneSavesTheChosenConditions() throws Exception {
        // Kind "3" makes form_5 the visible form.
        profile.setWifiKind("3");
        PrepareFragmentActivity activity = Robolectric.buildActivity(PrepareFragmentActivity.class).setup().get();
        View form = activity.findViewById(R.id.form_5);
        Spinner lineType = form.findViewById(R.id.isp_type_value);
        Spinner lineKind = form.findViewById(R.id.provider_value);
        Spinner line = form.findViewById(R.id.line_value);
        Spinner provider = form.findViewById(R.id.option_value);
        // the first line type (公衆Wi-Fi) brings its lines; its first line brings its line kinds from the server,
        // after a prompt
        waitFor(() -> lineKind.getAdapter().getCount() == 2
                && ((AppSettings.NamedItem) lineKind.getAdapter().getItem(0)).name.isEmpty());
        assertEquals("3", ((AppSettings.NamedItem) lineType.getSelectedItem()).name);
        assertEquals("3301", ((AppSettings.NamedItem) line.getSelectedItem()).name);
        // the open list shows the form's own checkable rows
        assertTrue(lineType.getAdapter().getDropDownView(0, null, lineType) instanceof CheckedTextView);
        // Idling afterwards lets the spinner report the selection, as it does after layout on a
        // device.
        provider.setSelection(indexOf(provider, "2"));
        shadowOf(Looper.getMainLooper()).idle();

        // the line kind prompt is still chosen: Done keeps the screen open and saves nothing
        activity.findViewById(R.id.done).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(MeasureState.NOT_PREPARED, profile.measureState);

        lineKind.setSelection(indexOf(lineKind, "301"));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(MeasureState.PREPARED, profile.measureState);
        // Done also records a corrected position.
        assertNotNull(profile.getCorrectionLatLng());
        assertEquals("3", profile.getWifiKind());
        assertEquals("3", profile.getLineType());
        assertEquals("301", profile.getLineKind());
        assertEquals("3301", profile.getCarrier());
        assertEquals("2", profile.getProvider());
        // Each chosen value is also stored in the preferences file, under a key of its own.
        SharedPreferences prefs = app.getSharedPreferences("Application", Context.MODE_PRIVATE);
        assertEquals("3", prefs.getString("wifi_kind", null));
        assertEquals("3", prefs.getString("line_type", null));
        assertEquals("301", prefs.getString("line_kind", null));
        assertEquals("3301", prefs.getString("carrier", null));
        assertEquals("2", prefs.getString("provider", null));
    }

    @Test
    public void aNewUserAtAnUnknownSsidPicksTheKindAndFindsTheLineOnTheServer() throws Exception {
        // a fresh install: no Wi-Fi kind stored, and the SSID is no known spot
        PrepareFragmentActivity activity = Robolectric.buildActivity(PrepareFragmentActivity.class).setup().get();
        // Setup alone leaves the spinners' selection posts pending; idling runs them before the
        // form is read.
        shadowOf(Looper.getMainLooper()).idle();
        View form = activity.findViewById(R.id.form_4);
        Spinner kind = form.findViewById(R.id.cellset_value);
        // With no kind stored, the kind spinner offers two choices.
        assertEquals(2, kind.getAdapter().getCount());
        kind.setSelection(indexOf(kind, "2"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("自宅・職場", ((AppSettings.NamedItem) kind.getSelectedItem()).text);
        Spinner line = form.findViewById(R.id.line_value);
        Spinner lineKind = form.findViewById(R.id.provider_value);
        Spinner provider = form.findViewById(R.id.option_value);
        // kind "2" starts with no line: the picker starts empty and searches on the server
        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View picker = popup.getContentView();
        EditText search = picker.findViewById(R.id.search_field);
        RecyclerView list = picker.findViewById(R.id.recycler_view);

        search.setText("光ネット");
        // The search action starts the server search, and the progress indicator shows at once,
        // before any result arrives.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.progress).getVisibility());
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        // the carriers whose names hold the word, with their line kinds, one entry per name
        assertEquals(View.GONE, picker.findViewById(R.id.progress).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // The list must be measured and laid out before it has view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the picked entry is the one marked in the list
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.icon_view).getVisibility());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.icon_view).getVisibility());

        // the picked line is chosen, and its line kinds fill the line kind spinner
        assertFalse(popup.isShowing());
        assertEquals("1102", ((AppSettings.NamedItem) line.getSelectedItem()).name);
        // The picked line brings three line kinds, and "103" is chosen from them.
        assertEquals(3, lineKind.getAdapter().getCount());
        lineKind.setSelection(indexOf(lineKind, "103"));
        provider.setSelection(indexOf(provider, "2"));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(MeasureState.PREPARED, profile.measureState);
        assertEquals("2", profile.getWifiKind());
        assertEquals("1102", profile.getCarrier());
        assertEquals("103", profile.getLineKind());
        assertEquals("2", profile.getProvider());
        SharedPreferences prefs = app.getSharedPreferences("Application", Context.MODE_PRIVATE);
        assertEquals("2", prefs.getString("wifi_kind", null));
        assertEquals("1102", prefs.getString("carrier", null));
        // what the measure tab asks before it starts on Wi-Fi
        assertTrue(profile.isSettingsComplete(app));
    }

    @Test
    public void aSearchStillRunningWhenTheScreenClosesLeavesItsPickerAlone() throws Exception {
        profile.setWifiKind("2");
        ActivityController<PrepareFragmentActivity> controller = Robolectric.buildActivity(PrepareFragmentActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner line = controller.get().findViewById(R.id.form_4).findViewById(R.id.line_value);
        line.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        EditText search = picker.findViewById(R.id.search_field);
        RecyclerView list = picker.findViewById(R.id.recycler_view);
        search.setText("光ネット");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // The screen is destroyed while the search is still in flight.
        controller.pause().stop().destroy();
        // the search, and the look-up its answer would start
        finishBackgroundTasks();
        finishBackgroundTasks();

        // After both drains, nothing reached the destroyed screen's picker: the list is still
        // empty and the progress indicator still shows.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void withoutTheLineKindTreeTheScreenOpensAndDoneWaitsForAKind() {
        // the tree failed to load: the saved kind is in no list
        app.getConfig().mobileLineKinds.clear();
        profile.setWifiKind("3");
        PrepareFragmentActivity activity = Robolectric.buildActivity(PrepareFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View form = activity.findViewById(R.id.form_5);
        assertEquals(View.VISIBLE, form.getVisibility());

        // Only an ACTION_DOWN touch reaches the provider spinner before Done is pressed.
        form.findViewById(R.id.option_value).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.findViewById(R.id.done).performClick();

        // Done keeps the screen open and leaves measureState unchanged while no kind is chosen.
        assertFalse(activity.isFinishing());
        assertEquals(MeasureState.NOT_PREPARED, profile.measureState);
    }

    @Test
    public void bothVersionsStillSaveAndCloseAfterTheScreenIsRecreated() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both screens have no panel to fill, which lets Done save and
        // close at once.
        shadowOf(cm).setActiveNetworkInfo(null);
        profile.updateNetworkType(app, null);

        ActivityController<PrepareFragmentActivity> first = Robolectric.buildActivity(PrepareFragmentActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate builds a new activity instance, so first.get() afterwards checks that Done
        // still works after a rebuild.
        first.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        first.get().findViewById(R.id.done).performClick();
        assertTrue(first.get().isFinishing());
        assertEquals(MeasureState.PREPARED, profile.measureState);

        // Resetting the state makes the second half show that PrepareNewActivity sets PREPARED
        // itself.
        profile.measureState = MeasureState.NOT_PREPARED;
        ActivityController<PrepareNewActivity> other = Robolectric.buildActivity(PrepareNewActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        other.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        other.get().findViewById(R.id.done).performClick();
        assertTrue(other.get().isFinishing());
        assertEquals(MeasureState.PREPARED, profile.measureState);
    }

    /** Clicks the row at the position of the latest bottom sheet's list, then its OK button. */
    private static void pickInLatestSheet(int position) {
        // The latest dialog is the sheet that the preceding click opened; its views are found
        // through the window's decor view.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        RecyclerView list = sheet.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The sheet's list gets an explicit size so that its rows exist before one is clicked.
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The choice is applied only through the OK button; the main looper is then idled so the
        // panel updates before the caller checks it.
        sheet.findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theOtherVersionSavesTheKindAndLineTypePickedFromTheSheets() {
        profile.setWifiKind("2");
        PrepareNewActivity activity = Robolectric.buildActivity(PrepareNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the Wi-Fi kind sheet (自宅・職場, 外出先): 外出先 shows the kind "3" panel
        activity.findViewById(R.id.included_one).findViewById(R.id.kindButton).performClick();
        // Position 1 is the second entry of the kind sheet; its panel is included_two.
        pickInLatestSheet(1);
        View panel = activity.findViewById(R.id.included_two);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("外出先", ((TextView) panel.findViewById(R.id.kindLabel)).getText().toString());

        // the line type sheet of that kind (公衆Wi-Fi, 施設Wi-Fi, ...): 施設Wi-Fi fills its line kinds and carriers
        panel.findViewById(R.id.lineTypeRow).performClick();
        // Position 1 of the line type sheet is 施設Wi-Fi, whose selection fills connectTypeSpinner.
        pickInLatestSheet(1);
        Spinner lineKind = panel.findViewById(R.id.connectTypeSpinner);
        assertEquals("1201", ((AppSettings.NamedItem) lineKind.getSelectedItem()).name);

        activity.findViewById(R.id.done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(MeasureState.PREPARED, profile.measureState);
        assertEquals("3", profile.getWifiKind());
        // The line type is saved as the code "12", with the display name stored next to it.
        assertEquals("12", profile.getLineType());
        assertEquals("施設Wi-Fi", profile.getLineTypeName());
        assertEquals("1201", profile.getLineKind());
        assertEquals("3301", profile.getCarrier());
        // The provider was never touched, so the first provider, "1", is saved.
        assertEquals("1", profile.getProvider());
    }

    @Test
    public void theOtherVersionsLinePanelShowsTheRowsOfTheLineType() {
        // line type "8" puts the carrier label above the line kind row, once, however often the
        // panel is built again
        profile.setWifiKind("2");
        profile.setLineType("8");
        PrepareNewActivity activity = Robolectric.buildActivity(PrepareNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TableLayout home = activity.findViewById(R.id.included_one);
        home.findViewById(R.id.kindButton).performClick();
        pickInLatestSheet(1);
        // Switching the kind there and back rebuilds the home panel, which is what the
        // single-label check depends on.
        activity.findViewById(R.id.included_two).findViewById(R.id.kindButton).performClick();
        pickInLatestSheet(0);
        assertEquals(View.VISIBLE, home.getVisibility());
        // Index 3 in the table puts spinnerRow directly below the carrier label; a second build
        // that inserted the label again would shift this index.
        assertEquals(3, home.indexOfChild(home.findViewById(R.id.spinnerRow)));
        assertEquals("区分", ((TextView) home.findViewById(R.id.connectionLabel)).getText().toString());

        // その他／不明 has no carriers: neither the carrier label nor its spinner is shown
        home.findViewById(R.id.lineTypeRow).performClick();
        // Position 3 of the line type sheet is その他／不明, which selects "9" in connectSpinner.
        pickInLatestSheet(3);
        assertEquals("9", ((AppSettings.NamedItem) ((Spinner) home.findViewById(R.id.connectSpinner)).getSelectedItem()).name);
        assertEquals(View.GONE, home.findViewById(R.id.carrierRowLabel).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.carrierRow).getVisibility());
    }

    @Test
    public void theOtherVersionClosesWithoutAPanelWhenNotConnected() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        profile.updateNetworkType(app, null);
        // Without a network no panel is shown; Done alone must still save and close.
        PrepareNewActivity activity = Robolectric.buildActivity(PrepareNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.done).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(MeasureState.PREPARED, profile.measureState);
    }
}
