/*
 * Stores game progress as key-value preferences through PreferenceUtil. It keeps a random
 * identifier, several high scores, unlock flags for the timed 7x7 and 8x8 modes and for five
 * bonuses, the player's name, the chosen score tab and one score per level. Each getter supplies
 * its own default, so a key that was never written reads as 0, false, "classic" or -1 depending on
 * its kind. Each setter writes its key straight away, and all instances use the same fixed key
 * strings.
 */
package com.obbevel.ballance;

import android.content.Context;

import com.obbevel.common.util.PreferenceUtil;

import java.util.UUID;

public class SavesHandler {

    PreferenceUtil util;

    public SavesHandler(Context context) {
        util = new PreferenceUtil(context);
    }

    public String getDeviceId() {
        // The identifier is created lazily: the first call generates a random UUID and stores it,
        // and later calls read the stored value back until that preference is cleared.
        String deviceID = util.getStringPreference("obbevel.device.id", null);
        if (deviceID == null) {
            deviceID = UUID.randomUUID().toString();
            util.updatePreference("obbevel.device.id", deviceID);
        }
        return deviceID;
    }

    public int getSavedScore() {
        // Scores that were never saved read as 0.
        return util.getIntPreference("obbevel.balancer.savedScore", 0);
    }

    public void setSavedScore(int savedScore) {
        util.updatePreference("obbevel.balancer.savedScore", savedScore);
    }

    public int getGlobalSavedScore() {
        return util.getIntPreference("obbevel.balancer.globalSavedScore", 0);
    }

    public void setGlobalSavedScore(int savedScore) {
        util.updatePreference("obbevel.balancer.globalSavedScore", savedScore);
    }

    public int getSavedScoreTimed() {
        return util.getIntPreference("obbevel.balancer.savedScoreTimed", 0);
    }

    public void setSavedScoreTimed(int savedScoreTimed) {
        util.updatePreference("obbevel.balancer.savedScoreTimed", savedScoreTimed);
    }

    public int getSavedScoreTimed7x7() {
        return util.getIntPreference("obbevel.balancer.savedScoreTimed7x7", 0);
    }

    public void setSavedScoreTimed7x7(int savedScoreTimed7x7) {
        util.updatePreference("obbevel.balancer.savedScoreTimed7x7", savedScoreTimed7x7);
    }

    public int getSavedScoreTimed8x8() {
        return util.getIntPreference("obbevel.balancer.savedScoreTimed8x8", 0);
    }

    public void setSavedScoreTimed8x8(int savedScoreTimed8x8) {
        util.updatePreference("obbevel.balancer.savedScoreTimed8x8", savedScoreTimed8x8);
    }

    /**
     * The timed-mode unlock flags read false until their setter stores true.
     */
    public boolean getTimed7x7Opened() {
        return util.getBooleanPreference("obbevel.balancer.timed7x7Opened", false);
    }

    public void setTimed7x7Opened(boolean timed7x7Opened) {
        util.updatePreference("obbevel.balancer.timed7x7Opened", timed7x7Opened);
    }

    public boolean getTimed8x8Opened() {
        return util.getBooleanPreference("obbevel.balancer.timed8x8Opened", false);
    }

    public void setTimed8x8Opened(boolean timed8x8Opened) {
        util.updatePreference("obbevel.balancer.timed8x8Opened", timed8x8Opened);
    }

    public String getSavedNameForScore() {
        return util.getStringPreference("obbevel.score.name", "");
    }

    /**
     * Each of the five bonuses has its own numbered key from 0 to 4. There is no indexed accessor,
     * so adding a bonus needs a new getter and setter pair.
     */
    public boolean isBonusOpen0() {
        return util.getBooleanPreference("obbevel.balancer.bonusOpen0", false);
    }

    public void setBonusOpen0(boolean bonusOpen0) {
        util.updatePreference("obbevel.balancer.bonusOpen0", bonusOpen0);
    }

    public boolean isBonusOpen1() {
        return util.getBooleanPreference("obbevel.balancer.bonusOpen1", false);
    }

    public void setBonusOpen1(boolean bonusOpen1) {
        util.updatePreference("obbevel.balancer.bonusOpen1", bonusOpen1);
    }

    public boolean isBonusOpen2() {
        return util.getBooleanPreference("obbevel.balancer.bonusOpen2", false);
    }

    public void setBonusOpen2(boolean bonusOpen2) {
        util.updatePreference("obbevel.balancer.bonusOpen2", bonusOpen2);
    }

    public boolean isBonusOpen3() {
        return util.getBooleanPreference("obbevel.balancer.bonusOpen3", false);
    }

    public void setBonusOpen3(boolean bonusOpen3) {
        util.updatePreference("obbevel.balancer.bonusOpen3", bonusOpen3);
    }

    public boolean isBonusOpen4() {
        return util.getBooleanPreference("obbevel.balancer.bonusOpen4", false);
    }

    public void setBonusOpen4(boolean bonusOpen4) {
        util.updatePreference("obbevel.balancer.bonusOpen4", bonusOpen4);
    }

    public void setSavedNameForScore(String name) {
        util.updatePreference("obbevel.score.name", name);
    }

    public void setScoreTab(String gameType) {
        util.updatePreference("obbevel.score.tab", gameType);
    }

    public String getScoreTab() {
        // The default "classic" is the tag ScoresTab gives its only tab.
        return util.getStringPreference("obbevel.score.tab", "classic");
    }

    public boolean isLevelOpened(int level) {
        // -1 is the value returned when no score is stored, so any written score, including 0,
        // marks the level as opened, and writing -1 closes it again.
        return getLevelScore(level) != -1;
    }

    /**
     * The key embeds the level number, e.g. level 2 reads "obbevel.balancer.level2.score".
     */
    public int getLevelScore(int level) {
        return util.getIntPreference("obbevel.balancer.level" + level + ".score", -1);
    }

    public void setLevelScore(int level, int score) {
        // The new score overwrites the stored one without comparison, so a lower score replaces a
        // higher one.
        util.updatePreference("obbevel.balancer.level" + level + ".score", score);
    }
}
