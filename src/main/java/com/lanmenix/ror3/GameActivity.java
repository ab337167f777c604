/*
 * Configures the inherited GL activity with its analytics key and the resource downloader service
 * class.
 */
package com.lanmenix.ror3;

import com.prinetia.gamelib.GLActivity;

public class GameActivity extends GLActivity {
	private static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	static {
        // Runs once when the class loads, before any native call.
        System.loadLibrary("ror3");
	}

	@Override
	protected String GetFlurryAPIKey() {
		return FLURRY_API_KEY;
	}

	@Override
	protected Class<?> GetDownloaderServiceClass() {
		return ResDownloaderService.class;
	}
}
