package norrotor.src.tartiweb.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import norrotor.src.tartiweb.R;
import norrotor.src.tartiweb.activity.ActivityMeasure;
import norrotor.src.tartiweb.activity.ActivitySettings;
import norrotor.src.tartiweb.database.DatabaseHelper;
import norrotor.src.tartiweb.model.Bildirim;
import norrotor.src.tartiweb.model.BildirimAdapter;
import norrotor.src.tartiweb.model.Settings;
import norrotor.src.tartiweb.model.SettingsAdapter;

import java.util.ArrayList;

/**
 * The "Diğer" tab: settings, a measurement with a picked device, and the stored notifications.
 */
public class FragmentOther extends Fragment {

    private Context context;
    private ListView listViewNotifications;
    private boolean showsNotifications = false;

    /**
     * The context must be the activity, which starts ActivityMeasure for its result.
     */
    public void initialize(Context context) {
        this.context = context;
    }

    /**
     * Shows the notifications, now or as soon as the view exists.
     */
    public void goToNoti() {
        showsNotifications = true;
        if (listViewNotifications != null) showNotifications();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other, container, false);

        ArrayList<Settings> entries = new ArrayList<>();
        entries.add(new Settings("Ayarlar", "Cihaz ve dara"));
        entries.add(new Settings("Cihaz ile Ölçüm", "Model ve cihaz seçerek ölçün"));
        entries.add(new Settings("Bildirimler", "Gelen bildirimler"));
        ListView listViewMenu = view.findViewById(R.id.listViewMenu_fragment_other);
        listViewMenu.setAdapter(new SettingsAdapter((Activity) context, entries));
        listViewMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)
                    startActivity(new Intent(context, ActivitySettings.class));
                if (position == 1)
                    ((Activity) context).startActivityForResult(new Intent(context, ActivityMeasure.class), 1);
                if (position == 2)
                    goToNoti();
            }
        });

        listViewNotifications = view.findViewById(R.id.listViewNotifications_fragment_other);
        if (showsNotifications) showNotifications();
        return view;
    }

    private void showNotifications() {
        DatabaseHelper db = new DatabaseHelper(context);
        Cursor cursor = db.getAllData();
        ArrayList<Bildirim> notifications = new ArrayList<>();
        // Rows come in insertion order; each one goes to the front, so the newest is first.
        while (cursor.moveToNext())
            notifications.add(0, new Bildirim(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL2)), cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL4))));
        cursor.close();
        db.close();
        listViewNotifications.setAdapter(new BildirimAdapter((Activity) context, notifications));
        listViewNotifications.setVisibility(View.VISIBLE);
    }
}
