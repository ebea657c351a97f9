/*
 * Keeps the ID cards in one SQLite table behind a single shared helper. The helper is built lazily
 * from the application context that init records, so init has to run before the first getInstance.
 * saveIdCards replaces the whole table in one transaction, and getIdCardsCursor with cursorToList
 * reads the cards back in the order they were saved.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rennetra.model.IdCardDBModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The local copy of the user's ID cards, which the list screen reads. Each card fetch replaces it
 * (IDCardGetAPI); the first request hands in the context, so readers take none.
 */
public class IdCardDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "id_cards.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "id_cards";

    private static Context appContext;
    private static IdCardDbHelper instance;

    private IdCardDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized void init(Context context) {
        // Only the first non-null context counts, and later calls keep it; storing the application
        // context lets the helper outlive whatever activity passed it in.
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static synchronized IdCardDbHelper getInstance() {
        if (instance == null) {
            // Built with whatever appContext holds at this moment, which is why init has to come
            // first.
            instance = new IdCardDbHelper(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, card_id TEXT, name TEXT,"
                + " plan_type TEXT, front_url TEXT, back_url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change throws away every stored card and recreates an empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Replaces the stored cards with these, in their order. */
    public synchronized void saveIdCards(List<IdCardDBModel.IdCards> cards) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // The delete and the inserts share one transaction, so readers never see a
            // half-replaced list. If an insert throws, the old cards come back because the
            // transaction is rolled back.
            db.delete(TABLE, null, null);
            for (IdCardDBModel.IdCards card : cards) {
                ContentValues values = new ContentValues();
                values.put("card_id", card.getId());
                values.put("name", card.getName());
                values.put("plan_type", card.getPlan_type());
                values.put("front_url", card.getFront_url());
                values.put("back_url", card.getBack_url());
                db.insert(TABLE, null, values);
            }
            // Without this mark, endTransaction rolls back the delete and every insert.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Cursor getIdCardsCursor() {
        // The autoincrement _id rises with each insert, so ordering by it returns cards in saved
        // order. The caller must close the cursor.
        return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
    }

    public ArrayList<IdCardDBModel.IdCards> cursorToList(Cursor cursor) {
        ArrayList<IdCardDBModel.IdCards> cards = new ArrayList<>();
        // Reads on from the cursor's current position, so a fresh cursor yields every row and an
        // empty one yields an empty list. The cursor is left open.
        while (cursor.moveToNext()) {
            cards.add(new IdCardDBModel.IdCards(
                    cursor.getString(cursor.getColumnIndexOrThrow("card_id")),
                    cursor.getString(cursor.getColumnIndexOrThrow("name")),
                    cursor.getString(cursor.getColumnIndexOrThrow("plan_type")),
                    cursor.getString(cursor.getColumnIndexOrThrow("front_url")),
                    cursor.getString(cursor.getColumnIndexOrThrow("back_url"))));
        }
        return cards;
    }
}
