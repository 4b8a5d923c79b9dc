/*
 * Exposes web login tokens over HTTP and returns each result as the plain response body. A token
 * is issued for a username and password passed as request parameters. A persistent token is issued
 * only to a caller with ROLE_USER, for the name of the current authentication. A username and
 * persistent token pair can be checked, with the answer written as "true" or "false".
 */
package se.tortevio.web.controller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.web.service.WebLoginTokenService;

@Controller
@RequestMapping("/loginToken")
public class LoginTokenController {
	
	@Autowired
	private WebLoginTokenService webLoginTokenService;

	@RequestMapping("")
	@ResponseBody
	public String getToken( @RequestParam String username, @RequestParam String password ) {
		return webLoginTokenService.getToken( username, password );
	}
	
	@RequestMapping("/getPersistentToken")
	@ResponseBody
	@Secured("ROLE_USER")
	public String getPersistentToken() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		// The username comes from the security context, so callers receive a persistent token only
		// for themselves.
		String username = auth.getName();
		return webLoginTokenService.getPersistentToken( username );
	}

	@RequestMapping("/validatePersistentToken")
	@ResponseBody
	public String validatePersistentToken( @RequestParam String username, @RequestParam String token ) {
		return Boolean.toString( webLoginTokenService.validatePersistentToken( username, token ) );
	}

}
