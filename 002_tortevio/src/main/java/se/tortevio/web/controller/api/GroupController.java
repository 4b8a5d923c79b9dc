/*
 * Exposes group management under api/groups as thin calls into GroupService: list, fetch by id,
 * create, update and delete of groups, plus a read-only list of external groups. Request bodies
 * are bound from JSON and service results are serialized back unchanged. Besides the class-level
 * ROLE_USER, every handler carries its own ROLE_USER_MANAGEMENT annotation.
 */
package se.tortevio.web.controller.api;

import static org.springframework.web.bind.annotation.RequestMethod.DELETE;
import static org.springframework.web.bind.annotation.RequestMethod.GET;
import static org.springframework.web.bind.annotation.RequestMethod.POST;
import static org.springframework.web.bind.annotation.RequestMethod.PUT;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.esl.usermanagement.GroupService;
import se.tortevio.esl.usermanagement.models.ExternalGroup;
import se.tortevio.esl.usermanagement.models.Group;

@Controller
@RequestMapping(value="api/groups")
@Secured("ROLE_USER")
public class GroupController {
    private static final Logger log = LogManager.getLogger(GroupController.class);

    private final GroupService groupService;

    @Autowired
    public GroupController(GroupService groupService) {
        this.groupService = groupService;
    }

    @RequestMapping(value = "", method = GET)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public List<Group> getAllGroups() {
        return groupService.getAllGroups();
    }

    @RequestMapping(value = "/{id}", method = GET)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public Group getGroup(@PathVariable Long id) {
        return groupService.getGroup(id);
    }

    @RequestMapping(value = "", method = POST)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public Group createGroup(@RequestBody Group group) {
        // Returns what the service returns rather than echoing the request body, so the client
        // sees the group as the service produced it.
        return groupService.createGroup(group);
    }

    @RequestMapping(value = "/{id}", method = PUT)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public Group updateGroup(@RequestBody Group group) {
        return groupService.updateGroup(group);
    }

    @RequestMapping(value = "/{id}", method = DELETE)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public void deleteGroup(@PathVariable Long id) {
        // The method is void with @ResponseBody, so a successful delete answers with an empty
        // body.
        groupService.deleteGroup(id);
    }

    @RequestMapping(value = "/external", method = GET)
    @ResponseBody
    @Secured("ROLE_USER_MANAGEMENT")
    public List<ExternalGroup> getAllExternalGroup() {
        // External groups come back in their own ExternalGroup type, separate from the Group list
        // above; this controller only reads them.
        return groupService.getAllExternalGroups();
    }
}
