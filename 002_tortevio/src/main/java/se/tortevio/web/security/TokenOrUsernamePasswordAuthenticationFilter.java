/*
 * Login filter that takes either a token request parameter or the usual username and password
 * fields. attemptAuthentication looks up the token, keeps the matching user entry in a
 * thread-local and then calls the base class. The base class reads the credentials through
 * obtainUsername and obtainPassword, which return the entry's values when an entry was found.
 * Without an entry only POST is accepted; with one, other methods such as GET work too.
 */
package se.tortevio.web.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

import se.tortevio.web.service.WebLoginTokenService;

public class TokenOrUsernamePasswordAuthenticationFilter extends UsernamePasswordAuthenticationFilter {
    
    @Autowired
    private WebLoginTokenService webLoginTokenService;
    
    /**
     * Carries the entry from attemptAuthentication to the obtain methods on the same thread; each
     * attempt overwrites it, with null when no token matched.
     */
    private ThreadLocal<WebLoginTokenService.UserEntry> userEntry = new ThreadLocal<>();
    
    public TokenOrUsernamePasswordAuthenticationFilter() {
        // Turns off the base class's POST-only check so that this class can apply it itself and
        // let token logins use GET.
        setPostOnly(false);
    }
    
    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException {
        String token = request.getParameter("token");
        WebLoginTokenService.UserEntry ue = webLoginTokenService.getUser(token);
        userEntry.set(ue);
        
        // Plain username and password logins still need POST; a token that resolves to a user
        // skips this check.
        if(ue == null && !request.getMethod().equals("POST")) {
            throw new AuthenticationServiceException("Authentication method not supported: " + request.getMethod());
        }
        
        return super.attemptAuthentication(request, response);
    }
    
    @Override
    protected String obtainUsername(HttpServletRequest request) {
        WebLoginTokenService.UserEntry ue = userEntry.get();
        if(ue == null) {
            return super.obtainUsername(request);
        } else {
            return ue.getUsername();
        }
    }
    
    @Override
    protected String obtainPassword(HttpServletRequest request) {
        WebLoginTokenService.UserEntry ue = userEntry.get();
        if(ue == null) {
            return super.obtainPassword(request);
        } else {
            return ue.getPassword();
        }
    }
}
