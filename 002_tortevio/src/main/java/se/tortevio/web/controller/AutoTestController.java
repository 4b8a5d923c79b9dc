/*
 * Maps two GET pages under /autotest. Each returns a fixed view name under autotest/ with no model
 * data and, unlike the article-group controller, no @Secured role check.
 */
package se.tortevio.web.controller;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/autotest")
public class AutoTestController {
	@RequestMapping(value = "/widget", method = RequestMethod.GET)
	public String widget() {
		return "autotest/AutoTestWidget";
	}

	@RequestMapping(value = "/lineOfSight", method = RequestMethod.GET)
	public String lineOfSight() {
		return "autotest/TestLineOfSight";
	}

}
