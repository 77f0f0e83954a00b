package com.evdedor.android.formula1elite.api;

/**
 * This class contains all the information of a qualifying result.
 * Usually, this class is created using the native constructor.
 */
public class Qualifying {

    private int position;
    private String name;
    private String code;
    private String country;

    private String q1;
    private String q2;
    private String q3;

    /**
     * The lap times come as varargs but must be exactly three strings, in Q1, Q2, Q3 order. Any
     * other count throws before any field is set.
     */
    public Qualifying(int position, String name, String code, String country, String ... qs) {
        if (qs.length != 3) {
            throw new RuntimeException("The length of the array must be 3!");
        }
        this.position = position;
        this.name = name;
        this.code = code;
        this.country = country;
        this.q1 = qs[0];
        this.q2 = qs[1];
        this.q3 = qs[2];
    }

    // Getters
    public String getName() {return this.name;}
    public int getPosition() {return this.position;}
    public String getCountry() {return this.country;}
    public String getCode() {return this.code;}
    public String getQ1() {return this.q1;}
    public String getQ2() {return this.q2;}
    public String getQ3() {return this.q3;}

    /**
     * Returns the latest session that has a time, checking Q3, then Q2, then Q1. A length of 1 or
     * less counts as no time. Q1 is returned as is, even when empty. A null Q3 or Q2 throws.
     */
    public String getBestQ() {
        if (this.getQ3().length() > 1) return this.getQ3();
        else if (this.getQ2().length() > 1) return this.getQ2();
        else return this.getQ1();
    }

    // Override
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Equality is by name only, and this.name must not be null.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Qualifying)) return false;
        Qualifying other = (Qualifying) obj;
        return other.name.equals(this.name);
    }

    /**
     * Built from the name alone, the one field equals compares, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
