/*
 * Gives static code access to the Spring-managed ModelService: Spring passes its context to this
 * bean at startup, and each getModelService call looks the bean up from that context.
 */
package se.tortevio.web.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

import se.tortevio.web.service.ModelService;

@Service
public class ApplicationContextUtil implements ApplicationContextAware{

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	
	public static ModelService getModelService(){
		// This throws if it is called before Spring has set the context, because the field is
		// still null then.
		return context.getBean(ModelService.class);
	}
}
