/*
 * Gives each ID-card image slot its own named folder under the app's internal files directory and
 * creates the folder on first use. The application context must already be set through
 * AppPreferences.init.
 */
package util;

import java.io.File;

/** The app-private folders that hold the saved dental and vision ID card images. */
public class FileStorage {

    public static File getDentalCardDirectory() {
        return directory("DentalCard");
    }

    public static File getDentalCardTwoDirectory() {
        return directory("DentalCardTwo");
    }

    public static File getVisionCardDirectory() {
        return directory("VisionCard");
    }

    public static File getVisionCardTwoDirectory() {
        return directory("VisionCardTwo");
    }

    private static File directory(String name) {
        File dir = new File(AppPreferences.getAppContext().getFilesDir(), name);
        // The boolean result is ignored, so the same File comes back whether the folder was made
        // just now or already existed.
        dir.mkdirs();
        return dir;
    }
}
