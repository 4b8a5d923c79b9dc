// Stand-in for the ESL server's transmission diagnostics: writes the base stations, their last
// command and their transceivers to R3Server/logs/diagnostics.txt in the home folder, where the log
// viewer shows it.
package se.tortevio.bootloader.diagnostics;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.infrastructure.BasestationInfo;
import se.tortevio.basesupport.pojo.infrastructure.TransceiverInfo;
import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.infrastructure.InfrastructureService;

@Service
public class DiagnosticsService {

    @Autowired
    private InfrastructureService infrastructureService;

    public void generateTransmissionDiagnostics() {
        List<String> lines = new ArrayList<>();
        lines.add("Transmitting: " + infrastructureService.isAnyTrxGroupTransmitting());
        for (BasestationInfo bs : infrastructureService.getAllBasestationInfos()) {
            lines.add("Base station " + bs.getName() + " at " + bs.getAddress().getAddress() + ", last command: " + bs.getLastCommand());
            for (TransceiverInfo trx : infrastructureService.getTransceivers(bs.getName())) {
                lines.add("  transceiver " + trx.getHwid() + " port " + trx.getAddress().getPortNo()
                        + " cable " + trx.getAddress().getCableIndex() + ", location: " + trx.getLocation());
            }
        }
        File logs = new File(R3ServerFileUtil.R3Folder.PRICER_HOME.getFolder(), "R3Server/logs");
        logs.mkdirs();
        try {
            Files.write(new File(logs, "diagnostics.txt").toPath(), lines);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
