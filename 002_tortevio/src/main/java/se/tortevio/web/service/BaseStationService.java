/*
 * Connects the web layer to the infrastructure service and the basestation proxy: it lists
 * basestations sorted by name, adds, edits and removes them, and returns short status strings to
 * the caller. Reboot, remove, transceiver unassignment and the heavy infra command each first turn
 * a basestation name into its address with getBsAddr, which reads the full basestation list again
 * on every call. Most failures are logged and swallowed rather than thrown. Saving transceiver
 * locations clears the missing-position warning alert once every known transceiver has a position.
 */
package se.tortevio.web.service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.misc.InitializationException;
import se.tortevio.basesupport.pojo.infrastructure.BasestationAddress;
import se.tortevio.basesupport.pojo.infrastructure.BasestationInfo;
import se.tortevio.basesupport.pojo.infrastructure.TransceiverAddress;
import se.tortevio.basesupport.pojo.infrastructure.TransceiverInfo;
import se.tortevio.basesupport.pojo.infrastructure.TransceiverLocation;
import se.tortevio.esl.server.ServerAlertService;
import se.tortevio.infrastructure.InfrastructureService;
import se.tortevio.infrastructure.basestation.BasestationProxy;
import se.tortevio.infrastructure.basestation.ir.to_remove.TransceiverAddressHWIDMap;
import se.tortevio.jpa.entity.alert.ServerAlert;
import se.tortevio.serverapi.enums.AlertName;
import se.tortevio.serverapi.enums.AlertSeverity;

@Service
public class BaseStationService {

    private static final Logger log = LogManager.getLogger(BaseStationService.class);

    @Autowired
    private InfrastructureService infrastructureService;

    @Autowired
    private BasestationProxy basestationProxy;

    @Autowired
    private ServerAlertService alertService;

    /**
     * This function returns list of all existing basestations.
     * Basestation information from repository.
     */
    public List<BasestationInfo> getBasestations() {
        try {
            List<BasestationInfo> allBasestations;
            allBasestations = infrastructureService.getAllBasestationInfos();
            // The list returned by the infrastructure service is sorted in place; any exception
            // raised here, including one from the sort, ends in the empty-list result below.
            allBasestations.sort(Comparator.comparing(BasestationInfo::getName));
            return allBasestations;
        } catch (Exception ex) {
            log.error("L110209 : Failed to get basestations.", ex);
        }
        // if something goes wrong, return an empty list so we get no null pointer exception
        return Collections.emptyList();
    }

    /**
     * This function returns the infomation of all existing transceivers.
     */
    public List<TransceiverInfo> getAllTransceivers() {
        List<TransceiverInfo> transceivers = new ArrayList<>();
        // Transceivers are gathered one basestation at a time in name order; if the basestation
        // lookup fails, the empty list makes this return no transceivers instead of throwing.
        List<BasestationInfo> bsInfoList = getBasestations();
        for (BasestationInfo bs : bsInfoList) {
            transceivers.addAll(infrastructureService.getTransceivers(bs.getName()));
        }
        return transceivers;
    }

    /**
     * This function adds the specified base station info to both
     * persistent storage and RBS components.
     */
    public String addBaseStation(String bsName, String bsAddr, String bsAlias) {
        // The name is upper-cased before the check, so "ab" is accepted as "AB"; the pattern
        // allows exactly one or two letters, so "ABC", "A1" and "" are all rejected.
        bsName = bsName.toUpperCase();
        if (!bsName.matches("[A-Z]{1,2}")) {
            return "invalidName";
        }
        // Duplicate name and address checks happen in addBaseStationToDB.
        return addBaseStationToDB(bsName, bsAddr, bsAlias);

    }

    /**
     * This function edits the specified base station info.
     */
    public String editBaseStation(String bsName, String bsAddr, String bsAlias) {
        bsName = bsName.toUpperCase();

        if (!bsName.matches("[A-Z]{1,2}")) {
            return "invalidName";
        }

        // Only a name already in the current list is edited; an unknown but well-formed name falls
        // through to the same "invalidName" result as a malformed one.
        for (BasestationInfo bs : getBasestations()) {
            if (bs.getName().equals(bsName)) {
                try {
                    // Alias and address are updated in one try, so an InitializationException from
                    // either is reported as a missing basestation.
                    infrastructureService.editBaseStationAlias(bsName, bsAlias);
                    infrastructureService.editBaseStationAddress(bsName, new BasestationAddress(bsAddr));
                    return "success";
                } catch (InitializationException e) {
                    return "Basestation " + bsName + " does not exist!";
                }
            }
        }
        return "invalidName";
    }

    /**
     * This function stores the specified base station info into
     * relevant repository unit.
     */
    private String addBaseStationToDB(String bsName, String bsAddress, String bsAlias) {
        String status = null;
        // The name is checked before the address, so when both clash the result is "bsNameExist".
        if (infrastructureService.basestationExists(bsName)) {
            status = "bsNameExist";
        } else if (infrastructureService.basestationExists(new BasestationAddress(bsAddress))) {
            status = "bsAddressExist";
        }

        if (status == null) {
            // The status is set before the add, and an InitializationException from it is only
            // logged, so the caller still receives "success" in that case.
            status = "success";
            try {
                infrastructureService.addBasestation(bsName, bsAddress, bsAlias);
            } catch (InitializationException e) {
                log.error("L65973 : Unable to start BS {}", bsName);
            }
        }

        return status;
    }

    /**
     * This function reboots specified basestation.
     */
    public void rebootBaseStation(String bsName) {
        try {
            String addr = getBsAddr(bsName);
            // An unknown name yields a null address, and the reboot is then silently skipped.
            if (addr != null) {
                basestationProxy.rebootBasestation(addr);
            }
        } catch (Exception ex) {
            log.error("L110219 : Failed to reboot basestation.", ex);
        }
    }

    /**
     * This function removes specified basestation.
     */
    public String removeBasestation(String bsName) {
        try {
            String addr = getBsAddr(bsName);
            if (addr == null) {
                // "nobs" signals an unknown name; any other failure returns the exception message
                // as the status.
                return "nobs";
            }
            infrastructureService.removeBasestation(addr);
            return "success";
        } catch (Exception ex) {
            log.error("L110220 : Failed to remove basestation.", ex);
            return ex.getMessage();
        }
    }

    /**
     * This function removes specified transceiver.
     */
    public void removeTrx(String bsName, int portNum, int cableIndex, String hwid) {
        try {
            String address = getBsAddr(bsName);
            TransceiverAddress trxAddress = new TransceiverAddress(portNum, cableIndex);
            Set<TransceiverAddressHWIDMap> trxAddressHWIDMaps = new HashSet<>();
            // The transceiver is identified by port and cable index, paired with its hwid, and
            // sent as a one-element set; failures are only logged.
            trxAddressHWIDMaps.add(new TransceiverAddressHWIDMap(trxAddress, hwid));
            basestationProxy.unassignTransciever(new BasestationAddress(address), trxAddressHWIDMaps);
        } catch (Exception ex) {
            log.error("L110221 : Failed to remove trx.", ex);
        }
    }

    /**
     * This function runs heavy infra.
     */
    public void runInfraHeavy(String bsName) {
        try {
            String addr = getBsAddr(bsName);
            basestationProxy.invokeHeavyInfraCommand(addr);
        } catch (Exception ex) {
            log.error("L110222 : Failed to run infra heavy.", ex);
        }
    }

    /**
     * Returns the address of the first basestation whose name matches exactly and
     * case-sensitively, or null if there is none; unlike add and edit, it does not upper-case the
     * name.
     */
    private String getBsAddr(String bsName) {
        String addr = null;
        for (BasestationInfo bs : getBasestations()) {
            if (bs.getName().equals(bsName)) {
                addr = bs.getAddress().getAddress();
                break;
            }
        }
        return addr;
    }

    public void saveTransceiverLocations(Map<String, TransceiverLocation> transceiverLocations) {
        // Each entry is passed to updateTrxLocation as its key and location.
        transceiverLocations.forEach(infrastructureService::updateTrxLocation);
        long numTransceiversWithPosition =
                transceiverLocations.values().stream()
                        .filter(location -> location.getPosition() != null)
                        .count();
        // Only the locations in this call are counted; for example, with 10 transceivers in total,
        // a map holding 10 positioned locations removes the alert, while 9 leaves it in place.
        if (numTransceiversWithPosition == getAllTransceivers().size()) {
            alertService.removeAlert(new ServerAlert(AlertSeverity.WARNING, AlertName.Infrastructure, true,
                                                     "alert.message.missingTrxPosition"));
        }
    }
}
