/*
 * Serves the article-group pages. It lists each group configuration with counts of its groups,
 * saves a submitted set of configurations and then recomputes the groups, shows one
 * configuration's groups split by label count, and stores a drawn shape and position for one
 * group. All reads and writes go through ArticleGroupService; ItemPropertyService only supplies
 * the property names for the list view. A save always hands saveConfiguration the full list built
 * from the request before computeGroups runs. A cloud communication failure while computing
 * re-renders the list with a ConnectionError flag instead of redirecting.
 */
package se.tortevio.web.controller;

import java.beans.ConstructorProperties;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.annotation.Secured;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

import se.tortevio.basesupport.pojo.error.PricerCloudCommunicationException;
import se.tortevio.basesupport.pojo.prc.ItemProperty;
import se.tortevio.basesupport.pojo.prc.ItemPropertyId;
import se.tortevio.commons.shapes.Polygon;
import se.tortevio.commons.shapes.Position;
import se.tortevio.commons.util.ConversionUtil;
import se.tortevio.esl.articlegroups.ArticleGroupService;
import se.tortevio.esl.item.itemproperty.ItemPropertyService;
import se.tortevio.jpa.entity.ArticleGroup;
import se.tortevio.jpa.entity.ArticleGroupConfiguration;

/**
 * Mapped under /article-groups and restricted by Spring Security to callers holding ROLE_USER;
 * every handler below inherits both the path prefix and the role check.
 */
@Controller
@RequestMapping(value="/article-groups")
@Secured("ROLE_USER")
public class ArticleGroupController  {

    private static final Logger log = LogManager.getLogger(ArticleGroupController.class);

    private final ArticleGroupService articleGroupService;
    private final ItemPropertyService itemPropertyService;

    @Autowired
    public ArticleGroupController(ArticleGroupService articleGroupService, ItemPropertyService itemPropertyService) {
        this.articleGroupService = articleGroupService;
        this.itemPropertyService = itemPropertyService;
    }

    /**
     * Builds the property names offered for grouping. It keeps only properties whose id has source
     * type ITEM, a nonzero visible flag and an id name other than VALID_FROM, in the order
     * getProperties returns them. The exclusion test reads getId().getName(), while the list
     * collects the property's own getName().
     */
    private List<String> itemProperties() throws RemoteException {
        List<String> itemProperties = new ArrayList<String>();
        for (ItemProperty p : itemPropertyService.getProperties()) {
            if (p.getId().getSourceType() == ItemPropertyId.ItemPropertySourceType.ITEM &&
                    p.getId().getVisible() != 0 &&
                    !p.getId().getName().equals("VALID_FROM")) {
                itemProperties.add(p.getName());
            }
        }
        return itemProperties;
    }

    @RequestMapping("")
    public String listArticleGroups(Model model) throws RemoteException {
        model.addAttribute("itemProperties", itemProperties());

        Collection<ArticleGroupConfiguration> articleGroupConfigurations = articleGroupService.getConfiguration();
        Collection<ArticleGroupConfigData> articleGroupConfigs = new ArrayList<ArticleGroupConfigData>();
        for (ArticleGroupConfiguration configuration : articleGroupConfigurations) {
            Collection<ArticleGroup> articleGroups = articleGroupService.getGroups(configuration.getId());
            // For example, 5 groups of which 2 have a null position give numberOfGroups 5 and
            // numberOfGroupsWithoutPosition 2; the long count is narrowed to int to match the
            // bean's Integer field.
            long numberOfGroupsWithoutPosition = articleGroups.stream().filter(group -> group.getPosition() == null).count();
            articleGroupConfigs
                .add(new ArticleGroupConfigData(
                        configuration.getId(),
                        configuration.getPropertyName(),
                        articleGroups.size(),
                        (int) numberOfGroupsWithoutPosition));
        }

        model.addAttribute("articleGroupConfigs", articleGroupConfigs);

        return "ArticleGroupConfigurations";
    }

	@RequestMapping(value = "", method = RequestMethod.POST)
	public String saveAndComputeGroups(HttpServletRequest request, Model model) throws RemoteException {
	    // handleSave runs outside the try, so a RemoteException from saving propagates and
	    // computeGroups is never attempted.
	    handleSave(request);
		try {
			articleGroupService.computeGroups();
			return "redirect:/control/article-groups";
		} catch (PricerCloudCommunicationException e) {
			log.error("L44757 : Failed to compute groups cloud connection error", e);
	        // Only on a cloud communication failure is the list model rebuilt here, with the same
	        // per-configuration counts as listArticleGroups, so the page renders directly instead
	        // of redirecting.
	        model.addAttribute("itemProperties", itemProperties());

	        Collection<ArticleGroupConfiguration> articleGroupConfigurations = articleGroupService.getConfiguration();
	        Collection<ArticleGroupConfigData> articleGroupConfigs = new ArrayList<ArticleGroupConfigData>();
	        for (ArticleGroupConfiguration configuration : articleGroupConfigurations) {
	            Collection<ArticleGroup> articleGroups = articleGroupService.getGroups(configuration.getId());
	            long numberOfGroupsWithoutPosition = articleGroups.stream().filter(group -> group.getPosition() == null).count();
	            articleGroupConfigs
	                .add(new ArticleGroupConfigData(
	                        configuration.getId(),
	                        configuration.getPropertyName(),
	                        articleGroups.size(),
	                        (int) numberOfGroupsWithoutPosition));
	        }

	        model.addAttribute("articleGroupConfigs", articleGroupConfigs);
	        // This extra model attribute is present only on this failure path; the successful path
	        // and listArticleGroups never set it.
	        model.addAttribute("ConnectionError", true);
	        return "ArticleGroupConfigurations";
		}
	}

	/**
	 * Rebuilds the configuration list from paired form fields: each value of the repeated cfgId
	 * parameter selects the field cfgPropertyName_<id>. For example, cfgId=3 and cfgId=7 produce
	 * two configurations, in that order, named by cfgPropertyName_3 and cfgPropertyName_7. Every
	 * new configuration gets a null id, so the submitted ids serve only to pair the fields.
	 */
	private void handleSave(HttpServletRequest request) throws RemoteException {
	    String[] cfgIds = request.getParameterValues("cfgId");
	    // With no cfgId parameter at all, the service is still called, with an empty list, rather
	    // than the save being skipped.
	    if (cfgIds == null) {
	        articleGroupService.saveConfiguration(Collections.emptyList());
	        return;
	    }
        List<ArticleGroupConfiguration> cfg = Arrays.stream(cfgIds)
                .map(id -> new ArticleGroupConfiguration(null, request.getParameter("cfgPropertyName_" + id)))
                .collect(Collectors.toList());

        articleGroupService.saveConfiguration(cfg);
    }

    /**
     * One row of the list view: configuration id, grouping property name, total group count and
     * count of groups whose position is null, with value equality over all four fields.
     */
    public static class ArticleGroupConfigData {
        private Long id;
        private String propertyName;
        private Integer numberOfGroups;
        private Integer numberOfGroupsWithoutPosition;

        public Long getId() {
            return id;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public Integer getNumberOfGroups() {
            return numberOfGroups;
        }
        public Integer getNumberOfGroupsWithoutPosition() {
            return numberOfGroupsWithoutPosition;
        }
        public void setId(Long id) {
            this.id = id;
        }
        public void setPropertyName(String propertyName) {
            this.propertyName = propertyName;
        }
        public void setNumberOfGroups(Integer numberOfGroups) {
            this.numberOfGroups = numberOfGroups;
        }
        public void setNumberOfGroupsWithoutPosition(Integer numberOfGroupsWithoutPosition) {
            this.numberOfGroupsWithoutPosition = numberOfGroupsWithoutPosition;
        }


        /**
         * Names the constructor parameters so binding libraries that read this annotation can
         * build the object by property name.
         */
        @ConstructorProperties({ "id", "propertyName", "numberOfGroups", "numberOfGroupsWithoutPosition" })
        public ArticleGroupConfigData(Long id, String propertyName, Integer numberOfGroups,
                Integer numberOfGroupsWithoutPosition) {
            this.id = id;
            this.propertyName = propertyName;
            this.numberOfGroups = numberOfGroups;
            this.numberOfGroupsWithoutPosition = numberOfGroupsWithoutPosition;
        }
        /**
         * No-argument constructor for bean tooling; every field starts null until a setter fills
         * it.
         */
        public ArticleGroupConfigData() {
            super();
        }
        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof ArticleGroupConfigData)) return false;
            ArticleGroupConfigData other = (ArticleGroupConfigData) o;
            if (!other.canEqual(this)) return false;
            Object thisId = this.getId();
            Object otherId = other.getId();
            if (thisId == null ? otherId != null : !thisId.equals(otherId)) return false;
            Object thisPropertyName = this.getPropertyName();
            Object otherPropertyName = other.getPropertyName();
            if (thisPropertyName == null ? otherPropertyName != null
                    : !thisPropertyName.equals(otherPropertyName)) return false;
            Object thisNumberOfGroups = this.getNumberOfGroups();
            Object otherNumberOfGroups = other.getNumberOfGroups();
            if (thisNumberOfGroups == null ? otherNumberOfGroups != null
                    : !thisNumberOfGroups.equals(otherNumberOfGroups)) return false;
            Object thisNumberOfGroupsWithoutPosition = this.getNumberOfGroupsWithoutPosition();
            Object otherNumberOfGroupsWithoutPosition = other.getNumberOfGroupsWithoutPosition();
            if (thisNumberOfGroupsWithoutPosition == null ? otherNumberOfGroupsWithoutPosition != null
                    : !thisNumberOfGroupsWithoutPosition.equals(otherNumberOfGroupsWithoutPosition)) return false;
            return true;
        }
        protected boolean canEqual(Object other) {
            return other instanceof ArticleGroupConfigData;
        }
        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // Combines the four fields in the same order as equals, with multiplier 59 and 43 for
            // a null field, so equal objects get equal hashes. With every field null the result is
            // ((((1*59+43)*59+43)*59+43)*59+43) = 21100921.
            int PRIME = 59;
            int result = 1;
            Object thisId = this.getId();
            result = result * PRIME + (thisId == null ? 43 : thisId.hashCode());
            Object thisPropertyName = this.getPropertyName();
            result = result * PRIME + (thisPropertyName == null ? 43 : thisPropertyName.hashCode());
            Object thisNumberOfGroups = this.getNumberOfGroups();
            result = result * PRIME + (thisNumberOfGroups == null ? 43 : thisNumberOfGroups.hashCode());
            Object thisNumberOfGroupsWithoutPosition = this.getNumberOfGroupsWithoutPosition();
            result = result * PRIME + (thisNumberOfGroupsWithoutPosition == null ? 43 : thisNumberOfGroupsWithoutPosition.hashCode());
            return result;
        }
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return "ArticleGroupController.ArticleGroupConfigData(id=" + this.getId() + ", propertyName=" + this.getPropertyName() + ", numberOfGroups=" + this.getNumberOfGroups() + ", numberOfGroupsWithoutPosition=" + this.getNumberOfGroupsWithoutPosition() + ")";
        }
    }

    @RequestMapping("/show/{id}")
    public String showArticleGroups(Model model, @PathVariable("id") Long id) throws IOException {
        Collection<ArticleGroup> allArticleGroups = articleGroupService.getGroups(id);
        for (ArticleGroup articleGroup : allArticleGroups) {
            if (articleGroup.getPosition() != null) {
                articleGroup.setPosition(ConversionUtil.restoreString(articleGroup.getPosition()));
                articleGroup.setShape(ConversionUtil.restoreString(articleGroup.getShape()));
            }
        }

        Collection<ArticleGroup> autoGeneratedGroups =
                allArticleGroups.stream().
                        filter(group -> group.getNumberOfLabels().intValue() != 0).
                        collect(Collectors.toList());

        Collection<ArticleGroup> manuallyManagedGroups =
                allArticleGroups.stream().
                        filter(group -> group.getNumberOfLabels().intValue() == 0).
                        collect(Collectors.toList());

        model.addAttribute("autoGeneratedGroups", autoGeneratedGroups);
        model.addAttribute("manuallyManagedGroups", manuallyManagedGroups);
        return "ArticleGroups";
    }

    /**
     * Request body of saveShape: a polygon and a position, each turned into its stored form by
     * ConversionUtil before being set on the group.
     */
    public static class ArticleGroupShapeData {
        private Polygon shape;
        private Position position;

        public Polygon getShape() {
            return shape;
        }

        public Position getPosition() {
            return position;
        }

        public void setShape(Polygon shape) {
            this.shape = shape;
        }

        public void setPosition(Position position) {
            this.position = position;
        }

        @ConstructorProperties({ "shape", "position" })
        public ArticleGroupShapeData(Polygon shape, Position position) {
            this.shape = shape;
            this.position = position;
        }

        public ArticleGroupShapeData() {
            super();
        }

        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof ArticleGroupShapeData)) return false;
            ArticleGroupShapeData other = (ArticleGroupShapeData) o;
            if (!other.canEqual(this)) return false;
            Object thisShape = this.getShape();
            Object otherShape = other.getShape();
            if (thisShape == null ? otherShape != null : !thisShape.equals(otherShape)) return false;
            Object thisPosition = this.getPosition();
            Object otherPosition = other.getPosition();
            if (thisPosition == null ? otherPosition != null : !thisPosition.equals(otherPosition)) return false;
            return true;
        }

        protected boolean canEqual(Object other) {
            return other instanceof ArticleGroupShapeData;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#hashCode()
         */
        @Override
        public int hashCode() {
            // With both fields null the hash is (1*59+43)*59+43 = 6061.
            int PRIME = 59;
            int result = 1;
            Object thisShape = this.getShape();
            result = result * PRIME + (thisShape == null ? 43 : thisShape.hashCode());
            Object thisPosition = this.getPosition();
            result = result * PRIME + (thisPosition == null ? 43 : thisPosition.hashCode());
            return result;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return "ArticleGroupController.ArticleGroupShapeData(shape=" + this.getShape() + ", position=" + this.getPosition() + ")";
        }
    }

    @RequestMapping(value = "/save-shape/{id}", method = RequestMethod.POST)
    @ResponseBody
    public void saveShape(
            @PathVariable("id") Long id,
            @RequestBody ArticleGroupShapeData shapeData) {

        try {
            ArticleGroup articleGroup = articleGroupService.getArticleGroup(id);
            // The nested class's private fields are read directly, which Java allows because it is
            // declared inside this controller.
            articleGroup.setShape(ConversionUtil.convertShape(shapeData.shape));
            articleGroup.setPosition(ConversionUtil.convertPosition(shapeData.position));
            articleGroupService.saveArticleGroup(articleGroup);
        } catch (Exception e) {
            log.error("L44942 : Failed to save article group", e);
            throw new RuntimeException("Failed to save article group", e);
        }

    }
}
