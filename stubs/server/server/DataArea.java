/*
 * Part of the stand-in for the app's server: each user's invited family members (at most five;
 * list, invite, edit, remove), emergency contacts (at most two; list, add, remove) and medical
 * history (saved, created or changed); each user's concierge card (CallAConciergeDataApi) and
 * call-for-help card (CallForHelpDataApi); and the carriers and plans by plan type that the plan
 * information screen keeps (UserInfoApi). Family replies use status 200; emergency contact and
 * medical history replies use status 1 for done, as the app reads them. Nothing is set on a fresh
 * server: a user without a card gets status 404 in the body.
 */
package server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataArea implements StubServer.Area {

    public static final int MAX_FAMILY_MEMBERS = 5;
    public static final int MAX_EMERGENCY_CONTACTS = 2;

    /** A contact card: logo, title, body lines and the call, mail and text contacts. */
    public static final class Card {
        public String title;
        public String logoUrl = "";
        public String phone = "";
        public String email = "";
        public String sms = "";
        public final List<String> body = new ArrayList<>();
    }

    /** Each user's family members by user id; a member is a map of InviteFamilyModel's fields. */
    public final Map<Long, List<Map<String, Object>>> familyMembers = new HashMap<>();
    /** Each user's emergency contacts by user id; a contact is a map of EmergencyDetailModel's fields. */
    public final Map<Long, List<Map<String, Object>>> emergencyContacts = new HashMap<>();
    /** Each user's medical history by user id (name, age, weight, blood_group, allergies, medication). */
    public final Map<Long, Map<String, Object>> medicalHistory = new HashMap<>();
    public final Map<Long, Card> conciergeCards = new HashMap<>();
    public final Map<Long, Card> helpCards = new HashMap<>();
    /** Carriers as UserInfoModel's providers, each with its plans. */
    public final List<Map<String, Object>> providers = new ArrayList<>();
    private long nextId;

    @Override
    public void reset() {
        familyMembers.clear();
        emergencyContacts.clear();
        medicalHistory.clear();
        conciergeCards.clear();
        helpCards.clear();
        providers.clear();
        nextId = 1;
    }

    public synchronized List<Map<String, Object>> familyOf(StubServer.User user) {
        return familyMembers.computeIfAbsent(user.id, k -> new ArrayList<>());
    }

    public synchronized List<Map<String, Object>> contactsOf(StubServer.User user) {
        return emergencyContacts.computeIfAbsent(user.id, k -> new ArrayList<>());
    }

    /** Adds a family member as an invitation would, and returns it. */
    public synchronized Map<String, Object> addFamilyMember(StubServer.User user, String firstName, String lastName,
                                                            String email, String gender, String dob, String relation) {
        Map<String, Object> member = Json.map("id", nextId++, "first_name", firstName, "last_name", lastName,
                "email", email, "dob", dob, "mobile", "", "phone", "", "gender", gender, "relation", relation);
        familyOf(user).add(member);
        return member;
    }

    /** Adds an emergency contact as the app would, and returns it. */
    public synchronized Map<String, Object> addEmergencyContact(StubServer.User user, String name, String home,
                                                                String mobile, String work, String relation,
                                                                String defaultNumber) {
        Map<String, Object> contact = Json.map("id", String.valueOf(nextId++), "name", name, "home", home,
                "mobile", mobile, "work", work, "relation", relation, "default_contact_number", defaultNumber);
        contactsOf(user).add(contact);
        return contact;
    }

    public synchronized Card setConciergeCard(StubServer.User user, String title, String phone, String email, String sms) {
        return put(conciergeCards, user, title, phone, email, sms);
    }

    public synchronized Card setHelpCard(StubServer.User user, String title, String phone, String email, String sms) {
        return put(helpCards, user, title, phone, email, sms);
    }

    /** Adds a plan of a carrier for a plan type ("Medical", "PPO Dental", "HMO Dental", "Vision"). */
    @SuppressWarnings("unchecked")
    public synchronized void addPlan(String planType, String carrierName, String planName) {
        Map<String, Object> provider = null;
        for (Map<String, Object> p : providers) {
            if (p.get("plan_type").equals(planType) && p.get("plan_provider_name").equals(carrierName)) {
                provider = p;
            }
        }
        if (provider == null) {
            provider = Json.map("plan_provider_id", "C" + nextId++, "plan_provider_name", carrierName,
                    "plan_type", planType, "plans", new ArrayList<>());
            providers.add(provider);
        }
        ((List<Object>) provider.get("plans")).add(Json.map("plan_id", "P" + nextId++, "plan_name", planName));
    }

    @Override
    public void register(StubServer server) {
        server.route("GET", "api/family-members", r -> StubServer.Reply.ok("status_code", 200L,
                "result", familyOf(r.user())));
        server.route("POST", "api/family-members", r -> {
            StubServer.User user = r.user();
            if (familyOf(user).size() >= MAX_FAMILY_MEMBERS) {
                return StubServer.Reply.ok("status_code", 400L,
                        "message", "You can invite at most " + MAX_FAMILY_MEMBERS + " family members.");
            }
            addFamilyMember(user, r.str("first_name"), r.str("last_name"), r.str("email"), r.str("gender"),
                    r.str("dob"), r.str("relation"));
            return StubServer.Reply.ok("status_code", 200L, "message", "Invitation sent to " + r.str("email"));
        });
        server.route("PUT", "api/family-members/{id}", r -> {
            Map<String, Object> member = find(familyOf(r.user()), r.param("id"));
            if (member == null) {
                return StubServer.Reply.ok("status_code", 404L, "message", "No such family member");
            }
            for (String field : new String[]{"first_name", "last_name", "email", "gender", "dob", "relation"}) {
                member.put(field, r.str(field));
            }
            return StubServer.Reply.ok("status_code", 200L, "message", "Family member updated");
        });
        server.route("DELETE", "api/family-members/{id}", r -> {
            Map<String, Object> member = find(familyOf(r.user()), r.param("id"));
            if (member == null) {
                return StubServer.Reply.ok("status_code", 404L, "message", "No such family member");
            }
            familyOf(r.user()).remove(member);
            return StubServer.Reply.ok("status_code", 200L, "message", "Family member removed");
        });

        server.route("GET", "api/users/{userId}/emergency-contacts", r -> StubServer.Reply.ok("status_code", 1L,
                "emergency_contact_details", contactsOf(owner(r))));
        server.route("POST", "api/users/{userId}/emergency-contacts", r -> {
            StubServer.User user = owner(r);
            if (contactsOf(user).size() >= MAX_EMERGENCY_CONTACTS) {
                return StubServer.Reply.ok("status_code", 400L,
                        "message", "You can add at most " + MAX_EMERGENCY_CONTACTS + " emergency contacts.");
            }
            Map<String, Object> contact = addEmergencyContact(user, r.str("name"), r.str("home"), r.str("mobile"),
                    r.str("work"), r.str("relation"), r.str("default_contact_number"));
            return StubServer.Reply.ok("status_code", 1L, "id", Long.valueOf((String) contact.get("id")),
                    "message", "Emergency contact added");
        });
        server.route("DELETE", "api/users/{userId}/emergency-contacts/{id}", r -> {
            List<Map<String, Object>> contacts = contactsOf(owner(r));
            Map<String, Object> contact = find(contacts, r.param("id"));
            if (contact == null) {
                return StubServer.Reply.ok("status_code", 404L, "message", "No such emergency contact");
            }
            contacts.remove(contact);
            return StubServer.Reply.ok("status_code", 1L, "message", "Emergency contact removed");
        });

        StubServer.Route saveHistory = r -> {
            Map<String, Object> history = Json.map("name", r.str("name"), "age", r.str("age"),
                    "weight", r.str("weight"), "blood_group", r.str("blood_group"), "allergies", r.str("allergies"),
                    "medication", r.str("medication"));
            medicalHistory.put(owner(r).id, history);
            return StubServer.Reply.ok("status_code", 1L, "message", "Medical history saved");
        };
        server.route("POST", "api/users/{userId}/medical-history", saveHistory);
        server.route("PUT", "api/users/{userId}/medical-history", saveHistory);

        server.route("GET", "api/concierge", r -> reply(conciergeCards.get(r.user().id)));
        server.route("GET", "api/call-for-help", r -> reply(helpCards.get(r.user().id)));
        server.route("GET", "api/user/plans", r -> {
            r.user();
            return StubServer.Reply.ok("status_code", 200L, "providers", providers);
        });
    }

    /** The signed-in user, who must be the one the path names. */
    private static StubServer.User owner(StubServer.Request request) {
        StubServer.User user = request.user();
        if (!String.valueOf(user.id).equals(request.param("userId"))) {
            throw new StubServer.Reply(403, Json.map("status_code", 403L, "message", "Not allowed"));
        }
        return user;
    }

    private static Map<String, Object> find(List<Map<String, Object>> items, String id) {
        for (Map<String, Object> item : items) {
            if (String.valueOf(item.get("id")).equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static Card put(Map<Long, Card> cards, StubServer.User user, String title, String phone, String email,
                            String sms) {
        Card card = new Card();
        card.title = title;
        card.phone = phone;
        card.email = email;
        card.sms = sms;
        cards.put(user.id, card);
        return card;
    }

    private static StubServer.Reply reply(Card card) {
        if (card == null) {
            return StubServer.Reply.ok("status_code", 404L, "message", "Not configured for your plan");
        }
        return StubServer.Reply.ok("status_code", 200L, "title", card.title, "logoUrl", card.logoUrl,
                "phone", card.phone, "email", card.email, "sms", card.sms, "body", card.body);
    }
}
