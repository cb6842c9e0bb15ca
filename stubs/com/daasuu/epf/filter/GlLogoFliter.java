/*
 * Stand-in for the GL renderer's logo filter; it draws nothing.
 */
package com.daasuu.epf.filter;

import android.content.Context;

public class GlLogoFliter extends GlFilter {

    public GlLogoFliter(Context context) {
    }
}
