/*
 * Drives the cloud registration page, which the class-level annotation limits to holders of the
 * cloud-config page role. The index shows whether store information is registered and any error
 * passed in the query. register-server sends the submitted cloud credentials to the cloud API
 * service, saves the user name as a system parameter on success, and redirects back to the index.
 * ping-server returns the cloud service's reply as plain text.
 */
package se.tortevio.web.controller;

import com.google.common.base.Strings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.esl.cloud.CloudApiService;
import se.tortevio.esl.cloud.ServerRegistrationResponse;
import se.tortevio.web.service.StoreConfigurationService;
import se.tortevio.web.service.SystemParametersService;

@Controller
@RequestMapping(value = "/cloud-registration")
@Secured("ROLE_PAGE_CLOUD_CONFIG")
public class CloudRegistrationController {
    private static final Logger log = LogManager.getLogger(CloudRegistrationController.class);

    private final SystemParametersService systemParametersService;
    private final StoreConfigurationService storeConfigurationService;
    private final CloudApiService cloudApiService;

    @Autowired
    public CloudRegistrationController(SystemParametersService systemParametersService, StoreConfigurationService storeConfigurationService, CloudApiService cloudApiService) {
        this.systemParametersService = systemParametersService;
        this.storeConfigurationService = storeConfigurationService;
        this.cloudApiService = cloudApiService;
    }

    @RequestMapping(value = "")
    public String index(@RequestParam(value = "error", required = false) String error, Model model) {
        // The error attribute is added only for a non-empty parameter, so a missing or empty value
        // leaves the view with no error.
        model.addAttribute("hasStoreConfiguration", storeConfigurationService.hasRegisteredStoreInformation());
        if(!Strings.isNullOrEmpty(error)) {
            model.addAttribute("error", error);
        }
        return "CloudRegistrationIndex";
    }

    @RequestMapping(value = "/register-server")
    public String registerServer(@RequestParam("cloudUsername") String cloudUserName, @RequestParam("cloudPassword") String cloudPassword, Model model) {
        try {
            ServerRegistrationResponse response = cloudApiService.registerServer(cloudUserName, cloudPassword);
            // Only SUCCESS saves the user name. Every other response leaves the saved registration
            // unchanged, and the response's enum name becomes the message key either way.
            if(response == ServerRegistrationResponse.SUCCESS) {
                systemParametersService.setSystemParameter(SystemParameters.CLOUD_REGISTRATION, cloudUserName);
            }
            model.addAttribute("messageKey", response.name());
        } catch (Exception e) {
            log.error("L44330 : Problem during registration.", e);
            model.addAttribute("messageKey", "exception");
            model.addAttribute("error", "cloudConfig.exception");
        }
        // Whatever the outcome, the client is redirected to the index path under the /control
        // prefix.
        return "redirect:/control/cloud-registration";
    }

    @RequestMapping(value = "/ping-server")
    public @ResponseBody String pingServer(Model model) {
        try {
            // Failures are logged and replaced by a fixed text, so the caller always gets a string
            // body.
            return cloudApiService.pingServer();
        } catch (Exception e) {
            log.error("L45122 : Problem pinging server.", e);
            return "Connection failure";
        }
    }
}
