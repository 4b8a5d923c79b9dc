package se.tortevio.web.service;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.esl.usermanagement.UserService;

/**
 * Issues login tokens. A token from getToken stands for the user name and password it was issued
 * for; a persistent token is the server's login token of the user, which it accepts as the password
 * "loginToken:<token>".
 */
@Service
public class WebLoginTokenService {

    private final UserService userService;
    /**
     * The service is a singleton shared by request threads, hence the concurrent map.
     */
    private final Map<String, UserEntry> entries = new ConcurrentHashMap<>();

    @Autowired
    public WebLoginTokenService(UserService userService) {
        this.userService = userService;
    }

    public String getToken(String username, String password) {
        // A random UUID is made per call, so the same user and password get a new token each time.
        String token = UUID.randomUUID().toString();
        entries.put(token, new UserEntry(username, password));
        return token;
    }

    /**
     * Returns null for a null or unknown token.
     */
    public UserEntry getUser(String token) {
        // ConcurrentHashMap.get throws on a null key, so null is answered before the lookup.
        return token == null ? null : entries.get(token);
    }

    public String getPersistentToken(String username) {
        return userService.getLoginToken(username);
    }

    public boolean validatePersistentToken(String username, String token) {
        // The token is valid exactly when the server accepts it with this prefix as the user's
        // password.
        return userService.authenticateUser(username, "loginToken:" + token).isPresent();
    }

    public static class UserEntry {
        private final String username;
        private final String password;

        public UserEntry(String username, String password) {
            this.username = username;
            this.password = password;
        }

        public String getUsername() {
            return username;
        }

        public String getPassword() {
            return password;
        }
    }
}
