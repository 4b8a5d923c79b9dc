/*
 * Serves the reports page and generates a named report on demand. The index lists the report names
 * from the report service, or puts an error message key in the view if listing fails. Generation
 * returns the report text as the response body with status 200, or a localized error message with
 * status 500 on ReportException.
 */
package se.tortevio.web.controller;

import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import se.tortevio.report.ReportException;
import se.tortevio.report.ReportService;
import se.tortevio.web.util.CachingRmiMessageSource;

@Controller
@RequestMapping("/Reports")
@Secured("ROLE_PAGE_REPORTS")
public class ReportController {

    private final CachingRmiMessageSource messageSource;
    private final ReportService reportService;

    @Autowired
    public ReportController(	CachingRmiMessageSource messageSource,
                                ReportService reportService) {
        this.messageSource = messageSource;
        this.reportService = reportService;
    }

    @RequestMapping("")
    public ModelAndView reportIndex() {
        List<String> reportNames;

        try {
            reportNames = reportService.getReportNames();
        }
        catch (Exception e) {
            // Any exception from the listing replaces the "reports" entry with the message key
            // "global.genericUnknownError" under "error".
            return new ModelAndView("ReportIndex", "error", "global.genericUnknownError");
        }

        return new ModelAndView("ReportIndex", "reports", reportNames);
    }

    @RequestMapping(value = "/generateReport", method = RequestMethod.POST)
    public @ResponseBody ResponseEntity<String> generateReport(@RequestParam("reportName") String reportName, Locale locale) {
        String generatedReport;

        try {
            // A null locale falls back to the service's default-locale generation. Otherwise the
            // request's locale is passed through.
            if (locale == null)
                generatedReport = reportService.generateReportUsingDefaultLocale(reportName);
            else
                generatedReport = reportService.generateNewReport(reportName, locale);
        }
        catch (ReportException e) {
            // Only ReportException is turned into a 500 response, and any other exception
            // propagates. The message lookup uses the same locale, even when it is null.
            return new ResponseEntity<>(messageSource.getMessage("report.generateError", null, locale), HttpStatus.INTERNAL_SERVER_ERROR);
        }

        return new ResponseEntity<>(generatedReport, HttpStatus.OK);
    }
}
