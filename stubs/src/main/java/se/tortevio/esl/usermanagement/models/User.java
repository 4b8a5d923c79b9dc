// Stand-in for the ESL server's user account.
package se.tortevio.esl.usermanagement.models;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class User {
    private String username;
    private String passwordHash;
    private boolean disabled;
    private String language = "";
    private String startPage;
    private List<Group> groups = new ArrayList<>();

    public boolean hasPermission(Permission permission) {
        return groups.stream().anyMatch(group -> group.getPermissions().contains(permission));
    }
}
