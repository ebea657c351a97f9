/*
 * Part of the stand-in for the app's server: each user's benefits card (BenefitsCardApi) and the
 * feedback texts the users send (AppFeedbackApi).
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BenefitsArea implements StubServer.Area {

    /** One user's benefits card: the client header, then the providers by plan type. */
    public static final class Card {
        public String displayName;
        public String key;
        public String logo;
        public final List<Map<String, Object>> clients = new ArrayList<>();
        public final Map<String, List<Map<String, Object>>> plans = new LinkedHashMap<>();
    }

    /** Each user's card by user id; a user without one gets status 400 and a message. */
    public final Map<Long, Card> cards = new HashMap<>();
    /** Each user's feedback texts by user id, in the order received. */
    public final Map<Long, List<String>> feedback = new HashMap<>();

    @Override
    public void reset() {
        cards.clear();
        feedback.clear();
    }

    /** Gives the user a card with this client header (replacing any card the user had). */
    public synchronized Card setCard(StubServer.User user, String displayName, String key, String logo) {
        Card card = new Card();
        card.displayName = displayName;
        card.key = key;
        card.logo = logo;
        cards.put(user.id, card);
        return card;
    }

    public synchronized void addClientLine(StubServer.User user, String name, String value) {
        cards.get(user.id).clients.add(Json.map("name", name, "value", value));
    }

    public synchronized void addProvider(StubServer.User user, String planType, String name, String planName,
                                         String phone, String website) {
        cards.get(user.id).plans.computeIfAbsent(planType, k -> new ArrayList<>())
                .add(Json.map("name", name, "plan_name", planName, "phone", phone, "website", website));
    }

    public synchronized List<String> feedbackOf(StubServer.User user) {
        return feedback.getOrDefault(user.id, List.of());
    }

    @Override
    public void register(StubServer server) {
        server.route("GET", "api/benefits-card", r -> {
            Card card = cards.get(r.user().id);
            if (card == null) {
                return StubServer.Reply.ok("status", 400L, "status_code", "400",
                        "message", "No benefits card is available for your plan yet.");
            }
            List<Object> planList = new ArrayList<>();
            for (Map.Entry<String, List<Map<String, Object>>> plan : card.plans.entrySet()) {
                planList.add(Json.map("planType", plan.getKey(), "providers", plan.getValue()));
            }
            return StubServer.Reply.ok("status", 200L, "status_code", "200", "message", "Success",
                    "client_display_name", card.displayName, "client_key", card.key, "logo", card.logo,
                    "clients", card.clients, "plan_list", planList);
        });
        server.route("POST", "api/feedback", r -> {
            StubServer.User user = r.user();
            String text = r.str("feedback");
            feedback.computeIfAbsent(user.id, k -> new ArrayList<>()).add(text == null ? "" : text);
            return StubServer.Reply.ok("status_code", 200L, "message", "Thank you for your feedback.");
        });
    }
}
