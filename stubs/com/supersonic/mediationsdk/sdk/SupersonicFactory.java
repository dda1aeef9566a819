package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

import com.supersonic.mediationsdk.logger.SupersonicError;

/**
 * Stand-in for the Supersonic ad SDK, which no registry serves: the agent it hands out shows no
 * ad and grants no credit. Initialising reports success and that no video is available; a show
 * reports a show failure.
 */
public class SupersonicFactory {
	public static class Agent implements Supersonic {
		public OfferwallListener offerwallListener;
		public RewardedVideoListener rewardedVideoListener;

		public void setOfferwallListener(OfferwallListener listener) {
			offerwallListener = listener;
		}

		public void setRewardedVideoListener(RewardedVideoListener listener) {
			rewardedVideoListener = listener;
		}

		public void initOfferwall(Activity activity, String appKey, String userId) {
			offerwallListener.onOfferwallInitSuccess();
		}

		public void initRewardedVideo(Activity activity, String appKey, String userId) {
			rewardedVideoListener.onRewardedVideoInitSuccess();
			rewardedVideoListener.onVideoAvailabilityChanged(false);
		}

		public void showRewardedVideo() {
			rewardedVideoListener.onRewardedVideoShowFail(new SupersonicError(0, "no ads here"));
		}

		public void showOfferwall() {
			offerwallListener.onOfferwallShowFail(new SupersonicError(0, "no ads here"));
		}
	}

	private static final Supersonic agent = new Agent();

	public static Supersonic getInstance() {
		return agent;
	}
}
