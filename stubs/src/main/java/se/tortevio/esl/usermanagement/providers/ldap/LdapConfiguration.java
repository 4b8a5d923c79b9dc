// Stand-in for the ESL server's LDAP login domain: the directory server's address, the base of its
// entries, and the account the server binds with (none binds anonymously).
package se.tortevio.esl.usermanagement.providers.ldap;

import lombok.Data;
import lombok.EqualsAndHashCode;

import se.tortevio.esl.usermanagement.providers.ProviderConfiguration;

@Data
@EqualsAndHashCode(callSuper = true)
public class LdapConfiguration extends ProviderConfiguration {
    private String url;
    private String baseDn;
    private String username;
    private String password;
}
