/*
 * Stores jogging records in a single SQLite table and reads them back by date. Each record's date,
 * distance, time, weight and calories are kept as text, and onCreate builds the table from
 * DB_CREATE the first time the database file is created. InsertValue and getAllEntries each get a
 * connection through the overridden getWritableDatabase and getReadableDatabase, and close it
 * before returning. Callers can share one helper through getInstance or get a new one from
 * getReadableInstance.
 */
package adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import pojo.Historypojo;

public class HistoryDB extends SQLiteOpenHelper {

    // DATABASE DETAILS
    private static final String DB_NAME = "HISTORY_DATABASE";
    private static final String DB_TABLE = "History";
    /**
     * onUpgrade does nothing, so raising this number leaves an existing table unchanged.
     */
    private static final int DB_VERSION = 1;

    /**
     * The _id column is filled by SQLite and is not copied into Historypojo by getAllEntries.
     */
    public static final String KEY_ROWID = "_id";
    public static final String JOGGING_DATE = "joggingDate";
    public static final String DISTANCE = "distance";
    public static final String CALORIES = "calories";
    public static final String TIME = "time";
    public static final String WEIGHT = "weight";
    private Context context;
    /**
     * getAllEntries replaces this field with a new list on every call and returns the field
     * itself.
     */
    private ArrayList<Historypojo> historyList;
    /**
     * Set by the first getInstance call, so the Context passed then is the one kept; later
     * contexts are ignored.
     */
    private static HistoryDB sInstance;

    /**
     * Constructor
     *
     * @param context Current Context
     */
    public HistoryDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    /**
     * Singleton accessor method.<br />
     * Returns only one instance of HistoryDB
     *
     * @param context Current Context
     * @return HistoryDB (sInstance)
     */
    public static HistoryDB getInstance(Context context) {

        if (sInstance == null) {
            sInstance = new HistoryDB(context);
        }
        return sInstance;

    }

    public static HistoryDB getReadableInstance(Context context) {

        // Unlike getInstance, this builds a new helper on each call and does not store it in
        // sInstance.
        return new HistoryDB(context);

    }

    /**
     * All values are stored as TEXT exactly as passed. A failed insert is rolled back and its
     * exception passed on to the caller, and the connection is closed after every insert.
     */
    public void InsertValue(String Date, String distance, String time, String weight, String calories) {
        SQLiteDatabase sqliteDatabase = getWritableDatabase();
        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(sqliteDatabase, DB_TABLE);
        // These are bind positions in the helper's prepared statement, looked up once before the
        // transaction starts.
        final int joggingDate = insertHelper.getColumnIndex(JOGGING_DATE);
        final int distance1 = insertHelper.getColumnIndex(DISTANCE);
        final int time1 = insertHelper.getColumnIndex(TIME);
        final int weight1 = insertHelper.getColumnIndex(WEIGHT);
        final int calories1 = insertHelper.getColumnIndex(CALORIES);

        try {
            sqliteDatabase.beginTransaction();
            // Replace mode only matters on a unique conflict. Since _id is the only key and is
            // left unbound, each call adds a new row.
            insertHelper.prepareForReplace();

            insertHelper.bind(joggingDate, Date);
            insertHelper.bind(distance1, distance);
            insertHelper.bind(time1, time);
            insertHelper.bind(weight1, weight);
            insertHelper.bind(calories1, calories);

            // execute reports a failed insert, such as a null date, as -1 instead of throwing.
            if (insertHelper.execute() == -1) {
                throw new SQLException("Could not insert into " + DB_TABLE);
            }

            sqliteDatabase.setTransactionSuccessful();
        } finally {
            // The inTransaction check keeps endTransaction from running if beginTransaction itself
            // threw. If setTransactionSuccessful was not reached, ending the transaction rolls the
            // insert back.
            if (sqliteDatabase.inTransaction()) {
                sqliteDatabase.endTransaction();
            }
            insertHelper.close();
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                sqliteDatabase.close();
            }
        }
    }

    /**
     * @param Date jogging date to look up
     * @return history entries for that date (ArrayList<Historypojo>)
     */
    public ArrayList<Historypojo> getAllEntries(String Date) {

        Cursor c = null;
        SQLiteDatabase db = null;
        Historypojo Historypojo = null;
        db = getReadableDatabase();
        historyList = new ArrayList<Historypojo>();
        try {
            // The date is passed as a bound argument, so it is matched as an exact string. The
            // null column list returns every column.
            c = db.query(DB_TABLE, null,JOGGING_DATE+"=?", new String[] { Date}, null, null, null);


            if (c != null && c.getCount() > 0) {
                // The cursor starts before the first row, so moveToNext runs once per row before
                // any read. A date with three matching rows yields three entries.
                for (int i = 0; i < c.getCount(); i++) {
                    c.moveToNext();
                    Historypojo = new Historypojo();
                    Historypojo.setJoggingDate(c.getString(c.getColumnIndex(JOGGING_DATE)));
                    Historypojo.setTime(c.getString(c.getColumnIndex(TIME)));
                    Historypojo.setWeight(c.getString(c.getColumnIndex(WEIGHT)));
                    Historypojo.setCalories(c.getString(c.getColumnIndex(CALORIES)));
                    Historypojo.setDistance(c.getString(c.getColumnIndex(DISTANCE)));
                    historyList.add(Historypojo);
                }



            }
        } catch (Exception e) {
            // On any exception, the entries read so far are still returned. The cursor and
            // database are closed here and checked again in finally.
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }

        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return historyList;

    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase db) {
        try{
            // The locale sets how LOCALIZED collation sorts. A failure here or in the create
            // statement is not passed on to the caller.
            db.setLocale(Locale.getDefault());
        }catch (Exception exception){

        }
        try{
            db.execSQL(DB_CREATE);
        }catch (Exception exception){

        }

    }

    // Method is called during an upgrade of the database, e.g. if you add
    // a new column to your database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = super.getWritableDatabase();
        } catch (SQLiteException exception) {
            // When the helper cannot open or create the database, the file is opened directly by
            // path. This skips onCreate and onUpgrade, and the file must already exist because
            // CREATE_IF_NECESSARY is not among the flags.
            File databasePath = context.getDatabasePath(DB_NAME);
            sqLiteDatabase = SQLiteDatabase.openDatabase(databasePath.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return sqLiteDatabase;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase sqLiteDatabase;
        try {
            sqLiteDatabase = super.getReadableDatabase();
        } catch (SQLiteException exception) {
            File databasePath = context.getDatabasePath(DB_NAME);
            // This is the same fallback as in getWritableDatabase. The flags carry no read-only
            // bit, so this connection is read-write as well.
            sqLiteDatabase = SQLiteDatabase.openDatabase(databasePath.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        }
        return sqLiteDatabase;
    }

    /**
     * Used by onCreate. IF NOT EXISTS lets it run on a file that already has the table, and NOT
     * NULL on the date makes inserts without one fail.
     */
    private static final String DB_CREATE =
            "CREATE TABLE IF NOT EXISTS History (" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    JOGGING_DATE + " TEXT NOT NULL, " +
                    DISTANCE + " TEXT, " +
                    TIME+ " TEXT, "+
                    WEIGHT + " TEXT, " +
                    CALORIES + " TEXT " +
            ");";





}
