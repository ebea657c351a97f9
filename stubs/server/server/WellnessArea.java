/*
 * Part of the stand-in for the app's server: each user's steps by date (SyncTask) and the step
 * leaderboards of a day, week or month computed from them (LeaderboardDataApi). Steps count only
 * for users who consented, as ConsentArea keeps it.
 */
package server;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WellnessArea implements StubServer.Area {

    /** Each user's step total of each day, by user id. */
    public final Map<Long, TreeMap<LocalDate, Long>> steps = new HashMap<>();
    /** The daily step goal; the challenge of a period is this times its days. */
    public long dailyGoal;
    private StubServer server;

    @Override
    public void reset() {
        steps.clear();
        dailyGoal = 10000;
    }

    private boolean consented(StubServer.User user) {
        return server.area(ConsentArea.class).consent.getOrDefault(user.id, false);
    }

    /** Keeps a user's step total of a day, replacing an earlier total of that day. */
    public synchronized void recordSteps(StubServer.User user, LocalDate date, long count) {
        steps.computeIfAbsent(user.id, k -> new TreeMap<>()).put(date, count);
    }

    /** The consenting users with steps from start to end (both included), most steps first, ranked. */
    public synchronized List<Map<String, Object>> leaderboard(LocalDate start, LocalDate end) {
        List<Object[]> totals = new ArrayList<>();
        for (Map.Entry<Long, TreeMap<LocalDate, Long>> entry : steps.entrySet()) {
            StubServer.User user = server.userById(String.valueOf(entry.getKey()));
            if (user == null || !consented(user)) {
                continue;
            }
            long total = 0;
            for (long count : entry.getValue().subMap(start, true, end, true).values()) {
                total += count;
            }
            if (total > 0) {
                totals.add(new Object[]{user, total});
            }
        }
        totals.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int i = 0; i < totals.size(); i++) {
            StubServer.User user = (StubServer.User) totals.get(i)[0];
            long total = (Long) totals.get(i)[1];
            long rank = i > 0 && total == (Long) totals.get(i - 1)[1] ? (Long) rows.get(i - 1).get("rank") : i + 1;
            rows.add(Json.map("user_id", user.id, "name", name(user), "steps", total, "rank", rank));
        }
        return rows;
    }

    private static String name(StubServer.User user) {
        Object first = user.profile.get("first_name");
        return first != null ? String.valueOf(first) : user.email.substring(0, user.email.indexOf('@') < 0 ? user.email.length() : user.email.indexOf('@'));
    }

    /** A date as the app writes it (year-month-day, month and day with or without a leading zero); null when unreadable. */
    private static LocalDate date(String text) {
        try {
            String[] parts = text.trim().split("-");
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.route("POST", "api/wellness/steps", r -> {
            StubServer.User user = r.user();
            if (!consented(user)) {
                return StubServer.Reply.sealed(Json.map("status_code", 403L, "message", "Wellness consent not given"));
            }
            Object count = r.body.get("steps");
            LocalDate date = date(r.str("date"));
            if (!(count instanceof Number) || date == null) {
                return StubServer.Reply.sealed(Json.map("status_code", 400L, "message", "A date and a step count are needed"));
            }
            recordSteps(user, date, ((Number) count).longValue());
            return StubServer.Reply.sealed(Json.map("status_code", 200L, "message", "Steps saved"));
        });
        server.route("GET", "api/wellness/leaderboard", r -> {
            r.user();
            LocalDate start = date(r.str("start_date"));
            LocalDate end = date(r.str("end_date"));
            if (start == null || end == null || end.isBefore(start)) {
                return StubServer.Reply.ok("status", 400L, "message", "Invalid period");
            }
            long days = ChronoUnit.DAYS.between(start, end) + 1;
            return StubServer.Reply.ok("status", 200L, "challenge", dailyGoal * days,
                    "data", leaderboard(start, end));
        });
    }
}
