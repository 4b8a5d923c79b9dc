/*
 * Accepts a RememberMeAuthenticationToken only when the hash of its key matches this provider's
 * key, and then returns the token unchanged. Any other token type gets null, which lets the next
 * configured provider try.
 */
package se.tortevio.web.security;

import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.RememberMeAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;

public class RememberMeAuthenticationProvider implements AuthenticationProvider {

    private String key;

    public RememberMeAuthenticationProvider(String key) {
        this.key = key;
    }

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        if (!supports(authentication.getClass())) {
            return null;
        }
        // Compares String.hashCode of the configured key with the hash stored in the token, so the
        // token must have been built from the same key string.
        if (this.key.hashCode() != ((RememberMeAuthenticationToken) authentication).getKeyHash()) {
            throw new BadCredentialsException("The presented RememberMeAuthenticationToken does not contain the expected key");
        }
        return authentication;
    }

    public String getKey() {
        return this.key;
    }

    public boolean supports(Class<?> authentication) {
        return (RememberMeAuthenticationToken.class.isAssignableFrom(authentication));
    }
}
