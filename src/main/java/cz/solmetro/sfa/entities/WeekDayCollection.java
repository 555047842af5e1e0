package cz.solmetro.sfa.entities;

import cz.solmetro.amber.collections.CollectionBase;

import java.util.Collections;
import java.util.Comparator;

/**
 * A collection of week days that can be reordered by each day's position field.
 */
public class WeekDayCollection extends CollectionBase<WeekDay> {
    public void sortByPosition() {
        Collections.sort(this, new Comparator<WeekDay>() {
            @Override
            public int compare(WeekDay it1, WeekDay it2) {
                // Positions are ints widened to double, so the order is plain ascending position.
                // For example, Monday (1) comes before Sunday (7).
                return Double.compare(it1.getPosition(), it2.getPosition());
            }
        });
    }
}
