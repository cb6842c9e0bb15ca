/*
 * Stand-in for the GL renderer's group of filters: it only holds the filters it is given.
 */
package com.daasuu.epf.filter;

public class GlFilterGroup extends GlFilter {

    private final GlFilter[] filters;

    public GlFilterGroup(GlFilter... filters) {
        this.filters = filters;
    }
}
