/*
 * Picks one of four dashboard visualizations by a type UUID and forwards load, view and height to
 * it. The public constructor builds a map with all four visualizations, each created from the same
 * arguments. The private constructor wraps a map lookup in an anonymous delegate that every public
 * method goes through.
 */
package cz.solmetro.amber.dashboard.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cz.solmetro.amber.Text;
import cz.solmetro.amber.map.MapEntry;
import cz.solmetro.amber.map.MapOf;

import java.util.Map;
import java.util.UUID;

public class VisualizationById implements DashboardVisualization {

    private final DashboardVisualization origin;

    public VisualizationById(UUID id, String caption, Text stmt, Text configuration) {
        // All four visualizations are created up front, though only the one under id is ever used.
        // Each one receives only the arguments it takes.
        this(
                id,
                new MapOf(
                        new MapEntry<>(
                                UUID.fromString("1fded8bc-2899-461f-a42e-c5e8e32bbd79"), /* values with legend */
                                new ValuesWithLegendVisualization(stmt)
                        ),
                        new MapEntry<>(
                                UUID.fromString("2932f6cc-03d3-4c3b-aee8-62428e0ce5a3"), /* chart */
                                new CartesianChartVisualization(caption, stmt, configuration)
                        ),
                        new MapEntry<>(
                                UUID.fromString("c78d458e-f60d-4295-ac5c-5fa41547a2a0"), /* pie chart */
                                new PieChartVisualization(caption, stmt, configuration)
                        ),
                        new MapEntry<>(
                                UUID.fromString("05b14233-8422-493f-820c-ad7dd6c86bc6"), /* photos */
                                new PhotosVisualization(stmt)
                        )
                )
        );
    }

    private VisualizationById(UUID id, Map<UUID, DashboardVisualization> visualizations) {
        this.origin = new DashboardVisualization() {
            @Override
            public void load() throws Exception {
                visualization().load();
            }

            @Override
            public View view(Context context, ViewGroup container) throws Exception {
                return visualization().view(context, container);
            }

            @Override
            public int height(Context context) throws Exception {
                return visualization().height(context);
            }

            // The lookup runs on every call. Because the map holds fixed instances, the object
            // that was loaded is the same one that is later viewed and measured.
            private DashboardVisualization visualization() {
                return visualizations.get(id);
            }
        };
    }

    @Override
    public void load() throws Exception {
        origin.load();
    }

    @Override
    public View view(Context context, ViewGroup container) throws Exception {
        return origin.view(context, container);
    }

    @Override
    public int height(Context context) throws Exception {
        return origin.height(context);
    }

}
