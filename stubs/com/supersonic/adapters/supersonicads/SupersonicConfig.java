package com.supersonic.adapters.supersonicads;

import java.util.Map;

/**
 * Stand-in for the Supersonic ad SDK's configuration, which no registry serves: it keeps the
 * values it is given and nothing reads them.
 */
public class SupersonicConfig {
	private static final SupersonicConfig config = new SupersonicConfig();

	private Map<String, String> offerwallCustomParams;
	private boolean clientSideCallbacks;

	public static SupersonicConfig getConfigObj() {
		return config;
	}

	public void setOfferwallCustomParams(Map<String, String> params) {
		offerwallCustomParams = params;
	}

	public void setClientSideCallbacks(boolean enabled) {
		clientSideCallbacks = enabled;
	}
}
