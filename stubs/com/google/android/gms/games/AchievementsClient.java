// Stand-in for Play Games' AchievementsClient: the achievements screen, and the steps and unlocks
// that Play Games would keep for the player.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AchievementsClient {

    public static final Map<String, Integer> steps = new HashMap<>();
    public static final Set<String> unlocked = new HashSet<>();

    public Task<Intent> getAchievementsIntent() {
        return Task.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }

    public void increment(String achievementId, int numSteps) {
        steps.merge(achievementId, numSteps, Integer::sum);
    }

    public void unlock(String achievementId) {
        unlocked.add(achievementId);
    }
}
