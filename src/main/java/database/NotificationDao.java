package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rennetra.model.NotificationModel;

import java.util.ArrayList;
import java.util.List;

import util.AppPreferences;

/**
 * The messages of the message hub kept on the device (SQLite): NotificationFetchApi stores what
 * the server sends, the screens read them back as cursors and mark them read.
 */
public class NotificationDao extends SQLiteOpenHelper {

    /** The argument key under which a message's id is passed to the message screens. */
    public static final String KEY_NOTIFICATION_ID = "notification_id";

    private static final String DB_NAME = "notifications.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "notifications";

    private static NotificationDao instance;

    private NotificationDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized NotificationDao getInstance() {
        if (instance == null) {
            instance = new NotificationDao(AppPreferences.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, title TEXT,"
                + " message TEXT, url TEXT, is_read INTEGER, message_type TEXT, notification_type TEXT,"
                + " timestamp INTEGER, expires_at INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Stores the messages, replacing the stored copy of any message with the same id. */
    public void save(List<NotificationModel> messages) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (NotificationModel m : messages) {
                ContentValues values = new ContentValues();
                values.put("id", m.getId());
                values.put("title", m.getTitle());
                values.put("message", m.getMessage());
                values.put("url", m.getUrl());
                values.put("is_read", m.getIs_read());
                values.put("message_type", m.getMessage_type());
                values.put("notification_type", m.getNotification_type());
                values.put("timestamp", m.getTimestamp());
                values.put("expires_at", m.getExpires_at());
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Cursor queryById(String id) {
        return getReadableDatabase().query(TABLE, null, "id = ?", new String[]{id}, null, null, null);
    }

    /** The messages still listed at the given time (not expired by then), newest first. */
    public Cursor queryAfter(long time) {
        return getReadableDatabase().query(TABLE, null, "expires_at = 0 OR expires_at > ?",
                new String[]{String.valueOf(time)}, null, null, "timestamp DESC");
    }

    public void markAsRead(NotificationModel model) {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        getWritableDatabase().update(TABLE, values, "id = ?", new String[]{model.getId()});
        model.setIs_read(1);
    }

    public static void clearAll() {
        getInstance().getWritableDatabase().delete(TABLE, null, null);
    }

    /** The message at the cursor's row; a cursor not yet moved is read from its first row. */
    public static NotificationModel fromCursor(Cursor cursor) {
        if (cursor.isBeforeFirst() && !cursor.moveToFirst()) {
            return null;
        }
        NotificationModel model = new NotificationModel();
        model.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
        model.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        model.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
        model.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
        model.setIs_read(cursor.getInt(cursor.getColumnIndexOrThrow("is_read")));
        model.setMessage_type(cursor.getString(cursor.getColumnIndexOrThrow("message_type")));
        model.setNotification_type(cursor.getString(cursor.getColumnIndexOrThrow("notification_type")));
        model.setTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow("timestamp")));
        model.setExpires_at(cursor.getLong(cursor.getColumnIndexOrThrow("expires_at")));
        return model;
    }

    /** Every row of the cursor, from its first. */
    public static ArrayList<NotificationModel> toList(Cursor cursor) {
        ArrayList<NotificationModel> list = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                list.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        return list;
    }
}
