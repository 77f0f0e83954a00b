/*
 * Holds one entry of a race result. RaceResult.Builder starts from the finishing position, gathers
 * the remaining fields through chained setters, and build copies them into a new object; the
 * private constructor makes build the only way in. No value is converted or checked, so text
 * fields stay exactly as given and unset numbers stay 0. equals and hashCode both use only the
 * name, so two results carrying the same name compare equal whatever their other fields hold.
 */
package com.evdedor.android.formula1elite.api;

/**
 * This class contains all the information of a race result.
 * Usually, this class is created using the Builder pattern provided
 * by the static class "Builder".
 */
public class RaceResult {

    private String name;
    private String flag;
    private String numberId;
    private int points;
    private int grid;
    private int laps;
    private String status;
    private String flapTime;
    private String averageSpeed;
    private int position;

    /**
     * Private, so instances come only from Builder.build.
     */
    private RaceResult () {}

    // Getters
    public int getPosition() {return this.position;}
    public String getName() {return this.name;}
    public String getFlag() {return this.flag;}
    public String getNumberId() {return this.numberId;}
    public int getGrid() {return this.grid;}
    public int getLaps() {return this.laps;}
    public String getAverageSpeed() {return this.averageSpeed;}
    public String getFlapTime() {return this.flapTime;}
    public String getStatus() {return this.status;}
    public int getPoints() {return this.points;}

    // Override
    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Null and objects of other classes fail this check and give false.
        if (!(obj instanceof RaceResult)) return false;
        RaceResult other = (RaceResult) obj;
        // Reads the fields directly: a null name in the other result throws NullPointerException,
        // while a null name only in this one gives false.
        return other.name.equals(this.name);
    }

    /**
     * Built from the name alone, the one field equals compares, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    /**
     * As specified, this class is a work of the Builder pattern.
     * It is needed to create the final RaceResult object.
     */
    public static class Builder {

        private String name;
        private String flag;
        private String numberId;
        private int points;
        private int grid;
        private int laps;
        private String status;
        private String flapTime;
        private String averageSpeed;
        private int position;

        /**
         * Only the position is required; every other field stays null or 0 unless its setter runs.
         */
        public Builder(int position) {
            this.position = position;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setFlag(String flag) {
            this.flag = flag;
            return this;
        }

        /**
         * The setter's spelling differs from the field: setNumberID fills numberId, which
         * getNumberId returns.
         */
        public Builder setNumberID(String numberID) {
            this.numberId = numberID;
            return this;
        }

        public Builder setPoints(int points) {
            this.points = points;
            return this;
        }

        public Builder setGrid(int grid) {
            this.grid = grid;
            return this;
        }

        public Builder setLaps(int laps) {
            this.laps = laps;
            return this;
        }

        public Builder setStatus(String status) {
            this.status = status;
            return this;
        }

        public Builder setFlapTime(String flapTime) {
            this.flapTime = flapTime;
            return this;
        }

        /**
         * Fills averageSpeed, which getAverageSpeed returns, despite the shorter setter name.
         */
        public Builder setAvgSpeed(String avgSpeed) {
            this.averageSpeed = avgSpeed;
            return this;
        }

        /**
         * Each call makes a new RaceResult from the builder's current values, so one builder can
         * yield several results.
         */
        public RaceResult build() {
            RaceResult instance = new RaceResult();
            instance.position = this.position;
            instance.name = this.name;
            instance.flag = this.flag;
            instance.numberId = this.numberId;
            instance.grid = this.grid;
            instance.laps = this.laps;
            instance.averageSpeed = this.averageSpeed;
            instance.flapTime = this.flapTime;
            instance.status = this.status;
            instance.points = this.points;
            return instance;
        }
    }

}
