/*
 * Drives the app's screens under Robolectric against a local web API server, which is started
 * fresh for each test, and checks what reaches the server, the preferences and the local SQLite
 * tables. Each test first seeds state directly: member registers on the server through
 * TartiWebTrait, loggedInMember writes the login preferences, and localReading inserts Measurement
 * and Sync rows. It then clicks through the activities. Requests run on real threads while the
 * main looper stays paused, so every wait goes through runUntil. The private helpers below the
 * tests either act as user steps (typing, picking, pressing the sync buttons) or read the server
 * and local data back.
 */
package norrotor.src.tartiweb;

import static norrotor.src.tartiweb.TestSupport.loggedInMember;
import static norrotor.src.tartiweb.TestSupport.preferences;
import static norrotor.src.tartiweb.TestSupport.runUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.TartiWebApiServer;
import norrotor.src.tartiweb.activity.ActivityLogin;
import norrotor.src.tartiweb.activity.ActivityMain;
import norrotor.src.tartiweb.activity.ActivityMeasurementDetail;
import norrotor.src.tartiweb.activity.ActivityRecoverPassword;
import norrotor.src.tartiweb.activity.ActivityRegister;
import norrotor.src.tartiweb.database.FSQLite;
import norrotor.src.tartiweb.database.FSQLiteTable;
import norrotor.src.tartiweb.model.MMeasurement;
import norrotor.src.tartiweb.model.MRegister;
import norrotor.src.tartiweb.model.MSummaryMeasurement;
import norrotor.src.tartiweb.model.MSync;
import norrotor.src.tartiweb.trait.SaveMeasurementRequest;
import norrotor.src.tartiweb.trait.TartiWebTrait;

/**
 * The jobs that use the web API, through the app's screens, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WebApiJobsTest {

    private static final String EMAIL = "ayse@example.com", PASSWORD = "gizli123";
    /**
     * Real-time limit handed to every runUntil, so a request that never answers fails the test
     * instead of hanging it.
     */
    private static final long WAIT = 15_000;

    private TartiWebApiServer server;

    @Before
    public void startServer() throws Exception {
        // The server's real port is read back with getPort, and baseUrl, a static field that every
        // TartiWebTrait reads, is pointed at it before any screen or helper makes a call.
        server = new TartiWebApiServer(0);
        TartiWebTrait.baseUrl = "http://localhost:" + server.getPort() + "/api/";
    }

    @After
    public void stopServer() {
        // Several tests have already stopped the server part way through; it is stopped here once
        // more in that case.
        server.stop();
    }

    @Test
    public void loginRefusesBadInputAndAWrongPasswordThenOpensMain() throws Exception {
        // The member must exist on the server first, or even the right password would be refused.
        member();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        // An email without a domain is refused locally with a toast, and so is an empty password.
        logIn(login, "ayse@", PASSWORD);
        assertEquals("Geçerli bir E-posta adresi giriniz", ShadowToast.getTextOfLatestToast());
        logIn(login, EMAIL, "");
        assertEquals("Lütfen şifrenizi giriniz", ShadowToast.getTextOfLatestToast());
        // No dialog at all was shown, which this test reads as proof that neither refused attempt
        // started a request.
        assertNull("no request was started", ShadowDialog.getLatestDialog());

        logIn(login, EMAIL, "yanlis1");
        // The wrong password reaches the server, so the test waits for the refusal toast and then
        // checks that no activity was started.
        runUntil(() -> "E-posta adresi veya şifre hatalı".equals(ShadowToast.getTextOfLatestToast()), WAIT);
        assertNull(shadowOf(login).peekNextStartedActivity());

        logIn(login, EMAIL, PASSWORD);
        // With the right password, the test waits until the login activity has started the main
        // activity.
        runUntil(() -> shadowOf(login).peekNextStartedActivity() != null, WAIT);
        assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preferences().getBoolean("client_logged_in", false));
        assertEquals(1, preferences().getInt("client_id", 0));
        assertEquals("Ayşe Yılmaz", preferences().getString("client_name", null));
        // Login fills the member's preferences from the server's answer but never stores the
        // password.
        assertNull("the password is not kept on the phone", preferences().getString("client_password", null));
    }

    @Test
    public void registerChecksTheFormRegistersAndLogsTheNewMemberIn() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.tvRegister_activity_login).performClick();
        // The register link starts its screen for a result; the kept intent is used both to build
        // that screen and to hand the result back to login.
        ShadowActivity.IntentForResult forResult = shadowOf(login).getNextStartedActivityForResult();
        // Cleared so that the next started activity seen on login can only come from the
        // registration result.
        shadowOf(login).clearNextStartedActivities();
        ActivityRegister register = registerScreen(forResult.intent);
        fillRegisterForm(register, EMAIL);
        register.findViewById(R.id.btnRegister_activity_register).performClick();
        // The register screen finishes only after the server has accepted the form.
        runUntil(register::isFinishing, WAIT);

        Intent result = shadowOf(register).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertTrue(result.getBooleanExtra("isRegistered", false));
        assertEquals(EMAIL, result.getStringExtra("email"));
        assertEquals(PASSWORD, result.getStringExtra("pw"));

        // Handing the result to login makes it fill in the email and log in by itself with the
        // returned password.
        shadowOf(login).receiveResult(forResult.intent, Activity.RESULT_OK, result);
        assertEquals(EMAIL, text(login, R.id.etEmail_activity_login));
        runUntil(() -> shadowOf(login).peekNextStartedActivity() != null, WAIT);
        assertEquals(ActivityMain.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The birth date chosen in the form, which showed it day first, is stored year first.
        assertEquals("1970-07-15", preferences().getString("client_birth_date", null));
        // The stored name is the first-name field exactly as typed, spaces included, followed by
        // the surname.
        assertEquals("Ayşe Nur Yılmaz", preferences().getString("client_name", null));
        assertEquals(165f, preferences().getFloat("client_height", 0), 0);
    }

    @Test
    public void registerShowsTheServersRefusalOfATakenEmail() throws Exception {
        // The email is registered first, so the form's registration hits a taken address.
        member();
        ActivityRegister register = registerScreen(new Intent(RuntimeEnvironment.getApplication(), ActivityRegister.class));
        fillRegisterForm(register, EMAIL);
        register.findViewById(R.id.btnRegister_activity_register).performClick();
        runUntil(() -> "Bu e-posta adresi ile kayıtlı bir üye bulunmaktadır".equals(ShadowToast.getTextOfLatestToast()), WAIT);
        // After the refusal the register screen stays open.
        assertFalse(register.isFinishing());
    }

    @Test
    public void registerWithoutTheServerSaysSoInsteadOfHangingOrCrashing() throws Exception {
        ActivityRegister register = registerScreen(new Intent(RuntimeEnvironment.getApplication(), ActivityRegister.class));
        fillRegisterForm(register, EMAIL);
        // The server is stopped only after registerScreen has loaded the lists, since the form
        // needs them to be filled.
        server.stop();
        register.findViewById(R.id.btnRegister_activity_register).performClick();
        // Right after the click, the latest dialog is the request's progress dialog; the wait ends
        // when it closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        runUntil(() -> !progress.isShowing(), WAIT);
        assertEquals("Tekrar Deneyin!", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        ShadowToast.reset();
        // Picking the first city asks the stopped server for its districts.
        pick(register, R.id.etCity_activity_register, 0);
        Dialog loadingDistricts = ShadowDialog.getLatestDialog();
        runUntil(() -> !loadingDistricts.isShowing(), WAIT);
        // Without an answer, the district field stays disabled.
        assertFalse("no districts of Ankara to pick from", register.findViewById(R.id.etCounty_activity_register).isEnabled());
        assertEquals("Tekrar Deneyin!", ShadowToast.getTextOfLatestToast());

        // This screen is built while the server is down, so its lists never load.
        ActivityRegister offline = registerScreen(new Intent(RuntimeEnvironment.getApplication(), ActivityRegister.class));
        for (int field : new int[]{R.id.etCity_activity_register, R.id.etProfession_activity_register}) {
            ShadowToast.reset();
            // With no list loaded, clicking the city or profession field gives the retry toast
            // immediately, without any wait.
            offline.findViewById(field).performClick();
            assertEquals("Tekrar Deneyin!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void recoverAnswersForMembersUnknownAndInvalidEmails() throws Exception {
        member();
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.tvRecoverPassword_activity_login).performClick();
        ActivityRecoverPassword recover = Robolectric.buildActivity(ActivityRecoverPassword.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // Each case pairs an email with the toast it must produce: a member, an unknown address,
        // and an address with no domain.
        String[][] cases = {
                {EMAIL, "E-posta adresinize yenileme linki başarılı bir şekilde gönderilmiştir"},
                {"kimse@example.com", "E-posta adresinize yenileme linki gönderilemedi"},
                {"kimse@", "Geçerli bir E-posta adresi giriniz"}};
        for (String[] c : cases) {
            // The toast is reset before each case, so runUntil waits for this case's own answer.
            ShadowToast.reset();
            type(recover, R.id.etRecoverPassword_activity_recover_password, c[0]);
            recover.findViewById(R.id.btnRecoverPassword_activity_recover_password).performClick();
            runUntil(() -> ShadowToast.getTextOfLatestToast() != null, WAIT);
            // The email is used as the assertion message, which names the failing case.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }

        // The request runs off the main thread, which shows the progress meanwhile; a failed
        // request counts as not sent.
        server.stop();
        ShadowToast.reset();
        type(recover, R.id.etRecoverPassword_activity_recover_password, EMAIL);
        recover.findViewById(R.id.btnRecoverPassword_activity_recover_password).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog is already showing before the looper has run.
        assertTrue(progress.isShowing());
        runUntil(() -> !progress.isShowing(), WAIT);
        assertEquals("E-posta adresinize yenileme linki gönderilemedi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendUploadsEveryUnsentReadingOnceAndKeepsTheServersIds() throws Exception {
        member();
        loggedInMember(EMAIL).commit();
        // ExternalID 0 marks a reading as not yet sent; the third reading already carries a server
        // id, so only the first two should be uploaded.
        int first = localReading(70.5, 0), second = localReading(71.25, 0), sentBefore = localReading(69, 42);
        ActivityMain main = main();
        send(main);

        List<MSummaryMeasurement> onServer = serverReadings();
        assertEquals(2, onServer.size());
        assertEquals(70.5, serverReading(onServer, externalId(first)).Weight, 0);
        assertEquals(71.25, serverReading(onServer, externalId(second)).Weight, 0);
        // The reading that was already sent keeps its id untouched.
        assertEquals(42, externalId(sentBefore));
        // FatRate comes from localReading's fixed value, which shows that the full reading was
        // uploaded and not only a summary.
        assertEquals(21.5, trait().getMeasurementById(externalId(first), 1).FatRate, 0);

        // The second send uploads nothing, because both Sync rows now hold nonzero server ids.
        send(main);
        assertEquals(2, serverReadings().size());
    }

    @Test
    public void sendKeepsARefusedReadingForTheNextSend() throws Exception {
        loggedInMember(EMAIL).commit();
        int reading = localReading(70.5, 0);
        ActivityMain main = main();
        send(main);
        // Without member(), the server refuses the upload and the reading stays marked as unsent.
        assertEquals("the server knows no such member yet", 0, externalId(reading));

        member();
        send(main);
        // After the member exists, the next send uploads the kept reading; it is the only one on
        // the server, hence index 0.
        assertEquals(serverReadings().get(0).ID, externalId(reading));
    }

    @Test
    public void downloadStoresEveryMissingReadingInFullOnce() throws Exception {
        member();
        loggedInMember(EMAIL).commit();
        get(main(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Ölçümünüz bulunmamaktadır", ShadowToast.getTextOfLatestToast());

        // Three readings, numbered 0 to 2, are put on the server directly rather than through the
        // app.
        int[] ids = upload(0, 3);
        ActivityMain main = main();
        Dialog progress = get(main, DialogInterface.BUTTON_NEUTRAL);
        // The progress text counts the readings stored out of those found: three of three.
        assertEquals("3 / 3", ((TextView) progress.findViewById(R.id.tvInfo_dialog_progress_with_info)).getText().toString());
        assertTrue("reloads to show them", main.isFinishing());
        for (int i = 0; i < 3; i++) assertStoredInFull(ids[i], i);

        get(main(), DialogInterface.BUTTON_NEUTRAL);
        // A second download finds nothing missing: still three Measurement rows and three Sync
        // rows.
        assertEquals(3, localReadings().size());
        assertEquals(3, syncRows().size());
    }

    @Test
    public void cloudStoresTheLastFiveInFullAndOlderOnesFromSummaries() throws Exception {
        member();
        loggedInMember(EMAIL).commit();
        // Seven readings are uploaded, numbered 0 to 6; the cloud fetch is expected to store the
        // last five in full.
        int[] ids = upload(0, 7);
        get(main(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(7, localReadings().size());
        // The two oldest, numbered 0 and 1, come from summaries: weight, BMRB, model and date are
        // kept, but FatRate stays 0.
        for (int i = 0; i < 2; i++) {
            MMeasurement m = storedReading(ids[i]);
            assertEquals(60 + i, m.Weight, 0);
            assertEquals(1400 + i, m.BMRB);
            assertEquals("BC-401", m.Model);
            assertEquals("2024-01-1" + i + " 08:00:00", m.DateTime);
            assertEquals("summary only", 0, m.FatRate, 0);
        }
        for (int i = 2; i < 7; i++) assertStoredInFull(ids[i], i);

        // One newer reading, numbered 7, is uploaded; the second cloud fetch adds only that
        // reading, in full.
        int newer = upload(7, 1)[0];
        get(main(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(8, localReadings().size());
        assertEquals(8, syncRows().size());
        assertStoredInFull(newer, 7);
    }

    @Test
    public void getWithoutTheServerClosesTheProgressWithAMessage() throws Exception {
        member();
        loggedInMember(EMAIL).commit();
        server.stop();
        // A new main activity is built for each button, so the first failure cannot affect the
        // second.
        for (int button : new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_POSITIVE}) {
            ShadowToast.reset();
            ActivityMain main = main();
            get(main, button);
            assertEquals("Tekrar Deneyin!", ShadowToast.getTextOfLatestToast());
            // On failure the main activity does not finish, whereas a successful download reloads
            // it.
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void detailOfANewReadingUploadsThatReading() throws Exception {
        member();
        loggedInMember(EMAIL).commit();
        // Two unsent readings; the detail screen is opened for the first one only, with wannaSync
        // set.
        int reading = localReading(72, 0);
        int other = localReading(73, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMeasurementDetail.class)
                .putExtra("measurementId", reading).putExtra("wannaSync", true);
        Robolectric.buildActivity(ActivityMeasurementDetail.class, intent).setup();
        runUntil(() -> externalId(reading) != 0, WAIT);

        List<MSummaryMeasurement> onServer = serverReadings();
        assertEquals(1, onServer.size());
        assertEquals(onServer.get(0).ID, externalId(reading));
        assertEquals(72, onServer.get(0).Weight, 0);
        // The second reading stays unsent, so opening the detail uploads just the reading shown.
        assertEquals(0, externalId(other));
    }

    // The steps of a user

    private static void logIn(ActivityLogin login, String email, String password) {
        type(login, R.id.etEmail_activity_login, email);
        type(login, R.id.etPassword_activity_login, password);
        login.findViewById(R.id.btnLogin_activity_login).performClick();
    }

    /**
     * The register screen shows a loading dialog while it fetches its lists; waiting until it
     * closes means the city and profession pickers have data.
     */
    private static ActivityRegister registerScreen(Intent intent) {
        ActivityRegister register = Robolectric.buildActivity(ActivityRegister.class, intent).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        runUntil(() -> !loading.isShowing(), WAIT);
        return register;
    }

    /**
     * Fills the form field by field in checkIsValid's order. Before each field Kaydol is pressed
     * and refused with that field's toast, so every check is seen to stand.
     */
    private static void fillRegisterForm(ActivityRegister r, String email) {
        refused(r, "Lütfen geçerli bir isim giriniz");
        type(r, R.id.etFirstname_activity_register, "Ayşe Nur");
        refused(r, "Lütfen geçerli bir soyisim giriniz");
        type(r, R.id.etLastname_activity_register, "Yılmaz");
        refused(r, "Lütfen geçerli bir E-posta adresi giriniz");
        type(r, R.id.etEmail_activity_register, email);
        refused(r, "Lütfen en az 6 haneli bir şifre giriniz");
        // This password passes the length check but holds a Turkish letter, so the next check
        // refuses it.
        type(r, R.id.etPassword_activity_register, "gizliş1");
        refused(r, "Lütfen şifrenizde türkçe karakter kullanmayınız");
        type(r, R.id.etPassword_activity_register, PASSWORD);
        refused(r, "Şifreniz eşleşmiyor, lütfen tekrar giriniz");
        type(r, R.id.etPasswordAgain_activity_register, PASSWORD);
        refused(r, "Lütfen doğum tarihinizi seçiniz");
        r.findViewById(R.id.etBirthDate_activity_register).performClick();
        // The date dialog's OK button is pressed without changing the picker, so the field takes
        // the picker's starting day.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK_dialog_date_picker).performClick();
        assertEquals("15-07-1970", text(r, R.id.etBirthDate_activity_register));
        refused(r, "Lütfen cinsiyetinizi seçiniz");
        pick(r, R.id.etGender_activity_register, 0);
        refused(r, "Lütfen boyunuzu seçiniz");
        pick(r, R.id.etHeight_activity_register, 165);
        refused(r, "Lütfen vücut tipinizi seçiniz");
        pick(r, R.id.etBodyType_activity_register, 0);
        refused(r, "Lütfen geçerli bir telefon numarası giriniz (5XX XXX XX XX)");
        // A number that does not start with 5 gets the same phone toast as an empty field.
        type(r, R.id.etPhone_activity_register, "4321234567");
        refused(r, "Lütfen geçerli bir telefon numarası giriniz (5XX XXX XX XX)");
        type(r, R.id.etPhone_activity_register, "5321234567");
        refused(r, "Lütfen şehrinizi seçiniz");
        // Value 2 selects the third label, and the pick starts loading that city's districts.
        assertArrayEquals(new String[]{"Ankara", "Bursa", "İstanbul", "İzmir"}, pick(r, R.id.etCity_activity_register, 2));
        Dialog loadingDistricts = ShadowDialog.getLatestDialog();
        runUntil(() -> !loadingDistricts.isShowing(), WAIT);
        // The district field is enabled only once the districts have arrived.
        assertTrue(r.findViewById(R.id.etCounty_activity_register).isEnabled());
        refused(r, "Lütfen ilçenizi seçiniz");
        assertArrayEquals(new String[]{"Beşiktaş", "Kadıköy", "Üsküdar"}, pick(r, R.id.etCounty_activity_register, 1));
        refused(r, "Lütfen mesleğinizi seçiniz");
        // Value 4 is an index into the profession labels, so the fifth label must be the one
        // chosen.
        assertEquals("Öğretmen", pick(r, R.id.etProfession_activity_register, 4)[4]);
        refused(r, "Lütfen sözleşme şartlarını okuyun ve kabul edin");
        // The agreement is accepted last; the form is left complete, and the caller presses Kaydol
        // itself.
        r.findViewById(R.id.imgBtnAgreement_activity_register).performClick();
    }

    private static void refused(ActivityRegister register, String toast) {
        // Each press must give exactly the expected toast and leave the screen open.
        register.findViewById(R.id.btnRegister_activity_register).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());
    }

    /**
     * Opens the field's picker, turns it to the value and presses Tamam; answers the picker's labels.
     */
    private static String[] pick(Activity activity, int field, int value) {
        activity.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.np_dialog_number_picker_one_component);
        // The value is set on the NumberPicker directly; for labelled pickers it is an index into
        // the labels.
        picker.setValue(value);
        dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component).performClick();
        // The labels are read after OK; NumberPicker gives null when none were set, as for height,
        // and callers ignore the result there.
        return picker.getDisplayedValues();
    }

    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    private static String text(Activity activity, int field) {
        return ((TextView) activity.findViewById(field)).getText().toString();
    }

    private static ActivityMain main() {
        // Built without an intent; the looper is then idled so that work posted during setup runs
        // before the test acts.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static Dialog syncSheet(ActivityMain main) {
        // The sync menu item opens the sheet, which is the latest dialog right after the click.
        shadowOf(main).clickMenuItem(R.id.menuItemSync_activity_main);
        return ShadowDialog.getLatestDialog();
    }

    private static void send(ActivityMain main) {
        syncSheet(main).findViewById(R.id.btnSend_dialog_ask_sync).performClick();
        // The progress dialog is picked up right after the send click, and the wait lasts until it
        // closes.
        Dialog progress = ShadowDialog.getLatestDialog();
        runUntil(() -> !progress.isShowing(), WAIT);
    }

    /**
     * Ölçümleri Al, then İndir (neutral) or Bulut (positive); answers the progress dialog once closed.
     */
    private static Dialog get(ActivityMain main, int button) {
        syncSheet(main).findViewById(R.id.btnGet_dialog_ask_sync).performClick();
        // Ölçümleri Al opens an alert whose buttons choose the download kind.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the button's handler show its progress dialog, so the latest dialog taken
        // next is that progress dialog and not the alert.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        runUntil(() -> !progress.isShowing(), WAIT);
        return progress;
    }

    // Server and local data

    private static TartiWebTrait trait() throws Exception {
        TartiWebTrait trait = new TartiWebTrait();
        // setToken prepares the calls that act for the member, such as uploading and listing
        // readings.
        trait.setToken();
        return trait;
    }

    /**
     * Registers member 1 with EMAIL and PASSWORD.
     */
    private static void member() throws Exception {
        MRegister r = new MRegister();
        r.name = "Ayşe";
        r.surname = "Yılmaz";
        r.username = EMAIL;
        r.password = PASSWORD;
        r.phoneNumber = "5321234567";
        r.birthday = "1990-05-14";
        r.cityId = 34;
        r.districtId = 3402;
        r.professionId = 5;
        r.height = 165;
        r.agreement_check = 1;
        // The registration must answer with status true; later tests assume this member exists.
        assertTrue(new TartiWebTrait().register(r).getBoolean("status"));
    }

    /**
     * Uploads readings numbered from..from+count-1 for EMAIL; answers their server ids.
     */
    private static int[] upload(int from, int count) throws Exception {
        TartiWebTrait trait = trait();
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            MMeasurement m = new MMeasurement();
            // Reading number n gets weight 60+n, FatRate 20+n and BMRB 1400+n; for example, number
            // 7 gives 67, 27 and 1407.
            m.Weight = 60 + from + i;
            m.FatRate = 20 + from + i;
            m.BMRB = 1400 + from + i;
            m.Model = "BC-401";
            // The number becomes the last digit of the day, so numbers must stay within 0 to 9 for
            // the date to stay valid.
            m.MeasureDate = "2024-01-1" + (from + i) + " 08:00:00";
            SaveMeasurementRequest request = new SaveMeasurementRequest();
            request.map(m, EMAIL);
            // The server's id for each reading is kept, so tests can find its local copy through
            // the Sync rows.
            ids[i] = trait.saveMeasurementResult(request);
        }
        return ids;
    }

    private static List<MSummaryMeasurement> serverReadings() throws Exception {
        return trait().getAllMeasurements(EMAIL);
    }

    private static MSummaryMeasurement serverReading(List<MSummaryMeasurement> list, int id) {
        for (MSummaryMeasurement m : list) if (m.ID == id) return m;
        throw new AssertionError("no reading " + id + " on the server");
    }

    /**
     * Stores a reading the way ActivityMain.log does: a Measurement row and its Sync row.
     */
    private static int localReading(double weight, int externalId) throws Exception {
        FSQLite db = new FSQLite(RuntimeEnvironment.getApplication());
        // Every local reading gets FatRate 21.5 and member 1; only weight and ExternalID vary.
        int id = db.insertInto(FSQLiteTable.Measurement, new JSONObject().put("Weight", weight).put("FatRate", 21.5)
                .put("DateTime", "2024-02-01 09:00:00").put("MeasureDate", "2024-02-01 09:00:00").put("Model", "BC-401")
                .put("MemberID", 1).put("SpecialistID", 410));
        // The Sync row links the new Measurement id (SystemID) to the server id (ExternalID),
        // where 0 means not sent.
        db.insertInto(FSQLiteTable.Sync, new JSONObject().put("SType", 3).put("SystemID", id).put("ExternalID", externalId));
        db.close();
        return id;
    }

    private static List<Object> localReadings() throws Exception {
        return rows(FSQLiteTable.Measurement);
    }

    private static List<Object> syncRows() throws Exception {
        return rows(FSQLiteTable.Sync);
    }

    private static List<Object> rows(FSQLiteTable table) throws Exception {
        // Each read opens its own FSQLite and closes it again once the rows are read.
        FSQLite db = new FSQLite(RuntimeEnvironment.getApplication());
        ArrayList<Object> rows = db.getFrom(table, null, null);
        db.close();
        return rows;
    }

    private static int externalId(int localId) {
        // Checked exceptions are rethrown as AssertionError so this can be called inside runUntil
        // conditions, which as BooleanSupplier cannot throw them.
        try {
            for (Object o : syncRows()) if (((MSync) o).SystemID == localId) return ((MSync) o).ExternalID;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no Sync row for reading " + localId);
    }

    /**
     * The local reading linked to the server id through its Sync row.
     */
    private static MMeasurement storedReading(int serverId) throws Exception {
        MMeasurement found = null;
        for (Object s : syncRows()) {
            if (((MSync) s).ExternalID != serverId) continue;
            // A second Sync row for the same server id fails the test, which catches a reading
            // stored twice.
            assertNull("one Sync row per server reading", found);
            for (Object m : localReadings()) if (((MMeasurement) m).ID == ((MSync) s).SystemID) found = (MMeasurement) m;
        }
        assertNotNull("server reading " + serverId + " stored", found);
        return found;
    }

    private static void assertStoredInFull(int serverId, int number) throws Exception {
        MMeasurement m = storedReading(serverId);
        assertEquals(60 + number, m.Weight, 0);
        // FatRate is compared too, which a summary-only copy would fail, since it stores 0 there.
        assertEquals(20 + number, m.FatRate, 0);
        assertEquals(1400 + number, m.BMRB);
        // The app stores the uploaded MeasureDate in its local DateTime column.
        assertEquals("2024-01-1" + number + " 08:00:00", m.DateTime);
        assertEquals(1, m.MemberID);
    }
}
