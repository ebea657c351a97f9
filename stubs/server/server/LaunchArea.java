/*
 * Part of the stand-in for the app's server: what the launch calls, reachability (HSApi),
 * version and links (VersionControlAPI), the logout (LogoutApi), and the plain pages that the
 * links it hands out lead to.
 */
package server;

public class LaunchArea implements StubServer.Area {

    /** The newest build the server offers; the app's own build is 20. */
    public long buildNumber;
    public String versionNumber;
    public boolean mandatory;
    /** Days between two optional update prompts. */
    public long timeInterval;
    public boolean healthy;

    @Override
    public void reset() {
        buildNumber = 20;
        versionNumber = "1.0";
        mandatory = false;
        timeInterval = 1;
        healthy = true;
    }

    @Override
    public void register(StubServer server) {
        server.route("GET", "api/health", r -> healthy
                ? StubServer.Reply.ok("status_code", 200L, "status", "ok")
                : new StubServer.Reply(503, Json.map("status_code", 503L, "message", "Service unavailable")));
        server.route("GET", "api/app/version", r -> StubServer.Reply.ok("status_code", 200L, "result", Json.map(
                "android_version_number", versionNumber,
                "android_build_number", buildNumber,
                "android_build_mandatory", mandatory,
                "timeInterval", timeInterval,
                "aboutus", link("About us", "pages/about-us"),
                "contact", Json.map("title", "Contact us", "url", "support@benefits.example"),
                "terms", link("Terms of use", "pages/terms"))));
        server.route("POST", "api/auth/logout", r -> {
            server.sessions.remove(r.token);
            return StubServer.Reply.ok("status_code", 200L, "message", "Logged out");
        });
        server.route("GET", "pages/{name}", r -> new StubServer.Reply(200,
                "<html><body><h1>" + r.param("name") + "</h1><p>" + r.param("name").replace('-', ' ')
                        + " page of the stand-in server.</p></body></html>"));
    }

    private static Object link(String title, String page) {
        return Json.map("title", title, "url", StubServer.base() + page);
    }
}
