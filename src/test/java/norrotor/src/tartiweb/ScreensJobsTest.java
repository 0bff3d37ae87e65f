/*
 * Drives the app's screens and background jobs under Robolectric: the main activity's tabs, the
 * last-measurement graph and its pickers, the measurement list through detail to segmental detail,
 * profile editing dialogs, permission re-requests, the settings tare, push message handling,
 * registration phone spacing and the agreement page. Tests seed state through TestSupport
 * preferences and storeReading database rows, build an activity, and idle the main looper so that
 * posted work has run before they assert. Where a widget offers no public way to fire a tap or
 * selection, the helpers read its private listener field by reflection and call the listener
 * directly.
 */
package norrotor.src.tartiweb;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.LineGraphSeries;
import com.jjoe64.graphview.series.OnDataPointTapListener;
import com.wefika.horizontalpicker.HorizontalPicker;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.firebase.messaging.RemoteMessage;

import norrotor.src.tartiweb.activity.ActivityLogin;
import norrotor.src.tartiweb.activity.ActivityMain;
import norrotor.src.tartiweb.activity.ActivityMeasurementDetail;
import norrotor.src.tartiweb.activity.ActivityRegister;
import norrotor.src.tartiweb.activity.ActivitySegmentalDetail;
import norrotor.src.tartiweb.activity.ActivitySettings;
import norrotor.src.tartiweb.activity.ActivityWebView;
import norrotor.src.tartiweb.database.DatabaseHelper;
import norrotor.src.tartiweb.service.ServiceFirebaseMessageHandler;
import norrotor.src.tartiweb.database.FSQLite;
import norrotor.src.tartiweb.database.FSQLiteTable;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensJobsTest {

    /**
     * Tint expected on the selected tab's icon; unselected icons are expected in black.
     */
    private static final int GREEN = Color.parseColor("#00CC58");

    /**
     * Stores a reading the way ActivityMain.log does: a Measurement row and its unsent Sync row.
     */
    static int storeReading(String model, String dateTime, double weight) throws Exception {
        FSQLite db = new FSQLite(RuntimeEnvironment.getApplication());
        // Fat and muscle mass follow the weight, while the segment values are fixed, so every
        // reading has a trunk fat of 7.5 and a left arm fat of 1.2, which later assertions expect.
        JSONObject m = new JSONObject().put("Model", model).put("DateTime", dateTime).put("MeasureDate", dateTime)
                .put("Weight", weight).put("FatMass", weight / 5).put("MuscleMass", weight / 2).put("Height", 165.0)
                .put("Gender", 0).put("BMRB", 1400).put("RightArmFatMass", 1.1).put("LeftArmFatMass", 1.2)
                .put("TrunkFatMass", 7.5).put("RightLegFatMass", 2.9).put("LeftLegFatMass", 3.0)
                .put("RightArmMuscle", 2.1).put("TrunkMuscleMass", 24.5);
        // insertInto answers the new row's id, which the Sync row takes as its SystemID to point
        // at this measurement.
        int id = db.insertInto(FSQLiteTable.Measurement, m);
        db.insertInto(FSQLiteTable.Sync, new JSONObject().put("SType", 3).put("SystemID", id).put("ExternalID", 0));
        db.close();
        return id;
    }

    private ActivityMain startMain() {
        // setup runs the activity through create, start, resume and visible; the idle that follows
        // lets posted fragment work finish first.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static boolean tintedWith(TabLayout tabs, int tab, int color) {
        // Builds a fresh SRC_IN filter of the colour and relies on PorterDuffColorFilter equality,
        // which compares colour and mode, to match the icon's current filter.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN).equals(tabs.getTabAt(tab).getIcon().getColorFilter());
    }

    @Test
    public void mainScreenHasFourTabsAndTintsTheSelectedIcon() {
        TestSupport.loggedInMember("ayse@example.com").commit();
        ActivityMain main = startMain();
        TabLayout tabs = main.findViewById(R.id.tabLayout_activity_main);
        String[] titles = {"Ölçüm", "Ölçümler", "Profil", "Diğer"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        // The first tab is selected at launch, so only its icon starts green.
        assertTrue(tintedWith(tabs, 0, GREEN));

        ((ViewPager) main.findViewById(R.id.viewPager_activity_main)).setCurrentItem(2);
        // Moving the pager to tab 2 must retint both icons: the new one green and the old one back
        // to black.
        assertTrue(tintedWith(tabs, 2, GREEN));
        assertTrue(tintedWith(tabs, 0, Color.BLACK));
    }

    @Test
    public void lastMeasurementTabWithoutReadingsShowsNoData() {
        TestSupport.loggedInMember("ayse@example.com").commit();
        ActivityMain main = startMain();
        // With no readings the graph view is absent from the layout, and a no-data text is found
        // by walking the whole view tree.
        assertNull(main.findViewById(R.id.graphView_fragment_last_measurement));
        assertNotNull(findText(main.getWindow().getDecorView(), "Ölçüm bulunmamaktadır"));
    }

    @Test
    public void lastMeasurementTabGraphsTheNewestFiveAndKeepsItsControlsOnOnePart() throws Exception {
        TestSupport.loggedInMember("ayse@example.com").commit();
        // Six readings on 1 to 6 December weigh 61 to 66; the graph should keep only the newest
        // five, 62 to 66.
        for (int day = 1; day <= 6; day++) storeReading("MC-580", "2026-12-0" + day + " 08:00:00", 60 + day);
        ActivityMain main = startMain();

        GraphView graph = main.findViewById(R.id.graphView_fragment_last_measurement);
        ArrayList<Double> weights = new ArrayList<>();
        // The x range 0 to 10 is wide enough to yield every plotted point, as the five-value
        // assertion shows.
        Iterator<DataPointInterface> values = series(graph).getValues(0, 10);
        while (values.hasNext()) weights.add(values.next().getY());
        assertEquals("oldest of the five first, newest last", java.util.Arrays.asList(62.0, 63.0, 64.0, 65.0, 66.0), weights);

        ViewPager pager = main.findViewById(R.id.viewPagerPartPicker_fragment_last_measurement);
        HorizontalPicker picker = main.findViewById(R.id.partHorizontalPicker_fragment_last_measurement);
        TextView title = main.findViewById(R.id.tvTitle_fragment_last_measurement);
        ImageButton right = main.findViewById(R.id.imgBtnSwapRight_fragment_last_measurement);

        // Choosing part 3 on the picker must set the title and move the part pager to the same
        // index, so picker and pager stay in step.
        selectOnPicker(picker, 3);
        assertEquals("Kas", title.getText().toString());
        assertEquals(3, pager.getCurrentItem());

        // The right arrow advances one part, from 3 to 4, and both picker and pager follow it.
        right.performClick();
        assertEquals("Metabolik Yaş", title.getText().toString());
        assertEquals(4, picker.getSelectedItem());
        assertEquals(4, pager.getCurrentItem());
    }

    @Test
    public void segmentalModelShowsSegmentValuesForFatAndTappedPointsShowValueAndDate() throws Exception {
        TestSupport.loggedInMember("ayse@example.com").commit();
        // MC-780 readings carry segment values, which the segment picker needs.
        storeReading("MC-780", "2026-12-01 08:00:00", 70);
        storeReading("MC-780", "2026-12-02 09:30:00", 72);
        ActivityMain main = startMain();

        HorizontalPicker segments = main.findViewById(R.id.segmentalHorizontalPicker_fragment_last_measurement);
        TextView value = main.findViewById(R.id.tvValue_fragment_last_measurement);
        // INVISIBLE, not GONE: the hidden segment picker still takes its layout space.
        assertEquals(View.INVISIBLE, segments.getVisibility());

        // Part 1 is the fat part, and choosing it reveals the segment picker.
        selectOnPicker(main.findViewById(R.id.partHorizontalPicker_fragment_last_measurement), 1);
        assertEquals(View.VISIBLE, segments.getVisibility());
        // Segment 5 shows the trunk fat of 7.5 stored by storeReading.
        selectOnPicker(segments, 5);
        assertEquals("7.5 kg", value.getText().toString());

        GraphView graph = main.findViewById(R.id.graphView_fragment_last_measurement);
        LineGraphSeries<?> series = series(graph);
        // The tap listener is a private field declared in the series' superclass, so it is read by
        // reflection to simulate a tap.
        Field listener = series.getClass().getSuperclass().getDeclaredField("mOnDataPointTapListener");
        listener.setAccessible(true);
        // An x range of 0 to 0 yields the first point, the 1 December reading.
        DataPointInterface first = series.getValues(0, 0).next();
        ((OnDataPointTapListener) listener.get(series)).onTap(series, first);
        // A tapped point toasts its date as day-month-year with seconds, while the value text
        // stays at 7.5 kg because both readings share that trunk fat.
        assertEquals("01-12-2026 08:00:00", ShadowToast.getTextOfLatestToast());
        assertEquals("7.5 kg", value.getText().toString());
    }

    @Test
    public void measurementsTabOpensTheDetailAndItsSegmentalDetail() throws Exception {
        TestSupport.loggedInMember("ayse@example.com").commit();
        storeReading("MC-580", "2026-11-20 08:00:00", 68);
        int id = storeReading("MC-780", "2026-12-02 09:30:00", 72);
        ActivityMain main = startMain();

        ListView list = main.findViewById(R.id.listView_fragment_measurements);
        // Readings are grouped under month header rows, newest month first, so position 1 is the
        // December reading shown with its time to the minute and its weight.
        assertEquals("Aralık 2026", itemText(list, 0));
        assertEquals("02-12-2026 09:30    72.0 kg", itemText(list, 1));
        assertEquals("Kasım 2026", itemText(list, 2));
        // Clicking that row must start the detail screen with the stored row id in the
        // measurementId extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent detailIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(id, detailIntent.getIntExtra("measurementId", 0));

        ActivityMeasurementDetail detail = Robolectric.buildActivity(ActivityMeasurementDetail.class, detailIntent).setup().get();
        ListView rows = detail.findViewById(R.id.listView_activity_measurement_detail);
        shadowOf(Looper.getMainLooper()).idle();
        // The fat row is counted from the end of the detail list, third from last.
        int fatRow = rows.getCount() - 3;
        assertEquals("72.0 kg", rowValue(rows, 2));
        rows.performItemClick(rows.getChildAt(fatRow), fatRow, fatRow);
        Intent segmentalIntent = shadowOf(detail).getNextStartedActivity();
        // The segmental screen receives its title in the baslik extra.
        assertEquals("Yağ", segmentalIntent.getStringExtra("baslik"));

        ActivitySegmentalDetail segmental = Robolectric.buildActivity(ActivitySegmentalDetail.class, segmentalIntent).setup().get();
        // Trunk 7.5 and left arm 1.2 come straight from the segment values stored by storeReading.
        assertEquals("7.5 kg", ((TextView) segmental.findViewById(R.id.tvTrunk_activity_segmental_detail)).getText().toString());
        assertEquals("1.2 kg", ((TextView) segmental.findViewById(R.id.tvLeftArm_activity_segmental_detail)).getText().toString());
    }

    private static String itemText(ListView list, int position) {
        // Passing a null convertView makes the adapter build a fresh row, so this works even for
        // positions that are not laid out.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static String rowValue(ListView rows, int position) {
        // Reads a laid-out child, so it works only for positions currently on screen.
        return ((TextView) rows.getChildAt(position).findViewById(R.id.tvValue_item_list_view_profile)).getText().toString();
    }

    @Test
    public void profileTabEditsAreSavedAndShownAndAnInvalidPhoneIsRefused() {
        TestSupport.loggedInMember("ayse@example.com").commit();
        ActivityMain main = startMain();
        ((ViewPager) main.findViewById(R.id.viewPager_activity_main)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = main.findViewById(R.id.listView_profile);
        // The birth date seeded by TestSupport is shown in day-month-year order.
        assertEquals("14-05-1990", rowValue(rows, 1));

        // Each row click opens a dialog, taken as the latest one shown.
        Dialog dialog = clickRow(rows, 1);
        ((NumberPicker) dialog.findViewById(R.id.npDay_dialog_date_picker)).setValue(3);
        ((NumberPicker) dialog.findViewById(R.id.npMonth_dialog_date_picker)).setValue(1);
        ((NumberPicker) dialog.findViewById(R.id.npYear_dialog_date_picker)).setValue(1985);
        // Day 3, month picker value 1 and year 1985 show as 03-02-1985, so a month picker value of
        // 1 stands for February.
        dialog.findViewById(R.id.btnOK_dialog_date_picker).performClick();
        assertEquals("03-02-1985", rowValue(rows, 1));

        // Gender 1, height 180 and body type 1 are picked through the one-number dialog.
        pick(clickRow(rows, 2), 1);
        pick(clickRow(rows, 3), 180);
        pick(clickRow(rows, 4), 1);
        assertEquals("Erkek", rowValue(rows, 2));
        assertEquals("180 cm", rowValue(rows, 3));
        assertEquals("Atletik", rowValue(rows, 4));

        dialog = clickRow(rows, 5);
        EditText phone = dialog.findViewById(R.id.et_edit_text_one_component);
        // The edit dialog shows the phone spaced 3-3-2-2, while the row shows the bare digits.
        assertEquals("532 123 45 67", phone.getText().toString());
        // Too short a number is refused with a toast, and the row keeps its old value.
        phone.setText("0532");
        dialog.findViewById(R.id.btnOK_dialog_edit_text_one_component).performClick();
        assertEquals("Lütfen geçerli bir telefon numarası giriniz", ShadowToast.getTextOfLatestToast());
        assertEquals("5321234567", rowValue(rows, 5));

        dialog = clickRow(rows, 5);
        ((EditText) dialog.findViewById(R.id.et_edit_text_one_component)).setText("544 987 65 43");
        dialog.findViewById(R.id.btnOK_dialog_edit_text_one_component).performClick();
        // Spaces typed in the dialog are dropped before the number is shown and saved.
        assertEquals("5449876543", rowValue(rows, 5));

        // Lets posted work run before the saved preferences are read back.
        shadowOf(Looper.getMainLooper()).idle();
        android.content.SharedPreferences p = TestSupport.preferences();
        // The birth date is saved in year-month-day order, body type 1 is saved as 2, and height
        // is saved as a float.
        assertEquals("1985-02-03", p.getString("client_birth_date", null));
        assertEquals(1, p.getInt("client_gender", -1));
        assertEquals(180f, p.getFloat("client_height", 0), 0);
        assertEquals(2, p.getInt("client_body_type", -1));
        assertEquals("5449876543", p.getString("client_phone", null));
    }

    @Test
    public void profileWithoutABirthDateKeepsEveryRowInItsPlace() {
        // An empty birth date must not shift the other rows: row 1 shows a not-given text and the
        // rows below keep their positions.
        TestSupport.loggedInMember("ayse@example.com").putString("client_birth_date", "").commit();
        ActivityMain main = startMain();
        ((ViewPager) main.findViewById(R.id.viewPager_activity_main)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = main.findViewById(R.id.listView_profile);
        assertEquals("Belirtilmemiş", rowValue(rows, 1));
        assertEquals("Kadın", rowValue(rows, 2));
        assertEquals("5321234567", rowValue(rows, 5));

        // Confirming the date dialog without touching it saves its starting date, 1970-07-15.
        clickRow(rows, 1).findViewById(R.id.btnOK_dialog_date_picker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1970-07-15", TestSupport.preferences().getString("client_birth_date", null));
    }

    @Test
    public void mainAsksForPermissionsAgainOnlyWhileAndroidStillShowsThePrompt() {
        TestSupport.loggedInMember("ayse@example.com").commit();
        ActivityMain main = startMain();
        // Launching the main screen requests permissions, and this request is the baseline for
        // comparison.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        // While Android would still show the prompt, a double denial must lead to a new request
        // object.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], true);
        main.onRequestPermissionsResult(21, asked, denied);
        assertNotSame("denied once: asked again", request, shadowOf(main).getLastRequestedPermission());

        request = shadowOf(main).getLastRequestedPermission();
        // Once the prompt would no longer show, a denial must not ask again.
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(asked[0], false);
        main.onRequestPermissionsResult(21, asked, denied);
        // Empty arrays stand for an interrupted request, which must not ask again either.
        main.onRequestPermissionsResult(21, new String[0], new int[0]);
        assertSame("denied for good, or interrupted: not asked again", request, shadowOf(main).getLastRequestedPermission());
    }

    private static Dialog clickRow(ListView rows, int position) {
        rows.performItemClick(rows.getChildAt(position), position, position);
        // Returns the latest dialog, so the clicked row must open one.
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog dialog, int value) {
        ((NumberPicker) dialog.findViewById(R.id.np_dialog_number_picker_one_component)).setValue(value);
        // Sets the single-number picker and confirms it with OK.
        dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component).performClick();
    }

    @Test
    public void settingsStoresThePickedTareAndShowsIt() {
        ActivitySettings settings = Robolectric.buildActivity(ActivitySettings.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = settings.findViewById(R.id.listview_settings);
        // Picker value 3 on row 1 is saved as a tare of 1.5 and shown in the row as 1.5.
        pick(clickRow(rows, 1), 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.5f, TestSupport.preferences().getFloat("client_tare", 0), 0);
        assertEquals("1.5", ((TextView) rows.getChildAt(1).findViewById(R.id.notificationcal)).getText().toString());
    }

    @Test
    public void pushMessageIsStoredNotifiedAndOpensTheNotificationList() {
        TestSupport.loggedInMember("ayse@example.com").commit();
        // The custom JSON carries the ids i and u; i becomes the stored row's first column.
        Notification notification = receivePush("{\"i\":\"n7\",\"u\":\"u1\"}");

        // Column 0 holds the message id and column 1 the alert text.
        Cursor stored = new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllData();
        assertTrue(stored.moveToFirst());
        assertEquals("n7", stored.getString(0));
        assertEquals("Yeni ölçüm hatırlatması", stored.getString(1));
        stored.close();

        // For a logged-in member the notification's intent opens ActivityMain.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Opened from the notification, the main screen lands on tab 3 with the notification list
        // visible and the message at its top.
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager_activity_main)).getCurrentItem());
        ListView notifications = main.findViewById(R.id.listViewNotifications_fragment_other);
        assertEquals(View.VISIBLE, notifications.getVisibility());
        assertEquals("Yeni ölçüm hatırlatması",
                ((TextView) notifications.getChildAt(0).findViewById(R.id.notificationmsg)).getText().toString());
    }

    @Test
    public void pushMessageWithoutItsIdsIsStoredAndNotifiedAllTheSame() {
        // Without custom data the message is still stored, with an empty id.
        receivePush(null);
        Cursor stored = new DatabaseHelper(RuntimeEnvironment.getApplication()).getAllData();
        assertTrue(stored.moveToFirst());
        assertEquals("", stored.getString(0));
        assertEquals("Yeni ölçüm hatırlatması", stored.getString(1));
        stored.close();
    }

    @Test
    public void pushMessageForSomeoneLoggedOutOpensLogin() {
        // With no member logged in, the notification opens the login screen instead.
        Notification notification = receivePush("{\"i\":\"n7\",\"u\":\"u1\"}");
        assertEquals(ActivityLogin.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * A push message with the given "custom" ids, or none; answers the notification shown.
     */
    private static Notification receivePush(String custom) {
        // The phone's notification sound, which the service plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        // Only create is run; the message is then passed in directly rather than through
        // messaging.
        ServiceFirebaseMessageHandler service = Robolectric.buildService(ServiceFirebaseMessageHandler.class).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder("tartiweb@fcm")
                .addData("alert", "Yeni ölçüm hatırlatması").addData("title", "Tartı Web");
        // The custom entry is added only when ids are given, which lets the no-id case be tested.
        if (custom != null) message.addData("custom", custom);
        service.onMessageReceived(message.build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification must have been posted, and that one is returned.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void registerPhoneIsSpacedAsTypedAndASoftKeyboardCanDeleteTheSpace() {
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        EditText phone = register.findViewById(R.id.etPhone_activity_register);
        // Typing the third digit appends a space after it.
        phone.setText("532");
        assertEquals("532 ", phone.getText().toString());
        // A soft keyboard's backspace changes the text without a key event.
        phone.getText().delete(3, 4);
        // A backspace over the space removes the digit before it as well, leaving 53, so the space
        // is not put straight back.
        assertEquals("53", phone.getText().toString());
    }

    @Test
    public void agreementTextOpensTheAgreementPage() {
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class).setup().get();
        // Clicking the agreement text starts the web view screen, which is then built from that
        // same intent.
        register.findViewById(R.id.tvAgreement_activity_register).performClick();
        Intent intent = shadowOf(register).getNextStartedActivity();
        ActivityWebView page = Robolectric.buildActivity(ActivityWebView.class, intent).setup().get();
        // The page must carry the agreement title and load the agreement address.
        assertEquals("Sözleşme", page.getTitle().toString());
        assertEquals("https://customer.example/user-agreement",
                shadowOf((WebView) page.findViewById(R.id.webView_activity_web_view)).getLastLoadedUrl());
    }

    @SuppressWarnings("unchecked")
    private static LineGraphSeries<DataPointInterface> series(GraphView graph) {
        // Takes the graph's first series; the unchecked cast expects it to be a line series.
        return (LineGraphSeries<DataPointInterface>) graph.getSeries().get(0);
    }

    /**
     * What the picker does when the user lets it settle on an item.
     */
    private static void selectOnPicker(HorizontalPicker picker, int item) throws Exception {
        // setSelectedItem alone does not fire the selection listener, so the private listener is
        // fetched and called with the same item.
        picker.setSelectedItem(item);
        Field field = HorizontalPicker.class.getDeclaredField("onItemSelected");
        field.setAccessible(true);
        ((HorizontalPicker.OnItemSelected) field.get(picker)).onItemSelected(item);
        // Idles so that work posted by the selection has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first TextView whose whole text equals the given text, or
     * null when none does.
     */
    static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
