package com.obbelix.app.scribe;

import java.util.Random;

//class that help to pic an colored item id by random number
public class RandomDigitColor {
    /**
     * Returns one of the ten digit color resource ids, chosen uniformly.
     */
    public int nextRandomColor() {
        int[] items = new int[]{R.color.digit00, R.color.digit01, R.color.digit02, R.color.digit03, R.color.digit04,
                R.color.digit05, R.color.digit06, R.color.digit07, R.color.digit08, R.color.digit09};
        return items[new Random().nextInt(items.length)];
    }
}
