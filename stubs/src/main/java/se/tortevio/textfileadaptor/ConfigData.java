// Stand-in for the ESL server's text file adapter: the configuration of one adapter, where and how
// it reads item files.
package se.tortevio.textfileadaptor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Data;
import se.tortevio.esl.item.itemproperty.ItemPropertyService;

@Data
public class ConfigData {
    private ItemPropertyService itemPropService;
    private int tabId;
    private boolean deleteProcessedFiles;
    private ArrayList<FieldProperty> fieldProperties = new ArrayList<>();
    private String fieldSeparator;
    private String fileNamePattern;
    private int fileType;
    private String numberOfFieldsPerRow;
    private String preProcessExecutable;
    private String postProcessExecutable;
    private int recordFormat;
    private String scanFolderPath;
    private int startLineNumber;
    private int scanMethod;
    private int scanInterval;
    private String ftpDirectory;
    private String ftpUsername;
    private String ftpPassword;
    private int delayUntilDeleteProcessedFiles;
    private String tabAlias;

    /**
     * Item property name to the expression of the field it is read from.
     */
    public Map<String, String> getItemPropertyFieldExpressionMap() {
        Map<String, String> map = new LinkedHashMap<>();
        fieldProperties.forEach(f -> map.put(f.getItemProperty(), f.getFieldExpression()));
        return map;
    }
}
