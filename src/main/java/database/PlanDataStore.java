package database;

import android.database.Cursor;

/** The plans of each carrier, read from the plan information database of {@link UserInfoStore}. */
public class PlanDataStore {

    private static PlanDataStore instance;

    public static synchronized PlanDataStore getInstance() {
        if (instance == null) {
            instance = new PlanDataStore();
        }
        return instance;
    }

    /** The plans of one carrier, with _id for a CursorAdapter. */
    public Cursor getPlans(String providerId) {
        return UserInfoStore.getInstance().getReadableDatabase().query(UserInfoStore.PLANS,
                new String[]{"_id", "plan_id", "plan_name"}, "plan_provider_id = ?",
                new String[]{String.valueOf(providerId)}, null, null, "_id");
    }
}
