/*
 * Starts the directory, the mail server and Jetty in that order. The directory and mail ports and
 * the chosen Jetty port must be known before the override descriptor is written, because they go
 * into it. Later calls to start do nothing, so every test class shares one application and one
 * database. The helpers build on that running state: admin signs jsmith in once and caches the
 * Browser, person stores a record directly, and emailedKey reads links from the mail that
 * GreenMail caught.
 */
package au.edu.eldevio.security;

import au.edu.eldevio.security.dao.DAOFactory;
import au.edu.eldevio.security.dao.Person;
import au.edu.eldevio.security.dao.RoleAllocation;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The application as web.xml and jetty-env.xml make it, in an embedded Jetty with an in-memory H2
 * database, a local directory (the people of stubs/people.ldif) and a local SMTP server, each on
 * a free port, set through the context parameters. Started once for all the tests.
 */
public final class TestApp {
    /**
     * Set by start. Public so that tests can read the messages it caught.
     */
    public static GreenMail mail;
    /**
     * Jetty's port, used by tests to build URLs.
     */
    public static int port;
    private static Server server;
    /**
     * Created on the first call to admin and reused after that.
     */
    private static Browser admin;

    public static synchronized void start() throws Exception {
        // synchronized together with this check means only one server is ever started, even if
        // test classes run at the same time.
        if (server != null) return;
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=university,dc=example");
        // Port 0 makes the listener take a free port, which is read back with getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        directory.importFromLDIF(true, "stubs/people.ldif");
        directory.startListening();
        // dynamicPort lets GreenMail choose a free port, which is read back with
        // getSmtp().getPort().
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        mail.start();
        // Learns a free port by binding a socket to port 0. The socket is closed again so that
        // Jetty can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }

        // DB_CLOSE_DELAY=-1 keeps the named in-memory H2 database alive after its last connection
        // closes, so its data lasts from request to request.
        System.setProperty("secdb.url", "jdbc:h2:mem:secdb;DB_CLOSE_DELAY=-1");
        Path override = Files.createTempFile("override-web", ".xml");
        // Jetty applies the override descriptor after web.xml, so these three context parameters
        // replace the values there.
        Files.writeString(override, "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"3.1\">"
                + param("smtpPort", mail.getSmtp().getPort())
                + param("fullUrl", "http://localhost:" + port + "/")
                + param("ldapUrl", "ldap://localhost:" + directory.getListenPort() + "/ou=people,dc=university,dc=example")
                + "</web-app>");
        server = new Server(port);
        // Adds the Jetty Plus env and plus configurations, which process jetty-env.xml, after
        // fragment handling. It also adds annotation scanning before jetty-web.xml is applied.
        Configuration.ClassList configurations = Configuration.ClassList.setServerDefault(server);
        configurations.addAfter("org.eclipse.jetty.webapp.FragmentConfiguration",
                        "org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration");
        configurations.addBefore("org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                        "org.eclipse.jetty.annotations.AnnotationConfiguration");
        WebAppContext app = new WebAppContext("src/main/webapp", "/");
        app.setOverrideDescriptor(override.toString());
        // Only container classpath jars whose names match apache-jsp are scanned.
        app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
        server.setHandler(app);
        server.start();
    }

    private static String param(String name, Object value) {
        return "<context-param><param-name>" + name + "</param-name><param-value>" + value + "</param-value></context-param>";
    }

    /**
     * @return a browser signed in as jsmith, who holds the system, person and report
     *         administrator roles, given as the README gives them
     */
    public static synchronized Browser admin() throws Exception {
        if (admin == null) {
            // This first sign in creates jsmith's person record from the directory, and the roles
            // below are attached to that record.
            new Browser().signIn("jsmith", "secret1");
            Person person = DAOFactory.getPersonFactory().getByUsernameDeleted("jsmith", false, 0, 1).get(0);
            for (String role : new String[] {"System administrator", "Person administrator", "Report builder"}) {
                RoleAllocation allocation = new RoleAllocation();
                allocation.setPersonId(person.getId());
                // Each role is looked up by name, first match only. get(0) throws if no role has
                // that name.
                allocation.setRoleId(DAOFactory.getRoleFactory().getByName(role, 0, 1).get(0).getId());
                DAOFactory.getRoleAllocationFactory().insert(allocation);
            }
            // A second sign in with a new Browser is needed, because permissions are fixed at sign
            // in and only this session holds the roles.
            admin = new Browser().signIn("jsmith", "secret1");
        }
        return admin;
    }

    /**
     * @return a stored person who signs in by email address with this password
     */
    public static Person person(String name, String email, String password) throws Exception {
        Person person = new Person();
        person.setName(name);
        person.setEmail(email);
        // The password is stored encoded by PasswordHelper.
        person.setPassword(PasswordHelper.encodePassword(password));
        return DAOFactory.getPersonFactory().insert(person);
    }

    /**
     * @return the key of the emailed link to this address, fullUrl + "a/" + key
     */
    public static String emailedKey(String address) throws Exception {
        // Waits up to 5000 ms for at least one message in total, not one to this address, and goes
        // on even if none came.
        mail.waitForIncomingEmail(5000, 1);
        for (jakarta.mail.internet.MimeMessage message : mail.getReceivedMessages()) {
            // Only the first recipient is compared, and only by substring.
            if (message.getAllRecipients()[0].toString().contains(address)) {
                Matcher link = Pattern.compile("http://localhost:" + port + "/a/(\\w+)").matcher(GreenMailUtil.getBody(message));
                if (link.find()) return link.group(1);
            }
        }
        // Reached when no message to the address carried a link.
        throw new AssertionError("No link was mailed to " + address);
    }
}
