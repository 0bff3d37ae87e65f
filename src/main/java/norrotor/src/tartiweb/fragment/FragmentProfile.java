/*
 * Shows and edits a user profile as a list of seven label/value rows, storing each answer in the
 * default SharedPreferences. initialize reads the saved settings into the cached value list,
 * onCreateView hands that list to the adapter, and a row click opens a dialog that writes the new
 * choice to the row's text view, the cached list and preferences together. initialize must run
 * before the view is created, because it sets the context and preferences that the adapter and
 * every dialog use. The phone dialog also groups digits with spaces as they are typed and keeps
 * only the digits when it saves.
 */
package norrotor.src.tartiweb.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.helper.F;
import norrotor.src.tartiweb.nuve.ListViewAdapterProfile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FragmentProfile extends Fragment {

    /**
     * Set only by initialize; the adapter, the dialogs and the phone toast all use it.
     */
    private Context context;
    /**
     * Holds one display string per row, in the order of the labels array in onCreateView. Row
     * click positions and the indexes passed to set() in the dialogs all rely on this order.
     */
    private ArrayList<String> profileValues;
    private SharedPreferences preferences;
    /**
     * Raised by the phone field's key listener when the delete key is pressed, and read and
     * cleared by its text watcher. It tells the watcher whether to add a space or to trim one.
     */
    private boolean isDeletingForPhone;

    /**
     * The list is created here, so initialize only appends to it. Calling initialize twice would
     * add a second set of seven rows.
     */
    public FragmentProfile() {
        // Required empty public constructor
        profileValues = new ArrayList<>();
        isDeletingForPhone = false;
    }

    // Dışarıdan istenilen bilgilerin isteniş formatına dönüştürülerek önceden depolanması
    public void initialize(Context context) {
        // Must happen before onCreateView, since the adapter and every setter use this context and
        // these preferences.
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Kaydedilen ayarlar alınıyor.
        String clientName = preferences.getString("client_name", "");
        String bDate = preferences.getString("client_birth_date", "");
        // -1 means no gender has been saved yet. The same sentinel is used for body type below,
        // and 0 is used for height.
        int gender = preferences.getInt("client_gender", -1);
        double clientHeight = preferences.getFloat("client_height", 0);
        int clientBodyType = preferences.getInt("client_body_type", -1);
        String clientPhone = preferences.getString("client_phone", "");

        // İsim alaninin tutulması
        profileValues.add(clientName);
        // Doğum tarihi alanının tutulması

        // Önceden EN formatında kaydedilmiş olan tarih, kullanıcıya
        // gösterilecekken daha aşina olduğu TR formatına dönüştürülür.
        try {
            profileValues.add(F.date_EN_to_TR(bDate));
        } catch (ParseException e) {
            e.printStackTrace();
            // No date saved yet: the row still holds its place, so the rows after it stay in line.
            profileValues.add("Belirtilmemiş");
        }

        // Cinsiyet alanının tutulması
        if(gender == -1){
            String val = "Belirtilmemiş";
            profileValues.add(val);
        }
        else if(gender == 0){
            String val = "Kadın";
            profileValues.add(val);
        }
        else {
            // Any saved value other than -1 or 0 lands here, including 1, which setGender stores
            // for its second picker entry.
            String val = "Erkek";
            profileValues.add(val);
        }

        // Boy alanının tutulması
        if(clientHeight == 0){
            String val = "Belirtilmemiş";
            profileValues.add(val);
        }
        else {
            // The fraction is dropped, so a stored 175.0 is shown as "175 cm".
            String val = String.valueOf((int)clientHeight) + " cm";
            profileValues.add(val);
        }

        // Vücut tipinin tutulması
        if(clientBodyType == -1){
            String val = "Belirtilmemiş";
            profileValues.add(val);
        }
        else if(clientBodyType == 0){
            String val = "Normal";
            profileValues.add(val);
        }
        else {
            // Both the 2 that setBodyType stores for its second entry and any other non-zero value
            // show as Atletik.
            String val = "Atletik";
            profileValues.add(val);
        }

        // Telefon numarası alanının değerini atıyoruz
        profileValues.add(clientPhone);

        // E posta alanının değerini atıyoruz
        String email = preferences.getString("client_email","");
        // E-mail is the seventh row, index 6. No click handler edits it, so it is only displayed
        // here.
        profileValues.add(email);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // The order must match the order in which initialize appends to profileValues, because the
        // adapter pairs the two lists by index.
        String[] values = new String[]{"İsim", "Doğum Tarihi", "Cinsiyet", "Boy",
                                       "Vücut Tipi", "Telefon Numarası", "E-posta"};

        final ListView list = view.findViewById(R.id.listView_profile);
        ListViewAdapterProfile adapter = new ListViewAdapterProfile(context,values,profileValues);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 (name) and 6 (e-mail) have no handler and cannot be edited. The
                // clicked row view is passed in so each setter can update that row's value text
                // directly.
                if(position == 1)
                    try {
                        // The saved date is parsed before the dialog is shown, so if parsing fails
                        // the exception ends up here and no dialog appears.
                        setBirthDate(view);
                    } catch (ParseException e) {e.printStackTrace();}
                if(position == 2)
                    setGender(view);
                if(position == 3)
                    setHeight(view);
                if(position == 4)
                    setBodyType(view);
                if(position == 5)
                    setPhone(view);
            }
        });

        return view;
    }

    // Kullanıcının doğum tarihini ayarlamasına imkan tanır.
    private void setBirthDate(View view) throws ParseException {

        final TextView tvValue = view.findViewById(R.id.tvValue_item_list_view_profile);
        final Dialog dialog = F.getDialogInstanceOf(R.layout.dialog_date_picker,context);

        final String[] months = new String[]{"Ocak", "Şubat", "Mart", "Nisan", "Mayıs", "Haziran",
                         "Temmuz", "Ağustos", "Eylül", "Ekim", "Kasım", "Aralık"};

        final NumberPicker npDay        = dialog.findViewById(R.id.npDay_dialog_date_picker);
        final NumberPicker npMonth      = dialog.findViewById(R.id.npMonth_dialog_date_picker);
        final NumberPicker npYear       = dialog.findViewById(R.id.npYear_dialog_date_picker);
        int defaultColor = Color.parseColor("#00CC58");

        F.setNPDividerColor(npDay,defaultColor);
        F.setNPDividerColor(npMonth,defaultColor);
        F.setNPDividerColor(npYear,defaultColor);

        Date todayDate = new Date();
        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(todayDate);
        // The current year is the upper limit of the year picker, so future years cannot be
        // chosen.
        int todayYear = todayCalendar.get(Calendar.YEAR);

        npDay.setMinValue(1);
        npDay.setMaxValue(31);
        // Months use 0-based indexes with Turkish names shown. This matches Calendar.MONTH, so a
        // saved date can be set on the picker without conversion.
        npMonth.setMinValue(0);
        npMonth.setMaxValue(11);
        npMonth.setDisplayedValues(months);
        npYear.setMinValue(1900);
        npYear.setMaxValue(todayYear);

        // These are the defaults when no date is saved, or an empty one: 15 Temmuz (index 6) 1970.
        npDay.setValue(15);
        npMonth.setValue(6);
        npYear.setValue(1970);

        // Kaydedilmiş ayar çekiliyor.
        String bDate = preferences.getString("client_birth_date",null);

        if(bDate != null && !bDate.isEmpty()){
            // The stored format is yyyy-MM-dd. Locale.US keeps parsing independent of the device
            // language.
            SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date newDate = spf.parse(bDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(newDate);

            npDay.setValue(calendar.get(Calendar.DAY_OF_MONTH));
            npMonth.setValue(calendar.get(Calendar.MONTH));
            npYear.setValue(calendar.get(Calendar.YEAR));
        }

        Button btnOK = dialog.findViewById(R.id.btnOK_dialog_date_picker);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker index runs 0–11, and adding 1 gives the 1–12 month number used in the
                // displayed text.
                int changedMonth    = npMonth.getValue() + 1;
                int changedYear     = npYear.getValue();
                // The day picker always runs to 31, so a day past the month's end becomes its last day.
                Calendar changed    = Calendar.getInstance();
                // Day 1 is set so the month cannot roll over, and getActualMaximum then gives the
                // real length of that month. For example, 31 with Şubat 2023 gives min(31, 28) =
                // 28.
                changed.set(changedYear, changedMonth - 1, 1);
                int changedDay      = Math.min(npDay.getValue(), changed.getActualMaximum(Calendar.DAY_OF_MONTH));

                StringBuilder sb = new StringBuilder();

                // Day and month are zero-padded into dd-MM-yyyy. For example, day 5, month 3, year
                // 1990 becomes "05-03-1990".
                if(changedDay < 10){
                    sb.append("0").append(changedDay).append("-");
                }else{
                    sb.append(changedDay).append("-");
                }
                if(changedMonth < 10){
                    sb.append("0").append(changedMonth).append("-").append(changedYear);
                }else{
                    sb.append(changedMonth).append("-").append(changedYear);
                }

                // UI güncelleniyor
                tvValue.setText(sb.toString());
                // The cached list is updated as well as the text view, so the adapter shows the
                // new value if the row is redrawn.
                profileValues.set(1,sb.toString());

                dialog.dismiss();

                SharedPreferences.Editor editor = preferences.edit();
                try {
                    // The value is converted back to yyyy-MM-dd, the format read at the parse
                    // above.
                    editor.putString("client_birth_date",F.date_TR_to_EN(sb.toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // apply() writes to disk in the background. The in-memory preferences change right
                // away, so the next dialog already reads the new date.
                editor.apply();

            }
        });

        dialog.show();

    }

    // Kullanıcının cinsiyetini tutar.
    private void setGender(View view) {

        final TextView tvValue = view.findViewById(R.id.tvValue_item_list_view_profile);
        final Dialog dialog = F.getDialogInstanceOf(R.layout.dialog_number_picker_one_component,context);

        final String[] GENDERS = new String[]{"Kadın","Erkek"};
        final NumberPicker np = dialog.findViewById(R.id.np_dialog_number_picker_one_component);

        np.setMinValue(0);
        np.setMaxValue(1);
        np.setDisplayedValues(GENDERS);

        int defaultColor = Color.parseColor("#00CC58");
        F.setNPDividerColor(np,defaultColor);

        // Kaydedilmiş ayar çekiliyor.
        int gender = preferences.getInt("client_gender",-1);

        // With nothing saved, the picker stays at its minimum, index 0 (Kadın). A stored 0 or 2
        // selects Kadın, and any other saved value selects Erkek.
        if(gender != -1){
            if(gender == 0 || gender == 2)
                np.setValue(0);
            else
                np.setValue(1);
        }

        Button btnOK = dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // UI güncelleniyor.
                tvValue.setText(GENDERS[np.getValue()]);
                profileValues.set(2,GENDERS[np.getValue()]);

                // Nesne kapatılıyor.
                dialog.dismiss();

                SharedPreferences.Editor editor = preferences.edit();
                // The picker index is stored as is: 0 for Kadın, 1 for Erkek. initialize maps
                // these back to the same names.
                editor.putInt("client_gender",np.getValue());
                editor.apply();

            }
        });


        dialog.show();

    }

    // Kullanıcının boyunu tutar.
    private void setHeight(View view) {

        final TextView tvValue = view.findViewById(R.id.tvValue_item_list_view_profile);
        final Dialog dialog = F.getDialogInstanceOf(R.layout.dialog_number_picker_one_component,context);

        final NumberPicker np = dialog.findViewById(R.id.np_dialog_number_picker_one_component);

        // Heights from 130 to 220 cm. With no saved height, the picker starts at 130.
        np.setMinValue(130);
        np.setMaxValue(220);

        int defaultColor = Color.parseColor("#00CC58");
        F.setNPDividerColor(np,defaultColor);

        // Kaydedilmiş ayar çekiliyor.
        double clientHeight = preferences.getFloat("client_height",0);
        // A saved 0 is the "not set" sentinel, so it is not pushed into the picker.
        if(clientHeight != 0){
            np.setValue((int)clientHeight);
        }

        Button btnOK = dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String vals = String.valueOf(np.getValue()) + " " + "cm";

                // UI güncelleniyor
                tvValue.setText(vals);
                profileValues.set(3,vals);

                // Nesne kapatılıyor.
                dialog.dismiss();

                SharedPreferences.Editor editor = preferences.edit();
                // The int picker value is stored as a float, the type initialize reads back.
                editor.putFloat("client_height",np.getValue());
                editor.apply();

            }
        });

        dialog.show();
    }

    // Kullanıcının vücut tipini tutar.
    private void setBodyType(View view) {

        final TextView tvValue = view.findViewById(R.id.tvValue_item_list_view_profile);
        final Dialog dialog = F.getDialogInstanceOf(R.layout.dialog_number_picker_one_component,context);

        final String[] BODY_TYPES = new String[]{"Normal","Atletik"};
        final NumberPicker np = dialog.findViewById(R.id.np_dialog_number_picker_one_component);

        np.setMinValue(0);
        np.setMaxValue(1);
        np.setDisplayedValues(BODY_TYPES);

        int defaultColor = Color.parseColor("#00CC58");
        F.setNPDividerColor(np,defaultColor);

        // Kaydedilmiş ayar çekiliyor.
        int bodyTypeIndex = preferences.getInt("client_body_type",-1);
        // A stored 0 selects Normal, and any other saved value selects Atletik. This matches the
        // 0/2 values this dialog writes.
        if(bodyTypeIndex != -1){
            if(bodyTypeIndex == 0)
                np.setValue(0);
            else
                np.setValue(1);
        }

        Button btnOK = dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // UI güncelleniyor.
                tvValue.setText(BODY_TYPES[np.getValue()]);
                profileValues.set(4,BODY_TYPES[np.getValue()]);

                dialog.dismiss();

                SharedPreferences.Editor editor = preferences.edit();
                // Index 1 is saved as 2, not 1. Both readers treat every non-zero value as
                // Atletik, so either works for them.
                if(np.getValue() == 0){
                    editor.putInt("client_body_type",0);
                }else{
                    editor.putInt("client_body_type",2);
                }
                editor.apply();

            }
        });

        dialog.show();
    }

    // Kullanıcının telefon numarasının tutar.
    private void setPhone(View view) {

        final TextView tvValue = view.findViewById(R.id.tvValue_item_list_view_profile);
        final Dialog dialog = F.getDialogInstanceOf(R.layout.dialog_edit_text_one_component,context);

        final EditText et = dialog.findViewById(R.id.et_edit_text_one_component);

        et.setHint("5XX XXX XX XX");
        // Only the number keyboard is offered. The spaces in the field come from the text watcher,
        // not from the user.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);

        // Bu dinleyici ekran klavyesinden ekrana yansıyan tuşlara erişiyor.
        et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The listener only raises the flag and returns false, so the delete key is still
                // handled by the field as usual.
                if(keyCode == KeyEvent.KEYCODE_DEL)
                    isDeletingForPhone = true;
                return false;
            }
        });

        // TextWatcher, EditText içinde yapılan bir değişiklikte çalışıyor.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // This is the length of the whole text after the change, spaces included, and it
                // decides where a space belongs.
                int len = et.getText().toString().length();

                // Eğer silme işlemi tuşları yapılmıyorsa çalışan parça
                if(! isDeletingForPhone) {

                    // At lengths 3, 7 and 10 a space is appended and the cursor moved to the end.
                    // Typing 5321234567 builds "532 123 45 67" this way. The nested call that
                    // setText triggers sees lengths 4, 8 or 11 and does nothing.
                    if (len == 3 || len == 7 || len == 10) {
                        String val = et.getText() + " ";
                        et.setText(val);
                        et.setSelection(len + 1);
                    }

                }

                // Silme işlemi tuşları yapılıyorsa çalışan parça
                else{

                    // After a delete that leaves 10, 7 or 3 characters, the last character is cut
                    // as well. For example, deleting the trailing space of "532 123 45 " leaves
                    // "532 123 45" (10), which is trimmed to "532 123 4".
                    if (len == 10) {
                        String val = et.getText().toString().substring(0, 9);
                        et.setText(val);
                        et.setSelection(len - 1);
                    }

                    if (len == 7) {
                        String val = et.getText().toString().substring(0, 6);
                        et.setText(val);
                        et.setSelection(len - 1);
                    }

                    if (len == 3) {
                        String val = et.getText().toString().substring(0, 2);
                        et.setText(val);
                        et.setSelection(len - 1);
                    }

                }

                // The flag is cleared after every change, so one delete press only affects the
                // change it caused.
                isDeletingForPhone = false;

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Kaydedilmiş ayar çekiliyor.
        String clientPhone = preferences.getString("client_phone",null);
        // Only a stored 10-character number is loaded, split 3-3-2-2. For example, "5321234567"
        // becomes "532 123 45 67". The flag is false at this point, and length 13 matches no rule
        // in the watcher.
        if(clientPhone != null){
            if(clientPhone.length() == 10){
                String val = clientPhone.substring(0,3) + " " + clientPhone.substring(3,6) + " " +
                             clientPhone.substring(6,8) + " " + clientPhone.substring(8,10);
                et.setText(val);
            }
        }

        Button btnOK = dialog.findViewById(R.id.btnOK_dialog_edit_text_one_component);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so invalid input only shows the toast.
                // Nothing is saved and the row keeps its old value.
                dialog.dismiss();

                String phoneNumber = et.getText().toString();
                // Telefon numarası geçerli değilse uyarı gösteriliyor.
                if(! isValidPhone(phoneNumber)){
                    Toast.makeText(context,"Lütfen geçerli bir telefon numarası giriniz",Toast.LENGTH_SHORT).show();
                }else{
                    // Telefon numarasından boşluklar silindi ve UI güncellendi.
                    String modifiedNumber = phoneNumber.replace(" ","");
                    tvValue.setText(modifiedNumber);
                    profileValues.set(5,modifiedNumber);

                    SharedPreferences.Editor editor = preferences.edit();
                    // Only the digits are stored, so the value is the 10-character form that the
                    // dialog splits back into groups when it opens.
                    editor.putString("client_phone",modifiedNumber);
                    editor.apply();
                }

            }
        });

        dialog.show();
    }

    // Dara değeri seçimi için kullanılıyor.
    private void setTare(View view){

        final TextView tvValue = view.findViewById(R.id.tvValue_item_list_view_profile);
        final Dialog dialog = F.getDialogInstanceOf(R.layout.dialog_number_picker_one_component,context);

        final String[] TARES = new String[]{"0.0","0.5","1.0","1.5","2.0"};
        final NumberPicker np = dialog.findViewById(R.id.np_dialog_number_picker_one_component);

        np.setMinValue(0);
        np.setMaxValue(4);
        np.setDisplayedValues(TARES);

        int defaultColor = Color.parseColor("#00CC58");
        F.setNPDividerColor(np,defaultColor);

        // Kaydedilmiş ayar çekiliyor.
        double savedTare = preferences.getFloat("client_tare",-1);
        if(savedTare != -1){
            if(savedTare == 0.5)
                np.setValue(1);
            if(savedTare == 1.0)
                np.setValue(2);
            if(savedTare == 1.5)
                np.setValue(3);
            if(savedTare == 2)
                np.setValue(4);
        }

        Button btnOK = dialog.findViewById(R.id.btnOK_dialog_number_picker_one_component);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // UI güncelleniyor.
                String value = TARES[np.getValue()];
                tvValue.setText(value);
                profileValues.set(7,value);

                // Nesne kapatılıyor.
                dialog.dismiss();

                SharedPreferences.Editor editor = preferences.edit();
                editor.putFloat("client_tare",Float.valueOf(value));
                editor.apply();

            }
        });

        dialog.show();

    }

    // Kullanıcı tarafından girilen telefon numarasının geçerli olup olmadığı kontrol ediliyor.
    private boolean isValidPhone(String phoneNumber){
        // Spaces are stripped before checking, so "532 123 45 67" becomes "5321234567", which
        // starts with 5 and has 10 characters and passes.
        String modifiedNumber = phoneNumber.replace(" ","");
        return modifiedNumber.startsWith("5") && modifiedNumber.length() == 10;
    }

}
