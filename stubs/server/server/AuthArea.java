/*
 * Part of the stand-in for the app's server: sign-in. It keeps the employers (service key and
 * whether it is required, branding, dashboard header, licence, features), which employer each
 * user belongs to, the one-time codes it sends, the failed PIN and code attempts, and answers the
 * email lookup (ValidateEmailApi), the service key check (VerifyServiceKeyNewApi), the code send
 * and check (ForgotPasswordSendOTPEmailAPI, ForgotPasswordOTPVerifyAPI), the new PIN
 * (UpdatePinApi) and the PIN login (ValidatePasswordApi), which opens a session and ends the
 * user's older one. PINs are kept as the app sends them, encoded with the shared cipher.
 */
package server;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuthArea implements StubServer.Area {

    /** Wrong PINs in a row that lock the account until a new PIN is set. */
    public static final int MAX_PIN_ATTEMPTS = 3;
    /** Wrong tries after which a code is void. */
    public static final int MAX_CODE_ATTEMPTS = 3;
    /** How long a code stays good. */
    public static final long CODE_LIFETIME_MS = 15 * 60 * 1000L;

    /** An employer: its service key, licence, look and the features its users get. */
    public static final class Employer {
        public final String id;
        public String name;
        /** The key new users enter at sign-up; null when the employer has none. */
        public String serviceKey;
        /** New users must enter the service key before a code is sent. */
        public boolean serviceKeyRequired;
        public String brokerId = "B1";
        /** "full_strive" opens the dashboard; any other licence only the benefits card. */
        public String license = "full_strive";
        /** The app the employer's users are meant to use, as the sign-up screen checks it. */
        public String playStoreTarget = "com.example.benefitsapp";
        public boolean brandingPage;
        public String brokerLogo = "";
        public String employerLogo = "";
        public String brandingText = "";
        public String headerColor = "#1F5FA8";
        public String headerLogo = "";
        /** Features as FeatureModel's fields; status "1" is active. */
        public final List<Map<String, Object>> dashboard = new ArrayList<>();
        public final List<Map<String, Object>> sideMenu = new ArrayList<>();
        public final List<Map<String, Object>> bottomBar = new ArrayList<>();
        /** More login reply fields for this employer's users (help number, links, …). */
        public final Map<String, Object> settings = new LinkedHashMap<>();

        Employer(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /** The feature of this key in the dashboard, side menu or bottom bar, or null. */
        public Map<String, Object> feature(List<Map<String, Object>> list, String key) {
            for (Map<String, Object> feature : list) {
                if (key.equals(feature.get("feature_key"))) {
                    return feature;
                }
            }
            return null;
        }
    }

    private static final class Code {
        final String value;
        final long issuedAt = System.currentTimeMillis();
        int wrongTries;

        Code(String value) {
            this.value = value;
        }
    }

    public final Map<String, Employer> employers = new LinkedHashMap<>();
    /** Each user's employer, by email. */
    private final Map<String, Employer> employerOf = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, Integer> failedPins = new HashMap<>();
    /** Emails whose service key was accepted, so resending a code needs no key again. */
    private final Set<String> keyAccepted = new HashSet<>();
    /** Emails whose code was checked; that allows one new PIN. */
    private final Set<String> codeChecked = new HashSet<>();
    /** Emails whose PIN must be renewed before the next login (status 402). */
    private final Set<String> pinRenewal = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private StubServer server;

    @Override
    public void reset() {
        employers.clear();
        employerOf.clear();
        codes.clear();
        failedPins.clear();
        keyAccepted.clear();
        codeChecked.clear();
        pinRenewal.clear();
    }

    /** An employer with the default features, the full licence and no service key. */
    public synchronized Employer addEmployer(String id, String name) {
        Employer employer = new Employer(id, name);
        String page = StubServer.base() + "pages/";
        employer.dashboard.add(feature("your_id_card", "ID cards", "1", ""));
        employer.dashboard.add(feature("find_a_doctor", "Find a doctor", "2", page + "find-a-doctor"));
        employer.dashboard.add(feature("talk_to_a_doctor", "Talk to a doctor", "3", page + "talk-to-a-doctor"));
        employer.dashboard.add(feature("invite_family", "Family members", "4", ""));
        employer.dashboard.add(feature("wellness", "Wellness", "5", ""));
        employer.dashboard.add(feature("benefits_card", "Benefits card", "6", ""));
        employer.sideMenu.add(feature("dashboard", "Dashboard", "1", ""));
        employer.sideMenu.add(feature("benefits_card", "Benefits card", "2", ""));
        employer.sideMenu.add(feature("plan_info", "My plan", "3", ""));
        employer.sideMenu.add(feature("emergency_services", "Emergency", "4", ""));
        employer.sideMenu.add(feature("contact_us", "Contact us", "5", "support@benefits.example"));
        employer.sideMenu.add(feature("about_us", "About us", "6", page + "about-us"));
        employer.sideMenu.add(feature("Logout", "Log out", "7", ""));
        employer.bottomBar.add(feature("dashboard", "Home", "1", ""));
        employer.bottomBar.add(feature("your_id_card", "ID cards", "2", ""));
        employer.bottomBar.add(feature("oehub", "Messages", "3", ""));
        employer.bottomBar.add(feature("benefits_card", "Benefits", "4", ""));
        employers.put(id, employer);
        return employer;
    }

    /** One feature as the login reply gives it, active. */
    public static Map<String, Object> feature(String key, String name, String order, String reference) {
        return Json.map("feature_key", key, "display_name", name, "status", "1",
                "inactive_msg", name + " is not part of your plan.", "active_msg", "",
                "reference", reference, "url_type", "0", "idCardTemplateId", "", "order_number", order);
    }

    /** A user of the employer who has not set a PIN yet (signs up first). */
    public synchronized StubServer.User addUser(String email, String firstName, String lastName, Employer employer) {
        StubServer.User user = server.addUser(email);
        user.profile.put("first_name", firstName);
        user.profile.put("last_name", lastName);
        employerOf.put(user.email, employer);
        return user;
    }

    /** A user of the employer with this PIN (4 digits), ready to log in. */
    public synchronized StubServer.User addRegisteredUser(String email, String firstName, String lastName,
                                                          Employer employer, String pin) {
        StubServer.User user = addUser(email, firstName, lastName, employer);
        user.encodedPin = Cipher.encrypt(pin);
        return user;
    }

    public synchronized Employer employerOf(String email) {
        return employerOf.get(key(email));
    }

    /** The code last sent to this email and still good, or null. */
    public synchronized String code(String email) {
        Code code = codes.get(key(email));
        return code == null ? null : code.value;
    }

    /** Sends (here: keeps) a new random 4-digit code for the email, replacing any older one. */
    public synchronized String issueCode(String email) {
        String value = String.format("%04d", random.nextInt(10000));
        codes.put(key(email), new Code(value));
        return value;
    }

    /** The user must set a new PIN before logging in again (the email lookup and login answer 402). */
    public synchronized void requirePinRenewal(String email) {
        pinRenewal.add(key(email));
    }

    public synchronized int failedPinAttempts(String email) {
        return failedPins.getOrDefault(key(email), 0);
    }

    public synchronized boolean isLocked(String email) {
        return failedPinAttempts(email) >= MAX_PIN_ATTEMPTS;
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.route("POST", "api/auth/email/validate", this::validateEmail);
        server.route("POST", "api/auth/service-key/verify", this::verifyServiceKey);
        server.route("POST", "api/auth/otp/send", this::sendCode);
        server.route("POST", "api/auth/otp/verify", this::verifyCode);
        server.route("POST", "api/auth/pin", this::updatePin);
        server.route("POST", "api/auth/login", this::login);
    }

    /** 200 known user, 201 new user with a code sent, 202 service key first, 400 unknown, 402 PIN to renew. */
    private StubServer.Reply validateEmail(StubServer.Request r) {
        String email = key(r.str("email"));
        StubServer.User user = server.user(email);
        Employer employer = employerOf.get(email);
        if (user == null || employer == null) {
            return reply(400, "We could not find " + email + ". Please check the address or ask your HR team.");
        }
        if (pinRenewal.contains(email)) {
            return reply(402, "Please set a new PIN.");
        }
        if (user.encodedPin != null) {
            return StubServer.Reply.ok("status_code", 200L, "message", "Welcome back",
                    "first_name", user.profile.get("first_name"), "is_servicekey_enabled", employer.serviceKeyRequired);
        }
        if (employer.serviceKeyRequired && !keyAccepted.contains(email)) {
            boolean keySet = employer.serviceKey != null && !employer.serviceKey.isEmpty();
            return StubServer.Reply.ok("status_code", 202L, "is_servicekey_enabled", keySet, "message", keySet
                    ? "Please enter the service key from your employer."
                    : "Sign-up for " + employer.name + " is not open yet. Please ask your HR team.");
        }
        issueCode(email);
        return StubServer.Reply.ok("status_code", 201L, "message", "We sent a code to " + email,
                "is_servicekey_enabled", employer.serviceKeyRequired);
    }

    /** 200 the key is right and a code was sent; 401 a wrong key; 400 no such user or no key. */
    private StubServer.Reply verifyServiceKey(StubServer.Request r) {
        String email = key(r.str("email"));
        Employer employer = employerOf.get(email);
        if (server.user(email) == null || employer == null) {
            return reply(400, "We could not find " + email + ".");
        }
        if (employer.serviceKey == null || employer.serviceKey.isEmpty()) {
            return StubServer.Reply.ok("status_code", 400L, "employer_id", employer.id,
                    "message", employer.name + " does not use a service key.");
        }
        String given = r.str("service_key");
        if (given == null || !employer.serviceKey.equalsIgnoreCase(given.trim())) {
            return StubServer.Reply.ok("status_code", 401L, "employer_id", null,
                    "message", "The service key is not correct.");
        }
        keyAccepted.add(email);
        issueCode(email);
        return StubServer.Reply.ok("status_code", 200L, "employer_id", employer.id,
                "message", "We sent a code to " + email);
    }

    /** Forgot PIN: 200 a code was sent (play_store_target echoes the app); 201 no PIN yet; 401 unknown. */
    private StubServer.Reply sendCode(StubServer.Request r) {
        String email = key(r.str("email"));
        StubServer.User user = server.user(email);
        if (user == null || employerOf.get(email) == null) {
            return reply(401, "We could not find " + email + ".");
        }
        if (user.encodedPin == null) {
            return reply(201, "You have not set a PIN yet. Please sign up first.");
        }
        issueCode(email);
        return StubServer.Reply.ok("status_code", 200L, "message", "We sent a code to " + email,
                "play_store_target", r.str("package_name"));
    }

    /** 200 with the user id when the code is right; 401 otherwise (a code is void after 3 wrong tries). */
    private StubServer.Reply verifyCode(StubServer.Request r) {
        String email = key(r.str("email"));
        StubServer.User user = server.user(email);
        Code code = codes.get(email);
        if (user == null || code == null || System.currentTimeMillis() - code.issuedAt > CODE_LIFETIME_MS) {
            codes.remove(email);
            return reply(401, "This code is no longer valid. Please ask for a new one.");
        }
        if (!code.value.equals(r.str("otp"))) {
            code.wrongTries++;
            if (code.wrongTries >= MAX_CODE_ATTEMPTS) {
                codes.remove(email);
                return reply(401, "Too many wrong codes. Please ask for a new one.");
            }
            return reply(401, "The code is not correct. Please try again.");
        }
        codes.remove(email);
        codeChecked.add(email);
        return StubServer.Reply.ok("status_code", 200L, "message", "Code verified", "user_id", user.id);
    }

    /** Sets the PIN of a user whose code was just checked; 200 "Pin updated successfully". */
    private StubServer.Reply updatePin(StubServer.Request r) {
        StubServer.User user = server.userById(r.str("user_id"));
        if (user == null || !codeChecked.contains(user.email)) {
            return reply(401, "Please verify the code sent to your email first.");
        }
        String pin = plain(r.str("pin"));
        if (pin == null || !pin.matches("\\d{4}")) {
            return reply(400, "The PIN must be 4 digits.");
        }
        user.encodedPin = r.str("pin");
        codeChecked.remove(user.email);
        pinRenewal.remove(user.email);
        failedPins.remove(user.email);
        return reply(200, "Pin updated successfully");
    }

    /** 200 with the profile, session and features; 401 a wrong PIN or a locked account; 402 PIN to renew. */
    private StubServer.Reply login(StubServer.Request r) {
        String email = key(r.str("email"));
        StubServer.User user = server.user(email);
        Employer employer = employerOf.get(email);
        if (user == null || employer == null || user.encodedPin == null) {
            return reply(401, "We could not find an account for " + email + ".");
        }
        if (pinRenewal.contains(email)) {
            return reply(402, "Please set a new PIN.");
        }
        if (isLocked(email)) {
            return reply(401, "Your account is locked. Please use Forgot PIN to set a new PIN.");
        }
        String pin = plain(r.str("pin"));
        if (pin == null || !pin.equals(plain(user.encodedPin))) {
            int failed = failedPins.merge(email, 1, Integer::sum);
            return reply(401, failed >= MAX_PIN_ATTEMPTS
                    ? "Your account is locked. Please use Forgot PIN to set a new PIN."
                    : "The PIN is not correct. " + (MAX_PIN_ATTEMPTS - failed) + " attempt(s) left.");
        }
        failedPins.remove(email);
        user.deviceId = r.str("device_id");
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status_code", 200L);
        reply.put("message", "Login successful");
        reply.put("auth_token", server.openSession(user));
        reply.put("user_id", user.id);
        reply.put("broker_id", employer.brokerId);
        reply.put("employer_id", employer.id);
        reply.put("terms_url", StubServer.base() + "pages/terms");
        reply.put("privacy_url", StubServer.base() + "pages/privacy-policy");
        reply.put("license", employer.license);
        reply.put("play_store_target", employer.playStoreTarget);
        reply.put("unread_count", server.area(MessagesArea.class).unread(user));
        reply.put("show_all_employee_data", 1L);
        reply.put("feedback_version", 1L);
        reply.put("help", 0L);
        reply.put("branding_page", Json.map("page_status", employer.brandingPage, "broker_logo", employer.brokerLogo,
                "employer_logo", employer.employerLogo, "branding_text", employer.brandingText));
        reply.put("dashboard_header", Json.map("bgColor", employer.headerColor, "logoImageUrl", employer.headerLogo));
        reply.put("dashboard", employer.dashboard);
        reply.put("side_menu", employer.sideMenu);
        reply.put("bottomBar", employer.bottomBar);
        reply.put("wellnessConsent", server.area(ConsentArea.class).consent.getOrDefault(user.id, false));
        reply.put("wellness_start_date", server.area(ConsentArea.class).joinDate.getOrDefault(user.id, ""));
        reply.putAll(employer.settings);
        reply.putAll(user.profile);
        return new StubServer.Reply(200, reply);
    }

    private static StubServer.Reply reply(long status, String message) {
        return StubServer.Reply.ok("status_code", status, "message", message);
    }

    /** The PIN the app encoded, or null when it is not the shared cipher's text. */
    private static String plain(String encoded) {
        try {
            return encoded == null ? null : Cipher.decrypt(encoded.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String key(String email) {
        return email == null ? "" : email.trim().toLowerCase();
    }
}
