/*
 * Part of the stand-in for the app's server: the signed-in links of the outside benefit sites
 * (DiscoveryBenefitsDataApi, PokitdokDataApi, BSwiftDataApi, UltiproDataApi). Each call answers
 * the signed-in user's status_code and redirect_url. By default the link is a page this server
 * serves; an answer set for the user, or else for the user's employer, replaces it (a 402, no
 * link, another page).
 */
package server;

import java.util.HashMap;
import java.util.Map;

public class WebArea implements StubServer.Area {

    /** The sites, as their paths under api/sso/ name them. */
    public static final String[] SITES = {"discovery-benefits", "pokitdok", "bswift", "ultipro"};

    /** One site's answer: the app-level status and the link (null or empty for none). */
    public static final class Link {
        public final long statusCode;
        public final String redirectUrl;

        public Link(long statusCode, String redirectUrl) {
            this.statusCode = statusCode;
            this.redirectUrl = redirectUrl;
        }
    }

    /** Answers set per site and user id ("bswift 1001"). */
    public final Map<String, Link> byUser = new HashMap<>();
    /** Answers set per site and employer id ("bswift E1"), for the users of that employer. */
    public final Map<String, Link> byEmployer = new HashMap<>();
    private StubServer server;

    @Override
    public void reset() {
        byUser.clear();
        byEmployer.clear();
    }

    public synchronized void setForUser(String site, StubServer.User user, long statusCode, String redirectUrl) {
        byUser.put(site + " " + user.id, new Link(statusCode, redirectUrl));
    }

    public synchronized void setForEmployer(String site, String employerId, long statusCode, String redirectUrl) {
        byEmployer.put(site + " " + employerId, new Link(statusCode, redirectUrl));
    }

    /** The user's own answer, else their employer's, else this server's page of the site. */
    public synchronized Link link(String site, StubServer.User user) {
        Link link = byUser.get(site + " " + user.id);
        AuthArea.Employer employer = server.area(AuthArea.class).employerOf(user.email);
        if (link == null && employer != null) {
            link = byEmployer.get(site + " " + employer.id);
        }
        return link != null ? link : new Link(200, StubServer.base() + "pages/" + site);
    }

    @Override
    public void register(StubServer server) {
        this.server = server;
        for (String site : SITES) {
            server.route("GET", "api/sso/" + site, r -> {
                Link link = link(site, r.user());
                return StubServer.Reply.ok("status_code", link.statusCode, "redirect_url", link.redirectUrl);
            });
        }
    }
}
