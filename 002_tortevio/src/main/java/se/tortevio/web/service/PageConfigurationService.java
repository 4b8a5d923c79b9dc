/*
 * Merges page layout settings (form fields and table columns) saved on a server with defaults
 * declared as constants of an enum that implements PageConfiguration. getPageConfig builds the
 * merged list once per enum class and caches it. The form and column getters filter that list by
 * type and visibility. saveConfiguration sends only entries that differ from the defaults and then
 * drops the cached list so the next read rebuilds it. The Page enum lists the configurable pages
 * with their flags.
 */
package se.tortevio.web.service;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.r3_3.remote.web.RemotePageConfig;
import se.tortevio.struts.actions.ItemInfoAction;
import se.tortevio.struts.actions.SearchAction;
import se.tortevio.struts.dispatchaction.PLInfoAction;
import se.tortevio.web.controller.BatchReprintController;
import se.tortevio.web.controller.LinkController;
import se.tortevio.web.model.PosterItemPageConfiguration;
import se.tortevio.web.util.PageConfigurationWrapper;

@Service
public class PageConfigurationService {
  private final se.tortevio.webserver.PageConfigurationService pageConfigService;
  /**
   * Set by the constructor, so getInstance returns null until Spring has created this bean.
   */
  private static PageConfigurationService instance;

  /**
   * Each page ties its configuration enum class to four flags; getCategories hands these constants
   * out.
   */
  public enum Page {
    LinkPL(LinkController.LinkPageConfiguration.class, false, true, true, false), SearchItem(SearchAction.SearchItemConfiguration.class, false, false, true, false),
    SearchEsl(SearchAction.SearchEslConfiguration.class, false, false, true, false), PlInfo(PLInfoAction.PlInfoPageConfiguration.class, false, false, true,
        false),
    ItemInfo(ItemInfoAction.ItemInfoPageConfiguration.class, true, false, true, true),
    PrintBatches(BatchReprintController.PrintBatchesPageConfiguration.class, false, false, false, false),
    PosterItem(PosterItemPageConfiguration.class, false, false, true, false);

    Class<? extends Enum<?>> enumClass;
    private boolean editable;
    private boolean itemDataDefault;
    private boolean allowCustomItemProperties;
    private boolean allowOrdering;

    private Page(Class<? extends Enum<?>> enumClass, boolean editable, boolean itemDataDefault, boolean allowCustomItemProperties, boolean allowOrdering) {
      this.enumClass = enumClass;
      this.editable = editable;
      this.itemDataDefault = itemDataDefault;
      this.allowCustomItemProperties = allowCustomItemProperties;
      this.allowOrdering = allowOrdering;
    }

    public Class<? extends Enum<?>> getConfigurationClass() {
      return enumClass;
    }

    public String getName() {
      return this.name();
    }

    public boolean isEditable() {
      return editable;
    }

    public boolean isItemDataDefault() {
      return itemDataDefault;
    }

    public boolean isAllowCustomItemProperties() {
      return allowCustomItemProperties;
    }

    public boolean isAllowOrdering() {
      return allowOrdering;
    }
  }

  /**
   * Keyed by configuration enum class, and guarded by synchronizing on this map itself in both
   * getPageConfig and saveConfiguration.
   */
  private final Map<Class<? extends Enum<?>>, List<PageConfiguration>> cache = new HashMap<>();

  @Autowired
  public PageConfigurationService(se.tortevio.webserver.PageConfigurationService pageConfigService) {
    this.pageConfigService = pageConfigService;
    instance = this;
  }

  public static PageConfigurationService getInstance() {
    return instance;
  }

  public List<PageConfiguration> getPageConfig(Class<? extends Enum<?>> pageConfigEnum) {
    // The whole check, build and store runs under the lock, so two first requests for the same
    // enum build the list only once.
    synchronized (cache) {
      List<PageConfiguration> pageConfiguration = cache.get(pageConfigEnum);

      if (pageConfiguration == null) {
        // The page name comes from the first enum constant, so the enum must have at least one
        // constant and must implement PageConfiguration.
        List<? extends PageConfiguration> serverPageConfiguration = pageConfigService.getPageConfiguration(((PageConfiguration) pageConfigEnum.getEnumConstants()[0]).getPageName());
        Map<String, PageConfiguration> serverPageConfigurationMap = new HashMap<>();

        for (PageConfiguration pc : serverPageConfiguration) {
          // The key joins type and name, so a field and a column with the same name stay separate.
          // Example: a COLUMN named "price" keys as "COLUMNprice" when the type prints as COLUMN.
          serverPageConfigurationMap.put(pc.getType().toString() + pc.getName(), pc);
        }

        Map<String, PageConfiguration> defaultPageConfigurationMap = new HashMap<>();

        for (Enum<?> e : pageConfigEnum.getEnumConstants()) {
          PageConfiguration pc = (PageConfiguration) e;
          defaultPageConfigurationMap.put(pc.getType().toString() + pc.getName(), pc);
        }

        pageConfiguration = new ArrayList<>(pageConfigEnum.getEnumConstants().length);

        // Enum declaration order sets the order of the list. A server entry with the same key
        // replaces the default in that position.
        for (Enum<?> e : pageConfigEnum.getEnumConstants()) {
          PageConfiguration pc = (PageConfiguration) e;
          PageConfiguration serverPageConf = serverPageConfigurationMap.get(pc.getType().toString() + pc.getName());

          if (serverPageConf != null) {
            pageConfiguration.add(new PageConfigurationWrapper(serverPageConf));
          } else {
            pageConfiguration.add(new PageConfigurationWrapper(pc));
          }
        }

        // Server entries with no matching default are appended after all defaults and wrapped with
        // the extra true argument.
        for (PageConfiguration pc : serverPageConfiguration) {
          if (!defaultPageConfigurationMap.containsKey(pc.getType().toString() + pc.getName())) {
            pageConfiguration.add(new PageConfigurationWrapper(pc, true));
          }
        }

        // The same list object is returned to every later caller until a save evicts it.
        cache.put(pageConfigEnum, pageConfiguration);
      }

      return pageConfiguration;
    }
  }

  public Map<String, PageConfiguration> getFormConfiguration(Class<? extends Enum<?>> pageConfigEnum) {
    List<PageConfiguration> pageConfiguration = getPageConfig(pageConfigEnum);
    Map<String, PageConfiguration> formConfiguration = new HashMap<>();

    for (PageConfiguration pc : pageConfiguration) {
      // Only fields are kept, keyed by name alone because the type is fixed here.
      if (pc.getType() == PageConfiguration.Type.FIELD) {
        formConfiguration.put(pc.getName(), pc);
      }
    }

    return formConfiguration;
  }

  public List<PageConfiguration> getColumnConfiguration(Class<? extends Enum<?>> pageConfigEnum) throws RemoteException {
    List<PageConfiguration> pageConfiguration = getPageConfig(pageConfigEnum);
    List<PageConfiguration> columnConfiguration = new ArrayList<>();

    for (PageConfiguration pc : pageConfiguration) {
      // Hidden columns are dropped and the merged order is kept.
      if (pc.getType() == PageConfiguration.Type.COLUMN && pc.isVisible()) {
        columnConfiguration.add(pc);
      }
    }

    return columnConfiguration;
  }

  public Map<String, PageConfiguration> getColumnConfigurationMap(Class<? extends Enum<?>> pageConfigEnum) throws RemoteException {
    // Built from visible columns only, so a hidden column's name is missing from this map.
    List<PageConfiguration> pageConfiguration = getColumnConfiguration(pageConfigEnum);
    Map<String, PageConfiguration> pageConfigurationMap = new HashMap<>();

    for (PageConfiguration p : pageConfiguration) {
      pageConfigurationMap.put(p.getName(), p);
    }

    return pageConfigurationMap;
  }

  public Enum<?>[] getCategories() {
    return Page.values();
  }

  /**
   * Each submitted entry must be a RemotePageConfig, because the page name is stamped on it
   * through that cast.
   */
  public void saveConfiguration(List<? extends PageConfiguration> pageConfigurations, Class<? extends Enum<?>> pageConfigEnum) throws RemoteException {
    Map<String, PageConfiguration> pageConfigurationMap = new HashMap<>();

    for (Enum<?> e : pageConfigEnum.getEnumConstants()) {
      PageConfiguration pc = (PageConfiguration) e;
      pageConfigurationMap.put(pc.getType().toString() + pc.getName(), pc);
    }

    List<PageConfiguration> updatedPageConfiguration = new ArrayList<>(pageConfigEnum.getEnumConstants().length);

    for (PageConfiguration pc : pageConfigurations) {
      // Entries without a name are skipped.
      if (pc.getName() != null) {
        boolean inUpdate = false;

        // Of several submitted entries with the same type and name, only the first is sent.
        for (PageConfiguration pcUpdate : updatedPageConfiguration) {
          if (pc.getName().equals(pcUpdate.getName()) && pc.getType().equals(pcUpdate.getType())) {
            inUpdate = true;
            break;
          }
        }

        PageConfiguration spc = pageConfigurationMap.get(pc.getType().toString() + pc.getName());

        // An entry is sent if it has no default or if it differs in editable, item data, visible
        // or order. Example: a default column is visible, and the submitted one is hidden, so it
        // is sent; an entry that matches its default in all four is left out.
        if (!inUpdate && (spc == null || pc.isEditable() != spc.isEditable() || pc.isItemData() != spc.isItemData() || pc.isVisible() != spc.isVisible()
            || pc.getOrder() != spc.getOrder())) {
          ((RemotePageConfig) pc).setPageName(((PageConfiguration) pageConfigEnum.getEnumConstants()[0]).getPageName());
          updatedPageConfiguration.add(pc);
        }
      }
    }

    synchronized (cache) {
      // Takes the page name from any default entry; an enum without constants throws here.
      String pageName = pageConfigurationMap.values().iterator().next().getPageName();
      pageConfigService.savePageConfiguration(pageName, updatedPageConfiguration);
      // The cache is evicted only after the save call returns, so a save that throws leaves the
      // old merged list cached.
      cache.remove(pageConfigEnum);
    }
  }
}
