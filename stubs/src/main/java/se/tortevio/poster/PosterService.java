// Stand-in for the ESL server's poster templates and poster items, kept in memory with the time each
// last changed. A template's model is the ESL model of the same name; a template is in use while a
// switcher rule names it or a poster is linked to its model.
package se.tortevio.poster;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.labelinfo.ESLBarcode;
import se.tortevio.basesupport.pojo.poster.PosterItem;
import se.tortevio.basesupport.pojo.poster.template.PosterSwitcher;
import se.tortevio.basesupport.pojo.poster.template.PosterTemplateBase;
import se.tortevio.eslconfig.configpojo.ESLModel;
import se.tortevio.pricerlabel.plproductmanagement.ESLConfigurationService;

@Service
public class PosterService {

    private final Map<Integer, PosterTemplateBase> templates = new LinkedHashMap<>();
    private final Map<Integer, Long> templateChanged = new HashMap<>();
    private final Map<String, List<PosterItem>> posterItems = new HashMap<>();
    private final Map<String, Integer> posterModels = new HashMap<>();
    private final Map<String, Long> itemsChanged = new HashMap<>();
    private int nextId = 1;

    @Autowired
    private ESLConfigurationService eslConfigurationService;

    public synchronized PosterTemplateBase savePosterTemplate(PosterTemplateBase template, boolean overwrite) {
        if (template.getId() == null || template.getId() == 0) {
            template.setId(nextId++);
        }
        template.setModelId(0);
        for (ESLModel model : eslConfigurationService.getAllModels()) {
            if (model.getName().equals(template.getName())) {
                template.setModelId(model.getId().getId());
            }
        }
        templates.put(template.getId(), template);
        templateChanged.put(template.getId(), System.currentTimeMillis());
        return template;
    }

    public synchronized boolean deletePosterTemplate(int templateId) {
        PosterTemplateBase template = templates.get(templateId);
        for (PosterTemplateBase other : templates.values()) {
            if (other instanceof PosterSwitcher && ((PosterSwitcher) other).getTemplateRules().stream().anyMatch(r -> Integer.valueOf(templateId).equals(r.getTemplateId()))) {
                return false;
            }
        }
        if (template != null && template.getModelId() != 0 && posterModels.containsValue(template.getModelId())) {
            return false;
        }
        templates.remove(templateId);
        return true;
    }

    public synchronized PosterTemplateBase loadPosterTemplate(Integer templateId) {
        return templates.get(templateId);
    }

    public synchronized Collection<PosterTemplateBase> getAllPosterTemplates() {
        return new ArrayList<>(templates.values());
    }

    public synchronized List<PosterItem> getPosterItems(ESLBarcode barcode) {
        return new ArrayList<>(posterItems.getOrDefault(barcode.getBarcode(), new ArrayList<>()));
    }

    /**
     * Keeps the items a poster shows and the model it is linked with, as the label service links them.
     */
    public synchronized void setPosterItems(String barcode, List<PosterItem> items, int modelId) {
        posterItems.put(barcode, new ArrayList<>(items));
        posterModels.put(barcode, modelId);
        itemsChanged.put(barcode, System.currentTimeMillis());
    }

    synchronized boolean isItemsChangedSinceTime(String barcode, Long time) {
        return itemsChanged.getOrDefault(barcode, 0L) >= time;
    }

    synchronized boolean isTemplateChangedSinceTime(Integer templateId, Long time) {
        return templateChanged.getOrDefault(templateId, 0L) >= time;
    }
}
