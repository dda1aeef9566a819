/*
 * Builds the Android bridge and hands it the ad SDK's shared instance and the device id. It then
 * starts the game with that bridge under a default configuration.
 */
package com.norlarex.pianox.android;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.norlarex.pianox.PianoX;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

public class AndroidLauncher extends AndroidApplication {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidActionResolver resolver = new AndroidActionResolver(this);
		// The ad SDK is set up before initialize, so the resolver's listeners are in place before
		// the game starts.
		resolver.initSuperSonic(SupersonicFactory.getInstance(), resolver.getDeviceId());
		initialize(new PianoX(resolver), new AndroidApplicationConfiguration());
	}
}
