/*
 * Stand-in for the GL renderer's filter that draws the template over the video; it draws nothing.
 */
package com.daasuu.epf.filter;

import android.content.Context;

import lib.media.anim.TemplateDrawable;

public class LottieFliter extends GlFilter {

    public LottieFliter(Context context, TemplateDrawable drawable) {
    }
}
