// Stand-in for the ESL server's user management: one administrator account from the settings
// tortevio.admin.user and tortevio.admin.password, in a group holding every permission. A password
// of the form "loginToken:<token>" is accepted for a login token issued to that user.
package se.tortevio.esl.usermanagement;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

import se.tortevio.esl.usermanagement.models.Group;
import se.tortevio.esl.usermanagement.models.Permission;
import se.tortevio.esl.usermanagement.models.User;

@Service
public class UserService {

    private static final String LOGIN_TOKEN = "loginToken:";

    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> loginTokens = new ConcurrentHashMap<>();

    public UserService() {
        Group administrators = new Group();
        administrators.setId(1L);
        administrators.setName("Administrators");
        administrators.setPermissions(EnumSet.allOf(Permission.class));
        User admin = new User();
        admin.setUsername(System.getProperty("tortevio.admin.user", "admin"));
        admin.setPasswordHash(hash(System.getProperty("tortevio.admin.password", "admin")));
        admin.getGroups().add(administrators);
        users.put(admin.getUsername(), admin);
    }

    public Optional<User> authenticateUser(String username, String password) {
        User user = username == null ? null : users.get(username);
        if (user == null || password == null) {
            return Optional.empty();
        }
        boolean valid = password.startsWith(LOGIN_TOKEN)
                ? password.substring(LOGIN_TOKEN.length()).equals(loginTokens.get(username))
                : hash(password).equals(user.getPasswordHash());
        return valid ? Optional.of(user) : Optional.empty();
    }

    public boolean isAuthorized(String username, String password) {
        return authenticateUser(username, password).isPresent();
    }

    public Optional<User> getUser(String username) {
        return Optional.ofNullable(username == null ? null : users.get(username));
    }

    public String getLoginToken(String username) {
        return loginTokens.computeIfAbsent(username, name -> UUID.randomUUID().toString());
    }

    public void logout(String username) {
    }

    private static String hash(String password) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public Collection<User> getUsers() {
        return users.values();
    }
}
