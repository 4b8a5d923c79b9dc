/*
 * Adapts LDAP login to the application's user lookup. Both mapUserFromContext and
 * loadUserByUsername delegate to loadUserByUsername on the injected PricerUserDetailsMapper bean,
 * and ignore the directory context and the LDAP authorities. Writing a user back to the directory
 * is not supported.
 */
package se.tortevio.web.security;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.DirContextOperations;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.ldap.userdetails.UserDetailsContextMapper;

public class PricerUserDetailsMapper implements UserDetailsContextMapper, UserDetailsService {

    /**
     * Field-injected bean of this same type; both lookups in this class go through it.
     */
    @Autowired
    private PricerUserDetailsMapper userDetailsMapper;

    @Override
    public UserDetails mapUserFromContext(DirContextOperations ctx, String username, Collection<? extends GrantedAuthority> ldapAuthorities) {
        return userDetailsMapper.loadUserByUsername(username);
    }

    @Override
    public void mapUserToContext(UserDetails user, DirContextAdapter ctx) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UserDetails loadUserByUsername(String username) throws UsernameNotFoundException {
        return userDetailsMapper.loadUserByUsername(username);
    }

}
