// Stand-in for Telerik UI for Android charts (not served by a registry): LegendInfoProvider, what a legend lists (a chart gives one entry per series
// or per slice).
package com.telerik.widget.primitives.legend;

import java.util.List;

public interface LegendInfoProvider {
    List<LegendItem> getLegendInfos();
}
