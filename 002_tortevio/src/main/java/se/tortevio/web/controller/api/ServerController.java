/*
 * Exposes admin and maintenance actions under api/server as a Spring MVC controller, where each
 * endpoint forwards one call to an injected service and returns nothing or a small value. Access
 * is split by role. Restart and key-code digits need ROLE_USER_MANAGEMENT, and the label,
 * transmission, calibration, statistics and diagnostics triggers need ROLE_PAGE_ADVANCED. Ping
 * carries no role. The services are set once in the constructor and kept in final fields, and no
 * other state is shared between requests.
 */
package se.tortevio.web.controller.api;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.transmission.TransmissionPriority;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.bootloader.diagnostics.DiagnosticsService;
import se.tortevio.esl.server.ServiceWrapperService;
import se.tortevio.plframetransmission.CalibrationService;
import se.tortevio.plframetransmission.TransmissionRequestService;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.statistics.StatisticsService;
import se.tortevio.web.service.SystemParametersService;
import se.tortevio.web.util.NumKeyCodeDigits;

@Controller
@RequestMapping("api/server")
public class ServerController {
	private static final Logger log = LogManager.getLogger(ServerController.class);

	// ------------- Fields -------------
	private final ServiceWrapperService serviceWrapperService;
	private final StatisticsService statisticsService;
	private final CalibrationService calibrationService;
	private final SystemParametersService systemParametersService;
	private final PricerLabelService pricerLabelService;
	private final TransmissionRequestService transmissionRequestService;
	private final DiagnosticsService diagnosticsService;

	// ------------- Constructors -------------
	@Autowired
	public ServerController(ServiceWrapperService serviceWrapperService, StatisticsService statisticsService, CalibrationService calibrationService, SystemParametersService systemParametersService, PricerLabelService pricerLabelService, TransmissionRequestService transmissionRequestService, DiagnosticsService diagnosticsService) {
		this.serviceWrapperService = serviceWrapperService;
		this.statisticsService = statisticsService;
		this.calibrationService = calibrationService;
		this.systemParametersService = systemParametersService;
		this.pricerLabelService = pricerLabelService;
		this.transmissionRequestService = transmissionRequestService;
		this.diagnosticsService = diagnosticsService;
	}

	// ------------- Restart server -------------

	@PostMapping("/restart")
	@ResponseBody
	@Secured("ROLE_USER_MANAGEMENT")
	public void restart() {
		// The restart runs on a new Timer thread after 500 ms. This lets the handler return and
		// its empty response be written before restartService runs. Calling it inline would start
		// the restart while this request is still being served.
		new Timer().schedule(new TimerTask() {
			@Override
			public void run() {
				serviceWrapperService.restartService();
			}
		}, 500);
	}

	@GetMapping("/ping")
	@ResponseBody
	public String ping(){
		return "OK";
	}

	@GetMapping("/num-key-code-digits")
	@ResponseBody
	@Secured("ROLE_USER_MANAGEMENT")
	public NumKeyCodeDigits numKeyCodeDigits() {
		String defaultKeyCode = pricerLabelService.getDefaultKeyCode();
		
		// The SmartTag view flag picks the digit count: true returns "2" and false returns "4",
		// and both are paired with the default key code read above. The parameter is unboxed from
		// Boolean, so it must be a non-null Boolean.
		if((Boolean) systemParametersService.getSystemParameter(SystemParameters.SHOW_VIEW_SMARTTAG_ENABLE)) {
			return new NumKeyCodeDigits("2", defaultKeyCode);
		} else {
			return new NumKeyCodeDigits("4", defaultKeyCode);
		}	
	}

	// ------------- Debug Services -------------

	@PostMapping("/refresh-all-esls")
	@ResponseBody
	@Secured("ROLE_PAGE_ADVANCED")
	public void refreshAllEsls() {
		pricerLabelService.refreshAllLabels(true);
	}

	@PostMapping("/forced-update")
	@ResponseBody
	@Secured("ROLE_PAGE_ADVANCED")
	public void forcedUpdate(){
		pricerLabelService.forceUpdateAll(TransmissionPriority.Update);
	}

	@PostMapping("/full-roaming")
	@ResponseBody
	@Secured("ROLE_PAGE_ADVANCED")
	public void fullRoaming() {
		transmissionRequestService.executeFullRoaming();
	}

	/**
	 * The {keyCode:.+} pattern makes Spring bind the whole last path segment, dots included. A
	 * code such as ab.cd is therefore not cut at the dot as if it ended in a file extension.
	 */
	@PostMapping("/update-key-code/{keyCode:.+}")
	@ResponseBody
	@Secured("ROLE_PAGE_ADVANCED")
	public void updateKeyCode(@PathVariable String keyCode) {
		pricerLabelService.updateESLKeyCode(keyCode);
	}

	@PostMapping("/force-recalibrate")
	@ResponseBody
	@Secured("ROLE_PAGE_ADVANCED")
	public void forceRecalibrate() {
		calibrationService.setCalibrationRequired();
	}

	@PostMapping("/send-stats")
	@ResponseBody
	@Secured("ROLE_PAGE_ADVANCED")
	public void sendStats() {
		statisticsService.sendStatistics();
	}

	@PostMapping("/generate-diagnostics")
	@ResponseBody
	@Secured("ROLE_PAGE_ADVANCED")
	public void generateDiagnostics() {
		diagnosticsService.generateTransmissionDiagnostics();
	}
}
