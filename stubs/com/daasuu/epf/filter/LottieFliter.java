/*
 * Stand-in for the GL renderer's filter that draws the template over the video: it only holds what
 * it is given.
 */
package com.daasuu.epf.filter;

import android.content.Context;

import lib.media.anim.TemplateDrawable;

public class LottieFliter extends GlFilter {

    private final Context context;
    private final TemplateDrawable drawable;

    public LottieFliter(Context context, TemplateDrawable drawable) {
        this.context = context;
        this.drawable = drawable;
    }
}
