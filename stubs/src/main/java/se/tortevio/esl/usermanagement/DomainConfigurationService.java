// Stand-in for the ESL server's login domains: LDAP domain configurations kept in memory. A
// connection test really connects to and binds with the configured directory server, and reads
// the entry of the configured base from it.
package se.tortevio.esl.usermanagement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.ldap.AuthenticationException;
import org.springframework.ldap.core.support.LdapContextSource;
import org.springframework.ldap.support.LdapUtils;
import org.springframework.stereotype.Service;

import se.tortevio.esl.usermanagement.providers.ConnectionStatus;
import se.tortevio.esl.usermanagement.providers.ProviderConfiguration;
import se.tortevio.esl.usermanagement.providers.ldap.LdapConfiguration;

@Service
public class DomainConfigurationService {

    private static final Logger log = LogManager.getLogger(DomainConfigurationService.class);

    private final Map<Long, ProviderConfiguration> configurations = new ConcurrentSkipListMap<>();
    private final AtomicLong ids = new AtomicLong();

    public List<ProviderConfiguration> getAllDomainConfigurations() {
        return new ArrayList<>(configurations.values());
    }

    public ProviderConfiguration getDomainConfiguration(Long id) {
        return configurations.get(id);
    }

    public LdapConfiguration createLdapDomainConfiguration(LdapConfiguration configuration) {
        configuration.setId(ids.incrementAndGet());
        configurations.put(configuration.getId(), configuration);
        return configuration;
    }

    public LdapConfiguration updateLdapDomainConfiguration(LdapConfiguration configuration) {
        if (configuration.getId() == null || configurations.replace(configuration.getId(), configuration) == null) {
            throw new IllegalArgumentException("No domain configuration with id " + configuration.getId());
        }
        return configuration;
    }

    public void deleteDomainConfiguration(Long id) {
        configurations.remove(id);
    }

    public ConnectionStatus testConnection(LdapConfiguration configuration) {
        DirContext context = null;
        try {
            context = contextSource(configuration).getReadOnlyContext();
            // A port that accepts a connection is not yet a directory: the base entry is read from it.
            context.getAttributes("");
            return ConnectionStatus.SUCCESS;
        } catch (AuthenticationException e) {
            log.warn("Directory server {} refused the bind: {}", configuration.getUrl(), e.getMessage());
            return ConnectionStatus.AUTHENTICATION_FAILED;
        } catch (NamingException | RuntimeException e) {
            log.warn("Directory server {} could not be reached: {}", configuration.getUrl(), e.getMessage());
            return ConnectionStatus.CONNECTION_FAILED;
        } finally {
            LdapUtils.closeContext(context);
        }
    }

    public LdapContextSource contextSource(LdapConfiguration configuration) {
        LdapContextSource source = new LdapContextSource();
        source.setUrl(configuration.getUrl());
        source.setBase(configuration.getBaseDn());
        source.setUserDn(Objects.toString(configuration.getUsername(), ""));
        source.setPassword(Objects.toString(configuration.getPassword(), ""));
        source.setBaseEnvironmentProperties(Map.of("com.sun.jndi.ldap.connect.timeout", "5000", "com.sun.jndi.ldap.read.timeout", "5000"));
        source.afterPropertiesSet();
        return source;
    }
}
