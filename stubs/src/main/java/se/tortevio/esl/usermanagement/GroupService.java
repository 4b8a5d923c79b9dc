// Stand-in for the ESL server's user groups, kept in memory. It holds the very group objects the
// users of UserService are in, so a change to a group reaches the next login of its users. External
// groups are the groups found in the directories of the LDAP login domains.
package se.tortevio.esl.usermanagement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.ldap.core.AttributesMapper;
import org.springframework.ldap.core.LdapTemplate;
import org.springframework.stereotype.Service;

import se.tortevio.esl.usermanagement.models.ExternalGroup;
import se.tortevio.esl.usermanagement.models.Group;
import se.tortevio.esl.usermanagement.providers.ProviderConfiguration;
import se.tortevio.esl.usermanagement.providers.ldap.LdapConfiguration;

@Service
public class GroupService {

    private static final Logger log = LogManager.getLogger(GroupService.class);

    private final UserService userService;
    private final DomainConfigurationService domainConfigurationService;
    private final Map<Long, Group> groups = new ConcurrentSkipListMap<>();
    private final AtomicLong ids = new AtomicLong();

    public GroupService(UserService userService, DomainConfigurationService domainConfigurationService) {
        this.userService = userService;
        this.domainConfigurationService = domainConfigurationService;
        userService.getUsers().forEach(user -> user.getGroups().forEach(group -> groups.put(group.getId(), group)));
        groups.keySet().forEach(id -> ids.accumulateAndGet(id, Math::max));
    }

    public List<Group> getAllGroups() {
        return new ArrayList<>(groups.values());
    }

    public Group getGroup(Long id) {
        return groups.get(id);
    }

    public Group createGroup(Group group) {
        group.setId(ids.incrementAndGet());
        groups.put(group.getId(), group);
        return group;
    }

    public Group updateGroup(Group group) {
        Group stored = group.getId() == null ? null : groups.get(group.getId());
        if (stored == null) {
            throw new IllegalArgumentException("No group with id " + group.getId());
        }
        stored.setName(group.getName());
        stored.setPermissions(group.getPermissions());
        return stored;
    }

    public void deleteGroup(Long id) {
        groups.remove(id);
        userService.getUsers().forEach(user -> user.getGroups().removeIf(group -> group.getId().equals(id)));
    }

    public List<ExternalGroup> getAllExternalGroups() {
        List<ExternalGroup> externalGroups = new ArrayList<>();
        for (ProviderConfiguration configuration : domainConfigurationService.getAllDomainConfigurations()) {
            LdapConfiguration ldap = (LdapConfiguration) configuration;
            try {
                externalGroups.addAll(new LdapTemplate(domainConfigurationService.contextSource(ldap)).search("",
                        "(|(objectClass=group)(objectClass=groupOfNames)(objectClass=groupOfUniqueNames))",
                        (AttributesMapper<ExternalGroup>) attributes -> new ExternalGroup(ldap.getDomain(), String.valueOf(attributes.get("cn").get()))));
            } catch (RuntimeException e) {
                log.warn("No groups from directory server {}: {}", ldap.getUrl(), e.getMessage());
            }
        }
        return externalGroups;
    }
}
