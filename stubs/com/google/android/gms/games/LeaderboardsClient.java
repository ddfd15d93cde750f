// Stand-in for Play Games' LeaderboardsClient: the leaderboard screens, and the best score that
// Play Games would keep for the player on each leaderboard.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsClient {

    public static final Map<String, Long> scores = new HashMap<>();

    public Task<Intent> getAllLeaderboardsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        scores.merge(leaderboardId, score, Math::max);
    }
}
