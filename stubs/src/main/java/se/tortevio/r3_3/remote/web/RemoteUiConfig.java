// Stand-in for the ESL server's transferable UI configuration entry.
package se.tortevio.r3_3.remote.web;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import se.tortevio.commons.web.UiConfiguration;

@Data
@NoArgsConstructor
public class RemoteUiConfig implements UiConfiguration {

    private Category category;
    private String key;
    private List<String> value = new ArrayList<>();
    private UiConfiguration defaultValue;

    public RemoteUiConfig(UiConfiguration configuration) {
        this.category = configuration.getCategory();
        this.key = configuration.getKey();
        this.value = new ArrayList<>(configuration.getValue());
        this.defaultValue = configuration.getDefaultValue();
    }
}
