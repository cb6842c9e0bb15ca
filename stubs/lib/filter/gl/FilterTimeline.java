/*
 * Stand-in for the GL renderer's filter timeline: with no GL, its filters are drawn by no one.
 */
package lib.filter.gl;

import android.content.Context;

public class FilterTimeline {

    public FilterTimeline(Context context) {
    }

    public void addFilter(TimedFilter filter) {
    }
}
