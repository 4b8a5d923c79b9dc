// Stand-in for the ESL server's user group: a name and its permissions.
package se.tortevio.esl.usermanagement.models;

import java.util.EnumSet;
import java.util.Set;

import lombok.Data;

@Data
public class Group {
    private Long id;
    private String name;
    private Set<Permission> permissions = EnumSet.noneOf(Permission.class);
}
