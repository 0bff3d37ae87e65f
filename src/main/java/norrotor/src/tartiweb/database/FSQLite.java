/*
 * Stores body-composition measurements and sync records in two SQLite tables, moving rows between
 * JSON objects and model objects. insertInto and update take column names and values straight from
 * the keys of a JSONObject. getFrom reads the table's column list from the schema, runs a filtered
 * and optionally sorted SELECT, and fills one MMeasurement or MSync per row by reflection. Reads
 * therefore depend on each model class exposing a public field named exactly like every column of
 * its table. The text of the FSQLiteTable constant serves as the table name in every statement.
 */
package norrotor.src.tartiweb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import norrotor.src.tartiweb.model.MMeasurement;
import norrotor.src.tartiweb.model.MSync;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FSQLite extends SQLiteOpenHelper {

    /**
     * Column names here must match MSync's public field names, since getFrom sets fields by column
     * name.
     */
    private final String CREATE_SYNC_TABLE = "CREATE TABLE IF NOT EXISTS Sync (ID INTEGER PRIMARY KEY, SType INTEGER, SystemID INTEGER, ExternalID INTEGER);";
    /**
     * The same rule holds for MMeasurement: each column needs a public field of the same name. The
     * declared type word (INTEGER, TEXT or REAL) decides which cursor getter getFrom uses.
     */
    private final String CREATE_MEASUREMENT_TABLE = "CREATE TABLE IF NOT EXISTS Measurement (ID INTEGER PRIMARY KEY, Status INTEGER, BodyType INTEGER, Gender INTEGER, Age INTEGER, Model TEXT, IDNumber TEXT, DateTime TEXT, Height REAL, Clothes REAL, Weight REAL, FatRate REAL, FatMass REAL, FFM REAL, MuscleMass REAL, BoneMass REAL, TotalBodyWater REAL, BodyWaterRate REAL, IntercellularWater REAL, ExtracellularWater REAL, ECWTBWRate REAL, BMI REAL, StandartWeight REAL, Obesity REAL, RightLegFatRate REAL, RightLegFatMass REAL, RightLegFFM REAL, RightLegMuscle REAL, LeftLegFatRate REAL, LeftLegFatMass REAL, LeftLegFFM REAL, LeftLegMuscle REAL, RightArmFatRate REAL, RightArmFatMass REAL, RightArmFFM REAL, LeftArmFatRate REAL, LeftArmFatMass REAL, LeftArmFFM REAL, LeftArmMuscleMass REAL, TrunkFatRate REAL, TrunkFatMass REAL, TrunkFFM REAL, TrunkMuscleMass REAL, LeftSide5kR REAL, LeftSide5kX REAL, LeftSide50kR REAL, LeftSide50kX REAL, LeftSide250kR REAL, LeftSide250kX REAL, LeftSide500kR REAL, LeftSide500kX REAL, RightLeg5kR REAL, RightLeg5kX REAL, RightLeg50kR REAL, RightLeg50kX REAL, RightLeg250kR REAL, RightLeg250kX REAL, RightLeg500kR REAL, RightLeg500kX REAL, LeftLeg5kR REAL, LeftLeg5kX REAL, LeftLeg50kR REAL, LeftLeg50kX REAL, LeftLeg250kR REAL, LeftLeg250kX REAL, LeftLeg500kR REAL, LeftLeg500kX REAL, RightArm5kR REAL, RightArm5kX REAL, RightArm50kR REAL, RightArm50kX REAL, RightArm250kR REAL, RightArm250kX REAL, RightArm500kR REAL, RightArm500kX REAL, LeftArm5kR REAL, LeftArm5kX REAL, LeftArm50kR REAL, LeftArm50kX REAL, LeftArm250kR REAL, LeftArm250kX REAL, LeftArm500kR REAL, LeftArm500kX REAL, BothLeg5kR REAL, BothLeg5kX REAL, BothLeg50kR REAL, BothLeg50kX REAL, BothLeg250kR REAL, BothLeg250kX REAL, BothLeg500kR REAL, BothLeg500kX REAL, RightArmMuscle REAL, PhaseLBD REAL, PhaseRRG REAL, PhaseLLG REAL, PhaseRAM REAL, PhaseLAM REAL, PhaseWLG REAL, LeftSide1kR REAL, LeftSide1kX REAL, LeftSide1000kR REAL, LeftSide1000kX REAL, RightLeg1kR REAL, RightLeg1kX REAL, RightLeg1000kR REAL, RightLeg1000kX REAL, LeftLeg1kR REAL, LeftLeg1kX REAL, LeftLeg1000kR REAL, LeftLeg1000kX REAL, RightArm1kR REAL, RightArm1kX REAL, RightArm1000kR REAL, RightArm1000kX REAL, LeftArm1kR REAL, LeftArm1kX REAL, LeftArm1000kR REAL, LeftArm1000kX REAL, BothLeg1kR REAL, BothLeg1kX REAL, BothLeg1000kR REAL, BothLeg1000kX REAL, RightSide50kR REAL, RightSide50kX REAL, BothArm50kR REAL, BothArm50kX REAL, LeftArm6k25R REAL, LeftArm6k25X REAL, RightArm6k25R REAL, RightArm6k25X REAL, LeftLeg6k25R REAL, LeftLeg6k25X REAL, RightLeg6k25R REAL, RightLeg6k25X REAL, LeftSide6k25R REAL, LeftSide6k25X REAL, RightSide6k25R REAL, RightSide6k25X REAL, BothLeg6k25R REAL, BothLeg6k25X REAL, BothArm6k25R REAL, BothArm6k25X REAL, MuscleScore INTEGER, VisceralFatRate INTEGER, BMRB INTEGER, BMb INTEGER, BasalMetabolism INTEGER, RohlerIndex INTEGER, RightLegFatScore INTEGER, RightLegMuscleScore INTEGER, LeftLegFatScore INTEGER, LeftLegMuscleScore INTEGER, RightArmMuscleScore INTEGER, RightArmFatScore INTEGER, LeftArmFatScore INTEGER, LeftArmMuscleScore INTEGER, TrunkFatScore INTEGER, TrunkMucleScore INTEGER, CheckSum TEXT, SpecialistID INTEGER, DeviceID INTEGER, MemberID INTEGER, MeasureDate TEXT, IsDeleted INTEGER, ImportTarget TEXT, Nobody INTEGER, ManuelIdeals INTEGER);";

    public FSQLite(@Nullable Context context) {
        // Uses the file name TartiWeb, so these tables live apart from the notification table in
        // TartiWeb.db.
        super(context, "TartiWeb", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(CREATE_MEASUREMENT_TABLE);
        sqLiteDatabase.execSQL(CREATE_SYNC_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldi, int newi) {
        // A version change drops both tables with all their rows, then onCreate recreates them
        // empty.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + String.valueOf(FSQLiteTable.Measurement));
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + String.valueOf(FSQLiteTable.Sync));
        onCreate(sqLiteDatabase);
    }

    /**
     * Each JSON key is taken as a column name and its value is stored under it. Returns the new
     * row id cast to int, or -1 when SQLite rejects the row.
     */
    public int insertInto(FSQLiteTable table, JSONObject data) throws JSONException {
        Iterator<String> keys = data.keys();

        ArrayList<String> parameters = new ArrayList<>();
        while (keys.hasNext()) {
            parameters.add(keys.next());
        }
        ArrayList<Object> values = new ArrayList<>();
        for (String para : parameters) {
            values.add(data.get(para));
        }

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValue = new ContentValues();
        for (int i = 0; i < parameters.size(); i++) {
            // Only String, Integer and Double values are copied. Any other JSON value, such as a
            // Long, a Boolean or JSONObject.NULL, is left out, so that column stays NULL in the
            // new row.
            if (data.get(parameters.get(i)) instanceof String) {
                contentValue.put(parameters.get(i), (String) values.get(i));
            } else if (data.get(parameters.get(i)) instanceof Integer) {
                contentValue.put(parameters.get(i), (Integer) values.get(i));
            } else if (data.get(parameters.get(i)) instanceof Double) {
                contentValue.put(parameters.get(i), (Double) values.get(i));
            }
        }
        return (int) db.insert(String.valueOf(table), null, contentValue);
    }

    /**
     * Returns one model object per matching row. data holds column-to-value equality filters, or
     * is null to select all rows; a non-null column sorts the result by that column in descending
     * order.
     */
    public ArrayList<Object> getFrom(FSQLiteTable table, JSONObject data, String column) throws JSONException, NoSuchFieldException, IllegalAccessException {
        ArrayList<String> parameters = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();

        // table_info yields one row per column in declared order, with the name at index 1 and the
        // type at index 2. That order matches SELECT *, so position i later lines up with cursor
        // column i.
        String sql = "PRAGMA table_info(" + String.valueOf(table) + ");";

        SQLiteDatabase mSQLiteDatabase = this.getReadableDatabase();
        Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            parameters.add(cursor.getString(1));
            types.add(cursor.getString(2));
            cursor.moveToNext();
        }
        cursor.close();

        String query;
        String cols = "";
        // Filter values are bound as arguments instead of being inlined into the SQL
        String[] args = null;
        if (data == null) {
            if (column == null) {
                query = "SELECT * FROM " + String.valueOf(table) + ";";
            } else {
                // column is placed into the SQL text as written rather than bound, so it has to be
                // a column name of the table.
                query = "SELECT * FROM " + String.valueOf(table) + " ORDER BY " + column + " DESC;";
            }
        } else {
            Iterator<String> keys = data.keys();

            ArrayList<String> dataParametes = new ArrayList<>();
            while (keys.hasNext()) {
                dataParametes.add(keys.next());
            }
            ArrayList<Object> dataValues = new ArrayList<>();
            for (String para : dataParametes) {
                dataValues.add(data.get(para));
            }
            // Each key becomes "K = ?", joined by AND after a condition that always holds, so two
            // keys give "1 AND K1 = ? AND K2 = ?" and an empty filter matches every row.
            cols = "1";
            args = new String[dataParametes.size()];
            for (int i = 0; i < dataParametes.size(); i++) {
                cols = cols + " AND " + dataParametes.get(i) + " = ?";
                // Every value is bound as text through String.valueOf, so an Integer 7 becomes the
                // string 7.
                args[i] = String.valueOf(dataValues.get(i));
            }
            if (column == null) {
                query = "SELECT * FROM " + String.valueOf(table) + " WHERE " + cols + ";";
            } else {
                query = "SELECT * FROM " + String.valueOf(table) + " WHERE " + cols + " ORDER BY " + column + " DESC;";
            }
        }
        ArrayList<Object> list = new ArrayList<>();
        cursor = mSQLiteDatabase.rawQuery(query, args);
        // With no matching rows isAfterLast is already true, so an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int index = 0;
            Object o;
            // The switch covers both FSQLiteTable constants, so o is set for every table this enum
            // can name.
            switch (table) {
                case Measurement:
                    o = new MMeasurement();
                    break;
                case Sync:
                    o = new MSync();
                    break;
                default:
                    o = null;
                    break;
            }
            while (index < parameters.size()) {
                // getField finds only public fields, including inherited ones. It throws
                // NoSuchFieldException when a column has no matching field.
                Field f = o.getClass().getField(parameters.get(index));
                f.setAccessible(true);
                // A column type other than these three leaves the field at its default value.
                if (types.get(index).equals("INTEGER")) {
                    f.set(o, cursor.getInt(index));
                } else if (types.get(index).equals("TEXT")) {
                    f.set(o, cursor.getString(index));
                } else if (types.get(index).equals("REAL")) {
                    f.set(o, cursor.getDouble(index));
                }
                index++;
            }
            list.add(o);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Overwrites the given columns of the row whose ID equals id. Returns how many rows changed,
     * which is 0 when no row has that ID.
     */
    public int update(FSQLiteTable table, int id, JSONObject data) {
        Iterator<String> keys = data.keys();

        ArrayList<String> parameters = new ArrayList<>();
        while (keys.hasNext()) {
            parameters.add(keys.next());
        }
        ArrayList<Object> values = new ArrayList<>();
        for (String para : parameters) {
            try {
                values.add(data.get(para));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValue = new ContentValues();
        for (int i = 0; i < parameters.size(); i++) {
            // Same type filter as insertInto: values that are not String, Integer or Double are
            // not written, so those columns keep their old content.
            if (values.get(i) instanceof String) {
                contentValue.put(parameters.get(i), (String) values.get(i));
            } else if (values.get(i) instanceof Integer) {
                contentValue.put(parameters.get(i), (Integer) values.get(i));
            } else if (values.get(i) instanceof Double) {
                contentValue.put(parameters.get(i), (Double) values.get(i));
            }
        }
        // LIKE against the decimal text of id matches only that exact ID, because digits and a
        // minus sign have no wildcard meaning. For example, id 12 matches ID 12 but not 112.
        return db.update(String.valueOf(table), contentValue, "ID LIKE ?", new String[]{String.valueOf(id)});
    }

    @Override
    public void close() {
        SQLiteDatabase mSQLiteDatabase = this.getReadableDatabase();
        mSQLiteDatabase.close();
    }
}
