// Stand-in for the ESL server's label calibration: a required calibration is recorded and logged; no
// label is contacted.
package se.tortevio.plframetransmission;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class CalibrationService {

    private static final Logger log = LogManager.getLogger(CalibrationService.class);

    private volatile Date calibrationRequired;

    public void setCalibrationRequired() {
        calibrationRequired = new Date();
        log.info("Calibration of the labels required since {}", calibrationRequired);
    }
}
