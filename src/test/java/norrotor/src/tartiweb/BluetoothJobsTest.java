/*
 * Each test drives the app's real screens under Robolectric: it builds activities, clicks list
 * rows, menu items and dialog buttons, and waits with runUntil for the Bluetooth work on other
 * threads. It then checks what the scale objects heard, which toasts and dialogs appeared, what
 * preferences hold, and which rows the database stored. Every scale is made through on(), so
 * scalesOff can close it after the test. Any exception that escapes an app thread lands in crashes
 * and fails the test in scalesOff. The helpers at the bottom wrap the screen steps the tests
 * repeat, such as pairing through preferences, cancelling the progress dialog, picking a model and
 * device, and loading a stored measurement.
 */
package norrotor.src.tartiweb;

import static norrotor.src.tartiweb.TestSupport.preferences;
import static norrotor.src.tartiweb.TestSupport.runUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import norrotor.src.tartiweb.activity.ActivityMain;
import norrotor.src.tartiweb.activity.ActivityMeasure;
import norrotor.src.tartiweb.activity.ActivityMeasurementDetail;
import norrotor.src.tartiweb.activity.ActivitySettings;
import norrotor.src.tartiweb.activity.ListBaskul;
import norrotor.src.tartiweb.database.FSQLite;
import norrotor.src.tartiweb.database.FSQLiteTable;
import norrotor.src.tartiweb.model.MMeasurement;
import norrotor.src.tartiweb.model.Settings;
import norrotor.src.tartiweb.nuvebluetooth.NoctBluetooth;
import scale.ScaleStandIn;
import scale.TntScale;
import scale.UartScale;

/**
 * The pairing and measuring jobs, each from the screen a user starts it on, against the scale
 * stand-ins. The member is 165 cm, a woman (0, sent to a UART scale as 2), standard body type,
 * born 1990-05-14.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {
    /**
     * The one address every scale here advertises, and the one that paired() and the preference
     * checks expect.
     */
    private static final String MAC = "C4:7C:8D:6A:11:42";
    /**
     * The limit passed to every runUntil wait; a condition not met by then fails the test.
     */
    private static final long WAIT = 30_000;
    /**
     * Full years from the member's birth date to the day of the run, so the expected age in the D4
     * line and the TNT age follows the calendar instead of being fixed.
     */
    private static final int AGE = Period.between(LocalDate.of(1990, 5, 14), LocalDate.now()).getYears();
    /**
     * Holds every scale made in a test so that scalesOff can close each one, even after a failed
     * assertion.
     */
    private final List<ScaleStandIn> scales = new ArrayList<>();
    /** What killed a thread of the app's (a crash on a phone). */
    private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

    @Before
    public void phoneBluetoothOn() {
        // Bluetooth is switched on in the shadow adapter before any activity is built.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestSupport.loggedInMember("ayse@example.com").commit();
        // Collects exceptions that escape any thread, such as a Bluetooth callback or worker,
        // which would otherwise only print.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
    }

    @After
    public void scalesOff() {
        // Scales are closed before the crash check, so a failing check still releases them.
        for (ScaleStandIn s : scales) s.close();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Comparing against an empty list makes the failure message show the collected throwables.
        assertEquals(new ArrayList<>(), crashes);
    }

    /**
     * Registers the scale and returns it unchanged, so it can be created, kept and assigned in one
     * expression.
     */
    private <T extends ScaleStandIn> T on(T scale) {
        scales.add(scale);
        return scale;
    }

    @Test
    public void pairUartScaleFromSettings() {
        // Position 5 in ListBaskul is MC-780, and the returned intent reopens ActivitySettings
        // with that model picked.
        Intent picked = pickModelInSettings(5); // MC-780
        Robolectric.buildActivity(ActivitySettings.class, picked).setup();
        // With no scale on the air, the first pairing attempt must end in the no-device toast.
        runUntil(() -> "No device found".equals(ShadowToast.getTextOfLatestToast()), WAIT);

        // The fourth argument is the weight the scale reports.
        on(new UartScale("TARTI_0042", MAC, "MC-780", 70));
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, picked).setup().get();
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, WAIT);
        AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, devices.getListView().getCount());
        // The device list shows the advertised name followed by the address in parentheses.
        assertEquals("TARTI_0042(" + MAC + ")", devices.getListView().getItemAtPosition(0).toString());
        shadowOf(devices).clickOnItem(0);
        // Runs the main looper so the click's pairing work finishes before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("MC-780", preferences().getString("preferences_device_code", null));
        assertEquals(MAC, preferences().getString("preferences_device_mac_address", null));
        assertEquals("Device paired", ShadowToast.getTextOfLatestToast());
        // Row 0 of the settings list now shows the paired model.
        assertEquals("MC-780", deviceRow(settings));
    }

    @Test
    public void pairTntScaleThroughBond() {
        TntScale scale = on(new TntScale("TNT_PAIR", MAC, "RD-545", 70));
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class, pickModelInSettings(9)).setup().get();
        // Pairing is done once the row shows the model and the scale has been released.
        runUntil(() -> "RD-545".equals(deviceRow(settings)) && !scale.isConnected(), WAIT);

        // These are Bond's requests as the scale heard them, by tag in decimal. The last, 2, is
        // MeasurementWriteAppIdTask's app id write.
        assertEquals(Arrays.asList("16", "32", "4096", "4098", "2"), scale.heard);
        assertEquals("Device is paired", ShadowToast.getTextOfLatestToast());
        assertEquals("RD-545", preferences().getString("preferences_device_code", null));
        assertEquals(MAC, preferences().getString("preferences_device_mac_address", null));
    }

    @Test
    public void measureWithPairedUartScaleFromMainMenu() throws Exception {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // Settings row 1 opens the tare picker. Value 3 comes out as the tare 001.5 that the scale
        // hears in the D0 line.
        shadowOf((ListView) settings.findViewById(R.id.listview_settings)).performItemClick(1);
        Dialog tares = ShadowDialog.getLatestDialog();
        ((NumberPicker) tares.findViewById(R.id.np_dialog_number_picker_one_component)).setValue(3);
        tares.findViewById(R.id.btnOK_dialog_number_picker_one_component).performClick();
        // The device is paired by writing the two preference keys directly, skipping the pairing
        // flow.
        preferences().edit().putString("preferences_device_code", "MC-780")
                .putString("preferences_device_mac_address", MAC).commit();
        UartScale scale = on(new UartScale("TARTI_0042", MAC, "MC-780", 72.4));

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuItemGetNewMeasurement_activity_main);
        int id = detailOpened(main);
        runUntil(() -> !scale.isConnected(), WAIT);

        // containsAll checks presence, not order. D0 carries the 1.5 tare, D12 is the woman's
        // gender sent as 2, D3 is the height, D4 is the age, and G follows.
        assertTrue(scale.heard.containsAll(Arrays.asList("D001.5", "D12", "D20", "D3165.0", "D4" + AGE, "G")));
        MMeasurement m = storedWithUnsentSync(id);
        // The scale's 72.4 minus the 1.5 tare gives the stored 70.9.
        assertEquals(70.9, m.Weight, 1e-9);
        assertSameReading(scale.lastReading, m);
        assertEquals(scale.lastReading.get("FR"), m.RightLegFatRate, 1e-9);
        assertEquals(scale.lastReading.get("mT"), m.TrunkMuscleMass, 1e-9);

        // With the scale silent, a second measurement must end in the not-responding toast, and
        // the link must still close.
        scale.setSilent(true);
        shadowOf(main).clickMenuItem(R.id.menuItemGetNewMeasurement_activity_main);
        runUntil(() -> "Baskül yanıt vermiyor".equals(ShadowToast.getTextOfLatestToast()), WAIT);
        runUntil(() -> !scale.isConnected(), WAIT);
    }

    @Test
    public void measureWithPairedTntScaleFromMainMenu() throws Exception {
        // The tare here comes straight from client_tare, 0.5, instead of the picker.
        preferences().edit().putString("preferences_device_code", "RD-545")
                .putString("preferences_device_mac_address", MAC).putFloat("client_tare", 0.5f).commit();
        TntScale scale = on(new TntScale("RD-545", MAC, "RD-545", 68.3));

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuItemGetNewMeasurement_activity_main);
        int id = detailOpened(main);
        runUntil(() -> !scale.isConnected(), WAIT);

        // Unlike the UART check, this order is exact: Measure's requests by tag, ending with
        // RequestDisconnectTask's tag 1.
        assertEquals(Arrays.asList("3", "16", "32", "4096", "4098", "8208", "12288", "12304", "1"), scale.heard);
        // The scale decoded height 165 as 1650 tenths and tare 0.5 as 50 hundredths. Gender and
        // figure arrive as 0 for the TNT protocol.
        assertEquals(Arrays.asList(0, 0, 1650, 50, AGE),
                Arrays.asList(scale.gender, scale.figure, scale.heightTenths, scale.tareHundredths, scale.age));
        // showedToast searches every toast shown, because later toasts replace this one as the
        // latest.
        assertTrue(ShadowToast.showedToast("Get on device"));
        MMeasurement m = storedWithUnsentSync(id);
        // The scale's 68.3 minus the 0.5 tare gives the stored 67.8.
        assertEquals(67.8, m.Weight, 1e-9);
        assertEquals(165.0, m.Height, 1e-9);
        assertSameReading(scale.lastReading, m);
        assertEquals(scale.lastReading.get("MT"), m.TrunkFFM, 1e-9);
    }

    @Test
    public void measureWithoutPairedDeviceOffersSettings() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuItemGetNewMeasurement_activity_main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Eşleşilen bir cihaz bulunmamaktadır.", shadowOf(dialog).getMessage().toString());
        // The positive button of the no-paired-device dialog must lead to ActivitySettings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(main, ActivitySettings.class);
    }

    @Test
    public void measureFromOtherTabWithPickedDevice() throws Exception {
        UartScale scale = on(new UartScale("TARTI_0077", MAC, "SC-240", 81.2));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((ViewPager) main.findViewById(R.id.viewPager_activity_main)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((ListView) main.findViewById(R.id.listViewMenu_fragment_other)).performItemClick(1);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The detail screen opens from onActivityResult only for request code 1.
        assertEquals(1, started.requestCode);

        ActivityMeasure measure = measureWithScale(Robolectric.buildActivity(ActivityMeasure.class, started.intent));
        runUntil(measure::isFinishing, WAIT);
        // No tare is subtracted here, so D0 carries 000.0. This screen's start command is G1, not
        // the bare G of the menu flow.
        assertTrue(scale.heard.containsAll(Arrays.asList("D000.0", "D12", "D20", "D3165.0", "D4" + AGE, "G1")));
        assertEquals(Activity.RESULT_OK, shadowOf(measure).getResultCode());
        Intent result = shadowOf(measure).getResultIntent();
        int id = result.getIntExtra("measurementId", -1);
        MMeasurement m = storedWithUnsentSync(id);
        assertEquals(81.2, m.Weight, 1e-9);
        assertEquals("SC-240", m.Model);
        assertSameReading(scale.lastReading, m);
        // Passing the result back to ActivityMain must open the detail screen for the same stored
        // id.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertEquals(id, detailOpened(main));

        // The scale refuses a height of 90 cm (D390.0) with an E line, and then the G1 without it.
        preferences().edit().putFloat("client_height", 90f).commit();
        ActivityMeasure refused = measureWithScale(Robolectric.buildActivity(ActivityMeasure.class, started.intent));
        // The error dialog is the second AlertDialog shown in this test, so the wait counts all
        // shown alert dialogs.
        runUntil(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count() == 2, WAIT);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cevap Alınamadı (E)", shadowOf(error).getTitle().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(refused::isFinishing, WAIT);
        assertFalse(scale.isConnected());
        // Only the first reading is in the table, so the refused measurement stored nothing.
        assertEquals(1, new FSQLite(main).getFrom(FSQLiteTable.Measurement, null, null).size());
    }

    @Test
    public void measureWithTntScaleWithoutABirthDateSavedStoresAgeZero() throws Exception {
        // Without a saved birth date the TNT scale still measures, and the stored Age is 0.
        preferences().edit().remove("client_birth_date").putString("preferences_device_code", "RD-545")
                .putString("preferences_device_mac_address", MAC).commit();
        on(new TntScale("RD-545", MAC, "RD-545", 68.3));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuItemGetNewMeasurement_activity_main);
        assertEquals(0, storedWithUnsentSync(detailOpened(main)).Age);
    }

    @Test
    public void measureScreenTakesAChunkOfTheRecordStartingWithEForNoError() throws Exception {
        // Aged 36 and weighing 60.1 kg, the reading ends in a chunk that starts with its checksum, E0.
        preferences().edit().putString("client_birth_date", LocalDate.now().minusYears(36).toString()).commit();
        on(new UartScale("TARTI_0077", MAC, "SC-240", 60.1));
        ActivityMeasure measure = measureWithScale(Robolectric.buildActivity(ActivityMeasure.class));
        runUntil(measure::isFinishing, WAIT);
        // The whole reading was parsed and stored, so the final chunk starting with E was not
        // taken as an error line.
        assertEquals(60.1, storedWithUnsentSync(shadowOf(measure).getResultIntent().getIntExtra("measurementId", -1)).Weight, 1e-9);
    }

    @Test
    public void measureScreenShowsALostConnectionAndLeavingItReleasesScanAndLink() {
        UartScale scale = on(new UartScale("TARTI_0077", MAC, "SC-240", 81.2));
        measureWithScale(Robolectric.buildActivity(ActivityMeasure.class));
        // M1 marks the point where the app is talking to the scale, so the drop happens
        // mid-session.
        runUntil(() -> scale.heard.contains("M1"), WAIT);
        scale.dropConnection();
        runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "Bağlantı Kesildi".equals(shadowOf((AlertDialog) d).getTitle().toString())), WAIT);

        // Back during the scan, then back with the link open.
        ActivityController<ActivityMeasure> scanning = Robolectric.buildActivity(ActivityMeasure.class).setup();
        // Picking SC-240 at position 11 starts the scan. Destroying the screen before any device
        // is picked must leave no BluetoothLeScanner callback behind.
        shadowOf((ListView) scanning.get().findViewById(R.id.listView_activity_measure)).performItemClick(11);
        scanning.pause().stop().destroy();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        ActivityController<ActivityMeasure> connected = Robolectric.buildActivity(ActivityMeasure.class);
        // The heard count is taken before the second screen connects. Any new entry proves that
        // screen reached the scale before it was destroyed.
        int heard = scale.heard.size();
        measureWithScale(connected);
        runUntil(() -> scale.heard.size() > heard, WAIT);
        connected.pause().stop().destroy();
        // Destroying the screen while connected must close the link.
        runUntil(() -> !scale.isConnected(), WAIT);
    }

    @Test
    public void cancelBeforeTheScaleIsFoundStopsTheScan() {
        // The list covers one TNT model and one UART model. No scale is on the air, so each cancel
        // interrupts an ongoing scan.
        for (String model : new String[]{"RD-545", "MC-780"}) {
            paired(model);
            ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
            shadowOf(main).clickMenuItem(R.id.menuItemGetNewMeasurement_activity_main);
            cancelProgress();
        }
        // Opening settings with RD-545 picked starts Bond's pairing scan, which must also be
        // cancellable.
        Robolectric.buildActivity(ActivitySettings.class, pickModelInSettings(9)).setup(); // pairing RD-545
        cancelProgress();
    }

    @Test
    public void cancelWhileTntScaleIsAnsweringWritesNoMore() throws Exception {
        paired("RD-545");
        TntScale scale = on(new TntScale("RD-545", MAC, "RD-545", 68.3));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuItemGetNewMeasurement_activity_main);
        runUntil(() -> scale.heard.contains("3"), WAIT);
        // The scale has heard tag 3, and the pause leaves time for its answer to reach the app
        // before the cancel.
        Thread.sleep(300); // its answer arrives, and the app's next request is on its way
        cancelProgress();
        // Idling the looper for two seconds gives any queued request the chance to go out, so the
        // heard check below can catch it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("3"), scale.heard);
        assertFalse(scale.isConnected());
    }

    @Test
    public void uartMeasurementAfterCancelAndAfterScaleSwitchedOff() throws Exception {
        paired("MC-780");
        // Aged 36, the reading ends in a piece that starts with its checksum, E9: no error answer.
        preferences().edit().putString("client_birth_date", LocalDate.now().minusYears(36).toString()).commit();
        UartScale scale = on(new UartScale("TARTI_0042", MAC, "MC-780", 72.4));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuItemGetNewMeasurement_activity_main);
        runUntil(() -> scale.heard.contains("M1"), WAIT);
        // The first session is cancelled after M1, and the second session is dropped after its own
        // M1.
        cancelProgress();
        shadowOf(main).clickMenuItem(R.id.menuItemGetNewMeasurement_activity_main);
        runUntil(() -> Collections.frequency(scale.heard, "M1") == 2, WAIT);
        scale.dropConnection();
        // The progress dialog closes once the dropped connection is noticed.
        runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), WAIT);
        shadowOf(main).clickMenuItem(R.id.menuItemGetNewMeasurement_activity_main);
        // The third session completes, and its stored weight equals the scale's 72.4 because no
        // tare is subtracted.
        assertEquals(72.4, storedWithUnsentSync(detailOpened(main)).Weight, 1e-9);
        assertEquals(3, Collections.frequency(scale.heard, "M1"));
        // Only the completed third session reached G; the cancelled and dropped sessions never
        // did.
        assertEquals(1, Collections.frequency(scale.heard, "G"));
    }

    @Test
    public void measureWithEmptyBirthDateSendsNoAge() {
        paired("MC-780");
        // An empty, not absent, birth date sends a D4 line with no value.
        preferences().edit().putString("client_birth_date", "").commit();
        UartScale scale = on(new UartScale("TARTI_0042", MAC, "MC-780", 72.4));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menuItemGetNewMeasurement_activity_main);
        // The scale refuses the empty age, and the app closes the session.
        runUntil(() -> scale.heard.contains("D4") && !scale.isConnected(), WAIT);
    }

    @Test
    public void pairThenMeasureOnOneNoctBluetooth() {
        UartScale scale = on(new UartScale("TARTI_0042", MAC, "MC-780", 72.4));
        // ActivitySettings is passed as both callback and Context, as NoctBluetooth requires.
        NoctBluetooth bluetooth = new NoctBluetooth(Robolectric.buildActivity(ActivitySettings.class).setup().get());
        bluetooth.pair("MC-780");
        runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, WAIT);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // measure reads the address and model that the pairing just saved on the same instance.
        bluetooth.measure("0.0", "0", "0", "165", "1990-05-14");
        runUntil(() -> scale.heard.contains("G") && !scale.isConnected(), WAIT);
    }

    private static void paired(String model) {
        // These are the two keys NoctBluetooth.measure reads to find the model and address.
        preferences().edit().putString("preferences_device_code", model)
                .putString("preferences_device_mac_address", MAC).commit();
    }

    /** Taps İptal on the progress dialog; the scan is over. */
    private static void cancelProgress() {
        View cancel = ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel_dialog_progressing);
        // The cancel button must be visible by now, since the dialog keeps it gone until a measure
        // shows it.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        cancel.performClick();
        // The check runs right after the click, so the cancel must stop the adapter's LE scan
        // synchronously.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    /** ActivitySettings' device row, ListBaskul, a model: the intent back to ActivitySettings. */
    private static Intent pickModelInSettings(int model) {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        // Row 0 of the settings list is the device row, and clicking it starts ListBaskul.
        shadowOf((ListView) settings.findViewById(R.id.listview_settings)).performItemClick(0);
        ListBaskul list = Robolectric.buildActivity(ListBaskul.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        shadowOf((ListView) list.findViewById(R.id.listView_list_baskul)).performItemClick(model);
        return shadowOf(list).getNextStartedActivity();
    }

    private static String deviceRow(ActivitySettings settings) {
        // The second text of row 0 is the model name the row shows.
        return ((Settings) ((ListView) settings.findViewById(R.id.listview_settings)).getAdapter().getItem(0)).getSecond();
    }

    /** ActivityMeasure: model SC-240, then the TARTI_ device once the scan lists it. */
    private static ActivityMeasure measureWithScale(ActivityController<ActivityMeasure> screen) {
        ActivityMeasure measure = screen.setup().get();
        ListView list = measure.findViewById(R.id.listView_activity_measure);
        // Position 11 is SC-240, and picking it starts the scan.
        shadowOf(list).performItemClick(11);
        runUntil(() -> list.getAdapter().getCount() == 1, WAIT);
        // The helper waits for exactly one device and requires the TARTI_0077 scale, so tests
        // using it must put that scale on the air.
        assertEquals("TARTI_0077", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        return measure;
    }

    /** Waits for ActivityMeasurementDetail to be started and gives its measurement id. */
    private static int detailOpened(Activity from) {
        // -1 means the detail intent carried no measurementId.
        return started(from, ActivityMeasurementDetail.class).getIntExtra("measurementId", -1);
    }

    /** Waits for the activity to start the screen, past the other intents it started. */
    private static Intent started(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        runUntil(() -> {
            // Each poll drains every queued intent and skips those without a component. It keeps
            // the latest match, so the wait ends once one has been seen.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) found[0] = i;
            return found[0] != null;
        }, WAIT);
        return found[0];
    }

    private static MMeasurement storedWithUnsentSync(int id) throws Exception {
        FSQLite db = new FSQLite(RuntimeEnvironment.getApplication());
        // The lookup is by the id the screen passed on, and it must find exactly one measurement
        // row.
        List<Object> rows = db.getFrom(FSQLiteTable.Measurement, new JSONObject().put("ID", id), null);
        // There must also be exactly one Sync row whose SystemID is that id and whose ExternalID
        // is 0.
        List<Object> syncs = db.getFrom(FSQLiteTable.Sync, new JSONObject().put("SystemID", id).put("ExternalID", 0), null);
        // The database is closed before asserting, so a failing check does not leave it open.
        db.close();
        assertEquals(1, rows.size());
        assertEquals(1, syncs.size());
        return (MMeasurement) rows.get(0);
    }

    /**
     * Compares the five values shared by every model's reading, using the keys the scale reported
     * them under.
     */
    private static void assertSameReading(Map<String, Double> sent, MMeasurement m) {
        assertEquals(sent.get("FW"), m.FatRate, 1e-9);
        assertEquals(sent.get("mW"), m.MuscleMass, 1e-9);
        assertEquals(sent.get("bW"), m.BoneMass, 1e-9);
        assertEquals(sent.get("MI"), m.BMI, 1e-9);
        assertEquals(sent.get("rB"), m.BMRB, 1e-9);
    }
}
