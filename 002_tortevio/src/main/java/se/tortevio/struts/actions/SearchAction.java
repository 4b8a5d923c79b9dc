/*
 * Serves the search page: each request gets the localized search-option lists as JavaScript text
 * and the configured result columns. When search parameters are present, it runs one search
 * through the SearchService bean, then stores the result, the sort settings and the effective
 * search type as request attributes before forwarding to "success". The search type comes from the
 * numeric searchNumber parameter or, when that is absent, from whether criteriaValue parses as a
 * label barcode. Small helpers read and normalize the paging and sorting parameters before the
 * search call. The two nested enums describe the columns of the item and label result tables, and
 * forceUpdate is a separate static entry point that forces an update on one label.
 */
package se.tortevio.struts.actions;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

import se.tortevio.Remote.RemoteItem;
import se.tortevio.basesupport.pojo.labelinfo.ValidESLBarcode;
import se.tortevio.basesupport.pojo.transmission.TransmissionPriority;
import se.tortevio.beans.utils.ClientUtils;
import se.tortevio.beans.utils.PricerServerUtils;
import se.tortevio.bootloader.PricerApplicationContextHolder;
import se.tortevio.commons.web.PageConfiguration;
import se.tortevio.commons.web.UiConfigurationEnum;
import se.tortevio.pricerlabel.service.PricerLabelService;
import se.tortevio.search.SearchService;
import se.tortevio.serverapi.search.ItemSearchResult;
import se.tortevio.serverapi.search.SearchResult;
import se.tortevio.serverapi.search.SearchType;
import se.tortevio.serverapi.search.SortDirection;
import se.tortevio.struts.base.LoggedinAction;
import se.tortevio.web.service.PageConfigurationService;
import se.tortevio.web.service.UiConfigurationService;
import se.tortevio.web.util.WebInstoreUIConfig;

public class SearchAction extends LoggedinAction {
  private static final Logger log = LogManager.getLogger(SearchAction.class);

  /**
   * Column set for the item result table under page name "SearchItem", passed by class to
   * PageConfigurationService in executeLoggedin; every constant is a visible, item-data COLUMN
   * that is not editable and has order 0.
   */
  public static enum SearchItemConfiguration implements PageConfiguration {
    ITEMID_COLUMN("ITEMID", true, true),
    ITEM_NAME_COLUMN("ITEM_NAME", true, true),
    PRICE_COLUMN("PRICE", true, true);

    private static final String PAGE_NAME = "SearchItem";
    private final String name;
    private final Type type;
    private final boolean visible;
    private final boolean itemData;

    /**
     * The type is not a constructor argument; every constant gets COLUMN.
     */
    private SearchItemConfiguration(String name, boolean visible, boolean itemData) {
      this.name = name;
      this.type = Type.COLUMN;
      this.visible = visible;
      this.itemData = itemData;
    }

    @Override
    public String getPageName() {
      return PAGE_NAME;
    }

    @Override
    public boolean isEditable() {
      return false;
    }

    @Override
    public Integer getOrder() {
      return 0;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public Type getType() {
      return type;
    }

    @Override
    public boolean isVisible() {
      return visible;
    }

    @Override
    public boolean isItemData() {
      return itemData;
    }
  }

  /**
   * Column set for the label result table under page name "SearchEsl"; it differs from
   * SearchItemConfiguration only in that page name and in having no PRICE column.
   */
  public static enum SearchEslConfiguration implements PageConfiguration {
    ITEMID_COLUMN("ITEMID", true, true),
    ITEM_NAME_COLUMN("ITEM_NAME", true, true);

    private static final String PAGE_NAME = "SearchEsl";
    private final String name;
    private final Type type;
    private final boolean visible;
    private final boolean itemData;

    private SearchEslConfiguration(String name, boolean visible, boolean itemData) {
      this.name = name;
      this.type = Type.COLUMN;
      this.visible = visible;
      this.itemData = itemData;
    }

    @Override
    public String getPageName() {
      return PAGE_NAME;
    }

    @Override
    public boolean isEditable() {
      return false;
    }

    @Override
    public Integer getOrder() {
      return 0;
    }

    @Override
    public String getName() {
      return name;
    }

    @Override
    public Type getType() {
      return type;
    }

    @Override
    public boolean isVisible() {
      return visible;
    }

    @Override
    public boolean isItemData() {
      return itemData;
    }
  }

  /**
   * Always forwards to "success". The option arrays, column configurations and non-poster model
   * list are set on every request, including the start page, so the search form can render before
   * any search has run.
   */
  @Override
  public ActionForward executeLoggedin( ActionMapping mapping, ActionForm form, HttpServletRequest request,
      HttpServletResponse response ) throws Exception {
    SearchType searchType;

    // we must create these arrays and put them into the request
    request.setAttribute( "searchJsArrays", getSearchArrays( request ) );

    // Get the column selection configurations
    List<PageConfiguration> itemSearchConfig = PageConfigurationService.getInstance()
        .getColumnConfiguration( SearchItemConfiguration.class );
    List<PageConfiguration> eslSearchConfig = PageConfigurationService.getInstance()
        .getColumnConfiguration( SearchEslConfiguration.class );

    request.setAttribute( "itemSearchConfig", itemSearchConfig );
    request.setAttribute( "eslSearchConfig", eslSearchConfig );

    // The models are copied into a new ArrayList before being exposed to the page.
    List arrPLModels = new ArrayList( PricerServerUtils.getUniqueInstance().getAllNonPosterModels() );
    request.setAttribute( "arrPLModels", arrPLModels );

    // This could be an item id, an item name or a PL barcode
    String searchWord = request.getParameter( "criteriaValue" );
    String searchNumber = request.getParameter( "searchNumber" );

    // Only an absent criteriaValue counts as no search: an empty criteriaValue with no
    // searchNumber still goes on to run a search with an empty word.
    if ( ( searchWord == null ) && Strings.isNullOrEmpty( searchNumber ) ) { // Just show the start page.
      // We'll pretend that the correct search type is ITEM_BY_ITEMID_OR_ITEMNAME, for the sake of display.
      request.setAttribute( "searchType", SearchType.ITEM_BY_ITEMID_OR_ITEMNAME );
      request.setAttribute( "searchResults", null );
    } else {
      // A non-numeric pageNo or pageSize throws NumberFormatException out of this method.
      int page = getPageNumber( request );
      int pageSize = getPageSize( request );

      if ( Strings.isNullOrEmpty( searchNumber ) ) {
        // This case is handling searches from where we don't know what kind of number it is.
        // Check if it's a PL Barcode, otherwise let the default handle it.
        try {
          // The object is built only as a validity test: if its constructor throws, the word is
          // not a label barcode and the search falls back to item id or name.
          new ValidESLBarcode( request.getParameter( "criteriaValue" ) );
          searchType = SearchType.ESL_BY_PLBARCODE;
        } catch ( Exception e ) {
          searchType = SearchType.ITEM_BY_ITEMID_OR_ITEMNAME;
        }
      } else {
        // Integer.parseInt throws NumberFormatException on a non-numeric searchNumber;
        // bySearchNumber maps the number to its SearchType.
        searchType = SearchType.bySearchNumber( Integer.parseInt( searchNumber ) );
      }

      // Model searches ignore criteriaValue and take the search word from the modelName parameter
      // instead.
      switch ( searchType ) {
      case ITEM_BY_ESLMODEL:
      case ESL_SHORT_BY_ESLMODEL:
        searchWord = request.getParameter( "modelName" );
        break;
      default:
        break;
      }
      String sortColumn = getSortColumn( request );
      SortDirection sortDirection = getSortDirection( request );

      SearchService searchService = PricerApplicationContextHolder.getBean( SearchService.class );
      SearchResult searchResult = searchService.search( searchType, searchWord, sortColumn, sortDirection, page,
          pageSize );

      // Prices are formatted only for item results and only when the PRICE_FORMATTING UI setting
      // is on; the cast below relies on the result type having been checked as ITEM.
      if ( searchResult.getSearch().getResultType() == SearchType.SearchResultType.ITEM
          && UiConfigurationService.getInstance().getConfigurationBoolean( UiConfigurationEnum.PRICE_FORMATTING )) {
        List<String> priceFields = WebInstoreUIConfig.getInstance().getPriceFields();
        for ( RemoteItem item : ( (ItemSearchResult) searchResult ).getResult() ) {
          for ( String field : priceFields ) {
            // Each configured price field present in an item's property map is replaced in place
            // with the output of ClientUtils.formatPrice, so the page renders the formatted
            // string; fields an item lacks are skipped.
            if ( item.getItemProperties().containsKey( field ) ) {
              String formattedPrice = ClientUtils.formatPrice( item.getItemProperties().get( field ) );
              item.getItemProperties().put( field, formattedPrice );
            }
          }
        }
      }

      // The combined id-or-name search reports the concrete type it ran, and that type replaces it
      // so the page shows the search that produced the results.
      if ( searchType == SearchType.ITEM_BY_ITEMID_OR_ITEMNAME ) {
        searchType = searchResult.getSearch();
      }
      // Match variants are labelled as related types: ITEM_BY_ITEMID_MATCH becomes
      // ITEM_BY_ITEMID_FULLTEXT and ESL_BY_ITEMID_MATCH becomes ESL_BY_ITEMID. This only affects
      // the searchType attribute, because the search has already run.
      if ( searchType == SearchType.ITEM_BY_ITEMID_MATCH ) {
        searchType = SearchType.ITEM_BY_ITEMID_FULLTEXT;
      } else if ( searchType == SearchType.ESL_BY_ITEMID_MATCH ) {
        searchType = SearchType.ESL_BY_ITEMID;
      }
      request.setAttribute( "searchType", searchType );
      request.setAttribute( "sortColumn", sortColumn );
      request.setAttribute( "sortDirection", sortDirection );
      request.setAttribute( "searchResults", searchResult );
    }
    return mapping.findForward( "success" );
  }

  /**
   * Builds two JavaScript variable declarations, eslSearches and itemSearches, each a JSON object
   * that maps an option code to its localized label. Code "0" is always in each map; every other
   * code is left out when it appears in the SEARCH_REMOVE configuration list. For example, a
   * SEARCH_REMOVE list of "13" and "2" drops the label-by-model and item-by-name entries.
   */
  private String getSearchArrays( HttpServletRequest request ) {
    // array of ESL Search options
    List<String> filter = UiConfigurationService.getInstance().getConfigurationValue( UiConfigurationEnum.SEARCH_REMOVE );
    MessageResources messRes = getResources( request );
    // Labels are looked up with the locale that Struts keeps in the session under its standard
    // locale attribute key.
    Locale locale = (Locale) request.getSession().getAttribute( "org.apache.struts.action.LOCALE" );

    Map<String, String> eslSearches = new HashMap<String, String>();
    eslSearches.put( "0", messRes.getMessage( locale, "searchForm.property.searchESLByESLCriteria" ) );
    if ( !filter.contains( "11" ) )
      eslSearches.put( "11", messRes.getMessage( locale, "searchForm.property.searchESLByESLBarcode" ) );
    if ( !filter.contains( "12" ) )
      eslSearches.put( "12", messRes.getMessage( locale, "searchForm.property.searchESLByItemId" ) );
    if ( !filter.contains( "13" ) )
      eslSearches.put( "13", messRes.getMessage( locale, "searchForm.property.searchESLByESLModel" ) );
    if ( !filter.contains( "14" ) )
      eslSearches.put( "14", messRes.getMessage( locale, "searchForm.property.searchESLByESLWaiting" ) );
    if ( !filter.contains( "15" ) )
      eslSearches.put( "15", messRes.getMessage( locale, "searchForm.property.searchESLByESLRoaming" ) );
    if ( !filter.contains( "16" ) )
      eslSearches.put( "16", messRes.getMessage( locale, "searchForm.property.searchESLByESLDRoaming" ) );
    if ( !filter.contains( "17" ) )
      eslSearches.put( "17", messRes.getMessage( locale, "searchForm.property.searchESLByESLLowbat" ) );
    if ( !filter.contains( "19" ) )
      eslSearches.put( "19", messRes.getMessage( locale, "searchForm.property.searchESLByESLState5" ) );
    if ( !filter.contains( "20" ) )
      eslSearches.put( "20", messRes.getMessage( locale, "searchForm.property.failedESL" ) );
    if ( !filter.contains( "21" ) )
      eslSearches.put( "21", messRes.getMessage( locale, "searchForm.property.eslWaitingForPrice" ) );
    if ( !filter.contains( "23" ) )
      eslSearches.put( "23", messRes.getMessage( locale, "searchForm.property.searchESLByPriceUpdatesAndDate" ) );
    if ( !filter.contains( "26" ) )
      eslSearches.put( "26", messRes.getMessage( locale, "searchForm.property.searchESLByAllPosters" ) );

    // array of ITEM Search options
    Map<String, String> itemSearches = new HashMap<String, String>();
    itemSearches.put( "0", messRes.getMessage( locale, "searchForm.property.searchItemByItemCriteria" ) );
    if ( !filter.contains( "1" ) )
      itemSearches.put( "1", messRes.getMessage( locale, "searchForm.property.searchItemByItemId" ) );
    if ( !filter.contains( "2" ) )
      itemSearches.put( "2", messRes.getMessage( locale, "searchForm.property.searchItemByItemname" ) );
    if ( !filter.contains( "3" ) )
      itemSearches.put( "3", messRes.getMessage( locale, "searchForm.property.searchItemByItemModel" ) );
    if ( !filter.contains( "4" ) )
      itemSearches.put( "4", messRes.getMessage( locale, "searchForm.property.searchItemByItemLinked" ) );
    if ( !filter.contains( "6" ) )
      itemSearches.put( "6", messRes.getMessage( locale, "searchForm.property.searchItemByUpdatedDate" ) );
    if ( !filter.contains( "7" ) )
      itemSearches.put( "7", messRes.getMessage( locale, "searchForm.property.searchItemByAllItems" ) );
    if ( !filter.contains( "8" ) )
      itemSearches.put( "8", messRes.getMessage( locale, "searchForm.property.searchItemByItemIPF" ) );
    if ( !filter.contains( "22" ) )
      itemSearches.put( "22", messRes.getMessage( locale, "searchForm.property.searchItemByDelayedUpdates" ) );
    if ( !filter.contains( "27" ) )
      itemSearches.put( "27", messRes.getMessage( locale, "searchForm.property.searchItemByEslRoaming" ) );
    if ( !filter.contains( "28" ) )
      itemSearches.put( "28", messRes.getMessage( locale, "searchForm.property.searchItemByEslWaiting" ) );
    if ( !filter.contains( "29" ) )
      itemSearches.put( "29", messRes.getMessage( locale, "searchForm.property.searchItemByEslOk" ) );

    // Jackson writes each map as a JSON object literal, which is also a valid JavaScript
    // expression, so it can be assigned directly to a var.
    ObjectMapper mapper = new ObjectMapper();
    StringBuilder sb = new StringBuilder();
    sb.append( "var eslSearches = " );
    try {
      sb.append( mapper.writeValueAsString( eslSearches ) );
    } catch ( IOException ignored ) {
    }
    sb.append( ";" );
    sb.append( System.lineSeparator() );
    sb.append( "var itemSearches = " );
    try {
      sb.append( mapper.writeValueAsString( itemSearches ) );
    } catch ( IOException ignored ) {
    }
    sb.append( ";" );
    sb.append( System.lineSeparator() );
    return sb.toString();
  }

  /**
   * Defaults to 20 when the parameter is missing or blank, then clamps: zero or negative becomes 5
   * and anything over 500 becomes 500. So "0" gives 5, "800" gives 500 and " 50 " gives 50, and a
   * non-numeric value throws NumberFormatException.
   */
  private int getPageSize( HttpServletRequest request ) throws NumberFormatException {
    int pageSize;
    String pageSizeString = request.getParameter( "pageSize" );
    if ( pageSizeString != null && pageSizeString.trim().length() != 0 ) {
      pageSize = new Integer( pageSizeString.trim() ).intValue();
    } else {
      pageSize = 20;
    }
    if ( pageSize <= 0 ) {
      pageSize = 5;
    }
    if ( pageSize > 500 ) {
      pageSize = 500;
    }
    return pageSize;
  }

  /**
   * Defaults to 1 when missing or blank. Unlike the page size, any parsed value, including zero or
   * a negative number, is returned as is; a non-numeric value throws NumberFormatException.
   */
  private int getPageNumber( HttpServletRequest request ) throws NumberFormatException {
    int page;
    String pageNo = request.getParameter( "pageNo" );
    if ( pageNo != null && pageNo.trim().length() != 0 ) {
      page = new Integer( pageNo.trim() ).intValue();
    } else {
      page = 1;
    }
    return page;
  }

  /**
   * Returns null for a missing or blank parameter, so the search gets no sort column; any other
   * value is returned untrimmed.
   */
  private String getSortColumn( HttpServletRequest request ) {
    String sortColumn;
    sortColumn = request.getParameter( "sortColumn" );
    if ( sortColumn != null && sortColumn.trim().length() == 0 ) {
      sortColumn = null;
    }
    return sortColumn;
  }

  /**
   * Defaults to ASCENDING. A non-blank value is passed untrimmed to SortDirection.valueOf, so it
   * must match a constant name exactly or valueOf throws IllegalArgumentException.
   */
  private SortDirection getSortDirection( HttpServletRequest request ) {
    SortDirection sortDirection;
    String sortDirectionString = request.getParameter( "sortDirection" );
    sortDirection = SortDirection.ASCENDING;
    if ( sortDirectionString != null && sortDirectionString.trim().length() > 0 ) {
      sortDirection = SortDirection.valueOf( sortDirectionString );
    }
    return sortDirection;
  }

  /**
   * Asks the PricerLabelService bean to force an update of one label at Update priority. An
   * invalid barcode makes the ValidESLBarcode constructor throw; that, or any service failure, is
   * logged as warning W100367 and not passed to the caller.
   */
  public static void forceUpdate( String szPLBarcode ) {
    try {
      PricerLabelService pricerLabelService = PricerApplicationContextHolder
          .getBean( PricerLabelService.class );
      pricerLabelService.forcedUpdate( new ValidESLBarcode( szPLBarcode ), TransmissionPriority.Update );
    } catch ( Exception e ) {
      log.warn( "W100367 : Could not force update for that label: " + e.getMessage(), e );
    }
  }

}
