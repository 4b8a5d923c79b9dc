/*
 * Serves the picking pages under /pickList to users with the page-picking role: a paged list that
 * can be filtered by status and carries order statistics, a details view and a delete action. Each
 * handler calls the pick list service. On an exception it logs the error and still returns its
 * view, so the page renders with an empty page, a null pick list or no statistics instead of an
 * error page.
 */
package se.tortevio.web.controller;

import java.util.Collections;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

import se.tortevio.esl.backoffice.picklist.PickListService;
import se.tortevio.jpa.entity.backoffice.picklist.PickList;
import se.tortevio.jpa.entity.backoffice.picklist.PickListStatistics;
import se.tortevio.jpa.entity.backoffice.picklist.PickListStatus;

@Controller
@RequestMapping("/pickList")
@Secured("ROLE_PAGE_PICKING")
public class PickListController {

    private final static Logger log = LogManager.getLogger(PickListController.class);

    @Autowired
    private PickListService pickListService;

    /**
     * Sorts ascending by pickUpTime, then by created when pick-up times are equal. page is
     * zero-based and size defaults to 20, so a request with no parameters shows the first 20
     * lists. status is passed on as given, and is null when absent.
     */
    @RequestMapping(value = "")
    public String index(Model model,
            @RequestParam(value="page", required = false, defaultValue = "0") int page,
            @RequestParam(value="size", required = false, defaultValue = "20") int size,
            @RequestParam(value="status", required = false) PickListStatus pickListStatus) {
        Page<PickList> pickLists;
        try {
            pickLists = pickListService.getPickLists(
                new PageRequest(page, size, Sort.Direction.ASC, "pickUpTime", "created"),
                pickListStatus);
        } catch (Exception e) {
            log.error("L52718 : Failed to get pick lists.", e);
            // An empty page keeps the view's paging and iteration working after a failed lookup.
            pickLists = new PageImpl(Collections.EMPTY_LIST);
        }
        model.addAttribute("pickLists", pickLists);
        model.addAttribute("pickListStatus", pickListStatus);
        addStatisticsModelAttribute(model);
        return "PickListIndex";
    }

    @RequestMapping(value = "/{id}")
    public String pickListDetails(Model model, @PathVariable("id") Long id) {
        PickList pickList = null;
        try {
            pickList = pickListService.getPickList(id);
        } catch (Exception e) {
            log.error("L52719 : Failed to get pick list.", e);
        }
        // pickList stays null when the lookup throws, and the view receives it as null.
        model.addAttribute("pickList", pickList);
        return "PickListDetails";
    }

    @RequestMapping(value = "/{id}/delete", method = RequestMethod.POST)
    public String pickListDelete(Model model, @PathVariable("id") Long id) {
        try {
            pickListService.removePickList(id);
        } catch (Exception e) {
            log.error("L52720 : Failed to get pick list.", e);
        }

        // Redirects back to the list whether or not removal succeeded.
        return "redirect:/control/pickList";
    }

    private void addStatisticsModelAttribute(Model model) {
        try {
            PickListStatistics pickListStatistics = pickListService.getPickListStatistics();
            Map<Integer, Long> orderDistribution = pickListStatistics.getOrderDistribution();
            model.addAttribute("showStatistics", pickListStatistics.hasStatisticValues());
            model.addAttribute("pickListStatistics", pickListStatistics);
            // Adds one attribute per weekday constant, named after the constant and taken from
            // orderDistribution keyed by its ordinal. The first constant reads key 0 and the
            // second reads key 1. A day with no entry yields a null attribute.
            for (PickListStatistics.weekdays weekDay : PickListStatistics.weekdays.values()) {
                model.addAttribute(weekDay.name(), orderDistribution.get(weekDay.ordinal()));
            }
        } catch (Exception e) {
            // A failure here leaves the statistics attributes unset but does not stop the index
            // page from rendering.
            log.error("L44286 : Failed to get the pick list statistics.", e);
        }
    }
}
