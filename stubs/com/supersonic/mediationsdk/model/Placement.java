package com.supersonic.mediationsdk.model;

/**
 * Stand-in for the Supersonic ad SDK's reward placement, which no registry serves: the reward
 * that a rewarded video grants.
 */
public class Placement {
	private final String rewardName;
	private final int rewardAmount;

	public Placement(String rewardName, int rewardAmount) {
		this.rewardName = rewardName;
		this.rewardAmount = rewardAmount;
	}

	public String getRewardName() {
		return rewardName;
	}

	public int getRewardAmount() {
		return rewardAmount;
	}
}
