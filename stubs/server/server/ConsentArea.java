/*
 * Part of the stand-in for the app's server: each user's consent to share wellness data and the
 * day they joined (ConsentResponse: GET and PUT api/wellness/consent). The wellness area and the
 * sign-in reply may read the same state.
 */
package server;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

public class ConsentArea implements StubServer.Area {

    /** Each user's consent by user id; no entry means the user has not consented. */
    public final Map<Long, Boolean> consent = new HashMap<>();
    /** The day (yyyy-MM-dd) each user first consented, by user id. */
    public final Map<Long, String> joinDate = new HashMap<>();
    /** When set, a change of consent is refused (status_code 500 in the body) and nothing is kept. */
    public boolean refuseChanges;

    @Override
    public void reset() {
        consent.clear();
        joinDate.clear();
        refuseChanges = false;
    }

    private Map<String, Object> state(StubServer.User user) {
        return Json.map("status_code", 200L, "consent", consent.getOrDefault(user.id, false),
                "join_date", joinDate.getOrDefault(user.id, ""));
    }

    @Override
    public void register(StubServer server) {
        server.route("GET", "api/wellness/consent", r -> StubServer.Reply.sealed(state(r.user())));
        server.route("PUT", "api/wellness/consent", r -> {
            StubServer.User user = r.user();
            Object value = r.body.get("consent");
            if (refuseChanges) {
                return StubServer.Reply.sealed(Json.map("status_code", 500L, "message", "Consent could not be saved"));
            }
            if (!(value instanceof Boolean)) {
                return StubServer.Reply.sealed(Json.map("status_code", 400L, "message", "consent must be true or false"));
            }
            consent.put(user.id, (Boolean) value);
            if ((Boolean) value) {
                joinDate.putIfAbsent(user.id, LocalDate.now().toString());
            }
            return StubServer.Reply.sealed(state(user));
        });
    }
}
