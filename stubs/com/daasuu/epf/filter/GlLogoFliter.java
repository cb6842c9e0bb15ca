/*
 * Stand-in for the GL renderer's logo filter: it only holds what it is given.
 */
package com.daasuu.epf.filter;

import android.content.Context;

public class GlLogoFliter extends GlFilter {

    private final Context context;

    public GlLogoFliter(Context context) {
        this.context = context;
    }
}
