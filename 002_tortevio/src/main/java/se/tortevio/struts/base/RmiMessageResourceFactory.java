/*
 * Struts message-resources factory whose createResources builds an RmiMessageResources for the
 * given config, passing itself as the factory.
 */
package se.tortevio.struts.base;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

public class RmiMessageResourceFactory extends MessageResourcesFactory {
	public MessageResources createResources(String config) {
		return new RmiMessageResources(this, config);
	}
}
