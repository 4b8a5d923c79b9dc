// Stand-in for the ESL server's remote form of a text file adapter configuration, named as the
// configuration page names its fields.
package se.tortevio.r3_3.remote;

import java.util.ArrayList;
import java.util.Map;

import lombok.Data;

@Data
public class RemoteConfigData {
    private Integer tabId;
    private boolean deleteFileFlag;
    private ArrayList<RemoteFieldProperty> fieldProperties;
    private String fieldSeperator;
    private String fileNamePattern;
    private int fileType;
    private Map<String, String> itemPropertyFieldExpressionMap;
    private String numberOfFieldsPerRow;
    private String preProcessingFileName;
    private String postProcessingFileName;
    private String sourceFilePath;
    private int startProcessingOnLineNo;
    private int fieldType;
    private int scanMethod;
    private int scanInterval;
    private String ftpDirectory;
    private String ftpUsername;
    private String ftpPassword;
    private int delayUntilDeletion;
    private String tabAlias;
}
