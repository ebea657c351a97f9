package util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;

/**
 * The current week, Monday to Sunday (as in the leaderboards' pre-API-26 path), for the
 * leaderboard date ranges.
 */
public class WeekCalculator {

    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);

    private final LocalDate weekStart;

    /** {@code locale} is taken for the callers; weeks start on Monday whatever it is. */
    public WeekCalculator(Locale locale) {
        weekStart = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    public LocalDate getWeekStart() {
        return weekStart;
    }

    public LocalDate getWeekEnd() {
        return weekStart.plusDays(6);
    }

    /** yyyy-MM-dd */
    public static String format(LocalDate date) {
        return FORMAT.format(date);
    }
}
