// Stand-in for the ESL server's link to the base stations: a command is recorded on the base station
// at that address as its last command; unassigned transceivers leave their base station. No device is
// contacted.
package se.tortevio.infrastructure.basestation;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.infrastructure.BasestationAddress;
import se.tortevio.basesupport.pojo.infrastructure.BasestationInfo;
import se.tortevio.basesupport.pojo.infrastructure.TransceiverInfo;
import se.tortevio.infrastructure.InfrastructureService;
import se.tortevio.infrastructure.basestation.ir.to_remove.TransceiverAddressHWIDMap;

@Service
public class BasestationProxy {

    @Autowired
    private InfrastructureService infrastructureService;

    public void rebootBasestation(String address) {
        find(address).setLastCommand("reboot");
    }

    public void invokeHeavyInfraCommand(String address) {
        find(address).setLastCommand("infraHeavy");
    }

    public void unassignTransciever(BasestationAddress address, Set<TransceiverAddressHWIDMap> transceivers) {
        for (TransceiverInfo trx : infrastructureService.getTransceivers(find(address.getAddress()).getName())) {
            if (transceivers.contains(new TransceiverAddressHWIDMap(trx.getAddress(), trx.getHwid()))) {
                trx.setBasestation(null);
            }
        }
    }

    private BasestationInfo find(String address) {
        return infrastructureService.getAllBasestationInfos().stream()
                .filter(bs -> bs.getAddress().getAddress().equals(address)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No base station at " + address));
    }
}
