/*
 * Results of game-service sign-in, achievement queries and server-side access requests are
 * delivered through these callbacks.
 */
package com.zalvaza.gameServices;

public interface CorGameServicesProxy
{
	void OnLogInResult(final int logInState, final String userID, final String accesToken);
	void OnGetAchievementsResult(final int achievementsState, final String[] achievements);
	void OnServerSideAccessResult(final String authCode);
}
