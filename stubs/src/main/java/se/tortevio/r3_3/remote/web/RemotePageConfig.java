// Stand-in for the ESL server's transferable page configuration entry, as saved for a web page.
package se.tortevio.r3_3.remote.web;

import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.commons.web.PageConfiguration;

@Data
@NoArgsConstructor
public class RemotePageConfig implements PageConfiguration {

    private String pageName;
    private String name;
    private Type type;
    private Integer order;
    private boolean visible;
    private boolean itemData;
    private boolean editable;

    public RemotePageConfig(PageConfiguration configuration) {
        this(configuration.getPageName(), configuration.getName(), configuration.getType(), configuration.getOrder(),
                configuration.isVisible(), configuration.isItemData(), configuration.isEditable());
    }

    private RemotePageConfig(String pageName, String name, Type type, Integer order, boolean visible, boolean itemData, boolean editable) {
        this.pageName = pageName;
        this.name = name;
        this.type = type;
        this.order = order;
        this.visible = visible;
        this.itemData = itemData;
        this.editable = editable;
    }
}
