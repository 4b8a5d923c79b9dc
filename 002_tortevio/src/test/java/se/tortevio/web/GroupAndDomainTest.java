/*
 * Drives the group and domain-configuration REST endpoints through MockMvc with a logged-in
 * session, checking that records can be created, read back, renamed, listed and deleted. The
 * helpers chain together: json puts the session and a JSON body on a builder, send performs it and
 * insists on a 200 answer before returning the body as text, and id pulls the numeric id out of a
 * create response so later calls can address the record. The group test strips user management
 * from group 1 and restores the saved JSON in a finally block, so a failing assertion does not
 * leave that group changed. The domain test starts an in-memory LDAP server and a socket that
 * answers with plain HTTP, so the connection check meets a real directory, a non-directory and a
 * closed port.
 */
package se.tortevio.web;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

class GroupAndDomainTest extends WebTestSupport {

    /**
     * Passes the builder through control like the other requests here, then attaches the session
     * and marks the body as JSON. The caller supplies the JSON text verbatim, so any quoting has
     * to be done in the string literal.
     */
    private static MockHttpServletRequestBuilder json(MockHttpServletRequestBuilder request, MockHttpSession session, String body) {
        return control(request).session(session).contentType(MediaType.APPLICATION_JSON).content(body);
    }

    /**
     * Any answer other than 200 fails the test here, so send is used only where success is
     * expected. The body comes back as text so callers can parse it or edit it with string
     * replacement.
     */
    private String send(MockHttpServletRequestBuilder request) throws Exception {
        return mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /**
     * Parses the response and reads its id field as a long, so a body such as
     * {"id":7,"name":"Cashiers"} yields 7. If the field is missing, Jackson's get returns null and
     * the asLong call throws, which fails the test.
     */
    private static long id(String json) throws Exception {
        return new ObjectMapper().readTree(json).get("id").asLong();
    }

    @Test
    void groupsAreKeptAndTheLoginSeesTheirPermissions() throws Exception {
        MockHttpSession session = login();
        // Creation answers with the stored group, and its id addresses every later call. The
        // rename that follows also drops one of the two permissions.
        long id = id(send(json(postControl("/api/groups"), session, "{\"name\":\"Cashiers\",\"permissions\":[\"PAGE_SEARCH\",\"PAGE_LINK_ESL\"]}")));
        // The update body repeats the id that is also given as the path variable.
        send(json(put("/control/api/groups/{id}", id), session, "{\"id\":" + id + ",\"name\":\"Tills\",\"permissions\":[\"PAGE_SEARCH\"]}"));
        // An exact string match also pins the serialized field order (id, name, permissions), not
        // just the updated values.
        mvc.perform(getControl("/api/groups/{id}", id).session(session))
                .andExpect(content().string("{\"id\":" + id + ",\"name\":\"Tills\",\"permissions\":[\"PAGE_SEARCH\"]}"));
        mvc.perform(getControl("/api/groups").session(session)).andExpect(content().string(containsString("\"Tills\"")));
        mvc.perform(control(delete("/control/api/groups/{id}", id)).session(session)).andExpect(status().isOk());
        mvc.perform(getControl("/api/groups").session(session)).andExpect(content().string(not(containsString("\"Tills\""))));
        // Only the status of the external-groups listing is checked.
        mvc.perform(getControl("/api/groups/external").session(session)).andExpect(status().isOk());

        // The administrators' group loses user management: the next login is refused, the
        // domains' endpoints answering NOT_AUTHORIZED.
        String administrators = send(getControl("/api/groups/1").session(session));
        // The full JSON of group 1 is kept so that the finally block can put it back unchanged.
        // The replace swaps ROLE_USER_MANAGEMENT for PAGE_SEARCH in place, which keeps the array
        // well formed.
        try {
            send(json(put("/control/api/groups/1"), session, administrators.replace("\"ROLE_USER_MANAGEMENT\"", "\"PAGE_SEARCH\"")));
            // A fresh login is needed to see the change. The original session is still used in
            // finally, and send requires 200 there, so only new logins are expected to pick up the
            // reduced permissions.
            MockHttpSession restricted = login();
            // The same missing permission is refused in two different ways: the group listing
            // answers 403, while the domain endpoint answers 401 with an error-code body.
            mvc.perform(getControl("/api/groups").session(restricted)).andExpect(status().isForbidden());
            mvc.perform(getControl("/api/domain-configurations").session(restricted))
                    .andExpect(status().isUnauthorized()).andExpect(content().string(containsString("\"code\":\"NOT_AUTHORIZED\"")));
        } finally {
            send(json(put("/control/api/groups/1"), session, administrators));
        }
    }

    @Test
    void domainConfigurationsAreKeptAndTried() throws Exception {
        MockHttpSession session = login();
        int closedPort;
        // Port 0 lets the operating system pick a free port. Closing the socket straight away
        // leaves a port number with nothing listening, which serves as a connection that must
        // fail.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // The fragment has no braces, so it can be embedded in the create, update and
        // test-connection bodies, and its port can be swapped with replace.
        String corp = "\"domain\":\"corp.example\",\"url\":\"ldap://localhost:" + closedPort + "\",\"baseDn\":\"dc=corp,dc=example\"";
        long id = id(send(json(postControl("/api/domain-configurations"), session, "{" + corp + "}")));
        // corp.example occurs only in the domain field, because the base DN is spelled
        // dc=corp,dc=example, so this replace changes only the domain.
        send(json(put("/control/api/domain-configurations/{id}", id), session, "{\"id\":" + id + "," + corp.replace("corp.example", "shop.example") + "}"));
        mvc.perform(getControl("/api/domain-configurations/{id}", id).session(session))
                .andExpect(content().string(containsString("\"domain\":\"shop.example\"")));
        mvc.perform(getControl("/api/domain-configurations").session(session)).andExpect(content().string(containsString("\"shop.example\"")));
        // Id 0 was never returned by a create. Updating it with a partial body is expected to fail
        // with 500 and UNKNOWN_SERVER_ERROR, not 404.
        mvc.perform(json(put("/control/api/domain-configurations/0"), session, "{\"id\":0,\"domain\":\"none\"}"))
                .andExpect(status().isInternalServerError()).andExpect(content().string(containsString("\"code\":\"UNKNOWN_SERVER_ERROR\"")));

        // With nothing listening on closedPort, the check reports CONNECTION_FAILED as a JSON
        // status value.
        mvc.perform(json(postControl("/api/domain-configurations/test-connection"), session, "{" + corp + "}"))
                .andExpect(content().string("{\"connectionStatus\":\"CONNECTION_FAILED\"}"));
        // A directory answers SUCCESS; a port that answers but is no directory does not.
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=corp,dc=example");
        // Port 0 lets the in-memory server choose a free port, which is read back later with
        // getListenPort.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0));
        InMemoryDirectoryServer directory = new InMemoryDirectoryServer(config);
        // Adds the entry named by the configuration's baseDn before the server starts listening.
        directory.add("dn: dc=corp,dc=example", "objectClass: domain", "dc: corp");
        directory.startListening();
        try (ServerSocket web = new ServerSocket(0)) {
            // Accepts a single connection, writes a bare HTTP 400 status line and closes it, so
            // the peer gets a reply that is not LDAP. An IOException is swallowed because the mvc
            // assertion below already covers the outcome.
            new Thread(() -> {
                try (Socket client = web.accept()) {
                    client.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes());
                } catch (IOException e) {
                    // the test below sees the failed connection
                }
            }).start();
            // Only the port in the fragment changes, from the closed one to the directory's
            // listening port.
            mvc.perform(json(postControl("/api/domain-configurations/test-connection"), session, "{" + corp.replace(":" + closedPort, ":" + directory.getListenPort()) + "}"))
                    .andExpect(content().string("{\"connectionStatus\":\"SUCCESS\"}"));
            mvc.perform(json(postControl("/api/domain-configurations/test-connection"), session, "{" + corp.replace(":" + closedPort, ":" + web.getLocalPort()) + "}"))
                    .andExpect(content().string("{\"connectionStatus\":\"CONNECTION_FAILED\"}"));
        } finally {
            // Runs in finally so the directory stops even when an assertion fails; true also
            // closes the listener's existing connections.
            directory.shutDown(true);
        }

        // Deleting the renamed record must remove shop.example from the listing.
        mvc.perform(control(delete("/control/api/domain-configurations/{id}", id)).session(session)).andExpect(status().isOk());
        mvc.perform(getControl("/api/domain-configurations").session(session)).andExpect(content().string(not(containsString("\"shop.example\""))));

        // The default domain is set by name in the path. By this point the corp.example record has
        // been renamed and then deleted, so no configuration created in this test still holds that
        // name.
        send(postControl("/api/domain-configurations/default-domain/corp.example").session(session));
        mvc.perform(getControl("/api/domain-configurations/default-domain").session(session))
                .andExpect(content().string("{\"domain\":\"corp.example\"}"));
    }
}
