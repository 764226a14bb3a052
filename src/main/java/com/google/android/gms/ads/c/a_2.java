/*
 * Declares seven compile-time int constants inside a nested holder class; no code here runs or
 * keeps state.
 */
package com.google.android.gms.ads.c;

public final class a_2 {
    /**
     * Resource ids.
     */
    public static final class a_3 {
        /**
         * Values rise by one from here through s7, forming one unbroken run.
         */
        public static final int s1 = 0x7f0d0046;
        public static final int s2 = 0x7f0d0047;
        public static final int s3 = 0x7f0d0048;
        public static final int s4 = 0x7f0d0049;
        public static final int s5 = 0x7f0d004a;
        public static final int s6 = 0x7f0d004b;
        public static final int s7 = 0x7f0d004c;
    }
}
