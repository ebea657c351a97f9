/*
 * Keeps the carriers and their plans in one SQLite database whose tables onCreate makes on first
 * open. saveUserInfo empties both tables and refills them from the server's model inside one
 * transaction. getProviders reads the carriers of a plan type back in insertion order. A plan is
 * linked to its carrier only through the plan_provider_id text column.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rennetra.model.UserInfoModel;

import util.AppPreferences;

/**
 * The local copy of the user's plan information, one SQLite database with the carriers (here) and
 * their plans ({@link PlanDataStore}). The server's reply replaces it as a whole.
 */
public class UserInfoStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "plan_info.db";
    /**
     * Package-private so that PlanDataStore can query the same tables through this helper.
     */
    static final String PROVIDERS = "providers";
    static final String PLANS = "plans";
    private static UserInfoStore instance;

    private UserInfoStore(Context context) {
        // Version 1; raising it makes onUpgrade drop and recreate both tables.
        super(context, DB_NAME, null, 1);
    }

    public static synchronized UserInfoStore getInstance() {
        if (instance == null) {
            // Built on the first call from AppPreferences' context; synchronized so that two
            // threads cannot create two helpers.
            instance = new UserInfoStore(AppPreferences.getAppContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + PROVIDERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, plan_provider_id TEXT, "
                + "plan_provider_name TEXT, plan_type TEXT)");
        db.execSQL("CREATE TABLE " + PLANS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, plan_id TEXT, plan_name TEXT, "
                + "plan_provider_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discards every stored carrier and plan; the next saveUserInfo fills the tables again.
        db.execSQL("DROP TABLE IF EXISTS " + PROVIDERS);
        db.execSQL("DROP TABLE IF EXISTS " + PLANS);
        onCreate(db);
    }

    /** The carriers of one plan type, in the server's order, with _id for a CursorAdapter. */
    public Cursor getProviders(String planType) {
        // _id is AUTOINCREMENT and rows are inserted in the model's order, so sorting by it gives
        // the server's order.
        return getReadableDatabase().query(PROVIDERS, new String[]{"_id", "plan_provider_id", "plan_provider_name"},
                "plan_type = ?", new String[]{String.valueOf(planType)}, null, null, "_id");
    }

    /** Replaces the stored carriers and plans with the server's. */
    public void saveUserInfo(UserInfoModel model) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Because the deletes are inside the transaction, an exception during the inserts
            // rolls back to the old rows. A model with null providers leaves both tables empty.
            db.delete(PROVIDERS, null, null);
            db.delete(PLANS, null, null);
            if (model.getProviders() != null) {
                for (UserInfoModel.Provider provider : model.getProviders()) {
                    ContentValues row = new ContentValues();
                    row.put("plan_provider_id", provider.getPlan_provider_id());
                    row.put("plan_provider_name", provider.getPlan_provider_name());
                    row.put("plan_type", provider.getPlan_type());
                    db.insert(PROVIDERS, null, row);
                    if (provider.getPlans() != null) {
                        for (UserInfoModel.Plan plan : provider.getPlans()) {
                            ContentValues planRow = new ContentValues();
                            planRow.put("plan_id", plan.getPlan_id());
                            planRow.put("plan_name", plan.getPlan_name());
                            // The plan takes its carrier's id from the enclosing provider, and
                            // that is the value getPlans filters on.
                            planRow.put("plan_provider_id", provider.getPlan_provider_id());
                            db.insert(PLANS, null, planRow);
                        }
                    }
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
