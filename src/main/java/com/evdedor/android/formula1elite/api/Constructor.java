package com.evdedor.android.formula1elite.api;

/**
 * This class contains all the information of a constructor standing.
 * Usually, this class is created using the Builder pattern provided
 * by the static class "Builder".
 */
public class Constructor {

    /**
     * Every field is set only through Builder.build(), so an instance never changes after it is
     * built.
     */
    private int position;
    private String flag;
    private String name;
    private int points;
    private int wins;

    private Constructor () {}

    // Getters
    public int getPoints() {return this.points;}
    public int getPosition() {return this.position;}
    public String getName() {return this.name;}
    public int getWins() {return this.wins;}
    public String getFlag() {return this.flag;}

    // Override
    @Override
    public String toString() { return this.name; }

    /**
     * Two standings are equal when their names match, whatever their position, points or wins. The
     * name must be set, because getName().equals throws on a null name in the compared object.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Constructor)) return false;
        Constructor other = (Constructor) obj;
        return other.getName().equals(this.getName());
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
     * It is needed to create the final Constructor object.
     */
    public static class Builder {

        private int position;
        private String flag;
        private String name;
        private int points;
        private int wins;

        /**
         * Position is the one required value. Fields with no setter call stay 0 or null in the
         * built object.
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

        public Builder setPoints(int points) {
            this.points = points;
            return this;
        }

        public Builder setWins(int wins) {
            this.wins = wins;
            return this;
        }

        /**
         * Each build() makes a new Constructor, so one Builder can be changed and built again
         * without affecting earlier results.
         */
        public Constructor build() {
            Constructor instance = new Constructor();
            instance.position = this.position;
            instance.flag = this.flag;
            instance.name = this.name;
            instance.points = this.points;
            instance.wins = this.wins;
            return instance;
        }

    }
}
