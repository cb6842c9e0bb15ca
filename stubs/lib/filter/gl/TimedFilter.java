/*
 * Stand-in for the GL renderer's filter over a window of time (microseconds): it only holds what
 * it is given.
 */
package lib.filter.gl;

import com.daasuu.epf.filter.GlFilter;

public class TimedFilter {

    private final long startUs;
    private final long endUs;
    private final GlFilter filter;

    public TimedFilter(long startUs, long endUs, GlFilter filter) {
        this.startUs = startUs;
        this.endUs = endUs;
        this.filter = filter;
    }
}
