package com.evdedor.android.formula1elite.api;

/**
 * This class contains all the information of a season winner.
 * Usually, this class is created using the native constructor.
 */
public class Winner {

    /**
     * Year and points are held as text, exactly as supplied.
     */
    private String year;
    private String name;
    private String points;
    private String constructor;

    /**
     * No field is checked here, but equals later calls equals on all four values, so none should
     * be null.
     */
    public Winner(String year, String name, String points, String constructor) {
        this.year = year;
        this.name = name;
        this.points = points;
        this.constructor = constructor;
    }

    // Getters
    public String getName() {return this.name;}
    public String getPoints() {return this.points;}
    public String getYear() {return this.year;}
    public String getConstructor() {return this.constructor;}

    // Override
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Equal only when year, name, points and constructor all match; the comparison stops at the
     * first that differs. A null field in the compared object throws.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Winner)) return false;
        Winner other = (Winner) obj;
        return other.points.equals(this.points) && other.name.equals(this.name)
                && other.year.equals(this.year) && other.constructor.equals(this.constructor);
    }

    @Override
    public int hashCode() {
        int result = year != null ? year.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (points != null ? points.hashCode() : 0);
        result = 31 * result + (constructor != null ? constructor.hashCode() : 0);
        return result;
    }
}
