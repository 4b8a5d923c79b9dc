// Stand-in for the ESL server's infrastructure: the base stations the user added, kept in memory, and
// the transceivers the base stations report, read from transceivers.json. A transceiver group
// transmits while a transmission request is pending and a base station has a transceiver.
package se.tortevio.infrastructure;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.misc.InitializationException;
import se.tortevio.basesupport.pojo.infrastructure.BasestationAddress;
import se.tortevio.basesupport.pojo.infrastructure.BasestationInfo;
import se.tortevio.basesupport.pojo.infrastructure.TransceiverInfo;
import se.tortevio.basesupport.pojo.infrastructure.TransceiverLocation;
import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.plframetransmission.TransmissionRequestService;

@Service
public class InfrastructureService {

    private final Map<String, BasestationInfo> basestations = new TreeMap<>();
    private final List<TransceiverInfo> transceivers = R3ServerFileUtil.readDataFile("transceivers.json", TransceiverInfo.class);

    @Autowired
    private TransmissionRequestService transmissionRequestService;

    /** The stand-in knows one kind of base station: one reached at the address the user enters. */
    public List<String> getBasestationTypes() {
        return Collections.singletonList("IP");
    }

    public synchronized List<BasestationInfo> getAllBasestationInfos() {
        return new ArrayList<>(basestations.values());
    }

    public synchronized boolean basestationExists(String name) {
        return basestations.containsKey(name);
    }

    public synchronized boolean basestationExists(BasestationAddress address) {
        return basestations.values().stream().anyMatch(bs -> bs.getAddress().equals(address));
    }

    public synchronized void addBasestation(String name, String address, String alias) throws InitializationException {
        BasestationInfo bs = new BasestationInfo(name);
        bs.setAddress(new BasestationAddress(address));
        bs.setAlias(alias);
        basestations.put(name, bs);
    }

    public synchronized void editBaseStationAlias(String name, String alias) throws InitializationException {
        get(name).setAlias(alias);
    }

    public synchronized void editBaseStationAddress(String name, BasestationAddress address) throws InitializationException {
        get(name).setAddress(address);
    }

    private BasestationInfo get(String name) throws InitializationException {
        BasestationInfo bs = basestations.get(name);
        if (bs == null) {
            throw new InitializationException("No base station " + name);
        }
        return bs;
    }

    public synchronized void removeBasestation(String address) {
        basestations.values().removeIf(bs -> bs.getAddress().getAddress().equals(address));
    }

    public synchronized Collection<TransceiverInfo> getTransceivers(String bsName) {
        return transceivers.stream().filter(trx -> bsName.equals(trx.getBasestation())).collect(Collectors.toList());
    }

    /** The key is the transceiver's hardware id. */
    public synchronized void updateTrxLocation(String hwid, TransceiverLocation location) {
        transceivers.stream().filter(trx -> trx.getHwid().equals(hwid)).forEach(trx -> trx.setLocation(location));
    }

    public synchronized boolean isAnyTrxGroupTransmitting() {
        return transmissionRequestService.hasPendingRequests()
                && basestations.keySet().stream().anyMatch(name -> !getTransceivers(name).isEmpty());
    }
}
