/*
 * Holds static state passed from one screen to the next, the template path, along with the fixed
 * names that are logged for events and their parameters.
 */
package com.obvevex.model.mini.base;

/**
 * Values shared by the app's screens.
 */
public class AppGlobals {

    // The template folder that MergeActivity renders.
    public static String lastPath;

    // Names of the logged events and their parameters.
    public static final String keyType = "type";
    public static final String keyVideo = "video";
    public static final String keyTempShare = "temp_share";
    public static final String keySharePageExplore = "share_page_explore";
    public static final String keyTempDownload = "temp_download";
}
