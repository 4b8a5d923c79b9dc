/*
 * Returns every message for the request locale as a single map under api/messages, so a client can
 * fetch all its texts in one call. Only the class-level ROLE_USER guards it.
 */
package se.tortevio.web.controller.api;

import static org.springframework.web.bind.annotation.RequestMethod.GET;

import java.util.Locale;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.web.service.MessageResourceService;

@Controller
@RequestMapping(value="api/messages")
@Secured("ROLE_USER")
public class MessageController {
    private static final Logger log = LogManager.getLogger(MessageController.class);

    private MessageResourceService messageService;

    @Autowired
    public MessageController(MessageResourceService messageService) {
        this.messageService = messageService;

    }
    @RequestMapping(value = "", method = GET)
    @ResponseBody
    public Map<String, String> getMessages(Locale locale) {
        return messageService.getAllMessages(locale);
    }
}
