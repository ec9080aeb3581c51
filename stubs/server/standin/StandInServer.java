// Stand-in for the register's server, which can't be had here. It answers the app's search API
// from a JSON file of records, serves the pictures those records name, and runs an SMTP server
// (GreenMail) for the complaint mail. It listens on 127.0.0.1 only.
// Arguments, all optional: HTTP port (18080), SMTP port (18025), data folder (stubs/server/data).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.mail.internet.MimeMessage;

public class StandInServer {
    static final int PAGE_SIZE = 10;

    private final int httpPort;
    private final File dataFolder;
    private final JsonArray records;
    public final GreenMail mail;
    private HttpServer http;

    public StandInServer(int httpPort, int smtpPort, File dataFolder) throws IOException {
        this.httpPort = httpPort;
        this.dataFolder = dataFolder;
        try (Reader reader = new FileReader(new File(dataFolder, "electricians.json"))) {
            records = JsonParser.parseReader(reader).getAsJsonArray();
        }
        mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
                .withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());
        mail.start();
        startHttp();
    }

    public void startHttp() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stopHttp() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.equals("/android/search")) {
            Map<String, String> params = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
            body = search(params.getOrDefault("q", ""), Integer.parseInt(params.getOrDefault("page", "0")))
                    .toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        } else {
            File file = new File(dataFolder, path);
            body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            status = file.isFile() ? 200 : 404;
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Page `page` (from 0) of the records that hold q in a name, the town, the phone or the certificate. */
    JsonObject search(String q, int page) {
        String key = q.toLowerCase(Locale.ROOT);
        JsonArray data = new JsonArray();
        int matched = 0;
        for (JsonElement record : records) {
            JsonObject applicant = record.getAsJsonObject().getAsJsonObject("applicant");
            String text = String.join("\n", field(applicant, "first_name"), field(applicant, "other_names"),
                    field(applicant, "last_name"), field(applicant, "town"), field(applicant, "phone_number"),
                    field(record.getAsJsonObject(), "certificate_number")).toLowerCase(Locale.ROOT);
            if (text.contains(key) && matched++ / PAGE_SIZE == page) {
                data.add(record);
            }
        }
        JsonObject envelope = new JsonObject();
        envelope.add("data", data);
        return envelope;
    }

    private static String field(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                args.length > 1 ? Integer.parseInt(args[1]) : 18025,
                new File(args.length > 2 ? args[2] : "stubs/server/data"));
        System.out.println("search on http://127.0.0.1:" + server.httpPort + ", SMTP on 127.0.0.1:"
                + server.mail.getSmtp().getPort());
        for (int seen = 0; ; ) {
            if (server.mail.waitForIncomingEmail(60000, seen + 1)) {
                MimeMessage message = server.mail.getReceivedMessages()[seen++];
                System.out.println("mail: " + message.getSubject() + "\nto: "
                        + String.join(", ", message.getHeader("To")) + "\n" + message.getContent() + "\n");
            }
        }
    }
}
