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
        pageName = configuration.getPageName();
        name = configuration.getName();
        type = configuration.getType();
        order = configuration.getOrder();
        visible = configuration.isVisible();
        itemData = configuration.isItemData();
        editable = configuration.isEditable();
    }
}
