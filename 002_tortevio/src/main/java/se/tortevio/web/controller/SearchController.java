/*
 * Handles the search page's actions on labels, each given either as a list of barcodes or applied
 * to all matches. The actions delete failed unlinks, unlink labels and force updates. Barcode
 * lists arrive as the repeated "barcodes[]" parameter. The per-barcode loops log a failure for one
 * barcode and go on with the rest, and these endpoints answer "success" whatever happened to
 * individual barcodes.
 */
package se.tortevio.web.controller;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.exception.InvalidBarcodeException;
import se.tortevio.basesupport.pojo.exception.LinkError;
import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.esl.type.UnknownDeviceTypeException;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.search.SearchService;
import se.tortevio.serverapi.search.SearchType;
import se.tortevio.struts.actions.SearchAction;

@Controller
@RequestMapping(value = "/search")
@Secured("ROLE_PAGE_SEARCH")
public class SearchController {

	private static final Logger log = LogManager.getLogger(SearchController.class);

	private final PricerLabelService pricerLabelService;
	private final SearchService searchService;

	@Autowired
	public SearchController(PricerLabelService pricerLabelService,
							SearchService searchService) {
		this.pricerLabelService = pricerLabelService;
		this.searchService = searchService;
	}

	@RequestMapping("")
	public String index(HttpServletRequest request) {
		return "Search";
	}

	@RequestMapping(value = "/deleteUnlinked", method = RequestMethod.POST)
	public @ResponseBody String deleteUnlinked(HttpServletRequest request,
												@RequestParam(value = "barcodes[]") List<String> barcodes) {
		for (String barcode : barcodes) {
			try {
				// Each string is wrapped in ESLBarcode. An invalid barcode or unknown device type
				// is logged under E110170 and skipped.
				pricerLabelService.removeFailedUnlink(new ESLBarcode(barcode));
			} catch (InvalidBarcodeException | UnknownDeviceTypeException ex) {
				log.error("E110170 : Delete failed.", ex);
			}
		}

		return "success";
	}

	@RequestMapping(value = "/deleteAllUnlinked", method = RequestMethod.POST)
	public @ResponseBody String deleteAllUnlinked(HttpServletRequest request) {
		pricerLabelService.removeAllFailedUnlink();

		return "success";
	}

	@RequestMapping(value = "/unlink", method = RequestMethod.POST)
	public @ResponseBody String unlink(HttpServletRequest request,
										@RequestParam(value = "barcodes[]") List<String> barcodes) {
		for (String barcode : barcodes) {
			try {
				// Unlinks the barcode, passing null for both middle arguments and 0 for the last.
				pricerLabelService.unlink(new ESLBarcode(barcode), null,
						null, 0);
			} catch (LinkError ex) {
				// A LinkError for one barcode is logged under E110166, and the loop moves on to
				// the next.
				log.error("E110166 : Unlink failed.", ex);
			}
		}

		return "success";
	}

	@RequestMapping(value = "/unlinkAll", method = RequestMethod.POST)
	public @ResponseBody String unlinkAll(HttpServletRequest request) {
		searchService.unlinkAllWithoutResponse();

		return "success";
	}

	@RequestMapping(value = "/forceUpdate", method = RequestMethod.POST)
	public @ResponseBody String forceUpdate(HttpServletRequest request,
											@RequestParam(value = "barcodes[]") List<String> barcodes) {
		for (String barcode : barcodes) {
			// Delegates to a static method on SearchAction, with no exception handling here, so
			// any exception it throws ends the loop and the request.
			SearchAction.forceUpdate(barcode);
		}

		return "success";
	}

	@RequestMapping(value = "/forceUpdateAll", method = RequestMethod.POST)
	public @ResponseBody String forceUpdateAll(@RequestParam(value = "searchNumber") Integer searchNumber,
											@RequestParam(value = "searchWord") String searchWord) {
		// Returns "failure" without acting when searchNumber is null. Otherwise the number is
		// mapped to a SearchType, and every result of that search with searchWord is
		// force-updated.
		if (searchNumber != null) {
			SearchType searchType = SearchType.bySearchNumber(searchNumber);

			searchService.forceUpdateBySearch(searchType, searchWord);

			return "success";
		}

		return "failure";
	}
}
