/*
 * Shows and saves the configuration used by handheld devices. Showing the page first aligns the
 * stored item property entries with the current item properties. It adds an entry with every flag
 * off for each new visible item property, drops entries whose property no longer exists, and
 * stores the result before building localised option lists. Saving binds the form to a config,
 * keeps the stored custom logo id, and stores any uploaded logo. It then applies item property
 * settings and their order from the flattened request parameters to the stored entries and writes
 * the config back. Saving edits only entries already in the stored config, so a property must be
 * added by a GET before its settings can be changed.
 */
package se.tortevio.web.controller;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

import se.tortevio.Remote.RemotePDAConfig;
import se.tortevio.basesupport.file.FileService;
import se.tortevio.basesupport.pojo.file.FileContentWrapper;
import se.tortevio.basesupport.pojo.file.FileType;
import se.tortevio.basesupport.pojo.geo.GeoTransformation;
import se.tortevio.basesupport.pojo.prc.ItemProperty;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.esl.geo.GeoStoreService;
import se.tortevio.esl.item.itemproperty.ItemPropertyService;
import se.tortevio.pda.PDAConfigurationService;
import se.tortevio.web.service.LanguageService;
import se.tortevio.web.util.CachingRmiMessageSource;

@Controller
@RequestMapping( "/pdaConfiguration" )
@Secured( "ROLE_PAGE_PDA_CONFIG" )
public class PDAConfigurationController {

    private final LanguageService languageService;
    private final CachingRmiMessageSource messageSource;
    private final PDAConfigurationService pdaConfigurationService;
    private final FileService fileService;
    private final ItemPropertyService itemPropertyService;
    private final GeoStoreService geoStoreService;

    @Autowired
    public PDAConfigurationController( final LanguageService languageService,
                                       final CachingRmiMessageSource messageSource,
                                       final PDAConfigurationService pdaConfigurationService,
                                       final FileService fileService,
                                       final ItemPropertyService itemPropertyService,
                                       final GeoStoreService geoStoreService ) {
        this.languageService = languageService;
        this.messageSource = messageSource;
        this.pdaConfigurationService = pdaConfigurationService;
        this.fileService = fileService;
        this.itemPropertyService = itemPropertyService;
        this.geoStoreService = geoStoreService;
    }

    @RequestMapping( "" )
    public String handleRequestGet( final Locale locale,
                                    final Model model ) throws RemoteException, NotBoundException, MalformedURLException {
        // Viewing the page also synchronises the stored config with the current item properties
        // and saves it through updatePDAConfig, so a GET writes the config.
        RemotePDAConfig config = pdaConfigurationService.getPDAConfig();
        // Names of the geo store's transformations, in the store's order.
        List<String> transformations = geoStoreService.loadGeoStore(false).getGeoStore().getTransformations()
				.stream()
				.map( GeoTransformation::getName )
				.collect(Collectors.toList());

		List<ItemProperty> itemProperties = itemPropertyService.getProperties();
		List<String> presentationSelectableItemProperties = new ArrayList<>();
		// These two ESL properties are always offered alongside the item properties.
		List<String> presentationSelectableEslProperties = new ArrayList<>(Arrays.asList("PLLOCATION", "FACINGS"));
		for ( ItemProperty itemProperty : itemProperties ){
			if ( itemProperty.getId().getSourceType() != ItemPropertyId.ItemPropertySourceType.ITEM ) {
				continue;
			}
			// Hidden properties (visible 0) and ITEMID are neither offered nor added to the
			// config.
			if ( itemProperty.getId().getVisible() != 0 && !itemProperty.getId().getName().equals( "ITEMID")){
				presentationSelectableItemProperties.add( itemProperty.getId().getName() );
				boolean propertyFound = false;
				for ( RemotePDAConfig.ConfigItemProperty configItemProperty : config.getConfigItemProperties() ) {
					if ( itemProperty.getId().getName().equals( configItemProperty.getProperty() ) ) {
						propertyFound = true;
						break;
					}
				}
				if ( !propertyFound ){
					// A new entry goes after the set's last element. If that element has order 7,
					// the new entry gets 8; an empty set starts at 0.
					int order = config.getConfigItemProperties().isEmpty() ? 0 : config.getConfigItemProperties().last().getOrder() + 1;
					// A new entry starts with every flag off and no limited values.
					RemotePDAConfig.ConfigItemProperty configItemProperty = new RemotePDAConfig.ConfigItemProperty( itemProperty.getName(), false, false, false, "", order, false );
					config.getConfigItemProperties().add( configItemProperty );
				}
			}
		}

		// Remove from config all item properties that no longer exists
		for (Iterator<RemotePDAConfig.ConfigItemProperty> iterator = config.getConfigItemProperties().iterator(); iterator.hasNext(); ) {
			// Removal goes through the iterator so the set can shrink while it is walked. An entry
			// is kept if any item property has its name, whatever that property's source type or
			// visibility.
			RemotePDAConfig.ConfigItemProperty configItemProperty = iterator.next();
			boolean propertyFound = false;
			for ( ItemProperty itemProperty : itemProperties ) {
				if ( itemProperty.getId().getName().equals( configItemProperty.getProperty() ) ) {
					propertyFound = true;
					break;
				}
			}
			if ( !propertyFound ){
				iterator.remove();
			}
		}

		// Saved before the model is built, so the page shows the synchronised config.
		pdaConfigurationService.updatePDAConfig(config);
		
        // The TreeMap keeps the enum's declaration order for the link mode options.
        Map<RemotePDAConfig.ConfigLink.GeoLinkMode, String> geoLinkModes = new TreeMap<>();
        for (RemotePDAConfig.ConfigLink.GeoLinkMode mode : RemotePDAConfig.ConfigLink.GeoLinkMode.values()) {
            geoLinkModes.put(mode, messageSource.getMessage("pda.configuration.link.geoLinkMode." + mode, null, locale));
        }
        
		model.addAttribute( "menuLogoModes", RemotePDAConfig.ConfigMenu.LogoMode.values() );
		model.addAttribute( "presentationPropertyModes", RemotePDAConfig.ConfigPresentation.PropertyMode.values() );
		model.addAttribute( "linkGeoLinkModes", geoLinkModes );
		model.addAttribute( "transformations", transformations );
		model.addAttribute( "presentationSelectableItemProperties", presentationSelectableItemProperties );
		model.addAttribute( "presentationSelectableEslProperties", presentationSelectableEslProperties );
		model.addAttribute( "config", config );

		Map<String, String> availableLanguages = languageService.getAvailableLanguages(locale );
        model.addAttribute( "availableLanguages", availableLanguages );

        model.addAttribute( "fingerprintModes", RemotePDAConfig.ConfigFingerprint.FingerprintMode.values() );

        // The TreeMap keeps its keys ascending, so the choices run from 4 up to 1800.
        Map<Integer, String> flashDurations = new TreeMap<>();
        flashDurations.put(4, messageSource.getMessage( "pda.search.flashDuration.4", null, locale ));
        flashDurations.put(8, messageSource.getMessage( "pda.search.flashDuration.8", null, locale ));
        flashDurations.put(30, messageSource.getMessage( "pda.search.flashDuration.30", null, locale ));
        flashDurations.put(60, messageSource.getMessage( "pda.search.flashDuration.60", null, locale ));
        flashDurations.put(300, messageSource.getMessage( "pda.search.flashDuration.300", null, locale ));
        flashDurations.put(900, messageSource.getMessage( "pda.search.flashDuration.900", null, locale ));
        flashDurations.put(1800, messageSource.getMessage( "pda.search.flashDuration.1800", null, locale ));

        model.addAttribute("flashDurations", flashDurations);

        return "PDAConfiguration";
    }

    /**
     * The form must include the menu.customLogo file field, though the file may be empty.
     */
    @RequestMapping( value = "", method = RequestMethod.POST )
	public String handleRequestPost( final @RequestParam( "menu.customLogo" ) MultipartFile customLogo,
			@ModelAttribute( "formData" ) final RemotePDAConfig config,
			final HttpServletRequest request ) throws NotBoundException, RemoteException {
		// The form does not carry the logo id, so the stored id is copied in before
		// updateCustomLogo may advance it.
		config.getConfigMenu().setCustomLogoId( pdaConfigurationService.getPDAConfig().getConfigMenu().getCustomLogoId() );
		Map<String, String[]> requestParameters = request.getParameterMap();
		Map<String, String> parameters = new HashMap<>();
		for ( Map.Entry<String, String[]> entry : requestParameters.entrySet() ) {
			// Only the last value of a repeated parameter is kept. For example, values "x" and "y"
			// give "y".
			parameters.put( entry.getKey(), entry.getValue()[entry.getValue().length - 1] );
		}
		updateCustomLogo( customLogo, config );
		updateConfigWithParameters( parameters, config );
		pdaConfigurationService.updatePDAConfig( config );
		// Redirects after saving, so reloading the page runs the GET handler.
		return "redirect:/control/pdaConfiguration";
	}

	private void updateCustomLogo( final MultipartFile multipartFile, final RemotePDAConfig config ) throws NotBoundException, RemoteException {
		// A missing or empty upload leaves the logo and its id unchanged.
		if ( multipartFile == null || multipartFile.isEmpty() ) {
			return;
		}
		try {
			byte[] bytes = multipartFile.getBytes();
			FileContentWrapper fileContentWrapper = new FileContentWrapper( FileType.Image, "custom_pda_logo.gif", "image/gif", new Date(), null, bytes );
			fileService.storeFile( fileContentWrapper );
			// The file is always stored under the same name. The id changes with each stored
			// upload, for example from 3 to 4.
			config.getConfigMenu().setCustomLogoId( config.getConfigMenu().getCustomLogoId() + 1 );
		} catch ( IOException ex ) { /* The logo will simply not update. */ }
	}

	private void updateConfigWithParameters( final Map<String, String> parameters, final RemotePDAConfig config ) throws RemoteException {
		// Item property entries bound from the form are replaced with the stored ones, so only the
		// parameters handled below can change them.
		config.setConfigItemProperties( pdaConfigurationService.getPDAConfig().getConfigItemProperties() );
        // The parameters come from a HashMap, so they are visited in no fixed order.
        for ( Map.Entry<String, String> entry : parameters.entrySet() ) {
			if ( entry.getKey().startsWith( "itemChange." ) ) {
				// Keys have the form itemChange.<property>.<field>. For example,
				// "itemChange.PRICE.visible" gives property "PRICE" and field "visible", and
				// "itemChange.A.B.editable" gives property "A.B".
				int lastDotIndex = entry.getKey().lastIndexOf( "." );
				int firstDotIndex = entry.getKey().indexOf( "." );
				String field = entry.getKey().substring( lastDotIndex + 1 );
				String property = entry.getKey().substring( firstDotIndex + 1, lastDotIndex );
				RemotePDAConfig.ConfigItemProperty configItemProperty = null;
				for ( RemotePDAConfig.ConfigItemProperty itemProperty : config.getConfigItemProperties() ) {
					if ( itemProperty.getProperty().equals( property ) ) {
						configItemProperty = itemProperty;
						break;
					}
				}
				// A property that is no longer in the stored config, as on a page shown before it
				// was removed, has nothing to change.
				if ( configItemProperty == null ) {
					continue;
				}

				switch (field) {
					case "visible":
						// A checkbox field counts as set only for the value "on"; any other value
						// clears it.
						configItemProperty.setVisible( entry.getValue().equals( "on" ) );
						break;
					case "editable":
						configItemProperty.setEditable( entry.getValue().equals( "on" ) );
						break;
					case "useLimitedValues":
						configItemProperty.setUseLimitedValues( entry.getValue().equals( "on" ) );
						break;
					case "limitedValues":
						// The submitted text is stored as given.
						configItemProperty.setLimitedValues( entry.getValue() );
						break;
					case "visibleInSearch":
						configItemProperty.setVisibleInSearch( entry.getValue().equals( "on" ) );
						break;
					// Unknown field names are ignored.
					default:
						break;
				}
			} else if ( entry.getKey().startsWith( "itemChangePropertyOrder" ) && !entry.getValue().isEmpty() ) {
				// Reorder
				String[] propertyOrder = entry.getValue().split( "\\|" );
				TreeSet<RemotePDAConfig.ConfigItemProperty> configItemProperties = config.getConfigItemProperties();
				TreeSet<RemotePDAConfig.ConfigItemProperty> orderedConfigItemProperties = new TreeSet<>();
				// order counts positions in the submitted list, including names that match no
				// entry. So "B|X|A" with no entry X gives B order 0 and A order 2.
				int order = 0;
				for ( String property : propertyOrder ){
					for ( RemotePDAConfig.ConfigItemProperty configItemProperty : configItemProperties ) {
						if ( configItemProperty.getProperty().equals( property ) ) {
							// The loop breaks right after removing from the set it is iterating,
							// so it never continues over the changed set. The entry leaves the old
							// set before its order changes.
							configItemProperties.remove( configItemProperty );
							configItemProperty.setOrder( order );
							orderedConfigItemProperties.add( configItemProperty );
							break;
						}
					}
					order++;
				}
				// Entries not named in the order list are not in the new set, so they are dropped
				// from the config.
				config.setConfigItemProperties( orderedConfigItemProperties );
			}
		}
	}

}
