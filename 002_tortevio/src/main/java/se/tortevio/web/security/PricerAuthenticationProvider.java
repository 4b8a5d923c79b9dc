/*
 * Authenticates a username and password through UserService and builds a Spring Security
 * UserDetails from the result. retrieveUser passes the token's credentials to getUserDetails. That
 * method throws BadCredentialsException on failure, stores the user's language as a request
 * attribute and collects authorities from group permissions, a fixed ROLE_USER and one role per
 * licensed feature. additionalAuthenticationChecks adds nothing, so the credential check rests on
 * authenticateUser alone.
 */
package se.tortevio.web.security;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.AbstractUserDetailsAuthenticationProvider;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

import se.tortevio.esl.usermanagement.UserService;
import se.tortevio.esl.usermanagement.models.Group;
import se.tortevio.esl.usermanagement.models.User;
import se.tortevio.license.LicenseFeatureInfo;
import se.tortevio.web.service.LicenseService;

public class PricerAuthenticationProvider extends AbstractUserDetailsAuthenticationProvider {

    private final UserService userService;
    private final LicenseService licenseService;
    private final HttpServletRequest request;

    @Autowired
    public PricerAuthenticationProvider(UserService userService, LicenseService licenseService, HttpServletRequest request) {
        this.userService = userService;
        this.licenseService = licenseService;
        this.request = request;
    }

    @Override
    protected void additionalAuthenticationChecks(UserDetails userDetails, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
    }

    @Override
    protected UserDetails retrieveUser(String username, UsernamePasswordAuthenticationToken authentication) throws AuthenticationException {
        // The cast expects the credentials to be a String.
        String password = (String) authentication.getCredentials();
        return getUserDetails(username, password);
    }

    /**
     * Also called by PricerRememberMeServices, which passes a password prefixed with loginToken:.
     */
    public UserDetails getUserDetails(String username, String password) {
        Optional<User> userOptional = userService.authenticateUser(username, password);
        if (!userOptional.isPresent()) {
            throw new BadCredentialsException("Unable to log in as userOptional: " + username);
        }

        User user = userOptional.get();

        // Set on the injected request so that the success handler's getLocale can read it when the
        // language parameter is "default".
        request.setAttribute("userLanguage", user.getLanguage());

        // A permission name gets a ROLE_ prefix unless it already has one, so ADMIN becomes
        // ROLE_ADMIN and ROLE_ADMIN stays as it is. The set folds duplicates that come from
        // overlapping groups.
        Set<GrantedAuthority> grantedAuthorities = user.getGroups().stream()
            .map(Group::getPermissions).flatMap(Collection::stream)
            .map(s -> s.getName().startsWith("ROLE_") ? s.getName() : "ROLE_" + s.getName())
            .map(SimpleGrantedAuthority::new)
            .collect(Collectors.toSet());

        grantedAuthorities.add(new SimpleGrantedAuthority("ROLE_USER"));

        // Licensed features become roles named after the feature constant, for example ROLE_ plus
        // the name, and every user who logs in gets them whatever their groups.
        for (LicenseFeatureInfo feature : licenseService.getLicenseFeatures()) {
            grantedAuthorities.add(new SimpleGrantedAuthority("ROLE_" + feature.getFeature().name()));
        }

        // Only the disabled flag is mapped; the account is never reported as expired, as locked or
        // as having expired credentials.
        return new org.springframework.security.core.userdetails.User(username, user.getPasswordHash(),
            !user.isDisabled(), true, true, true, grantedAuthorities);
    }
}
