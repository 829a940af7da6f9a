/*
 * Stands in for the DB2 server process: creates the Derby database from the project's DDL when it
 * is absent, then starts the Derby Network Server on localhost so that the web application, the
 * scanner and the external API share it through "jdbc:db2derby://localhost:<port>/<name>".
 * Users are Derby built-in users ("derby.user.<name>=<password>") in <home>/derby.properties.
 *
 * Usage: Db2Server <ddl file> <user> <password> [home=derby] [database=dmhdb] [port=1527]
 */
package db2derby;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.derby.drda.NetworkServerControl;

public class Db2Server {

    public static void main(String[] args) throws Exception {
        String home = args.length > 3 ? args[3] : "derby";
        String db = args.length > 4 ? args[4] : "dmhdb";
        int port = args.length > 5 ? Integer.parseInt(args[5]) : 1527;
        File props = new File(home, "derby.properties");
        if (!props.exists()) {
            props.getParentFile().mkdirs();
            try (InputStream in = Db2Server.class.getResourceAsStream("derby.properties");
                 FileOutputStream out = new FileOutputStream(props)) {
                in.transferTo(out);
            }
        }
        System.setProperty("derby.system.home", new File(home).getAbsolutePath());
        if (!new File(home, db).exists()) {
            try (Connection c = DriverManager.getConnection("jdbc:derby:" + db + ";create=true", args[1], args[2])) {
                createSchema(c, Files.newBufferedReader(new File(args[0]).toPath()));
            }
            System.out.println("Created database [" + db + "] from [" + args[0] + "]");
        }
        NetworkServerControl server = new NetworkServerControl(InetAddress.getByName("localhost"), port);
        server.start(new PrintWriter(System.out, true));
        System.out.println("Serving jdbc:db2derby://localhost:" + port + "/" + db);
        Thread.currentThread().join();
    }

    /** Runs a DDL script: statements end with a ';' at the end of a line, "--" lines are comments. */
    public static void createSchema(Connection c, Reader ddl) throws Exception {
        StringWriter text = new StringWriter();
        ddl.transferTo(text);
        ddl.close();
        try (Statement st = c.createStatement()) {
            for (String sql : text.toString().replaceAll("(?m)^--.*$", "").split(";\\s*(\\n|$)")) {
                if (!sql.isBlank()) {
                    try {
                        st.execute(sql);
                    } catch (SQLException e) {
                        throw new SQLException(e.getMessage() + " in: " + sql, e.getSQLState(), e);
                    }
                }
            }
        }
        if (!c.getAutoCommit()) {
            c.commit();
        }
    }
}
