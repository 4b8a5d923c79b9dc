// Stand-in for the ESL server's stored file: its kind, name, content type, date and bytes.
package se.tortevio.basesupport.pojo.file;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class FileContentWrapper {

    private final FileType type;
    private final String name;
    private final String contentType;
    private final Date date;
    private final String description;
    private final byte[] data;

    public FileContentWrapper(FileContentWrapper file, String name) {
        this(file.type, name, file.contentType, file.date, file.description, file.data);
    }
}
