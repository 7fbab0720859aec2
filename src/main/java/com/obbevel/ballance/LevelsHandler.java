/*
 * Builds one shared registry of six level objects when the class loads and hands them out by
 * zero-based index through the singleton from getInstance.
 */
package com.obbevel.ballance;

import com.obbevel.ballance.levels.Level1;
import com.obbevel.ballance.levels.Level2;
import com.obbevel.ballance.levels.Level3;
import com.obbevel.ballance.levels.Level4;
import com.obbevel.ballance.levels.Level5;
import com.obbevel.ballance.levels.Level6;
import com.obbevel.ballance.levels.LevelX;
import com.obbevel.common.level.Level;

import java.util.ArrayList;

public class LevelsHandler {

    private static final LevelsHandler INSTANCE = new LevelsHandler();

    ArrayList<LevelX> levels;

    public static LevelsHandler getInstance() {
        return INSTANCE;
    }

    private LevelsHandler() {
        levels = new ArrayList<LevelX>();
        initLevels();
    }

    private void initLevels() {
        levels.add(new Level1(null, null, null, 0, 0, null, null, null));
        levels.add(new Level2(null, null, null, 0, 0, null, null, null));
        levels.add(new Level3(null, null, null, 0, 0, null, null, null));
        levels.add(new Level4(null, null, null, 0, 0, null, null, null));
        levels.add(new Level5(null, null, null, 0, 0, null, null, null));
        levels.add(new Level6(null, null, null, 0, 0, null, null, null));
    }

    LevelX getLevel(int level) {
        // Indexes past the end fall back to the last level, so with six levels getLevel(9) yields
        // index 5; negative values are not clamped and make get throw IndexOutOfBoundsException.
        int index = level >= levels.size() ? levels.size() - 1 : level;
        return levels.get(index);
    }

    public int getLevelsCount() {
        return levels.size();
    }

    public static String getLevelInfoTitle(Level level) {
        // Level numbers are zero-based here, so a level whose number is 0 is titled "Level 1".
        return "Level " + (level.getNumber() + 1);
    }

}
