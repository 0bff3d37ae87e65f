/*
 * Runs a sign-up form: it gathers typed and picked fields, checks them, and sends them to the
 * server as an MRegister. onCreate binds the views and starts a background load of the city and
 * profession lists; until that load ends, those pickers answer with a toast. Most fields are
 * filled by small NumberPicker dialogs that write display text, and picking a city fetches that
 * city's districts on a worker thread. The register button runs checkIsValid and then register,
 * which turns the display texts back into codes and ids through the lists and the parallel name
 * arrays. It then posts on a worker thread and, on success, finishes with the email and password
 * in the result.
 */
package norrotor.src.tartiweb.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.helper.F;
import norrotor.src.tartiweb.model.MApiTarti;
import norrotor.src.tartiweb.model.MRegister;
import norrotor.src.tartiweb.trait.TartiWebTrait;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegister extends AppCompatActivity {

    /**
     * Fields other than the names, email, passwords and phone are filled by picker dialogs, and
     * register parses their exact display texts, such as "170 cm" or "15-07-1970", so a change to
     * a dialog's output format must be matched there.
     */
    private EditText etFirstname,
            etLastname,
            etEmail,
            etPassword,
            etPasswordAgain,
            etBirthDate,
            etGender,
            etHeight,
            etBodyType,
            etPhone,
            etCity,
            etCounty,
            etProfession;
    private ImageButton imgBtnAgreement;
    /**
     * Reassigned each time the birth date dialog opens, so they point at that dialog's pickers;
     * only its OK handler reads them.
     */
    private NumberPicker npDay, npMonth, npYear;

    /**
     * Each names array is built from its list, in the same order, when that picker dialog opens,
     * so a name's index here is also its entry's index in the list; register relies on this to
     * find ids.
     */
    private String[] cityNames, districtNames, professionNames;
    /**
     * Filled by worker threads: cities and professions once at start, districts after each city
     * pick. null means not loaded, cleared or failed; the city and profession pickers test for it,
     * and after a fetch the county field is enabled only when districts is non-null.
     */
    private ArrayList<MApiTarti> cities, districts, professions;
    /**
     * State of the agreement checkbox, flipped by imgBtnAgreement; checkIsValid requires it to be
     * true.
     */
    private boolean isChecked = false;
    /**
     * Shown by the month picker, whose values run 0..11, so a value indexes this array directly
     * and adding 1 gives the calendar month.
     */
    private final String MONTHS[] = {"Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran", "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık"};
    /**
     * Set when a delete is seen, either by the key listener for a hardware key or by onTextChanged
     * for a removal, and cleared at the end of each onTextChanged so it applies to one change
     * only.
     */
    private boolean isDeletingForPhone = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Android 6.0 and up get dark status bar icons on a light bar; older versions get a black
        // bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        else getWindow().setStatusBarColor(Color.BLACK);

        SpannableStringBuilder ssbTitle = new SpannableStringBuilder("Üyelik");
        // The span 0..6 covers all six characters of "Üyelik", so the whole title takes the
        // colour.
        ssbTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#222222")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(ssbTitle);

        setEditTexts();
        setTextView();
        setButtons();
        // Runs last and returns at once; the lists arrive later on a worker thread, and the
        // pickers that need them check for null until then.
        getValuesFromApiTarti();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The close item finishes without calling setResult, so the caller gets none of the
        // registration extras.
        if (item.getItemId() == R.id.menuItemClose_activity_register) {
            finish();
            return true;
        } else return false;
    }

    /**
     * Binds every form field and gives each picked field a click listener that opens its dialog;
     * the phone field gets a text watcher and a key listener that work as a pair.
     */
    private void setEditTexts() {
        etFirstname = findViewById(R.id.etFirstname_activity_register);
        etLastname = findViewById(R.id.etLastname_activity_register);
        etEmail = findViewById(R.id.etEmail_activity_register);
        etPassword = findViewById(R.id.etPassword_activity_register);
        etPasswordAgain = findViewById(R.id.etPasswordAgain_activity_register);
        etBirthDate = findViewById(R.id.etBirthDate_activity_register);
        etBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setETBirthDate();
            }
        });
        etGender = findViewById(R.id.etGender_activity_register);
        etGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setETGender();
            }
        });
        etHeight = findViewById(R.id.etHeight_activity_register);
        etHeight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEtHeight();
            }
        });
        etBodyType = findViewById(R.id.etBodyType_activity_register);
        etBodyType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setETBodyType();
            }
        });
        etPhone = findViewById(R.id.etPhone_activity_register);
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length of the whole text after the change, which decides whether a separating
                // space is added or removed; the format is 3-3-2-2 digits, as in "532 123 45 67".
                int lengthText = etPhone.getText().toString().length();

                // setText below runs this callback again before it returns. The nested call sees
                // 4, 8 or 11 characters when adding, or 9, 6 or 2 when deleting, so none of the
                // branches match and there is no loop. A soft keyboard's delete sends no key event,
                // so a change that only removes characters counts as deleting too.
                if (count == 0 && before > 0) isDeletingForPhone = true;
                if (!isDeletingForPhone) {
                    // Typing the third digit, as in "532", appends a space and puts the cursor
                    // after it at 4; the same happens at 7 ("532 123") and 10 ("532 123 45"), so
                    // ten digits end at 13 characters.
                    if (lengthText == 3 || lengthText == 7 || lengthText == 10) {
                        String phoneNumber = etPhone.getText() + " ";
                        etPhone.setText(phoneNumber);
                        etPhone.setSelection(lengthText + 1);
                    }
                } else {//=: When user deletes the characters
                    // Deleting the space after "532 123 45 " leaves 10 characters; cutting to 9
                    // gives "532 123 4", so one delete there also removes the digit before the
                    // space. The 7 and 3 cases below work the same way, giving "532 12" and "53".
                    if (lengthText == 10) {
                        String phoneNumber = etPhone.getText().toString().substring(0, 9);
                        etPhone.setText(phoneNumber);
                        etPhone.setSelection(lengthText - 1);
                    }
                    if (lengthText == 7) {
                        String phoneNumber = etPhone.getText().toString().substring(0, 6);
                        etPhone.setText(phoneNumber);
                        etPhone.setSelection(lengthText - 1);
                    }
                    if (lengthText == 3) {
                        String phoneNumber = etPhone.getText().toString().substring(0, 2);
                        etPhone.setText(phoneNumber);
                        etPhone.setSelection(lengthText - 1);
                    }
                }

                isDeletingForPhone = false;

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // An OnKeyListener runs before the EditText handles the key, so a hardware delete sets the
        // flag before onTextChanged sees the shorter text; returning false lets the delete go
        // ahead.
        etPhone.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    isDeletingForPhone = true;
                }
                return false;
            }
        });
        etCity = findViewById(R.id.etCity_activity_register);
        etCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setETCity();
            }
        });
        etCounty = findViewById(R.id.etCounty_activity_register);
        etCounty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setETCounty();
            }
        });
        etProfession = findViewById(R.id.etProfession_activity_register);
        etProfession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setETProfession();
            }
        });


    }

    private void setETBirthDate() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog can be left only through OK in this code, so dismissing it always comes with
        // writing a date.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_date_picker);
        npDay = dialog.findViewById(R.id.npDay_dialog_date_picker);
        npMonth = dialog.findViewById(R.id.npMonth_dialog_date_picker);
        npYear = dialog.findViewById(R.id.npYear_dialog_date_picker);
        // Only the year is taken from today, as the top of the year picker.
        Date currentDate = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(currentDate);
        int year = c.get(Calendar.YEAR);

        // The day range is always 1..31 whatever month is chosen; OK keeps the day within the
        // month. The year range runs from 1900 to the current year.
        npDay.setMinValue(1);
        npDay.setMaxValue(31);
        // Month values are 0-based, matching both MONTHS and Calendar's month field.
        npMonth.setMinValue(0);
        npMonth.setMaxValue(11);
        npMonth.setDisplayedValues(MONTHS);
        npYear.setMinValue(1900);
        npYear.setMaxValue(year);
        // Opens each time at day 15, month value 6 (the seventh name in MONTHS) and year 1970, not
        // at a date already chosen.
        npDay.setValue(15);
        npMonth.setValue(6);
        npYear.setValue(1970);

        Button btnOK = dialog.findViewById(R.id.btnOK_dialog_date_picker);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int month = npMonth.getValue() + 1;
                int year = npYear.getValue();
                // The day picker always runs to 31, so a day past the month's end becomes its last day.
                Calendar picked = Calendar.getInstance();
                // Day 1 keeps the calendar inside the chosen month; setting day 31 in a 30-day
                // month would roll it into the next month and give that month's maximum.
                picked.set(year, month - 1, 1);
                // Day 31, month value 1 and year 2001 give month 2, a maximum of 28 and day 28,
                // written below as "28-02-2001".
                int day = Math.min(npDay.getValue(), picked.getActualMaximum(Calendar.DAY_OF_MONTH));

                // Builds dd-MM-yyyy with zero padding: day 5, month 7 and year 1970 become
                // "05-07-1970"; register hands this text to F.date_TR_to_EN as it stands.
                StringBuilder sb = new StringBuilder();
                if (day < 10) {
                    sb.append("0");
                    sb.append(day);
                    sb.append("-");
                } else {
                    sb.append(day);
                    sb.append("-");
                }
                if (month < 10) {
                    sb.append("0");
                    sb.append(month);
                    sb.append("-");
                    sb.append(year);
                } else {
                    sb.append(month);
                    sb.append("-");
                    sb.append(year);
                }

                etBirthDate.setText(sb.toString());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Uses the same pattern as the date dialog: not cancellable, built on the one-picker layout,
     * and writing the chosen text on OK.
     */
    private void setETGender() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_number_picker_one_component);
        // These texts are compared in register, where "Kadın" maps to 0 and anything else to 1, so
        // a change here needs the same change there.
        final String GENDERS[] = {"Kadın", "Erkek"};
        final NumberPicker np = dialog.findViewById(R.id.np_dialog_number_picker_one_component);
        np.setMinValue(0);
        np.setMaxValue(1);
        np.setDisplayedValues(GENDERS);
        Button btnOK = dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = np.getValue();
                etGender.setText(GENDERS[index]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setEtHeight() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_number_picker_one_component);
        final NumberPicker np = dialog.findViewById(R.id.np_dialog_number_picker_one_component);
        // Heights run from 130 to 220 cm and start at 170.
        np.setMinValue(130);
        np.setMaxValue(220);
        np.setValue(170);
        Button btnOK = dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int height = np.getValue();
                StringBuilder sb = new StringBuilder();
                sb.append(String.valueOf(height));
                // register strips " cm" and parses the rest, so this suffix and that replace must
                // stay in step; 170 becomes "170 cm" here and 170 again there.
                sb.append(" cm");
                etHeight.setText(sb.toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setETBodyType() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_number_picker_one_component);
        // register maps "Normal" to 0 and any other text, here only "Atletik", to 2.
        final String[] BODY_TYPES = {"Normal", "Atletik"};
        final NumberPicker np = dialog.findViewById(R.id.np_dialog_number_picker_one_component);
        np.setMinValue(0);
        np.setMaxValue(1);
        np.setDisplayedValues(BODY_TYPES);
        Button btnOK = dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = np.getValue();
                etBodyType.setText(BODY_TYPES[index]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the loaded cities and, on OK, starts loading the districts of the city chosen.
     */
    private void setETCity() {
        // Without the list, which failed to load, there is nothing to pick.
        if (cities == null) {
            Toast.makeText(this, "Tekrar Deneyin!", Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_number_picker_one_component);
        // Rebuilt on every open from the current list; register later finds the chosen name in
        // this array to get the index into cities.
        cityNames = new String[cities.size()];
        for (int i = 0; i < cityNames.length; i++) {
            cityNames[i] = cities.get(i).name;
        }
        final NumberPicker np = dialog.findViewById(R.id.np_dialog_number_picker_one_component);
        np.setMinValue(0);
        np.setMaxValue(cities.size() - 1);
        np.setDisplayedValues(cityNames);
        Button btnOK = dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int index = np.getValue();
                etCity.setText(cities.get(index).name);
                // Clearing the county text makes checkIsValid demand a new county pick, which
                // rebuilds districtNames from the new list before register looks it up.
                etCounty.setText("");
                // Cleared before the fetch, so a failed fetch leaves no list from the previous
                // city.
                districts = null;
                dialog.dismiss();

                final Dialog progress = F.getDialogInstance(ActivityRegister.this);
                progress.show();
                // The district request runs off the UI thread; view changes and the dialog
                // dismissal come back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TartiWebTrait trait = new TartiWebTrait();

                        try {
                            // districts is replaced on this worker thread. The county field is
                            // enabled only when the fetch succeeds.
                            districts = trait.getCityDistricts(cities.get(index).id);
                        } catch (JSONException | ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                etCounty.setEnabled(districts != null);
                                progress.dismiss();
                                if (districts == null)
                                    Toast.makeText(ActivityRegister.this, "Tekrar Deneyin!", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).start();
            }
        });
        dialog.show();
    }

    private void setETCounty() {
        // The catch takes only IllegalArgumentException; an empty district list makes
        // setMaxValue(-1) throw, which ends in the toast and log below instead of a picker with no
        // rows.
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(R.layout.dialog_number_picker_one_component);

            // register searches districtNames for the county text, so it must be built from the
            // same districts list the id is then read from.
            districtNames = new String[districts.size()];
            for (int i = 0; i < districtNames.length; i++) {
                districtNames[i] = districts.get(i).name;
            }
            final NumberPicker np = dialog.findViewById(R.id.np_dialog_number_picker_one_component);
            np.setMinValue(0);
            np.setMaxValue(districts.size() - 1);
            Log.d("Max Value : ", String.valueOf(districts.size()));
            np.setDisplayedValues(districtNames);
            Button btnOK = dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = np.getValue();
                    Log.d("İlçe : ", districts.get(index).name + " " + index);
                    etCounty.setText(districts.get(index).name);
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (IllegalArgumentException e) {
            Toast.makeText(this, "Tekrar Deneyin!", Toast.LENGTH_SHORT).show();
            Log.d("Exception : ", e.getMessage());
        }

    }

    private void setETProfession() {
        // professions stays null until the start-up load finishes, and also when the cities
        // request fails first, since both calls share one try.
        if (professions == null) {
            Toast.makeText(this, "Tekrar Deneyin!", Toast.LENGTH_SHORT).show();
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_number_picker_one_component);
        professionNames = new String[professions.size()];
        for (int i = 0; i < professionNames.length; i++) {
            professionNames[i] = professions.get(i).name;
        }
        final NumberPicker np = dialog.findViewById(R.id.np_dialog_number_picker_one_component);
        np.setMinValue(0);
        np.setMaxValue(professions.size() - 1);
        np.setDisplayedValues(professionNames);
        Button btnOK = dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = np.getValue();
                etProfession.setText(professions.get(index).name);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void setTextView() {
        TextView tvAgreement = findViewById(R.id.tvAgreement_activity_register);
        SpannableStringBuilder ssb = new SpannableStringBuilder("Sözleşme şartlarını okudum ve kabul ediyorum");
        // Bold covers the first 8 characters, the word "Sözleşme", and the blue colour covers 9,
        // that word plus the space after it.
        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.BLUE), 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.setText(ssb);
        // Tapping the text opens ActivityWebView with "url" and "title" extras for the agreement
        // page; it does not tick the box.
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityRegister.this, ActivityWebView.class);
                intent.putExtra("url", "https://customer.example/user-agreement");
                intent.putExtra("title", "Sözleşme");
                startActivity(intent);
            }
        });
    }

    private void setButtons() {
        imgBtnAgreement = findViewById(R.id.imgBtnAgreement_activity_register);
        imgBtnAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag and the icon change together, so the picture matches what checkIsValid
                // and register read.
                isChecked = !isChecked;
                if (isChecked)
                    imgBtnAgreement.setImageResource(R.drawable.ic_check_box_black_24dp);
                else
                    imgBtnAgreement.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
            }
        });
        Button btnRegister = findViewById(R.id.btnRegister_activity_register);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // register runs only after checkIsValid returns true, and its id lookups depend on
                // the picked texts being non-empty. A ParseException from register is only
                // printed, so the form stays open with no message.
                if (checkIsValid()) {
                    try {
                        register();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Reads every field, normalises some, and returns false with a toast at the first field that
     * is missing or invalid.
     */
    private boolean checkIsValid() {
        // The keyboard is closed through whatever view holds focus; with no focused view there is
        // no window token to pass, so the step is skipped.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }

        String firstname, lastname, email, password, passwordAgain, birthDate, gender, height, bodyType, phone, city, county, profession;
        boolean agreement;
        // Spaces are removed before the length checks, so "A B" counts as 2 letters and fails the
        // minimum of 3.
        firstname = etFirstname.getText().toString().replace(" ", "");
        lastname = etLastname.getText().toString().replace(" ", "");
        email = etEmail.getText().toString().replace(" ", "").toLowerCase();
        password = etPassword.getText().toString();
        passwordAgain = etPasswordAgain.getText().toString();
        birthDate = etBirthDate.getText().toString();
        gender = etGender.getText().toString();
        height = etHeight.getText().toString();
        bodyType = etBodyType.getText().toString();
        phone = etPhone.getText().toString().replace(" ", "");
        city = etCity.getText().toString();
        county = etCounty.getText().toString();
        profession = etProfession.getText().toString();
        agreement = isChecked;

        // Checks run in form order and stop at the first failure, so each tap shows one toast at
        // most.
        if (firstname.length() < 3) {
            Toast.makeText(this, "Lütfen geçerli bir isim giriniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (lastname.length() < 3) {
            Toast.makeText(this, "Lütfen geçerli bir soyisim giriniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (!F.isValidEmail(email)) {
            Toast.makeText(this, "Lütfen geçerli bir E-posta adresi giriniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (password.length() < 6) {
            Toast.makeText(this, "Lütfen en az 6 haneli bir şifre giriniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (password.contains("ı") || password.contains("ğ") || password.contains("ü") || password.contains("ç") || password.contains("ş") || password.contains("ö")) {
            Toast.makeText(this, "Lütfen şifrenizde türkçe karakter kullanmayınız", Toast.LENGTH_LONG).show();
            return false;
        } else if (!password.equals(passwordAgain)) {
            Toast.makeText(this, "Şifreniz eşleşmiyor, lütfen tekrar giriniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (birthDate.equals("")) {
            Toast.makeText(this, "Lütfen doğum tarihinizi seçiniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (gender.equals("")) {
            Toast.makeText(this, "Lütfen cinsiyetinizi seçiniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (height.equals("")) {
            Toast.makeText(this, "Lütfen boyunuzu seçiniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (bodyType.equals("")) {
            Toast.makeText(this, "Lütfen vücut tipinizi seçiniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (!isValidPhone(phone)) {
            Toast.makeText(this, "Lütfen geçerli bir telefon numarası giriniz (5XX XXX XX XX)", Toast.LENGTH_LONG).show();
            return false;
        } else if (city.equals("")) {
            Toast.makeText(this, "Lütfen şehrinizi seçiniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (county.equals("")) {
            Toast.makeText(this, "Lütfen ilçenizi seçiniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (profession.equals("")) {
            Toast.makeText(this, "Lütfen mesleğinizi seçiniz", Toast.LENGTH_LONG).show();
            return false;
        } else if (!agreement) {
            Toast.makeText(this, "Lütfen sözleşme şartlarını okuyun ve kabul edin", Toast.LENGTH_LONG).show();
            return false;
        } else return true;
    }

    /**
     * Reads the fields again with the same normalisation as checkIsValid, except that a name keeps
     * the spaces between its words. It is called only after that method returns true.
     */
    private void register() throws ParseException {
        String firstname, lastname, birthDate, gender, height, bodyType, phone, city, county, profession;
        final String username, password;
        boolean agreement;
        int genderInRequest, bodyTypeInRequest;
        // trim removes only outer spaces, so a name typed with a trailing space and a space
        // between two words is sent with just the inner space.
        firstname = etFirstname.getText().toString().trim();
        lastname = etLastname.getText().toString().trim();
        // The email is normalised exactly as in checkIsValid, so the address sent as username is
        // the one that passed the email check, and the same text goes back in the result.
        username = etEmail.getText().toString().replace(" ", "").toLowerCase();
        password = etPassword.getText().toString();
        birthDate = etBirthDate.getText().toString();
        gender = etGender.getText().toString();
        height = etHeight.getText().toString();
        bodyType = etBodyType.getText().toString();
        phone = etPhone.getText().toString().replace(" ", "");
        city = etCity.getText().toString();
        county = etCounty.getText().toString();
        profession = etProfession.getText().toString();
        agreement = isChecked;
        final MRegister m = new MRegister();
        m.name = firstname;
        m.surname = lastname;
        m.username = username;
        m.password = password;
        m.phoneNumber = phone;
        if (agreement) m.agreement_check = 1;
        else m.agreement_check = 0;
        // The text comes from the height picker as digits plus " cm", so "170 cm" becomes 170.
        m.height = Integer.parseInt(height.replace(" cm", ""));
        m.birthday = F.date_TR_to_EN(birthDate);

        // Mapped from the display text set by the gender dialog: "Kadın" is 0 and "Erkek", the
        // only other choice, is 1.
        if (gender.equals("Kadın")) genderInRequest = 0;
        else genderInRequest = 1;

        // "Normal" is 0 and "Atletik" is 2; no text here maps to 1.
        if (bodyType.equals("Normal")) bodyTypeInRequest = 0;
        else bodyTypeInRequest = 2;

        m.gender = genderInRequest;
        m.bodyType = bodyTypeInRequest;

        int indexOfProfession, indexOfCounty, indexOfCity;

        // Each id comes from the list at the index where the picked name sits in the parallel
        // names array; with two equal names indexOf returns the first, so the first entry's id is
        // sent.
        indexOfProfession = new ArrayList<>(Arrays.asList(professionNames)).indexOf(profession);
        m.professionId = professions.get(indexOfProfession).id;

        indexOfCounty = new ArrayList<>(Arrays.asList(districtNames)).indexOf(county);
        m.districtId = districts.get(indexOfCounty).id;

        indexOfCity = new ArrayList<>(Arrays.asList(cityNames)).indexOf(city);
        m.cityId = cities.get(indexOfCity).id;

        // The dialog is shown before the thread starts and is dismissed on every path through the
        // worker: success, refusal and exception.
        final Dialog progress = F.getDialogInstance(this);
        progress.show();

        // The request runs off the UI thread. On success the result carries "isRegistered",
        // "email" and "pw", and the activity finishes. On failure the server's "message" text is
        // shown, or "Tekrar Deneyin!" when there is none.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TartiWebTrait trait = new TartiWebTrait();
                JSONObject objectRegister;
                try {
                    objectRegister = trait.register(m);
                    // getBoolean throws JSONException when "status" is missing or is not a
                    // boolean, which takes the catch path and shows "Tekrar Deneyin!".
                    if (objectRegister.getBoolean("status")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                            }
                        });
                        // The result carries the normalised email and the password as typed, under
                        // the keys "email" and "pw".
                        Intent intent = new Intent();
                        intent.putExtra("isRegistered", true);
                        intent.putExtra("email", username);
                        intent.putExtra("pw", password);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        final String msg = objectRegister.optString("message", "Tekrar Deneyin!");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.dismiss();
                                Toast.makeText(ActivityRegister.this, msg, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (JSONException | ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.dismiss();
                            Toast.makeText(ActivityRegister.this, "Tekrar Deneyin!", Toast.LENGTH_LONG).show();
                        }
                    });
                }


            }
        }).start();
    }

    private boolean isValidPhone(String phone) {
        // Spaces are removed again, so formatted and plain input both work: "5321234567" passes,
        // while "05321234567" fails for its leading 0 and its eleven digits.
        String phoneWithoutSpace = phone.replace(" ", "");
        if (phoneWithoutSpace.startsWith("5") && (phoneWithoutSpace.length() == 10)) {
            return true;
        } else return false;
    }

    /**
     * Starts the one-time load of the city and profession lists that the pickers read.
     */
    private void getValuesFromApiTarti() {
        // The dialog covers the whole load and is dismissed on the UI thread whether the calls
        // succeed or not.
        final Dialog dialog = F.getDialogInstance(this);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TartiWebTrait trait = new TartiWebTrait();

                try {
                    // If the cities call throws, professions is never requested and both stay
                    // null; if only the professions call throws, cities is kept.
                    cities = trait.getAllCities();
                    professions = trait.getAllProfessions();
                } catch (JSONException | ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                });
            }
        }).start();
    }
}
