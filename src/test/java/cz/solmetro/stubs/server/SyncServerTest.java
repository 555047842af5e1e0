package cz.solmetro.stubs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the sync server stand-in in-process and talks to it the way RemoteServerService does.
 */
public class SyncServerTest {

    private SyncServer _server;
    private String _base;

    @Before
    public void setUp() throws Exception {
        _server = new SyncServer().log(null).start(0, "stubs/server-data");
        _base = "http://localhost:" + _server.port() + "/SyncService/";
    }

    @After
    public void tearDown() {
        _server.stop();
    }

    @Test
    public void pingLoginUploadAndDownload() throws Exception {
        assertEquals("200 Ping", call("GET", "Ping", null, null));

        String sessionId = UUID.randomUUID().toString();
        String start = "StartSynchronization/" + sessionId + "/agent?ClientPlatform=A&ClientAppModule=SFA&SyncMode=C";
        assertEquals(401, status(call("POST", start, hash("wrong"), "{\"osType\":65}")));
        String started = call("POST", start, hash("agent123"), "{\"osType\":65}");
        assertEquals("200 " + sessionId, started);

        long rowVersion = ((Number) ((Map<?, ?>) ((List<?>) Json.parse(body(call("GET", "TimeStamp/" + sessionId, hash("agent123"), null)))).get(0)).get("RV")).longValue();
        assertTrue(rowVersion > 0);

        String contactId = UUID.randomUUID().toString();
        String upload = "[{\"class\":\"cz.solmetro.sfa.entities.CustomerContact\",\"id\":\"" + contactId
                + "\",\"firstName\":\"Alena\",\"lastName\":\"Testová\",\"state\":\"A\",\"birthDate\":\"19900101\"}]";
        assertEquals(200, status(call("POST", "UploadData/" + sessionId, hash("agent123"), upload)));

        String page = body(call("GET", "TableData/" + sessionId + "/CustomerContact/" + rowVersion + "/1", hash("agent123"), null));
        assertTrue(page, page.startsWith("{\"TotalRowsCount\": 1,"));
        Map<?, ?> row = (Map<?, ?>) ((List<?>) ((Map<?, ?>) Json.parse(page)).get("Rows")).get(0);
        assertEquals(contactId, row.get("Id"));
        assertEquals("Alena", row.get("FirstName"));
        assertEquals("19900101", row.get("BirthDate"));
        assertTrue(((Number) row.get("RV")).longValue() > rowVersion);
    }

    /** The client's stored password: Base64(SHA-256 of the Base64 SHA-1 of the password). */
    private static String hash(String password) throws Exception {
        Base64.Encoder base64 = Base64.getEncoder();
        String sha1 = base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(password.getBytes(StandardCharsets.UTF_8)));
        return base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(sha1.getBytes(StandardCharsets.UTF_8)));
    }

    /** "status body" of one request; with a password hash it is sent as agent's Basic authorization. */
    private String call(String method, String path, String passwordHash, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(_base + path).openConnection();
        connection.setRequestMethod(method);
        if (passwordHash != null) {
            String credentials = "agent:" + passwordHash;
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
        }
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            in.transferTo(bytes);
        }
        connection.disconnect();
        return status + " " + bytes.toString(StandardCharsets.UTF_8);
    }

    private static int status(String reply) {
        return Integer.parseInt(reply.substring(0, 3));
    }

    private static String body(String reply) {
        assertEquals(reply, 200, status(reply));
        return reply.substring(4);
    }
}
