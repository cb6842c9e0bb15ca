/*
 * Stand-in for the GL renderer's second filter that draws the template over the video: like
 * LottieFliter, it draws nothing.
 */
package com.daasuu.epf.filter;

import android.content.Context;

import lib.media.anim.TemplateDrawable;

public class Lottie2Fliter extends LottieFliter {

    public Lottie2Fliter(Context context, TemplateDrawable drawable) {
        super(context, drawable);
    }
}
