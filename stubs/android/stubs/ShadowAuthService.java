// Stand-in for AuthService's native SSL VPN library, which nothing serves: a Robolectric shadow of
// its natives. commonAuth and userLogout send each request to the gateway that setGatewayInfo
// named (POST /<AUTH_TYPE name>, form fields base and p0..pn, the session cookie) and hand the
// status, content type and body unchanged to authResponseParse; a failed connection goes to
// localStateCodeParse(GATEWAY_INACCESSIBLE). A local P12 certificate is opened with its PIN and its
// subject is sent. signcertCheck has no expected signature here and always answers false.
package stubs;

import android.content.Context;

import com.torbezo.trustaccess.sdks.data.parameter.VsgParam;
import com.torbezo.trustaccess.sdks.logic.AuthService;
import com.torbezo.trustaccess.sdks.logic.AuthStateManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

@Implements(AuthService.class)
public class ShadowAuthService {

    private static String gatewayHost;
    private static int gatewayPort;
    private static String sessionIdName = "";
    private static String sessionIdValue = "";
    /** The service that sent the last request; static natives answer through it. */
    private static AuthService lastService;

    @RealObject
    private AuthService realService;

    @Resetter
    public static void reset() {
        gatewayHost = null;
        gatewayPort = 0;
        sessionIdName = "";
        sessionIdValue = "";
        lastService = null;
    }

    @Implementation
    protected boolean commonAuth(Object authState, int authtype, boolean isBaseInfoVaild, Object[] params) {
        lastService = realService;
        String type = VsgParam.AUTH_TYPE.values()[authtype].name();
        Object[] sent = params;
        try {
            if (authtype == VsgParam.AUTH_TYPE.AUTHTYPE_LOCALRSACERT.ordinal()) {
                sent = new Object[]{certificateSubject((String) params[0], (String) params[1])};
            } else if (authtype == VsgParam.AUTH_TYPE.AUTHTYPE_LOCALSM2CERT.ordinal()) {
                certificateSubject((String) params[3], (String) params[4]);
                sent = new Object[]{certificateSubject((String) params[0], (String) params[1])};
            }
        } catch (Exception e) {
            // The certificate or its PIN is wrong, so the TLS connection cannot be made.
            realService.localStateCodeParse(AuthStateManager.LocalStateCode.CONNECT_SSL_ERROR);
            return false;
        }
        return send(authState, type, isBaseInfoVaild, sent);
    }

    @Implementation
    protected void userLogout(Object authState) {
        lastService = realService;
        send(authState, VsgParam.AUTH_TYPE.AUTHTYPE_LOGOUT.name(), false, null);
        sessionIdName = "";
        sessionIdValue = "";
    }

    @Implementation
    public void getSessionIdName(byte[] name, int[] length) {
        copy(sessionIdName, name, length);
    }

    @Implementation
    public void getSessionIdValue(byte[] value, int[] length) {
        copy(sessionIdValue, value, length);
    }

    @Implementation
    public static void setGatewayInfo(String host, int port) {
        gatewayHost = host;
        gatewayPort = port;
    }

    @Implementation
    public static void setSessionIdInfo(String name, String value) {
        sessionIdName = name;
        sessionIdValue = value;
    }

    /** The local proxy starts at once and reports success as the native library does. */
    @Implementation
    public static void initializeCsProxy(Object configuration, boolean showlog) {
        lastService.localStateCodeParse(AuthStateManager.LocalStateCode.STARTPROXY_SUCCESS);
    }

    @Implementation
    public static boolean signcertCheck(Context context) {
        return false;
    }

    /** True when the certificate file's key usage allows encryption. */
    @Implementation
    public static boolean isCertDecryptEnable(String certFile) {
        try (InputStream in = new FileInputStream(certFile)) {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
            boolean[] usage = cert.getKeyUsage();
            return usage == null || usage[2] || usage[3];
        } catch (Exception e) {
            return false;
        }
    }

    private static String certificateSubject(String path, String pin) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            store.load(in, pin.toCharArray());
        }
        Enumeration<String> aliases = store.aliases();
        X509Certificate cert = (X509Certificate) store.getCertificate(aliases.nextElement());
        return cert.getSubjectX500Principal().getName();
    }

    private static void copy(String text, byte[] into, int[] length) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, into, 0, bytes.length);
        length[0] = bytes.length;
    }

    private boolean send(Object authState, String type, boolean base, Object[] params) {
        byte[] body;
        String contentType;
        int status;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http", gatewayHost, gatewayPort, "/" + type).openConnection();
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            if (!sessionIdName.isEmpty()) {
                conn.setRequestProperty("Cookie", sessionIdName + "=" + sessionIdValue);
            }
            StringBuilder form = new StringBuilder("base=").append(base ? 1 : 0);
            for (int i = 0; params != null && i < params.length; i++) {
                form.append("&p").append(i).append('=')
                        .append(URLEncoder.encode(params[i] == null ? "" : String.valueOf(params[i]), "UTF-8"));
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            status = conn.getResponseCode();
            contentType = conn.getContentType() == null ? "" : conn.getContentType();
            String setCookie = conn.getHeaderField("Set-Cookie");
            if (setCookie != null) {
                String[] kv = setCookie.split(";")[0].split("=", 2);
                sessionIdName = kv[0];
                sessionIdValue = kv[1];
            }
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(bytes);
                in.close();
            }
            body = bytes.toByteArray();
        } catch (IOException e) {
            realService.localStateCodeParse(AuthStateManager.LocalStateCode.GATEWAY_INACCESSIBLE);
            return false;
        }
        realService.authResponseParse(authState, body, contentType.getBytes(StandardCharsets.UTF_8), status);
        return true;
    }
}
