// Stand-in for the ESL server's reports: a report is a template file in
// <home>/R3Server/Reports/JasperReport/templates; generating one fills in the date, the store and the
// current alerts and writes the result as a PDF beside the folder, returning the result's file name.
package se.tortevio.report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.basesupport.util.SystemParameters;
import se.tortevio.dbaccess.util.SystemParameter;
import se.tortevio.esl.server.ServerAlertService;

@Service
public class ReportService {

    @Autowired
    private SystemParameter systemParameter;
    @Autowired
    private ServerAlertService alertService;

    private File folder() {
        return new File(R3ServerFileUtil.R3Folder.PRICER_HOME.getFolder(), "R3Server/Reports/JasperReport");
    }

    public List<String> getReportNames() {
        String[] names = new File(folder(), "templates").list();
        return names == null ? List.of() : Arrays.stream(names).sorted().collect(Collectors.toList());
    }

    public String generateReportUsingDefaultLocale(String reportName) throws ReportException {
        return generateNewReport(reportName, Locale.getDefault());
    }

    public String generateNewReport(String reportName, Locale locale) throws ReportException {
        File template = new File(folder(), "templates/" + reportName);
        if (!getReportNames().contains(reportName)) {
            throw new ReportException("Unknown report " + reportName);
        }
        try {
            String alerts = alertService.getServerAlerts().stream()
                    .map(a -> a.getSeverity() + " " + a.getName())
                    .collect(Collectors.joining("\n"));
            String report = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8)
                    .replace("${date}", new SimpleDateFormat("yyyy-MM-dd HH:mm", locale).format(new Date()))
                    .replace("${store}", String.valueOf(systemParameter.getSystemParameters().get(SystemParameters.STORE_NAME)))
                    .replace("${alerts}", alerts);
            String resultName = reportName + "_" + System.currentTimeMillis() + ".pdf";
            Document document = new Document();
            try (FileOutputStream out = new FileOutputStream(new File(folder(), resultName))) {
                PdfWriter.getInstance(document, out);
                document.open();
                for (String line : report.split("\n")) {
                    document.add(new Paragraph(line));
                }
                document.close();
            }
            return resultName;
        } catch (IOException | DocumentException e) {
            throw new ReportException("Could not generate " + reportName + ": " + e.getMessage());
        }
    }
}
