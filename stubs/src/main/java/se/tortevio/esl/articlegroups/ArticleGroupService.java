// Stand-in for the ESL server's article groups. The groups are computed in the cloud and reach the
// server in the data folder's article-groups.json; asking the cloud to compute them again fails, as
// the cloud is out of reach. The configurations and the shapes drawn are kept in memory.
package se.tortevio.esl.articlegroups;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

import se.tortevio.basesupport.pojo.error.PricerCloudCommunicationException;
import se.tortevio.basesupport.util.R3ServerFileUtil;
import se.tortevio.jpa.entity.ArticleGroup;
import se.tortevio.jpa.entity.ArticleGroupConfiguration;

@Service
public class ArticleGroupService {

    private final List<ArticleGroup> groups = R3ServerFileUtil.readDataFile("article-groups.json", ArticleGroup.class);
    private List<ArticleGroupConfiguration> configurations = new ArrayList<>();
    private long nextConfigurationId = 1;

    public ArticleGroupService() {
        long id = 1;
        for (ArticleGroup group : groups) {
            group.setId(id++);
        }
    }

    public synchronized Collection<ArticleGroupConfiguration> getConfiguration() {
        return new ArrayList<>(configurations);
    }

    /**
     * Replaces the configurations; a property that was configured already keeps its id.
     */
    public synchronized void saveConfiguration(List<ArticleGroupConfiguration> configuration) {
        for (ArticleGroupConfiguration c : configuration) {
            c.setId(configurations.stream().filter(old -> old.getPropertyName().equals(c.getPropertyName()))
                    .map(ArticleGroupConfiguration::getId).findFirst().orElseGet(() -> nextConfigurationId++));
        }
        configurations = new ArrayList<>(configuration);
    }

    public synchronized Collection<ArticleGroup> getGroups(Long configurationId) {
        return configurations.stream().filter(c -> c.getId().equals(configurationId))
                .flatMap(c -> groups.stream().filter(g -> c.getPropertyName().equals(g.getPropertyName())))
                .collect(Collectors.toList());
    }

    public void computeGroups() throws PricerCloudCommunicationException {
        throw new PricerCloudCommunicationException("The cloud is out of reach.");
    }

    public synchronized ArticleGroup getArticleGroup(Long id) {
        return groups.stream().filter(g -> g.getId().equals(id)).findFirst().orElse(null);
    }

    public synchronized void saveArticleGroup(ArticleGroup group) {
        groups.replaceAll(g -> g.getId().equals(group.getId()) ? group : g);
    }
}
