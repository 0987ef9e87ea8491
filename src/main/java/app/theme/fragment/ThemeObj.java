/*
 * Holds a parsed array of theme entries. Each entry computes a cached "new" flag from its date
 * string t.
 */
package app.theme.fragment;

import app.widget.weather.DateUtils;

public class ThemeObj {
    public ThemeData[] data;

    protected int err;

    protected int len;

    public static class ThemeData {

        public String id;

        public String n;

        public String d;

        public String k;

        public String zip;

        public String cin;

        public String t;

        public boolean installed;

        int newFlag;

        /**
         * A value of 2 is final. A value of 0 or 1 is recomputed: if daysFromNow returns 3, the
         * flag becomes 2; if it returns 0, the flag becomes 1.
         */
        public int getNewFlag() {
            if (newFlag > 1) {
                return newFlag;
            }

            long days = DateUtils.daysFromNow(t, "yyyy-MM-dd");

            newFlag = (days > 0) ? 2 : 1;
            return newFlag;
        }

        /**
         * Setting 2 makes getNewFlag return early from then on, so t is never compared again.
         */
        public void cancelFlag() {
            newFlag = 2;
        }

        @Override
        public String toString() {
            return "n:" + n + " d:" + d + " k:" + k + " t:" + t + " cin:" + cin;
        }
    }
}
