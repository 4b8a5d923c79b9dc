// Stand-in for the ESL server's configuration export (PRC): the saved export configurations, kept in
// memory beside the built-in ones; an export is a zip file in <home>/R3Server/prc holding a list of
// the chosen parts and database tables and the chosen files of the home folder, and is recorded in
// the history. The custom database tables are read at start from customTables.json in the data folder.
package se.tortevio.prc_new;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.prc.PricerPrcConfiguration;
import se.tortevio.basesupport.pojo.prc.PricerPrcConfiguration.PrcConfigName;
import se.tortevio.basesupport.pojo.prc.PricerPrcConfiguration.PrcType;
import se.tortevio.basesupport.pojo.prc.PrcHistory;
import se.tortevio.basesupport.util.R3ServerFileUtil;

@Service
public class PrcService {

    private final Map<String, PricerPrcConfiguration> configurations = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final List<PrcHistory> history = new ArrayList<>();
    private final List<String> customTables = R3ServerFileUtil.readDataFile("customTables.json", String.class);

    public synchronized Collection<PricerPrcConfiguration> getPrcConfigurations(PrcType type) throws RemoteException {
        List<PricerPrcConfiguration> found = new ArrayList<>();
        for (PrcConfigName builtIn : PrcConfigName.values()) {
            if (type == null || builtIn.getType() == type) {
                found.add(new PricerPrcConfiguration(builtIn.getHeaderName(), builtIn.getDescription(), builtIn.getType()));
            }
        }
        configurations.values().stream().filter(c -> type == null || c.getType() == type).forEach(found::add);
        return found;
    }

    public synchronized void savePrcConfiguration(PricerPrcConfiguration configuration) {
        configurations.put(configuration.getName(), configuration);
    }

    public synchronized void deletePrcConfiguration(PricerPrcConfiguration configuration) throws RemoteException {
        configurations.remove(configuration.getName());
    }

    public List<String> getCustomTables() {
        return new ArrayList<>(customTables);
    }

    public synchronized List<PrcHistory> getHistory() {
        return new ArrayList<>(history);
    }

    public synchronized File generatePrc(PricerPrcConfiguration configuration, boolean scheduled) {
        if (configuration.getChoices().isEmpty() && configuration.getExtraDbTables().isEmpty() && configuration.getExtraFiles().isEmpty()) {
            throw new IllegalArgumentException("Nothing to export in " + configuration.getName());
        }
        Path home = R3ServerFileUtil.R3Folder.PRICER_HOME.getFolder().toPath();
        File folder = home.resolve("R3Server/prc").toFile();
        folder.mkdirs();
        File file = new File(folder, configuration.getName() + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".prc");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("configuration.txt"));
            zip.write(("name=" + configuration.getName() + "\ndescription=" + configuration.getDescription() + "\ntype=" + configuration.getType()
                    + "\nparts=" + configuration.getChoices() + "\ntables=" + configuration.getExtraDbTables() + "\n").getBytes(StandardCharsets.UTF_8));
            for (File extra : configuration.getExtraFiles()) {
                List<Path> files;
                try (Stream<Path> walk = Files.walk(extra.toPath())) {
                    files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
                }
                for (Path path : files) {
                    zip.putNextEntry(new ZipEntry(home.relativize(path.normalize()).toString()));
                    Files.copy(path, zip);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        history.add(new PrcHistory(configuration.getName(), file.getName(), new Date()));
        return file;
    }
}
