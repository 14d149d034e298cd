/*
 * Stand-in for the regulator's two SOAP web services (PublicServices.asmx and MemberServices.asmx),
 * which can't be reached from here. A small HTTP server on this machine that answers the operations
 * the app calls from the data in services.properties beside this file: sign-in codes give tokens,
 * later calls find the member by token, tax receipts and certificates are PDFs made for the member,
 * preferences are kept per member. Requests must carry the AuthHeader key; unknown operations get a
 * SOAP fault.
 *
 * Alone: mvn -B -q test-compile exec:java -Dexec.classpathScope=test
 *        -Dexec.mainClass=ca.veldevio.stubs.ServicesStandIn -Dport=8085
 */
package ca.veldevio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ServicesStandIn {
    static final String SUCCESS = "0", INVALID_CREDENTIALS = "401", NOT_GOOD_STANDING = "403",
            EXPIRED_TOKEN = "440", CRITICAL_UPDATE = "426", FAIL = "400";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final Properties data = new Properties();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> preferences = new ConcurrentHashMap<>();
    private final HttpServer server;

    private ServicesStandIn(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                ServicesStandIn.class.getResourceAsStream("services.properties"), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on the loopback address; port 0 picks a free one. */
    public static ServicesStandIn start(int port) throws IOException {
        return new ServicesStandIn(port);
    }

    /** The base URL the app's OCTEnv takes from the "ca.veldevio.services.url" property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ServicesStandIn standIn = start(Integer.getInteger("port", 8085));
        System.out.println("Services stand-in at " + standIn.baseUrl() + " (PublicServices.asmx, MemberServices.asmx)");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        int status = 200;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element key = first(request.getDocumentElement(), "authKey");
            Element operation = first(first(request.getDocumentElement(), "Body"), null);
            if (key == null || !data.getProperty("authKey").equals(key.getTextContent())) {
                throw new IllegalArgumentException("The AuthHeader key is not valid.");
            }
            Map<String, String> params = new HashMap<>();
            for (Node n = operation.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    params.put(n.getLocalName(), n.getTextContent());
                }
            }
            String name = operation.getLocalName();
            reply = "<" + name + "Response xmlns=\"" + operation.getNamespaceURI() + "\"><" + name + "Result>"
                    + answer(name, params) + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
                + reply + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The Result element's content for an operation. */
    private String answer(String operation, Map<String, String> params) {
        boolean critical = Boolean.parseBoolean(data.getProperty("criticalUpdate"));
        String member = tokens.get(String.valueOf(params.get("regToken")));
        switch (operation) {
            case "GetSettings": {
                StringBuilder sb = new StringBuilder();
                for (String id : data.getProperty("settings").split(",")) {
                    sb.append(node(id, tag("value", data.getProperty("setting." + id))));
                }
                return oct(sb + tag("response", critical ? "fail" : "success")
                        + tag("errorcode", critical ? CRITICAL_UPDATE : SUCCESS) + tag("message", "Settings"));
            }
            case "GetMobileAnnouncements": {
                StringBuilder ads = new StringBuilder();
                for (int i = 1; i <= Integer.parseInt(data.getProperty("announcements")); i++) {
                    ads.append(node("ad", tag("adlinktourl", data.getProperty("announcement." + i + ".link"))
                            + tag("adcopy", data.getProperty("announcement." + i + ".copy"))));
                }
                return oct(node("ads", ads.toString()) + tag("errorcode", critical ? CRITICAL_UPDATE : SUCCESS));
            }
            case "MemberLogin": {
                String regNo = null;
                for (String id : data.getProperty("members").split(",")) {
                    if (memberData(id, "code").equals(params.get("idToken"))) {
                        regNo = id;
                    }
                }
                if (critical) {
                    return oct(tag("errorcode", CRITICAL_UPDATE) + tag("message", "Please update the app."));
                }
                if (regNo == null) {
                    return oct(tag("errorcode", INVALID_CREDENTIALS) + tag("message", "The sign-in code is not valid."));
                }
                if (!Boolean.parseBoolean(memberData(regNo, "goodstanding"))) {
                    return oct(tag("errorcode", NOT_GOOD_STANDING) + tag("message", "Your annual fee is unpaid."));
                }
                return oct(tag("errorcode", SUCCESS) + tag("regtoken", newToken(regNo)) + tag("regno", regNo)
                        + tag("fullname", memberData(regNo, "fullname")) + tag("validto", memberData(regNo, "validto"))
                        + tag("amfyear", memberData(regNo, "amfyear")) + tag("message", "Signed in"));
            }
            case "MemberCheck":
                if (member == null) {
                    return oct(tag("errorcode", EXPIRED_TOKEN) + tag("message", "The token has expired."));
                }
                if (!Boolean.parseBoolean(memberData(member, "goodstanding"))) {
                    return oct(tag("errorcode", NOT_GOOD_STANDING) + tag("message", "Your annual fee is unpaid."));
                }
                return oct(tag("errorcode", critical ? CRITICAL_UPDATE : SUCCESS) + tag("regtoken", newToken(member))
                        + tag("message", "Signed in"));
            default:
                break;
        }
        if (!isMemberOperation(operation)) {
            throw new IllegalArgumentException("Unknown operation " + operation);
        }
        if (member == null) {
            // The operations that answer with a document have no "oct" to carry the code.
            if (List.of("GetMemberCardFileAndroid", "GetMemberTaxReceipt", "GetMemberCertificate").contains(operation)) {
                throw new IllegalArgumentException("Invalid credentials.");
            }
            return oct(tag("response", "fail") + tag("errorcode", INVALID_CREDENTIALS) + tag("message", "Invalid credentials."));
        }
        switch (operation) {
            case "GetLangPrefAndLogAirship":
                return oct(tag("langpref", memberData(member, "language")) + tag("errorcode", SUCCESS));
            case "GetMemberCardData":
                StringBuilder card = new StringBuilder(tag("regno", member));
                for (String field : new String[]{"lastname", "gname1", "commonname", "fullname", "validto", "amfyear"}) {
                    card.append(tag(field, memberData(member, field)));
                }
                return oct(card + tag("octlink", "https://www.regulator.example/") + tag("octweben", "www.regulator.example")
                        + tag("errorcode", critical ? CRITICAL_UPDATE : SUCCESS));
            case "GetMemberCardFileAndroid":
                return cardToken(member);
            case "GetMemberTaxYears": {
                StringBuilder years = new StringBuilder();
                for (String year : taxYears(member)) {
                    years.append(tag("year", year));
                }
                return oct(node("taxyears", years.toString()) + tag("errorcode", critical ? CRITICAL_UPDATE : SUCCESS));
            }
            case "GetMemberTaxReceipt":
                if (!taxYears(member).contains(params.get("year"))) {
                    throw new IllegalArgumentException("No tax receipt for " + params.get("year"));
                }
                return Base64.getEncoder().encodeToString(pdf("Official receipt for income tax purposes " + params.get("year"),
                        memberData(member, "fullname") + ", registration number " + member));
            case "GetMemberCertificate":
                return Base64.getEncoder().encodeToString(pdf("Certificate of Qualification and Registration",
                        memberData(member, "fullname") + ", registration number " + member
                                + ", valid to " + memberData(member, "validto")));
            case "GetMemberPreferences":
                return preferencesReply(member, "success", "Preferences");
            case "SetMemberPreferences":
                if (!List.of(data.getProperty("durations").split(",")).contains(params.get("durationID"))) {
                    return oct(tag("response", "fail") + tag("message", "Unknown login duration.") + tag("errorcode", FAIL));
                }
                preferences.put(member, new String[]{params.get("durationID"), params.get("notifications")});
                return preferencesReply(member, "success", "Preferences saved");
            default:
                throw new IllegalArgumentException("Unknown operation " + operation);
        }
    }

    private boolean isMemberOperation(String operation) {
        return List.of("GetLangPrefAndLogAirship", "GetMemberCardData", "GetMemberCardFileAndroid", "GetMemberTaxYears",
                "GetMemberTaxReceipt", "GetMemberCertificate", "GetMemberPreferences", "SetMemberPreferences").contains(operation);
    }

    private String preferencesReply(String member, String response, String message) {
        String[] saved = preferences.getOrDefault(member,
                new String[]{data.getProperty("default.durationID"), data.getProperty("default.notifications")});
        return oct(tag("response", response) + tag("message", message) + tag("errorcode", SUCCESS)
                + tag("durationID", saved[0]) + tag("notifications", saved[1]));
    }

    private String newToken(String regNo) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, regNo);
        return token;
    }

    private String memberData(String regNo, String field) {
        return data.getProperty("member." + regNo + "." + field, "");
    }

    private List<String> taxYears(String regNo) {
        List<String> years = new ArrayList<>();
        for (String year : memberData(regNo, "taxyears").split(",")) {
            if (!year.trim().isEmpty()) {
                years.add(year.trim());
            }
        }
        return years;
    }

    /** An unsigned JWT of the member's card, the form of a Google Pay save token. */
    private String cardToken(String member) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"regno\":\"" + member + "\",\"name\":\"" + memberData(member, "fullname")
                + "\",\"validto\":\"" + memberData(member, "validto") + "\"}";
        // An alg of none and an empty signature part make this JWT unsigned, whereas the save
        // tokens Google Pay accepts must be signed with the issuer's key.
        return b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** A one-page PDF with a title and a line of text. */
    static byte[] pdf(String title, String line) {
        String content = "BT /F1 16 Tf 50 760 Td (" + title + ") Tj /F1 12 Tf 0 -30 Td (" + line + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }

    private static Element first(Node parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                if (localName == null || localName.equals(n.getLocalName())) {
                    return (Element) n;
                }
                Element found = first(n, localName);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String oct(String content) {
        return node("oct", content);
    }

    /** An element holding the given elements. */
    private static String node(String name, String xml) {
        return "<" + name + ">" + xml + "</" + name + ">";
    }

    /** An element holding the given text. */
    private static String tag(String name, String text) {
        return node(name, escape(text));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
