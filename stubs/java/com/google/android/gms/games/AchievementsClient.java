// Stand-in for Play Games Services v2 (a sign-in service, not served): one local player, whose
// achievements, scores and game events are kept in memory; it answers through play-services Tasks.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public final class AchievementsClient {
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(PlayGames.achievements.values()))));
    }

    public void unlock(String id) {
        Achievement achievement = PlayGames.achievements.get(id);
        if (achievement == null) return;
        achievement.unlock();
        System.out.println("PlayGames unlock " + id);
    }

    public void setSteps(String id, int numSteps) {
        Achievement achievement = PlayGames.achievements.get(id);
        if (achievement == null || achievement.getType() != Achievement.TYPE_INCREMENTAL) return;
        achievement.setSteps(numSteps);
        System.out.println("PlayGames setSteps " + id + " " + achievement.getCurrentSteps() + "/" + achievement.getTotalSteps());
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
    }
}
