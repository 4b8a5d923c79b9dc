/*
 * Serves the entry point that poster devices call with their id. On first contact it creates a
 * configuration; on later calls it records the last contact and the caller's address. A discovered
 * or disconnected poster gets the index page, and a poster with any other status is redirected to
 * /control/posterDesign/view with a version. A ping endpoint returns a plain response body.
 */
package se.tortevio.web.controller;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.UriComponentsBuilder;

import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterConfiguration;
import se.tortevio.basesupport.pojo.poster.PosterStatus;
import se.tortevio.poster.PosterConfigurationService;
import se.tortevio.web.service.PosterService;

@Controller
public class PosterController {

    private final PosterService posterService;
    private final PosterConfigurationService posterConfigService;

    @Autowired
    public PosterController(PosterService posterService, PosterConfigurationService posterConfigService) {
        this.posterService = posterService;
        this.posterConfigService = posterConfigService;
    }

    @RequestMapping("/posterIndex")
    public String posterIndex(Model model, @RequestParam("posterId") String posterId, @RequestParam(value = "posterVersion", required = false) String posterVersion, HttpServletRequest request) {
        // Both values go into the model for the redirect to /control/poster/index, whose posterId
        // parameter is required.
        model.addAttribute("posterId", posterId);
        model.addAttribute("posterVersion", posterVersion);
        return "redirect:/control/poster/index";
    }


    @RequestMapping("/poster/index")
    public String index(Model model, HttpServletRequest request, @RequestParam("posterId") String posterId, @RequestParam(value = "posterVersion", required = false) String posterVersion) {
        model.addAttribute("hwid", posterId);
        try {
            PosterConfiguration posterConfiguration = posterConfigService.getPosterConfiguration(new ESLBarcode(posterId));

            if (posterConfiguration == null) {
                // On first contact a configuration is created with the caller's address and
                // version, and the index page is shown.
                posterService.createPosterConfiguration(new ESLBarcode(posterId), request.getRemoteAddr(), posterVersion);
                return "poster/PosterIndex";
            } else {
                // The requested version replaces the stored one on the loaded object before
                // updateLastContact receives it.
                posterConfiguration.setPosterVersion(posterVersion);
            }

            if (posterConfiguration.getStatus() == PosterStatus.DISCOVERED
                    || posterConfiguration.getStatus() == PosterStatus.DISCONNECTED) {
                posterService.updateLastContact(posterConfiguration, request.getRemoteAddr());
                return "poster/PosterIndex";
            }

            posterService.updateLastContact(posterConfiguration, request.getRemoteAddr());
            // For example, posterId D1234 with no version redirects to
            // /control/posterDesign/view?posterId=D1234&posterVersion=2.0. A1234 with no version
            // redirects with posterId only.
            if (posterVersion == null) {
                // Posters with an id starting with "d" default to version 2.0
                return posterId.toLowerCase().startsWith("d") ?
                        posterDesignViewRedirect(posterId, "2.0") :
                        posterDesignViewRedirect(posterId, null);
            }
            return posterDesignViewRedirect(posterId, posterVersion);
        } catch (Exception exception) {
            // Any exception from the lookup, the creation or the update shows the error view.
            return "poster/error";
        }

    }

    private static String posterDesignViewRedirect(String posterId, String posterVersion) {
        UriComponentsBuilder builder = UriComponentsBuilder.fromPath("/control/posterDesign/view")
                .queryParam("posterId", posterId);
        // A null version leaves the parameter out. encode() percent-encodes the id and the version
        // in the query.
        if (posterVersion != null) {
            builder.queryParam("posterVersion", posterVersion);
        }
        return "redirect:" + builder.build().encode().toUriString();
    }

    @RequestMapping("/poster/ping")
    @ResponseBody
    public String posterPing() {
        // @ResponseBody makes "ok" the response body itself rather than a view name.
        return "ok";
    }
}
