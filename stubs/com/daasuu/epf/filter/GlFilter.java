/*
 * Stand-in for the GL renderer's filters, which need GL: the base type they share.
 */
package com.daasuu.epf.filter;

public class GlFilter {
}
