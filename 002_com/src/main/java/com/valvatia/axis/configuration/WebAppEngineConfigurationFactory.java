package com.valvatia.axis.configuration;

import java.io.File;

import javax.servlet.ServletConfig;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.EngineConfigurationFactory;
import org.apache.axis.configuration.EngineConfigurationFactoryDefault;
import org.apache.axis.server.AxisServer;
import org.apache.axis.utils.ClassUtils;

/**
 * Gives the AxisServlet its server configuration through the project's FileProvider, which adds
 * the web services of the models: WEB-INF/server-config.wsdd where there is one, else Axis' own
 * default. Registered in META-INF/services/org.apache.axis.EngineConfigurationFactory.
 */
public class WebAppEngineConfigurationFactory extends EngineConfigurationFactoryDefault {

	private ServletConfig config;

	public static EngineConfigurationFactory newFactory(Object param) {
		return param instanceof ServletConfig ? new WebAppEngineConfigurationFactory((ServletConfig) param) : null;
	}

	protected WebAppEngineConfigurationFactory(ServletConfig config) {
		this.config = config;
	}

	public EngineConfiguration getServerEngineConfig() {
		File file = new File(config.getServletContext().getRealPath("/WEB-INF"), SERVER_CONFIG_FILE);
		return file.exists() ? new FileProvider(file.getPath()) : new FileProvider(ClassUtils.getResourceAsStream(AxisServer.class, SERVER_CONFIG_FILE));
	}
}
