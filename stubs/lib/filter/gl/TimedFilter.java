/*
 * Stand-in for the GL renderer's filter over a window of time (microseconds); it draws nothing.
 */
package lib.filter.gl;

import com.daasuu.epf.filter.GlFilter;

public class TimedFilter {

    public TimedFilter(long startUs, long endUs, GlFilter filter) {
    }
}
