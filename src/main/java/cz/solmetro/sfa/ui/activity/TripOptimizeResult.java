/*
 * Parses the optimization response into distance and duration totals before and after
 * optimization, a state, a result message and the stops in their optimized order. Callers use
 * getIndex to find where a stop with a given id landed in that order and getNumberOfItems for the
 * route length.
 */
package cz.solmetro.sfa.ui.activity;

import cz.solmetro.amber.utils.JsonUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripOptimizeResult {
    private Double _distanceKm;
    private Double _originalDistanceKm;
    private Double _durationHours;
    private Double _originalDurationHours;
    private String _resultMessage;
    private String _state;
    private List<TripOptimizeRequestItem> _optimizedRoute = new ArrayList<TripOptimizeRequestItem>();

    public Double getDistanceKm(){ return _distanceKm; }
    public Double getOriginalDistanceKm(){ return _originalDistanceKm; }
    public Double getDurationHours(){ return _durationHours; }
    public Double getOriginalDurationHours(){ return _originalDurationHours; }
    public String getResultMessage() { return _resultMessage; }
    public String getState() { return _state; }

    public TripOptimizeResult(JSONObject responseObject)
    {
        try {
            _distanceKm = JsonUtility.GetDouble(responseObject, "DistanceKm", true);
            _originalDistanceKm = JsonUtility.GetDouble(responseObject, "OriginalDistanceKm", true);
            _durationHours = JsonUtility.GetDouble(responseObject, "DurationHours", true);
            _originalDurationHours = JsonUtility.GetDouble(responseObject, "OriginalDurationHours", true);
            _resultMessage = JsonUtility.GetString(responseObject, "ResultMessage", true);
            _state = JsonUtility.GetString(responseObject, "State");

            // The list is created before OptimizedRoute is read, and also at declaration, so
            // getIndex and getNumberOfItems work even if an earlier field threw.
            _optimizedRoute = new ArrayList<TripOptimizeRequestItem>();

            // getJSONArray throws JSONException when OptimizedRoute is absent or not an array; the
            // catch below swallows it and leaves the route empty.
            JSONArray jsonConnections = responseObject.getJSONArray("OptimizedRoute");

            if (jsonConnections != null) {
                for (int i = 0; i < jsonConnections.length(); i++) {
                    JSONObject jsonConnection = (JSONObject) jsonConnections.get(i);

                    // Each stop keeps only id and coordinates, and its list position is its place
                    // in the optimized order.
                    TripOptimizeRequestItem item = new TripOptimizeRequestItem(jsonConnection);

                    _optimizedRoute.add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Searches the optimized order linearly by id and returns the zero-based position, or -1 when
     * no stop has that id.
     */
    public int getIndex(UUID id){
        for(int i=0;i<_optimizedRoute.size();i++)
            if(_optimizedRoute.get(i).getId().equals(id))
                return i;

        return -1;
    }

    public Integer getNumberOfItems(){
        return _optimizedRoute.size();
    }
}
