/*
 * Contract for objects exposing a color string; EmptyColor is a lazily created single instance
 * returning a fixed gray hex.
 */
package cz.solmetro.sfa.entities;

public interface IColorProvider {
    String getColor();

    class EmptyColor implements IColorProvider{
        private static EmptyColor _instance;
        public static EmptyColor getInstance(){
            if (_instance == null) _instance = new EmptyColor();
            return _instance;
        }
        @Override
        public String getColor() {
            return "#8c8c8c";
        }

        private EmptyColor(){}
    }
}
