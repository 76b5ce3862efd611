// Stand-in for the VSG security gateway, a sign-in server that is not rebuilt here. It is a small
// HTTP server on 127.0.0.1 that reads its users and answers from a data file
// (stubs/gateway/gateway-data.json) and checks what it is sent against them: passwords, SMS codes,
// tokens, challenges, verification codes and certificates, with a session cookie after a login.
// A request is POST /<AUTH_TYPE name> with the form fields base and p0..pn.
// Run alone: java stubs.GatewayStub <port, 0 for any free one> <data file>
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager.AuthStateCode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class GatewayStub {

    public static final String SESSION_COOKIE = "VSGSESSION";

    private final HttpServer server;
    private final File dataFile;
    private final JSONObject data;
    private final Map<String, Session> sessions = Collections.synchronizedMap(new HashMap<>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private volatile String hostId;

    private static class Session {
        final String user;
        final JSONObject account;
        /** The second step still owed ("cert", "sms", ...), or null once the session is live. */
        String pendingStep;
        final Map<String, String> sso = new HashMap<>();

        Session(String user, JSONObject account, String pendingStep) {
            this.user = user;
            this.account = account;
            this.pendingStep = pendingStep;
        }
    }

    private static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    public GatewayStub(int port, File dataFile) throws IOException {
        this.dataFile = dataFile;
        this.data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        this.hostId = data.getString("hostid");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a gateway on a free loopback port with the data file that gateway.data names. */
    public static GatewayStub startDefault() throws IOException {
        GatewayStub gateway = new GatewayStub(0, new File(System.getProperty("gateway.data", "stubs/gateway/gateway-data.json")));
        gateway.start();
        return gateway;
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The AUTH_TYPE names requested so far, in order. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public int getLiveSessionCount() {
        synchronized (sessions) {
            return (int) sessions.values().stream().filter(s -> s.pendingStep == null).count();
        }
    }

    /** The host id that a session check answers, as when the gateway moves to another host. */
    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    /** Ends every session, as the gateway does when they time out. */
    public void endAllSessions() {
        sessions.clear();
    }

    public static void main(String[] args) throws IOException {
        GatewayStub gateway = new GatewayStub(Integer.parseInt(args[0]), new File(args[1]));
        gateway.start();
        System.out.println("VSG gateway stand-in on 127.0.0.1:" + gateway.getPort() + " with " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestURI().getPath().substring(1);
        requests.add(type);
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String cookie = readCookie(exchange.getRequestHeaders().getFirst("Cookie"));
        Answer answer;
        try {
            answer = answer(type, form, cookie, exchange);
        } catch (RuntimeException e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer answer(String type, Map<String, String> form, String cookie, HttpExchange exchange) throws IOException {
        Session session = cookie == null ? null : sessions.get(cookie);
        Session live = session != null && session.pendingStep == null ? session : null;
        String p0 = form.get("p0");
        switch (type) {
            case "AUTHTYPE_GETVPNVERSION": {
                JSONObject version = data.getJSONObject("version");
                return xml("<VERSION major=\"" + version.getIntValue("major") + "\" minor=\"" + version.getIntValue("minor") + "\"/>");
            }
            case "AUTHTYPE_USERPWD": {
                JSONObject account = data.getJSONObject("users").getJSONObject(p0);
                if (account != null && account.getBooleanValue("verifyCode")) {
                    return error("needVerifyCode");
                }
                return passwordLogin(p0, form.get("p1"), exchange);
            }
            case "AUTHTYPE_USERPWDVERIFYCODE":
                if (!verifyCode().equals(form.get("p2"))) {
                    return error("badSecondFactor");
                }
                return passwordLogin(p0, form.get("p1"), exchange);
            case "AUTHTYPE_ANONYMOUS": {
                JSONObject anonymous = data.getJSONObject("anonymous");
                if (anonymous == null || !anonymous.getBooleanValue("enabled")) {
                    return error("badPassword");
                }
                return openSession("anonymous", anonymous, null, exchange);
            }
            case "AUTHTYPE_GETVERIFYSTATUS": {
                JSONObject verify = data.getJSONObject("verifyCode");
                if (!verify.getBooleanValue("required")) {
                    return xml("<RESPONSE><RESULT status=\"0\"/></RESPONSE>");
                }
                return xml("<RESPONSE><RESULT status=\"1\" len=\"" + verifyCode().length() + "\" url=\"/verifycode\"/></RESPONSE>");
            }
            case "AUTHTYPE_GETVERIFYIMAGE":
                return new Answer(200, "image/gif", drawCode(verifyCode()));
            case "AUTHTYPE_VERIFYCODEVERIFY":
                return verifyCode().equals(p0) ? result(0, null) : error("badSecondFactor");
            case "AUTHTYPE_EXTERNALCERT":
                return secondStep(session, "cert", p0, "certPin");
            case "AUTHTYPE_LOCALRSACERT":
            case "AUTHTYPE_LOCALSM2CERT":
                return secondStep(session, "cert", p0, "certSubject");
            case "AUTHTYPE_TOKEN":
                return secondStep(session, "token", p0, "token");
            case "AUTHTYPE_SMC":
                return secondStep(session, "sms", p0, "sms");
            case "AUTHTYPE_PWD_CHALLENGE":
                return secondStep(session, "challenge", p0, "challenge");
            case "AUTHTYPE_SENDSMC":
                if (session == null || !"sms".equals(session.pendingStep)) {
                    return error("noSession");
                }
                return xml("<RESPONSE><RESULT code=\"0x0\" msg=\"\" smc_timeout=\"60\"/></RESPONSE>");
            case "AUTHTYPE_TERMINAL":
                return secondStep(session, "terminal", "", null);
            case "AUTHTYPE_COMMIT_TERMINALINFO": {
                String info = form.get("p1");
                boolean collected = info != null && info.contains("manufacturer=");
                if (live != null) {
                    return collected ? result(0, null) : error("badSecondFactor");
                }
                return secondStep(session, "terminalInfo", collected ? info : null, null);
            }
            case "AUTHTYPE_FIRSTLOGINPWDCHANGE":
                if (session == null || !"changePassword".equals(session.pendingStep)) {
                    return error("noSession");
                }
                return changePassword(session, p0, form.get("p1"));
            case "AUTHTYPE_PWDCHANGE":
                return live == null ? error("noSession") : changePassword(live, p0, form.get("p1"));
            case "AUTHTYPE_GETINTERGRATION":
                return live == null ? error("noSession") : xml(intergrationXml(live));
            case "AUTHTYPE_CHECKSESSION":
                if (live == null) {
                    return error("noSession");
                }
                return xml("<RESPONSE><RESULT code=\"0x0\" msg=\"\" hostid=\"" + hostId + "\"/></RESPONSE>");
            case "AUTHTYPE_LOGOUT":
                if (cookie != null) {
                    sessions.remove(cookie);
                }
                return result(0, null);
            case "AUTHTYPE_SETSSO":
                if (live == null) {
                    return error("noSession");
                }
                live.sso.put(p0, form.get("p1") + ":" + form.get("p2"));
                return result(0, null);
            case "AUTHTYPE_DELSSO":
                if (live == null) {
                    return error("noSession");
                }
                return live.sso.remove(p0) != null ? result(0, null) : error("noSuchSso");
            case "AUTHTYPE_GETDATEGMT":
                return xml("<RESPONSE><RESULT code=\"0x0\" msg=\"\" dateGmt=\"" + System.currentTimeMillis() / 1000 + "\"/></RESPONSE>");
            case "AUTHTYPE_GET_REGISTERINFO":
                return xml(registerInfoXml());
            case "AUTHTYPE_GETUPDATEVERSIONXML": {
                StringBuilder xml = new StringBuilder("<update>");
                JSONObject update = data.getJSONObject("update");
                for (String key : new String[]{"versioncode", "versionname", "packagename", "filename"}) {
                    xml.append('<').append(key).append('>').append(update.getString(key)).append("</").append(key).append('>');
                }
                return xml(xml.append("</update>").toString());
            }
            case "AUTHTYPE_GETUPDATEAPK": {
                File apk = new File(dataFile.getAbsoluteFile().getParentFile(), data.getJSONObject("update").getString("filename"));
                return new Answer(200, "application/octet-stream", Files.readAllBytes(apk.toPath()));
            }
            default:
                return new Answer(404, "text/plain", ("no such request: " + type).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Answer passwordLogin(String user, String password, HttpExchange exchange) {
        JSONObject account = data.getJSONObject("users").getJSONObject(user);
        if (account == null || !account.getString("password").equals(password)) {
            return error("badPassword");
        }
        return openSession(user, account, account.getString("second"), exchange);
    }

    /** Codes that ask for each second step, as the SDK reads them. */
    private static int stepCode(String step) {
        switch (step) {
            case "cert":
                return AuthStateCode.NEED_CERT_AUTH;
            case "token":
                return AuthStateCode.NEED_DYNAMIC_TOKEN;
            case "sms":
                return AuthStateCode.NEED_SMS_AUTH;
            case "terminal":
                return AuthStateCode.NEED_HARDWARE_HASH_AUTH;
            case "changePassword":
                return AuthStateCode.NEED_MODIFY_PASSWORD;
            case "terminalInfo":
                return AuthStateCode.HARDWARE_AUTH_NEED_COMMIT_INFO;
            default:
                return AuthStateCode.NEED_PASSWORD_CHALLENGE_AUTH;
        }
    }

    private Answer openSession(String user, JSONObject account, String step, HttpExchange exchange) {
        String id = UUID.randomUUID().toString();
        sessions.put(id, new Session(user, account, step));
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
        return result(step == null ? 0 : stepCode(step), null);
    }

    /**
     * A second step of a pending session. With a field, the value sent must equal the user's;
     * without one, any value that was sent passes.
     */
    private Answer secondStep(Session session, String step, String sent, String field) {
        if (session == null || !step.equals(session.pendingStep)) {
            return error("noSession");
        }
        boolean ok = field == null ? sent != null : sent != null && sent.equals(session.account.getString(field));
        if (!ok) {
            return error("badSecondFactor");
        }
        session.pendingStep = null;
        return result(0, null);
    }

    private Answer changePassword(Session session, String oldPassword, String newPassword) {
        if (!session.account.getString("password").equals(oldPassword) || newPassword == null || newPassword.isEmpty()) {
            return error("badPassword");
        }
        session.account.put("password", newPassword);
        if ("changePassword".equals(session.account.getString("second"))) {
            session.account.remove("second");
        }
        session.pendingStep = null;
        return result(0, null);
    }

    private String verifyCode() {
        return data.getJSONObject("verifyCode").getString("code");
    }

    private String intergrationXml(Session session) {
        JSONObject version = data.getJSONObject("version");
        int interval = session.account.getIntValue("detectInterval") > 0
                ? session.account.getIntValue("detectInterval") : data.getIntValue("detectInterval");
        StringBuilder xml = new StringBuilder("<INTERGRATION_INFO>");
        xml.append("<VERSION major=\"").append(version.getIntValue("major")).append("\" minor=\"")
                .append(version.getIntValue("minor")).append("\"/>");
        xml.append("<USER name=\"").append(session.user).append("\" type=\"0\"/>");
        xml.append("<SESSION id=\"").append(Math.abs(session.hashCode())).append("\" detect_interval=\"").append(interval).append("\"/>");
        xml.append("<DNS_INFO>").append(data.getString("dns")).append("</DNS_INFO>");
        xml.append("<RESOURCE_LIST>");
        JSONArray names = session.account.getJSONArray("resources");
        for (int i = 0; names != null && i < names.size(); i++) {
            xml.append(data.getJSONObject("resources").getString(names.getString(i)));
        }
        return xml.append("</RESOURCE_LIST></INTERGRATION_INFO>").toString();
    }

    private String registerInfoXml() {
        StringBuilder xml = new StringBuilder("<REGISTER_INFO><MEMBER_LIST>");
        JSONArray members = data.getJSONArray("registerInfo");
        for (int i = 0; i < members.size(); i++) {
            JSONObject m = members.getJSONObject(i);
            xml.append("<REGISTER_MEMBER");
            for (String key : new String[]{"name", "type", "input_count", "value", "required"}) {
                xml.append(' ').append(key).append("=\"").append(m.getString(key)).append('"');
            }
            xml.append("/>");
        }
        return xml.append("</MEMBER_LIST></REGISTER_INFO>").toString();
    }

    private static byte[] drawCode(String code) throws IOException {
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(Color.BLACK);
        g.drawString(code, 10, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "gif", out);
        return out.toByteArray();
    }

    private Answer error(String name) {
        JSONObject error = data.getJSONObject("errors").getJSONObject(name);
        return result(Long.decode(error.getString("code")).intValue(), error.getString("msg"));
    }

    private static Answer result(int code, String msg) {
        return xml("<RESPONSE><RESULT code=\"0x" + Integer.toHexString(code) + "\" msg=\"" + (msg == null ? "" : msg) + "\"/></RESPONSE>");
    }

    private static Answer xml(String text) {
        return new Answer(200, "text/xml", text.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String readCookie(String header) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) {
                return kv[1];
            }
        }
        return null;
    }
}
