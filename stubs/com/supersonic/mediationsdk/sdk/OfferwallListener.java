package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

/**
 * Stand-in for the Supersonic ad SDK's offerwall callbacks, which no registry serves.
 */
public interface OfferwallListener {
	void onOfferwallInitSuccess();

	void onOfferwallInitFail(SupersonicError error);

	void onOfferwallOpened();

	void onOfferwallShowFail(SupersonicError error);

	boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

	void onGetOfferwallCreditsFail(SupersonicError error);

	void onOfferwallClosed();
}
