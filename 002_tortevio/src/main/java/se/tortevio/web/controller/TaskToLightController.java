/*
 * Backs the task-to-light page: it lists task-to-light lists one page at a time, optionally
 * filtered by status, deletes a list by id, and returns one list's items as JSON rows. Each row
 * carries the item id, its status name, its formatted status update time and the value for each
 * task keyed by property name.
 */
package se.tortevio.web.controller;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListItem;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListStatus;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListTask;
import se.tortevio.web.service.TaskToLightService;

@Controller
@RequestMapping("/taskToLight")
@Secured("ROLE_PAGE_MERCHANDISING")
public class TaskToLightController {

    @Autowired
    private TaskToLightService taskToLightService;

    @RequestMapping("")
    public String index(Model model, Locale locale,
                        @RequestParam(value = "page", required = false, defaultValue = "0") int page,
                        @RequestParam(value = "size", required = false, defaultValue = "20") int size,
                        @RequestParam(value = "status", required = false) TaskToLightListStatus taskToLightListStatus
    ) throws RemoteException {
        // Page numbers are zero-based, the default is 20 per page and the newest lists come first
        // by "created"; with no status parameter, null is passed as the filter.
        model.addAttribute("taskToLightLists", taskToLightService.getTaskToLightLists(new PageRequest(
                page,
                size,
                Sort.Direction.DESC,
                "created"
        ), taskToLightListStatus));
        // The filter is echoed to the view so the selected status stays visible across pages.
        model.addAttribute("taskToLightListStatus", taskToLightListStatus);
        return "TaskToLight";
    }

    /**
     * A POST with an empty response body; the client only learns success or failure from the HTTP
     * status.
     */
    @RequestMapping(value = "/{id}/delete", method = RequestMethod.POST)
    @ResponseBody
    public void taskToLightListDelete(Model model, @PathVariable(value = "id") Long id) {
        taskToLightService.removeTaskToLightList(id);
    }

    @RequestMapping("/getItems")
    @ResponseBody
    public List<ListItem> getItemsForTaskToLightList(@RequestParam Long id) {
        // A single formatter is created per request and used only by this thread.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        List<TaskToLightListItem> items = taskToLightService.getTaskToLightList(id).getItems();
        List<ListItem> listItems = new ArrayList<>();
        for (TaskToLightListItem item : items) {
            Date statusUpdatedTime = item.getStatusUpdatedTime();
            // Items whose status has never been updated get an empty string instead of a formatted
            // time.
            String updatedTime = "";
            if(statusUpdatedTime != null) {
                updatedTime = sdf.format(statusUpdatedTime);
            }
            // Keyed by property name and sorted by it; if two tasks share a property name, the
            // later task's value replaces the earlier one.
            Map<String, String> taskValues = new TreeMap<>();
            for (TaskToLightListTask task : item.getTaskToLightList().getTasks()) {
                taskValues.put(task.getProperty().getName(), item.getTaskValues().get(task.getId()));
            }
            listItems.add(new ListItem(
                    item.getItemId(),
                    item.getStatus().name(),
                    updatedTime,
                    taskValues
            ));
        }
        return listItems;
    }

    /**
     * Lombok generates the accessors that Jackson uses for the JSON, and an all-arguments
     * constructor taking itemId, status, statusUpdatedTime and taskValues in that order.
     */
    @Data
    @AllArgsConstructor
    public class ListItem implements Serializable {

        private String itemId;

        private String status;

        private String statusUpdatedTime;

        Map<String, String> taskValues;

    }
}
