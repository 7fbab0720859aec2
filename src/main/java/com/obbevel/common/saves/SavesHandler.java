/*
 * Stores per-device and per-game settings and progress in preferences through PreferenceUtil,
 * reading and writing each value on demand with nothing cached in this object. Most keys are built
 * as "obbevel." plus the game name plus a suffix. Two instances with different game names
 * therefore keep separate scores, unlock flags, bonus flags and ad-click counts. The device id,
 * score name, score tab and vibration flag use fixed keys that all games share. Getters return a
 * fixed default until a value has been written.
 */
package com.obbevel.common.saves;

import android.content.Context;

import com.obbevel.common.util.PreferenceUtil;

import java.util.UUID;

/**
 * Records handling utility class.
 * 
 * Saves all the info to private preferences.
 * 
 */
public class SavesHandler {
    
    /**
     * Preference accessor created once per instance; every getter and setter goes through it.
     */
    PreferenceUtil util;
    /**
     * Middle part of every per-game key; an instance built with another name sees none of this
     * game's values.
     */
    String gameName;
    
    /**
     * Number of recorded ad clicks at which isAdRemoved turns true and getRemainingAdClicks
     * reaches zero.
     */
    public static final int AD_REMOVE_CLICKS_COUNT = 10;
    
    
    public SavesHandler(Context context, String gameName) {
        util = new PreferenceUtil(context);
        this.gameName = gameName;
    }
    
    /**
     * Returns a random UUID that is created on the first call and written back. Later calls,
     * including those from other instances, return the same value until the preference is removed.
     */
    public String getDeviceId() {
        String id = util.getStringPreference("obbevel.device.id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            util.updatePreference("obbevel.device.id", id);
        }
        return id;
    }
    
    public int getSavedScore() {
        // Returns 0 when no score has been saved for this game.
        return util.getIntPreference("obbevel."+gameName+".savedScore", 0);
    }
    
    public void setSavedScore(int score) {
        util.updatePreference("obbevel."+gameName+".savedScore", score);
    }
    
    public String getSavedAddon() {
        // Returns null, not an empty string, when no addon has been saved.
        return util.getStringPreference("obbevel."+gameName+".savedAddon", null);
    }
    
    public void setSavedAddon(String addon) {
        util.updatePreference("obbevel."+gameName+".savedAddon", addon);
    }
    
    public int getGlobalSavedScore() {
        return util.getIntPreference("obbevel."+gameName+".globalSavedScore", 0);
    }
    
    public void setGlobalSavedScore(int score) {
        util.updatePreference("obbevel."+gameName+".globalSavedScore", score);
    }
    
    public int getSavedScoreTimed() {
        return util.getIntPreference("obbevel."+gameName+".savedScoreTimed", 0);
    }
    
    public void setSavedScoreTimed(int score) {
        util.updatePreference("obbevel."+gameName+".savedScoreTimed", score);
    }
    
    public int getSavedScoreTimed7x7() {
        return util.getIntPreference("obbevel."+gameName+".savedScoreTimed7x7", 0);
    }
    
    public void setSavedScoreTimed7x7(int score) {
        util.updatePreference("obbevel."+gameName+".savedScoreTimed7x7", score);
    }
    
    public int getSavedScoreTimed8x8() {
        return util.getIntPreference("obbevel."+gameName+".savedScoreTimed8x8", 0);
    }
    
    public void setSavedScoreTimed8x8(int score) {
        util.updatePreference("obbevel."+gameName+".savedScoreTimed8x8", score);
    }
    
    public boolean getTimed7x7Opened() {
        return util.getBooleanPreference("obbevel."+gameName+".timed7x7Opened", false);
    }
    
    public void setTimed7x7Opened(boolean opened) {
        util.updatePreference("obbevel."+gameName+".timed7x7Opened", opened);
    }
    
    public boolean getTimed8x8Opened() {
        return util.getBooleanPreference("obbevel."+gameName+".timed8x8Opened", false);
    }
    
    public void setTimed8x8Opened(boolean opened) {
        util.updatePreference("obbevel."+gameName+".timed8x8Opened", opened);
    }
         
    public String getSavedNameForScore() {
        // Shared across games; defaults to an empty string.
        return util.getStringPreference("obbevel.score.name", "");
    }
    
    public boolean isBonusOpen0() {
        return util.getBooleanPreference("obbevel."+gameName+".bonusOpen0", false);
    }
    
    public void setBonusOpen0(boolean b) {
        util.updatePreference("obbevel."+gameName+".bonusOpen0", b);
    }
    
    public boolean isBonusOpen1() {
        return util.getBooleanPreference("obbevel."+gameName+".bonusOpen1", false);
    }
    
    public void setBonusOpen1(boolean b) {
        util.updatePreference("obbevel."+gameName+".bonusOpen1", b);
    }
    
    public boolean isBonusOpen2() {
        return util.getBooleanPreference("obbevel."+gameName+".bonusOpen2", false);
    }
    
    public void setBonusOpen2(boolean b) {
        util.updatePreference("obbevel."+gameName+".bonusOpen2", b);
    }
    
    public boolean isBonusOpen3() {
        return util.getBooleanPreference("obbevel."+gameName+".bonusOpen3", false);
    }
    
    public void setBonusOpen3(boolean b) {
        util.updatePreference("obbevel."+gameName+".bonusOpen3", b);
    }
    
    public boolean isBonusOpen4() {
        return util.getBooleanPreference("obbevel."+gameName+".bonusOpen4", false);
    }
    
    public void setBonusOpen4(boolean b) {
        util.updatePreference("obbevel."+gameName+".bonusOpen4", b);
    }
    
    public boolean isBonusOpen5() {
        return util.getBooleanPreference("obbevel."+gameName+".bonusOpen5", false);
    }
    
    public void setBonusOpen5(boolean b) {
        util.updatePreference("obbevel."+gameName+".bonusOpen5", b);
    }
    
    public void setSavedNameForScore(String name) {
        util.updatePreference("obbevel.score.name", name);
    }
    
    public void setScoreTab(String gameType) {
        util.updatePreference("obbevel.score.tab", gameType);
    }
    
    public String getScoreTab() {
        // Shared across games; returns "classic" until setScoreTab stores another value.
        return util.getStringPreference("obbevel.score.tab", "classic");
    }
    
    public boolean canVibrate() {
        // Defaults to true when the flag has never been written.
        return util.getBooleanPreference("obbevel.game.canVibrate", true);
    }
    
    /**
     * Reads the stored counter and writes it back plus one: with 3 saved it stores 4, and on a
     * fresh install the first call stores 1.
     */
    public void addAdClick() {
        int clicks = getAdClicks();
        util.updatePreference("obbevel."+gameName+".adclicks", clicks+1);
    }
    
    public int getAdClicks() {
        return util.getIntPreference("obbevel."+gameName+".adclicks", 0);
    }
    
    public boolean isAdRemoved() {
        // With the threshold of 10, nine recorded clicks give false and ten or more give true.
        return getAdClicks() >= AD_REMOVE_CLICKS_COUNT;
    }
    
    public int getRemainingAdClicks() {
        // Not clamped: 4 clicks give 6, and 12 clicks give -2.
        return AD_REMOVE_CLICKS_COUNT - getAdClicks();
    }

}
