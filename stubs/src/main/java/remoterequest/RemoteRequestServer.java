/*
 * Stands in for the host's remote request server, which the web application and the external API
 * ask (com.ibm.dmh.util.DmhRemoteRequest) for a member's contents, whether a container exists, the
 * host's settings and ChangeMan applications, and to submit JCL. A local folder stands for the
 * host's libraries: a library (or directory) is a folder in it, a member a file in that folder. The
 * request is the last part of the path, its items are posted form encoded; the answer is a Response
 * document holding a Message element (number, Token children) for an error, else the results:
 *   getFile name=<library>(<member>) or <directory>/<file>: the file's bytes, Base64, in Contents
 *     (the read exit named by the item exit is a host program and is not run)
 *   containerExists name=<container>: nothing, or message 5156 with the name when there is no such folder
 *   getSettings: in Settings, an element per key of <folder>.properties, beside the folder
 *   getChangeManInfo parms=<...> <subsystem>: a result (applName, applDesc) per key
 *     ChangeMan.<subsystem>.<application>=<description> of <folder>.properties
 *   submitJCL JCL=<job>: the JCL appended to <folder>.jcl, and Submitted 1
 *
 * Usage: RemoteRequestServer <folder> [port=8090]
 */
package remoterequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class RemoteRequestServer {

    public static void main(String[] args) throws Exception {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("Serving the remote requests on port " + server.getAddress().getPort() + " from [" + args[0] + "]");
        Thread.currentThread().join();
    }

    /** Serves the folder's libraries on a localhost port (0: a free one). */
    public static HttpServer start(File folder, int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", x -> {
            try {
                String path = x.getRequestURI().getPath();
                String answer = answer(folder, path.substring(path.lastIndexOf('/') + 1), items(x.getRequestBody()));
                byte[] b = answer == null ? new byte[0] : ("<Response>" + answer + "</Response>").getBytes(StandardCharsets.UTF_8);
                x.sendResponseHeaders(answer == null ? 404 : 200, b.length == 0 ? -1 : b.length);
                x.getResponseBody().write(b);
            } catch (Exception e) {
                e.printStackTrace();
                x.sendResponseHeaders(500, -1);
            } finally {
                x.close();
            }
        });
        server.start();
        return server;
    }

    static Map<String, String> items(InputStream in) throws Exception {
        Map<String, String> items = new HashMap<>();
        for (String item : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                items.put(URLDecoder.decode(item.substring(0, eq), "UTF-8"), URLDecoder.decode(item.substring(eq + 1), "UTF-8"));
            }
        }
        return items;
    }

    /** The elements of the answer, or null for a member or request that does not exist. */
    static String answer(File folder, String request, Map<String, String> items) throws Exception {
        String name = items.getOrDefault("name", "");
        switch (request) {
        case "getFile":
            File member = name.endsWith(")") ? new File(new File(folder, name.substring(0, name.indexOf('('))),
                name.substring(name.indexOf('(') + 1, name.length() - 1)) : new File(folder, name);
            return member.isFile() ? "<Contents>" + Base64.getEncoder().encodeToString(Files.readAllBytes(member.toPath())) + "</Contents>" : null;
        case "containerExists":
            return new File(folder, name).isDirectory() ? "" : "<Message number=\"5156\"><Token name=\"0\">" + text(name) + "</Token></Message>";
        case "getSettings":
        case "getChangeManInfo":
            Properties settings = new Properties();
            File file = new File(folder.getPath() + ".properties");
            if (file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    settings.load(in);
                }
            }
            StringBuilder answer = new StringBuilder();
            String[] parms = items.getOrDefault("parms", "").split(" ");
            String prefix = "ChangeMan." + parms[parms.length - 1] + ".";
            for (String key : settings.stringPropertyNames()) {
                if (request.equals("getSettings")) {
                    answer.append('<').append(key).append('>').append(text(settings.getProperty(key))).append("</").append(key).append('>');
                } else if (key.startsWith(prefix)) {
                    answer.append("<result><applName>").append(text(key.substring(prefix.length()))).append("</applName><applDesc>")
                        .append(text(settings.getProperty(key))).append("</applDesc></result>");
                }
            }
            return request.equals("getSettings") ? "<Settings>" + answer + "</Settings>" : answer.toString();
        case "submitJCL":
            Files.writeString(new File(folder.getPath() + ".jcl").toPath(), items.getOrDefault("JCL", "") + "\n",
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            return "<Submitted>1</Submitted>";
        default:
            return null;
        }
    }

    static String text(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
