/*
 * Stand-in for the GL renderer's filter timeline: it only holds the filters it is given.
 */
package lib.filter.gl;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FilterTimeline {

    private final Context context;
    private final List<TimedFilter> filters = new ArrayList<>();

    public FilterTimeline(Context context) {
        this.context = context;
    }

    public void addFilter(TimedFilter filter) {
        filters.add(filter);
    }
}
