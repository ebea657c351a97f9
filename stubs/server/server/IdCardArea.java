/*
 * Part of the stand-in for the app's server: each user's ID cards (name, plan type, front and
 * back images), their list (IDCardGetAPI), upload (IDCardSendAPI) and removal (IDCardSDeleteAPI),
 * short-lived links to a card's PDF (DownloadIDCardApi) and the files they lead to, the card
 * images the list shows, and whether the user has been through the app tour (AppTourHelper).
 */
package server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class IdCardArea implements StubServer.Area {

    /** How long a link stays valid, as the share text tells the provider. */
    public static final long LINK_LIFETIME = 30 * 60 * 1000L;

    /** One ID card; a side not given is null. */
    public static final class Card {
        public final String id;
        /** Names the card's image files, which Glide loads without the session token. */
        final String key = UUID.randomUUID().toString().replace("-", "");
        public String name;
        public String planType;
        public byte[] front;
        public byte[] back;
        int version;

        Card(String id) {
            this.id = id;
        }
    }

    private static final class Link {
        final Card card;
        final long expires;

        Link(Card card, long expires) {
            this.card = card;
            this.expires = expires;
        }
    }

    /** Each user's cards by user id, in the order they were added. */
    public final Map<Long, List<Card>> cards = new HashMap<>();
    /** The users (by id) who have been through the app tour. */
    public final Set<Long> tourCompleted = new HashSet<>();
    private final Map<String, Link> links = new HashMap<>();
    private long nextId;

    @Override
    public synchronized void reset() {
        cards.clear();
        tourCompleted.clear();
        links.clear();
        nextId = 1;
    }

    /** Adds a card; each side is a data: URI or bare base64 of an image, or null. */
    public synchronized Card addCard(StubServer.User user, String name, String planType, String front, String back) {
        Card card = new Card(String.valueOf(nextId++));
        card.name = name;
        card.planType = planType;
        card.front = decode(front);
        card.back = decode(back);
        cards.computeIfAbsent(user.id, k -> new ArrayList<>()).add(card);
        return card;
    }

    public synchronized List<Card> cards(StubServer.User user) {
        return cards.computeIfAbsent(user.id, k -> new ArrayList<>());
    }

    private Card find(StubServer.User user, String id) {
        for (Card card : cards(user)) {
            if (card.id.equals(id)) {
                return card;
            }
        }
        return null;
    }

    @Override
    public void register(StubServer server) {
        server.route("GET", "api/id-cards", r -> {
            List<Object> list = new ArrayList<>();
            for (Card card : cards(r.user())) {
                list.add(Json.map("id", card.id, "name", card.name, "plan_type", card.planType,
                        "front_url", imageUrl(card, "front", card.front), "back_url", imageUrl(card, "back", card.back)));
            }
            return StubServer.Reply.ok("status_code", 200L, "message", "", "id_cards", list);
        });
        server.route("POST", "api/id-cards", r -> upload(r.user(), r.body.get("idCards")));
        server.route("POST", "api/id-cards/delete", r -> {
            StubServer.User user = r.user();
            Card card = find(user, r.str("id"));
            boolean front = Boolean.TRUE.equals(r.body.get("isFront"));
            boolean back = Boolean.TRUE.equals(r.body.get("isBack"));
            if (card == null) {
                return refuse(404, "This ID card was not found.");
            }
            if (front && back) {
                cards(user).remove(card);
                links.values().removeIf(link -> link.card == card);
            } else if (front || back) {
                if (front) {
                    card.front = null;
                } else {
                    card.back = null;
                }
                card.version++;
            } else {
                return refuse(400, "Choose the side of the card to remove.");
            }
            return StubServer.Reply.ok("status_code", 200L, "message", "ID card removed");
        });
        server.route("GET", "api/id-cards/{id}/link", r -> {
            Card card = find(r.user(), r.param("id"));
            String type = r.query.get("type");
            if (card == null) {
                return refuse(404, "This ID card was not found.");
            }
            if (!"0".equals(type) && !"1".equals(type)) {
                return refuse(400, "Unknown link type.");
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            links.put(token, new Link(card, System.currentTimeMillis() + LINK_LIFETIME));
            return StubServer.Reply.ok("status_code", 200L, "message", "", "redirectUrl", "files/idcards/" + token + ".pdf");
        });
        server.route("GET", "files/idcards/{file}", r -> {
            String file = r.param("file");
            Link link = file.endsWith(".pdf") ? links.get(file.substring(0, file.length() - 4)) : null;
            if (link == null || link.expires < System.currentTimeMillis()) {
                return new StubServer.Reply(404, "<html><body><p>This link has expired.</p></body></html>");
            }
            return new StubServer.Reply(200, new StubServer.Bytes("application/pdf", pdf(link.card)));
        });
        server.route("GET", "files/idcards/{key}/{side}", r -> {
            byte[] image = null;
            for (List<Card> list : cards.values()) {
                for (Card card : list) {
                    if (card.key.equals(r.param("key"))) {
                        image = "front".equals(r.param("side")) ? card.front : "back".equals(r.param("side")) ? card.back : null;
                    }
                }
            }
            if (image == null) {
                return new StubServer.Reply(404, "<html><body><p>No such image.</p></body></html>");
            }
            return new StubServer.Reply(200, new StubServer.Bytes(imageType(image), image));
        });
        server.route("POST", "api/user/app-tour", r -> {
            StubServer.User user = r.user();
            if (Boolean.FALSE.equals(r.body.get("app_tour_completed"))) {
                tourCompleted.remove(user.id);
            } else {
                tourCompleted.add(user.id);
            }
            return StubServer.Reply.sealed(Json.map("status_code", 200L, "message", "App tour status saved"));
        });
    }

    /**
     * {"idCards": [[side, …], …]}: one inner list per card, one entry per side with id (empty for a
     * new card), name, data (a base64 data URI; none keeps the side), isFront and planType. Every
     * card is checked before any is stored.
     */
    private StubServer.Reply upload(StubServer.User user, Object idCards) {
        if (!(idCards instanceof List) || ((List<?>) idCards).isEmpty()) {
            return refuse(400, "No ID card was sent.");
        }
        List<Object[]> changes = new ArrayList<>();
        for (Object set : (List<?>) idCards) {
            if (!(set instanceof List) || ((List<?>) set).isEmpty()) {
                return refuse(400, "No ID card was sent.");
            }
            String id = "";
            String name = "";
            String planType = "";
            byte[] front = null;
            byte[] back = null;
            for (Object entry : (List<?>) set) {
                if (!(entry instanceof Map)) {
                    return refuse(400, "No ID card was sent.");
                }
                Map<?, ?> side = (Map<?, ?>) entry;
                id = id.isEmpty() ? text(side.get("id")) : id;
                name = name.isEmpty() ? text(side.get("name")) : name;
                planType = planType.isEmpty() ? text(side.get("planType")) : planType;
                if (side.get("data") != null) {
                    byte[] image = decode(String.valueOf(side.get("data")));
                    if (image == null || imageType(image) == null) {
                        return refuse(400, "The image of the card could not be read.");
                    }
                    if (Boolean.FALSE.equals(side.get("isFront"))) {
                        back = image;
                    } else {
                        front = image;
                    }
                }
            }
            Card card = id.isEmpty() ? null : find(user, id);
            if (!id.isEmpty() && card == null) {
                return refuse(404, "This ID card was not found.");
            }
            if (name.isEmpty()) {
                return refuse(400, "Please enter a name for the card.");
            }
            if (card == null && front == null) {
                return refuse(400, "Please add the front of the card.");
            }
            changes.add(new Object[]{card, name, planType, front, back});
        }
        for (Object[] change : changes) {
            Card card = (Card) change[0];
            if (card == null) {
                card = new Card(String.valueOf(nextId++));
                cards(user).add(card);
            }
            card.name = (String) change[1];
            card.planType = ((String) change[2]).isEmpty() ? card.planType : (String) change[2];
            card.front = change[3] != null ? (byte[]) change[3] : card.front;
            card.back = change[4] != null ? (byte[]) change[4] : card.back;
            card.version++;
        }
        return StubServer.Reply.ok("status_code", 200L, "message", "ID card saved");
    }

    private static StubServer.Reply refuse(long status, String message) {
        return StubServer.Reply.ok("status_code", status, "message", message);
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }

    private static String imageUrl(Card card, String side, byte[] image) {
        return image == null ? null : StubServer.base() + "files/idcards/" + card.key + "/" + side + "?v=" + card.version;
    }

    /** The bytes of a data: URI or of bare base64; null when there are none. */
    static byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        String text = data.trim();
        if (text.startsWith("data:")) {
            text = text.substring(text.indexOf(',') + 1);
        }
        try {
            byte[] bytes = Base64.getMimeDecoder().decode(text);
            return bytes.length == 0 ? null : bytes;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The content type of an image by its first bytes, null when it is none of these. */
    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            return "image/jpeg";
        }
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return "image/png";
        }
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
            return "image/gif";
        }
        if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E') {
            return "image/webp";
        }
        if (b.length > 2 && b[0] == 'B' && b[1] == 'M') {
            return "image/bmp";
        }
        return null;
    }

    /** An image as JPEG with its size, for the PDF; null when the JDK cannot read it. */
    private static Object[] jpeg(byte[] image) {
        try {
            BufferedImage read = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
            if (read == null) {
                return null;
            }
            int w = read.getWidth();
            int h = read.getHeight();
            BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int argb = read.getRGB(x, y);
                    int a = argb >>> 24;
                    int r = ((argb >> 16 & 0xff) * a + 255 * (255 - a)) / 255;
                    int g = ((argb >> 8 & 0xff) * a + 255 * (255 - a)) / 255;
                    int bl = ((argb & 0xff) * a + 255 * (255 - a)) / 255;
                    rgb.setRGB(x, y, r << 16 | g << 8 | bl);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(rgb, "jpg", out);
            return new Object[]{out.toByteArray(), w, h};
        } catch (IOException e) {
            return null;
        }
    }

    /** A one-page PDF: the card's name and plan type above its front and back images. */
    static byte[] pdf(Card card) throws IOException {
        List<Object[]> images = new ArrayList<>();
        for (byte[] side : new byte[][]{card.front, card.back}) {
            Object[] jpeg = jpeg(side);
            if (jpeg != null) {
                images.add(jpeg);
            }
        }
        StringBuilder content = new StringBuilder()
                .append("BT /F1 20 Tf 50 740 Td (").append(pdfText(card.name)).append(") Tj ET\n")
                .append("BT /F1 12 Tf 50 718 Td (").append(pdfText(card.planType)).append(") Tj ET\n");
        StringBuilder xobjects = new StringBuilder();
        int top = 700;
        for (int i = 0; i < images.size(); i++) {
            int w = (int) images.get(i)[1];
            int h = (int) images.get(i)[2];
            double scale = Math.min(512.0 / w, 300.0 / h);
            long sw = Math.round(w * scale);
            long sh = Math.round(h * scale);
            top -= sh;
            content.append("q ").append(sw).append(" 0 0 ").append(sh).append(" 50 ").append(top)
                    .append(" cm /Im").append(i + 1).append(" Do Q\n");
            top -= 20;
            xobjects.append("/Im").append(i + 1).append(' ').append(6 + i).append(" 0 R ");
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(pdf, "%PDF-1.4\n");
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Kids [3 0 R] /Count 1 >>", null);
        object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 5 0 R /Resources << /Font << /F1 4 0 R >> /XObject << "
                + xobjects + ">> >> >>", null);
        object(pdf, offsets, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>", null);
        byte[] text = content.toString().getBytes(StandardCharsets.ISO_8859_1);
        object(pdf, offsets, "<< /Length " + text.length + " >>", text);
        for (Object[] image : images) {
            byte[] data = (byte[]) image[0];
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + image[1] + " /Height " + image[2]
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + data.length + " >>", data);
        }
        int xref = pdf.size();
        StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            table.append(String.format("%010d 00000 n \n", offset));
        }
        table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(pdf, table.toString());
        return pdf.toByteArray();
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        offsets.add(pdf.size());
        write(pdf, offsets.size() + " 0 obj\n" + dictionary + "\n");
        if (stream != null) {
            write(pdf, "stream\n");
            pdf.write(stream);
            write(pdf, "\nendstream\n");
        }
        write(pdf, "endobj\n");
    }

    private static void write(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Text for a PDF string: printable ASCII, with its delimiters escaped. */
    private static String pdfText(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : (text == null ? "" : text).toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') {
                out.append('\\').append(c);
            } else {
                out.append(c >= 0x20 && c < 0x7f ? c : '?');
            }
        }
        return out.toString();
    }
}
