// Stand-in for the ESL server's folders: the server's home folder is the stand-in's data folder,
// named by the setting tortevio.home (default: the working folder). What reaches the server from
// outside systems is read from JSON files there.
package se.tortevio.basesupport.util;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class R3ServerFileUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public enum R3Folder {
        PRICER_HOME;

        public File getFolder() {
            File folder = new File(System.getProperty("tortevio.home", ".")).toPath().toAbsolutePath().normalize().toFile();
            folder.mkdirs();
            return folder;
        }
    }

    /**
     * Reads the JSON array in the data folder's file of that name; a missing file gives an empty list.
     */
    public static <T> List<T> readDataFile(String name, Class<T> type) {
        File file = new File(R3Folder.PRICER_HOME.getFolder(), name);
        if (!file.isFile()) {
            return new ArrayList<>();
        }
        try {
            return MAPPER.readValue(file, MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, type));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + file, e);
        }
    }
}
