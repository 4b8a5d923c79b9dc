/*
 * Serves the merchandising guidance page, which lists task-to-light lists one page at a time and
 * offers a form for generating a new merchandising list. The GET handler fills the model with the
 * lists, newest created first, along with the number of detected shelf talker changes, a localised
 * label for each generation type and link filter, and the item properties that may be selected.
 * The POST handler creates a list from the bound form and then renders through the GET handler
 * with the same paging and status. A second POST removes a list by its id.
 */
package se.tortevio.web.controller;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.prc.ItemProperty;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.esl.item.itemproperty.ItemPropertyService;
import se.tortevio.jpa.entity.backoffice.merchandising.MerchandisingNewListInformation;
import se.tortevio.jpa.entity.backoffice.merchandising.NoItemsHasChangedException;
import se.tortevio.jpa.entity.backoffice.tasktolight.TaskToLightListStatus;
import se.tortevio.merchandising.MerchandisingListService;
import se.tortevio.web.service.TaskToLightService;
import se.tortevio.web.util.CachingRmiMessageSource;

@Controller
@RequestMapping( "/merchandisingGuidance" )
@Secured( "ROLE_PAGE_MERCHANDISING" )
public class MerchandisingGuidanceController {

	private final static Logger log = LogManager.getLogger( MerchandisingGuidanceController.class );

	private final CachingRmiMessageSource messageSource;
	private final TaskToLightService taskToLightService;
	private final MerchandisingListService merchandisingListService;
	private final ItemPropertyService itemPropertyService;
	
	@Autowired
	public MerchandisingGuidanceController( final CachingRmiMessageSource messageSource,
			final TaskToLightService taskToLightService,
			final MerchandisingListService merchandisingListService,
			final ItemPropertyService itemPropertyService) {
		this.messageSource = messageSource;
		this.taskToLightService = taskToLightService;
		this.merchandisingListService = merchandisingListService;
		this.itemPropertyService = itemPropertyService;
	}

	/**
	 * page is zero-based and size defaults to 20, so page=2 with the default size shows lists 41
	 * to 60. status is null when the parameter is absent.
	 */
	@RequestMapping( "" )
	public String index( final Model model,
			final Locale locale,
			@RequestParam( value = "page", required = false, defaultValue = "0" ) int page,
			@RequestParam( value = "size", required = false, defaultValue = "20" ) int size,
			@RequestParam( value = "status", required = false ) TaskToLightListStatus taskToLightListStatus,
			final MerchandisingNewListInformation newListInformation ) throws RemoteException {
		model.addAttribute( "taskToLightLists", taskToLightService.getTaskToLightLists( new PageRequest( page, size, Sort.Direction.DESC, "created" ), taskToLightListStatus ) );
		model.addAttribute( "taskToLightListStatus", taskToLightListStatus );
		// Only the count is shown, but the full list of changes is fetched to get it.
		model.addAttribute( "numChangesDetected", merchandisingListService.getMerchandisingShelfTalkerChanges().size() );
        model.addAttribute( "newListInformation", newListInformation );
        // Fixed choices offered for the maximum number of items in a new list.
        model.addAttribute( "maxNumItemsValues", new ArrayList<>( Arrays.asList( 5, 10, 15, 25, 50, 75, 100, 150, 200, 250 ) ) );

        // A TreeMap with enum keys keeps the enum's declaration order, so options appear in that
        // order whatever their translated labels are.
        Map<MerchandisingNewListInformation.GenerationType, String> generationTypes = new TreeMap<>();
        for (MerchandisingNewListInformation.GenerationType type : MerchandisingNewListInformation.GenerationType.values()) {
            // The message key is the prefix followed by the constant's string form.
            generationTypes.put(type, messageSource.getMessage("merchandisingGuidance.GenerationType." + type, null, locale));
        }
        model.addAttribute("generationTypes", generationTypes);

        Map<MerchandisingNewListInformation.LinkFilter, String> linkFilters = new TreeMap<>();
        for (MerchandisingNewListInformation.LinkFilter filter : MerchandisingNewListInformation.LinkFilter.values()) {
            linkFilters.put(filter, messageSource.getMessage("merchandisingGuidance.LinkFilter." + filter, null, locale));
        }
        model.addAttribute("linkFilters", linkFilters);
        
        List<ItemProperty> itemProperties = itemPropertyService.getProperties();
		// The leading empty string gives the selection a blank first choice.
		List<String> selectableItemProperties = new ArrayList<>( Collections.singletonList( "" ) );
		for ( ItemProperty itemProperty : itemProperties ){
			// Only properties sourced from items qualify. Of those, hidden ones (visible 0) and
			// ITEMID are left out.
			if ( itemProperty.getId().getSourceType() != ItemPropertyId.ItemPropertySourceType.ITEM ) {
				continue;
			}
			if ( itemProperty.getId().getVisible() != 0 && !itemProperty.getId().getName().equals( "ITEMID")) {
				selectableItemProperties.add( itemProperty.getId().getName() );
			}
		}
		model.addAttribute("selectableItemProperties", selectableItemProperties );

		return "MerchandisingGuidance";
	}

	/**
	 * Takes the same parameters as index, so the page shown after creating a list keeps the
	 * caller's paging and filter.
	 */
	@RequestMapping( value = "", method = RequestMethod.POST )
	public String merchandisingListCreate( final Model model,
			final Locale locale,
			@RequestParam( value = "page", required = false, defaultValue = "0" ) int page,
			@RequestParam( value = "size", required = false, defaultValue = "20" ) int size,
			@RequestParam( value = "status", required = false ) TaskToLightListStatus taskToLightListStatus,
			final MerchandisingNewListInformation newListInformation ) throws RemoteException {
		try {
			merchandisingListService.createMerchandisingList( newListInformation );
		} catch ( NoItemsHasChangedException ex ) { 
			model.addAttribute( "msg", "merchandisingGuidance.empty.list.info" );
		}
        // The page is rendered directly rather than redirected, so the submitted form values stay
        // in the model.
        return index( model, locale, page, size, taskToLightListStatus, newListInformation );
	}
	
	@RequestMapping( value = "/{id}/delete", method = RequestMethod.POST )
	@ResponseBody
    public void taskToLightListDelete( final Model model, @PathVariable( "id" ) Long id ) {
        taskToLightService.removeTaskToLightList( id );
    }

}
