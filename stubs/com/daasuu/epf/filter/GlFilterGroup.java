/*
 * Stand-in for the GL renderer's group of filters; it draws nothing.
 */
package com.daasuu.epf.filter;

public class GlFilterGroup extends GlFilter {

    public GlFilterGroup(GlFilter... filters) {
    }
}
