// Stand-in for the ESL server's file store: files are kept in their kind's folder under the data
// folder; the content type follows from the file name.
package se.tortevio.basesupport.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Date;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.pojo.file.FileType;
import se.tortevio.basesupport.util.R3ServerFileUtil.R3Folder;

@Service
public class FileService {

    private static File file(FileType type, String name) {
        return new File(new File(R3Folder.PRICER_HOME.getFolder(), type.getFolder()), name);
    }

    public void storeFile(FileContentWrapper content) {
        File file = file(content.getType(), content.getName());
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), content.getData());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileContentWrapper getFile(FileType type, String name) {
        File file = file(type, name);
        if (!file.isFile()) {
            return null;
        }
        try {
            return new FileContentWrapper(type, name, URLConnection.guessContentTypeFromName(name), new Date(file.lastModified()), null, Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
