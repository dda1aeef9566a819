package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

/**
 * Stand-in for the Supersonic ad SDK's mediation agent, which no registry serves: the calls that
 * AndroidActionResolver makes on it.
 */
public interface Supersonic {
	void setOfferwallListener(OfferwallListener listener);

	void setRewardedVideoListener(RewardedVideoListener listener);

	void initOfferwall(Activity activity, String appKey, String userId);

	void initRewardedVideo(Activity activity, String appKey, String userId);

	void showRewardedVideo();

	void showOfferwall();
}
