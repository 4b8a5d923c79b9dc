/*
 * Serves the infrastructure page and its JSON calls for users with the infrastructure page role.
 * The index view gets base stations, transceivers, link departments, base station types and
 * localized messages, plus a warning naming any base station the license does not cover. The other
 * endpoints pass base station and transceiver changes to BaseStationService and answer with
 * freshly read lists. postLinkDepartments rebuilds link departments from form parameter names
 * ("<id>-alias", "<id>-<port>-<cable>", "<id>-backoffice") and groups them by base station name.
 * It saves them only when exactly one is marked back office and none has too many transceivers.
 */
package se.tortevio.web.controller;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.infrastructure.BasestationInfo;
import se.tortevio.basesupport.pojo.infrastructure.LinkDepartment;
import se.tortevio.basesupport.pojo.infrastructure.TransceiverAddress;
import se.tortevio.basesupport.pojo.infrastructure.TransceiverLocation;
import se.tortevio.basesupport.pojo.infrastructure.TrxProperties;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.infrastructure.InfrastructureService;
import se.tortevio.plframetransmission.LinkDepartmentService;
import se.tortevio.web.service.BaseStationService;
import se.tortevio.web.service.MessageResourceService;
import se.tortevio.web.service.SystemParametersService;

@Controller
@RequestMapping("/infra")
@Secured({"ROLE_PAGE_INFRASTRUCTURE"})
public class InfraController {
	
	private static final Logger log = LogManager.getLogger(InfraController.class);

    private final BaseStationService bss;
    private final InfrastructureService infrastructureService;
    private final SystemParametersService systemParametersService;
    private final MessageResourceService messageResourceService;
    private final LinkDepartmentService linkDepartmentService;
    
	// Message keys resolved for the user's locale and put into the index model by
	// MessageResourceService.
	private Set<String> keys = new HashSet<>(Arrays.asList("button", "linkDepartment",
            "BaseStationForm", "BaseStationState", "Transceivers", "BaseInfoForm", "apSettings"));

    @Autowired
	public InfraController(BaseStationService bss,
                           InfrastructureService infrastructureService,
                           SystemParametersService systemParametersService,
                           MessageResourceService messageResourceService,
                           LinkDepartmentService linkDepartmentService) {
		this.bss = bss;
        this.infrastructureService = infrastructureService;
        this.systemParametersService = systemParametersService;
        this.messageResourceService = messageResourceService;
        this.linkDepartmentService = linkDepartmentService;
    }

    @RequestMapping("")
	public String index(Model model, Locale locale) {
		final List<BasestationInfo> allBS = bss.getBasestations();
        model.addAttribute("basestations", allBS);
        model.addAttribute("transceivers", bss.getAllTransceivers());
        model.addAttribute("linkDepartments", getLinkDepartments());
        model.addAttribute("basestationTypes", infrastructureService.getBasestationTypes());
        messageResourceService.addMessagesToModel(model, keys, locale);
        // Joins the names of unlicensed base stations with ", ", for example "A, C". An empty
        // string means every base station is licensed, and then no warning is added.
        String collect = allBS.stream()
                .filter(bs -> !bs.isSupportedByLicense())
                .map(BasestationInfo::getName)
                .collect(Collectors.joining(", "));
        if (!collect.isEmpty()) {
            // The warning is a message key, and warningParam carries the joined names it is shown
            // with.
            model.addAttribute("warning", "infra.not.all.basestations.licensed");
            model.addAttribute("warningParam", collect);
        }
        return "infraIndex";
	}

	@RequestMapping(value = "/transceiverLocations", method = RequestMethod.POST)
	@ResponseBody
	public void postTransceiverLocations(@RequestBody Map<String, TransceiverLocation> transceiverLocations) {
		bss.saveTransceiverLocations(transceiverLocations);
	}

	@RequestMapping(value = "/basestation", method = RequestMethod.POST)
	@ResponseBody
	public Object postBaseStation(@RequestParam("bsName") String bsName,
                                  @RequestParam("bsAddress") String bsAddr,
                                  @RequestParam("bsAlias") String bsAlias) {
		// The service result goes back unchanged as the response body, and the edit endpoint below
		// does the same.
		return bss.addBaseStation(bsName, bsAddr, bsAlias);
	}

	@RequestMapping(value = "/basestation", method = RequestMethod.PUT)
    @ResponseBody
    public Object editBaseStation(@RequestParam("bsName") String bsName,
                                  @RequestParam("bsAddress") String bsAddr,
                                  @RequestParam("bsAlias") String bsAlias) {
        return bss.editBaseStation(bsName, bsAddr, bsAlias);
    }

	@RequestMapping(value = "/rebootBasestation", method = RequestMethod.POST)
	@ResponseBody
	public Object rebootBaseStation(@RequestParam("bsName") String bsName) {
		bss.rebootBaseStation(bsName);
		// After the reboot request, the response body is the base station list read again.
		return bss.getBasestations();
	}

	@RequestMapping(value = "/infraHeavy", method = RequestMethod.POST)
	@ResponseBody
	public Object infraHeavy(@RequestParam("bsName") String bsName) {
		bss.runInfraHeavy(bsName);
		final Map<String, Object> ret = new HashMap<>();
		// Only the transceiver list is returned after the run, wrapped in a map under
		// "transceivers".
		ret.put("transceivers", bss.getAllTransceivers());
		return ret;
	}

    @RequestMapping(value = "/removeBasestation", method = RequestMethod.POST)
    @ResponseBody
    public Object removeBasestation(@RequestParam("bsName") String bsName) {
        // A base station that any link department still refers to is not removed. The caller gets
        // the plain string "Subcells" instead of the service's removal result and must tell these
        // apart.
        for (LinkDepartment linkDepartment : getLinkDepartments()) {
            if (linkDepartment.getBSName().equals(bsName)) {
                return "Subcells";
            }
        }
        return bss.removeBasestation(bsName);
    }

	@RequestMapping(value = "/removeTrx", method = RequestMethod.POST)
	@ResponseBody
	public Object removeTrx(@RequestParam("bsName") String bsName,
                            @RequestParam("portNum") int portNum,
                            @RequestParam("cableIndex") int cableIndex,
                            @RequestParam("hwid") String hwid) {
		bss.removeTrx(bsName, portNum, cableIndex, hwid);
		final Map<String, Object> ret = new HashMap<>();
        // Both lists are read again after removal, so the page can refresh departments and
        // transceivers together.
        ret.put("linkDepartments", getLinkDepartments());
		ret.put("transceivers", bss.getAllTransceivers());
		return ret;
	}

	@RequestMapping(value = "/linkDepartments", method = RequestMethod.POST)
	@ResponseBody
	public Object postLinkDepartments(HttpServletRequest request) {
		// Department ids come only from "-alias" parameters, so transceiver or back-office
		// parameters for an id with no alias parameter are ignored.
		final Set<String> linkDepartments = getLinkDepartments(request);
        boolean linkDepartmentHasTooManyTrx = false;
        String status = null;
        int backOfficeCount = 0;
        Map<String, Set<LinkDepartment>> linkDepartmentMap = new HashMap<>();
        // Group 1 is the base station name, so id "AB03" belongs to base station "AB" and "B12" to
        // "B".
        Pattern linkDepartmentIdPattern = Pattern.compile("([A-Z]{1,2})(\\d{2})");
        for (String linkDepartment : linkDepartments) {
            Matcher m = linkDepartmentIdPattern.matcher(linkDepartment);
            if (!m.matches()) {
                continue;
            }
            String bsName = m.group(1);
            // The set for the base station is created before the transceiver check, so it exists
            // even if the loop then stops.
            Set<LinkDepartment> linkDepartmenSet = linkDepartmentMap.computeIfAbsent(bsName, k -> new HashSet<>());
			final Set<TrxProperties> trxSet = getTrxSet(request, linkDepartment);
			// One department over the system limit stops the loop and blocks every save in this
			// request. For example, with a limit of 8, a department with 9 transceivers returns
			// status "linkDepartmentHasTooManyTrx".
			if (trxSet.size() > (Integer) systemParametersService.getSystemParameter(SystemParameters.INFRA_MAX_NO_TRX)) {
                linkDepartmentHasTooManyTrx = true;
				status = "linkDepartmentHasTooManyTrx";
				break;
			}
			final String alias = request.getParameter(linkDepartment + "-alias");
			// Only the parameter's presence counts, as with a checked checkbox; its value is never
			// read.
			boolean backoffice = request.getParameter(linkDepartment + "-backoffice") != null;
			if (backoffice) {
				backOfficeCount++;
			}
			LinkDepartment linkDepartmentInfo = new LinkDepartment(linkDepartment, alias, trxSet, backoffice);
			linkDepartmenSet.add(linkDepartmentInfo);
		}
		// With zero or two or more back-office departments, nothing is saved and status stays
		// null. Status "" (from updateLinkDepartments) means the save ran.
		if (backOfficeCount == 1 && !linkDepartmentHasTooManyTrx) {
			status = updateLinkDepartments(linkDepartmentMap);
		}
		final Map<String, Object> ret = new HashMap<>();
		// The departments in the response are read from the service after any update, not taken
		// from the form.
		ret.put("linkDepartments", getLinkDepartments());
		ret.put("status", status);
		return ret;
	}

	// Collects distinct department ids from parameter names. For example, "B12-alias" gives "B12"
	// and "B12-3-1" gives nothing.
	private Set<String> getLinkDepartments(HttpServletRequest request) {
		final Set<String> linkDepartments = new HashSet<>();
        final Enumeration<String> parameterNames = request.getParameterNames();
        final Pattern p = Pattern.compile("([A-Z]{1,2}[0-9]{2})-alias");
		while(parameterNames.hasMoreElements()) {
			final String name = parameterNames.nextElement();
			final Matcher m = p.matcher(name);
			if (m.matches()) {
				linkDepartments.add(m.group(1));
			}
		}
		return linkDepartments;
	}

	// Builds the transceivers of one department from parameters named "<id>-<port>-<cable>". For
	// example, "B12-3-1" gives port 3 and cable index 1 for "B12". Port or cable numbers above 127
	// make Byte.parseByte throw NumberFormatException.
	private Set<TrxProperties> getTrxSet(HttpServletRequest request, String linkDepartment) {
		final Set<TrxProperties> trxSet = new HashSet<>();
        final Enumeration<String> parameterNames = request.getParameterNames();
        final Pattern p = Pattern.compile("([A-Z]{1,2}[0-9]{2})-(\\d+)-(\\d+)");
		while (parameterNames.hasMoreElements()) {
			final String name = parameterNames.nextElement();
			final Matcher m = p.matcher(name);
			// The id must match exactly, so parameters of other departments on the same base
			// station are skipped.
			if (m.matches() && m.group(1).equals(linkDepartment)) {
				final byte portNo = Byte.parseByte(m.group(2));
				final byte cableIndex = Byte.parseByte(m.group(3));
				TransceiverAddress addr = TransceiverAddress.createInstanceFromDB(portNo, cableIndex);
				TrxProperties trx = new TrxProperties(addr, (byte) 1);
				trxSet.add(trx);
			}
		}
		return trxSet;
	}

	// All stored departments, used both in responses and in the removal check.
	private List<LinkDepartment> getLinkDepartments() {
		return linkDepartmentService.getAllDepartments();
	}

	// For each base station known to the infrastructure service, it deletes stored departments
	// whose id is not submitted, then saves the submitted set. Submitted departments whose base
	// station name is not among these base stations are never saved. It always returns "".
	private String updateLinkDepartments(Map<String, Set<LinkDepartment>> linkDepartmentMap) {
		List<BasestationInfo> basestations = infrastructureService.getAllBasestationInfos();
		for (BasestationInfo bs : basestations) {
			String bsName = bs.getName();
			Set<LinkDepartment> oldLinkDepartments = linkDepartmentService.getLinkDepartments(bsName);
			Set<LinkDepartment> linkDepartmentSet = linkDepartmentMap.get(bsName);
			for (LinkDepartment linkDepartment : oldLinkDepartments) {
				// A null set means the form held no department for this base station, so every old
				// one is deleted.
				if ((linkDepartmentSet == null) || linkDepartmentSet.stream().noneMatch(s -> s.getId().equals(linkDepartment.getId()))) {
					linkDepartmentService.deleteDepartment(linkDepartment.getId());
				}
			}
			if (linkDepartmentSet != null) {
				linkDepartmentService.saveLinkDepartments(linkDepartmentSet);
			}
		}
		return "";
	}

}
