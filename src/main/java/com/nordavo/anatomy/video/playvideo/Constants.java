/*
 * Holds the fixed action strings that intents carry to the playback service, and the id of its
 * foreground notification. Fields declared in an interface are implicitly public, static and
 * final, so each value is a compile-time constant read as Constants.ACTION.X.
 */
package com.nordavo.anatomy.video.playvideo;

public class Constants {
    public interface ACTION {
        public static String MAIN_ACTION = "com.nordavo.anatomy.video.playvideo.action.main";
        public static String PREV_ACTION = "com.nordavo.anatomy.video.playvideo.action.prev";
        public static String PLAY_ACTION = "com.nordavo.anatomy.video.playvideo.action.play";
        public static String NEXT_ACTION = "com.nordavo.anatomy.video.playvideo.action.next";
        public static String STARTFOREGROUND_ACTION = "com.nordavo.anatomy.video.playvideo.action.startforeground";
        public static String STOPFOREGROUND_ACTION = "com.nordavo.anatomy.video.playvideo.action.stopforeground";
        public static String FULL_ACTION = "com.nordavo.anatomy.video.playvideo.action.full";
        public static String FULL_LIST_ACTION = "com.nordavo.anatomy.video.playvideo.action.fulllist";
        public static String BACK_ACTION = "com.nordavo.anatomy.video.playvideo.action.back";
        public static String INIT_ACTION = "com.nordavo.anatomy.video.playvideo.action.init";
    }

    /**
     * A single shared notification id, so every caller refers to the same notification.
     */
    public interface NOTIFICATION_ID {
        public static int FOREGROUND_SERVICE = 101;
    }
}
