/*
 * Shows and saves the store information and registers the server for ESL security, either locally
 * with a registration key or remotely with account credentials. Saving also copies the store name
 * and statistics flag into system parameters. Both registration paths proceed only while
 * ESL_SECURITY_LEVEL is 0 or below, and on success set it to 1 (local) or 2 (remote). Once either
 * succeeds, both endpoints answer with the already-registered message. The registration endpoints
 * carry their own @Secured role besides the class-level one.
 */
package se.tortevio.web.controller;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.commons.enums.RegistrationStatus;
import se.tortevio.esl.security.EslSecurityService;
import se.tortevio.jpa.entity.storeinformation.StoreInformation;
import se.tortevio.serverapi.exception.SystemParameterValidationException;
import se.tortevio.statistics.StatisticsService;
import se.tortevio.storeinformation.StoreInformationService;
import se.tortevio.web.service.StoreConfigurationService;
import se.tortevio.web.service.SystemParametersService;
import se.tortevio.web.service.navigator.PricerClientPage;
import se.tortevio.web.util.CachingRmiMessageSource;

@Controller
@RequestMapping("/StoreConfiguration")
@Secured("ROLE_PAGE_STORE_CONFIG")
public class StoreConfigurationController {

	private static final Logger log = LogManager.getLogger(StoreConfigurationController.class);

	private final StoreConfigurationService storeConfigurationService;
	private final SystemParametersService systemParametersService;
	private final CachingRmiMessageSource messageSource;
	private final StoreInformationService storeInformationService;
	private final StatisticsService statisticsService;
	private final EslSecurityService eslSecurityService;

	@Autowired
	public StoreConfigurationController(StoreConfigurationService storeConfigurationService,
			SystemParametersService systemParametersService, CachingRmiMessageSource messageSource,
			StoreInformationService storeInformationService, StatisticsService statisticsService,
			EslSecurityService eslSecurityService) {
		this.storeConfigurationService = storeConfigurationService;
		this.systemParametersService = systemParametersService;
		this.messageSource = messageSource;
		this.storeInformationService = storeInformationService;
		this.statisticsService = statisticsService;
		this.eslSecurityService = eslSecurityService;
	}

	@RequestMapping(method = RequestMethod.GET)
	public ModelAndView getStoreInformation() {
		// The model key "storeInformation" matches the @ModelAttribute name on the POST handler,
		// so the form binds back into the same object.
		return new ModelAndView("StoreConfiguration", "storeInformation", storeConfigurationService.getStoreInformation());
	}

	@RequestMapping(method = RequestMethod.POST)
	public String postStoreInformation(@ModelAttribute("storeInformation") StoreInformation storeInformation,
			BindingResult errors) {

		// If saving fails, the page is reloaded without touching any system parameter; the error
		// is only logged.
		try {
			storeConfigurationService.saveStoreInformation(storeInformation);
		} catch (RemoteException e) {
			log.error("L44532 : Error when saving store information", e);
			return "redirect:" + PricerClientPage.PAGE_STORE_CONFIG.getHref();
		}

		// The stored name is read first so STORE_NAME is written only when the submitted name
		// differs.
		String oldStoreName = (String) systemParametersService.getSystemParameter(SystemParameters.STORE_NAME);
		String newStoreName = storeInformation.getStoreName();

		if (!oldStoreName.equals(newStoreName)) {
			systemParametersService.setSystemParameter(SystemParameters.STORE_NAME, newStoreName);
		}

		// Unlike the name, the statistics flag is written on every save, as the text "true" or
		// "false".
		systemParametersService.setSystemParameter(SystemParameters.STATISTICS_ENABLED,
				Boolean.toString(storeInformation.isStatisticsEnabled()));

		return "redirect:" + PricerClientPage.PAGE_STORE_CONFIG.getHref();
	}

	@Secured("ROLE_TASK_SECURITY_CONFIG")
	@RequestMapping(value = "/security/local", method = RequestMethod.POST)
	@ResponseBody
	public String localRegister(
			Locale locale,
			@RequestParam("registrationKey") String registrationKey) {

		// A level of 0 or below means not yet registered; with level 1 or 2 nothing is changed.
		if ((Integer) systemParametersService.getSystemParameter(SystemParameters.ESL_SECURITY_LEVEL) <= 0) {
			try {
				// The key is stored before the level, so if its validation fails the level change
				// is skipped and the server stays unregistered.
				systemParametersService.setSystemParameter(SystemParameters.REGISTRATION_KEY, registrationKey.trim());
				systemParametersService.setSystemParameter(SystemParameters.ESL_SECURITY_LEVEL, "1");
			} catch (SystemParameterValidationException e) {
				return messageSource.getMessage("security.registrationFailed", null, locale);
			}
			
			return messageSource.getMessage("security.registrationComplete", null, locale);
			
		} else {
			return messageSource.getMessage("security.alreadyRegistered", null, locale);
		}
	}

	@Secured("ROLE_TASK_SECURITY_CONFIG")
	@RequestMapping(value = "/security/remote", method = RequestMethod.POST)
	@ResponseBody
	public String cloudRegister(
			Locale locale,
			@RequestParam("securityUsername") String securityUsername,
			@RequestParam("securityPassword") String securityPassword)
					throws IOException {

		StoreInformation storeInformation;
		// Store information is fetched before any check; any failure is logged and rethrown as
		// RemoteException, which is an IOException and so fits the method's throws clause.
		try {
			storeInformation = storeInformationService.getStoreInformation();
		} catch (Exception e) {
			log.error("L44373 : Problem when getting store information.", e);
			throw new RemoteException("Failed to get Store Information");
		}

		// Without registered store information the endpoint returns at once, before reading or
		// changing the security level.
		if (!storeConfigurationService.hasRegisteredStoreInformation()) {
			return messageSource.getMessage("security.configureSecurityDisabled", null, locale);

		}

		if ((Integer) systemParametersService.getSystemParameter(SystemParameters.ESL_SECURITY_LEVEL) <= 0) {
			// The store UUID, store name, credentials, the level 2 and the store information as
			// JSON are all passed to registerServer.
			String uuid = (String) systemParametersService.getSystemParameter(SystemParameters.STORE_UUID);
			ObjectMapper mapper = new ObjectMapper();
			// A JSON serialization failure is an IOException and propagates to the caller.
			String storeInfo = mapper.writeValueAsString(storeInformation);

			RegistrationStatus status = eslSecurityService.registerServer(uuid, storeInformation.getStoreName(),
					securityUsername, securityPassword, 2, storeInfo);
			
			// Only on OK are the username recorded and the level raised to 2, and only then are
			// statistics sent; the password is not stored. AUTHENTICATION_ERROR gets its own
			// message and every other status the generic failure.
			if (status == RegistrationStatus.OK) {
				systemParametersService.setSystemParameter(SystemParameters.SECURITY_REGISTRATION, securityUsername);
				systemParametersService.setSystemParameter(SystemParameters.ESL_SECURITY_LEVEL, "2");
				statisticsService.sendStatistics();
				return messageSource.getMessage("security.registrationComplete", null, locale);
			} else if (status == RegistrationStatus.AUTHENTICATION_ERROR) {
				return messageSource.getMessage("security.registrationAuthFail", null, locale);
			} else {
				return messageSource.getMessage("security.registrationFailed", null, locale);
			}
		} else {
			return messageSource.getMessage("security.alreadyRegistered", null, locale);
		}
	}
}
