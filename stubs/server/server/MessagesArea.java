/*
 * Part of the stand-in for the app's server: each user's messages with their read state, the
 * fetch (NotificationFetchApi), whose envelope holds the messages and the unread count, and the
 * read receipt (ReadReceiptApi), whose envelope holds the new unread count.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessagesArea implements StubServer.Area {

    /** Each user's messages by user id; a message is a map of NotificationModel's fields. */
    public final Map<Long, List<Map<String, Object>>> messages = new HashMap<>();
    private long nextId;

    @Override
    public void reset() {
        messages.clear();
        nextId = 1;
    }

    public synchronized Map<String, Object> add(StubServer.User user, String title, String text, String url) {
        Map<String, Object> message = Json.map("id", String.valueOf(nextId++), "title", title, "message", text,
                "url", url, "is_read", 0L, "message_type", "new", "notification_type", "general",
                "timestamp", System.currentTimeMillis(), "expires_at", 0L);
        messages.computeIfAbsent(user.id, k -> new ArrayList<>()).add(message);
        return message;
    }

    private StubServer.User owner(StubServer server, String id) {
        for (Map.Entry<Long, List<Map<String, Object>>> entry : messages.entrySet()) {
            for (Map<String, Object> m : entry.getValue()) {
                if (m.get("id").equals(id)) {
                    return server.userById(String.valueOf(entry.getKey()));
                }
            }
        }
        throw new StubServer.Reply(404, Json.map("status_code", 404L, "message", "No such message"));
    }

    public long unread(StubServer.User user) {
        return messages.getOrDefault(user.id, List.of()).stream().filter(m -> Long.valueOf(0).equals(m.get("is_read"))).count();
    }

    @Override
    public void register(StubServer server) {
        server.route("GET", "api/notifications", r -> {
            StubServer.User user = r.user();
            long since;
            try {
                since = Long.parseLong(r.str("last_fetch"));
            } catch (NumberFormatException | NullPointerException e) {
                since = 0;
            }
            List<Map<String, Object>> sent = new ArrayList<>();
            for (Map<String, Object> m : messages.getOrDefault(user.id, List.of())) {
                if ((Long) m.get("timestamp") > since) {
                    sent.add(m);
                }
            }
            return StubServer.Reply.sealed(Json.map("status_code", 200L, "unread_count", unread(user), "messages", sent));
        });
        server.route("POST", "api/notifications/{id}/read", r -> {
            // A tap on a push opens the splash, which sends the receipt after it has ended the
            // session: with no token the message id alone names the message and its user.
            StubServer.User user = r.token == null ? owner(server, r.param("id")) : r.user();
            for (Map<String, Object> m : messages.getOrDefault(user.id, List.of())) {
                if (m.get("id").equals(r.param("id"))) {
                    m.put("is_read", 1L);
                }
            }
            return StubServer.Reply.sealed(Json.map("status_code", 200L, "unread_count", unread(user)));
        });
    }
}
