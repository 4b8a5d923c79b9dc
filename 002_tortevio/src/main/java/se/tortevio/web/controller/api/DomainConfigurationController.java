/*
 * Serves create, read, update and delete for login-domain configurations under
 * api/domain-configurations, plus a connection test and the choice of default login domain.
 * Listing and lookup return the general ProviderConfiguration type. Create, update and the
 * connection test accept and return LdapConfiguration, so every domain written through this
 * controller is an LDAP one. Every handler is annotated with ROLE_USER_MANAGEMENT. The default
 * domain is not held by DomainConfigurationService; it is a system parameter under
 * DEFAULT_LOGIN_DOMAIN, read and written through SystemParameter.
 */
package se.tortevio.web.controller.api;

import static org.springframework.web.bind.annotation.RequestMethod.DELETE;
import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.POST;
import static org.springframework.web.bind.annotation.RequestMethod.PUT;
import static se.tortevio.basesupport.util.SystemParameters.DEFAULT_LOGIN_DOMAIN;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.esl.usermanagement.DomainConfigurationService;
import se.tortevio.esl.usermanagement.providers.ProviderConfiguration;
import se.tortevio.esl.usermanagement.providers.ldap.LdapConfiguration;
import se.tortevio.web.controller.api.error.RestErrorController;

@Controller
@RequestMapping(value="api/domain-configurations")
@Secured("ROLE_USER")
public class DomainConfigurationController extends RestErrorController {
    private static final Logger log = LogManager.getLogger(DomainConfigurationController.class);

    private final DomainConfigurationService domainConfigurationService;
    private final SystemParameter systemParameter;


    @Autowired
    public DomainConfigurationController(DomainConfigurationService domainConfigurationService, SystemParameter systemParameter) {
        this.domainConfigurationService = domainConfigurationService;
        this.systemParameter = systemParameter;
    }

    @RequestMapping(value = "", method = GET)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public List<ProviderConfiguration> getAllDomainConfigurations() {
        return domainConfigurationService.getAllDomainConfigurations();
    }

    @RequestMapping(value = "/{id}", method = GET)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public ProviderConfiguration getDomainConfiguration(@PathVariable Long id) {
        return domainConfigurationService.getDomainConfiguration(id);
    }

    @RequestMapping(value = "", method = POST)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public LdapConfiguration createDomainConfiguration(@RequestBody LdapConfiguration ldapConfiguration) {
        return domainConfigurationService.createLdapDomainConfiguration(ldapConfiguration);
    }

    @RequestMapping(value = "/{id}", method = PUT)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public LdapConfiguration updateDomainConfiguration(@RequestBody LdapConfiguration ldapConfiguration) {
        return domainConfigurationService.updateLdapDomainConfiguration(ldapConfiguration);
    }

    @RequestMapping(value = "/{id}", method = DELETE)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public void deleteDomainConfiguration(@PathVariable Long id) {
        domainConfigurationService.deleteDomainConfiguration(id);
    }

    @RequestMapping(value = "/test-connection", method = POST)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public ConnectionStatus testConnection(@RequestBody LdapConfiguration ldapConfiguration) {
        // The service result is wrapped in ConnectionStatus so the JSON body is an object with a
        // connectionStatus field rather than a bare value.
        return new ConnectionStatus(domainConfigurationService.testConnection(ldapConfiguration));
    }

    @RequestMapping(value = "/default-domain", method = GET)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public DefaultDomain getDefaultDomain() {
        // The parameter map holds untyped values, so the cast assumes the stored value is a String
        // and fails with ClassCastException otherwise. If the key is absent, the response carries
        // a null domain.
        String domain = (String) systemParameter.getSystemParameters().get(DEFAULT_LOGIN_DOMAIN);
        return new DefaultDomain(domain);
    }

    /**
     * The .+ pattern keeps dots in the path value, which a dotted domain name such as ad.local
     * needs to arrive intact.
     */
    @RequestMapping(value = "/default-domain/{domain:.+}", method = POST)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public void setDefaultDomain(@PathVariable String domain) {
        // The value is written straight into the system parameter; nothing here checks it against
        // the configured domains.
        systemParameter.update(DEFAULT_LOGIN_DOMAIN, domain);
    }

    /**
     * Wraps the domain name so the response is a JSON object, e.g. {"domain":"ad.local"}. Lombok
     * generates the accessors, equals, hashCode, toString and the one-argument constructor.
     */
    @Data
    @AllArgsConstructor
    public static class DefaultDomain {
        private String domain;
    }

    /**
     * Has the same simple name as the providers ConnectionStatus, so the field below must name
     * that type in full.
     */
    @Data
    @AllArgsConstructor
    public static class ConnectionStatus {
        private se.tortevio.esl.usermanagement.providers.ConnectionStatus connectionStatus;
    }
}
