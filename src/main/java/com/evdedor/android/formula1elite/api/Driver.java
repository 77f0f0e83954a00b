/*
 * Holds one driver's standing row, readable only through getters. Driver.Builder starts from the
 * standing position, collects the other fields through chained setters, and build copies them into
 * a new Driver, since the private constructor leaves no other way in. The birthday is the one
 * field converted on the way: it arrives as text and is parsed when its setter runs. equals and
 * hashCode both rely on the name alone, so two rows with the same name but different points count
 * as the same key in sets and maps.
 */
package com.evdedor.android.formula1elite.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * This class contains all the information of a driver standing.
 * Usually, this class is created using the Builder pattern provided
 * by the static class "Builder".
 */
public class Driver {

    private int position;
    private int raceNumber;
    private String name;
    private String nameTag;
    private String flag;
    private String team;
    private int points;
    private int wins;
    private Date birthday;

    /**
     * Private, so instances come only from Builder.build.
     */
    private Driver () {}

    // Getters
    public int getPoints() {return this.points;}
    public int getPosition() {return this.position;}
    public int getRaceNumber() {return this.raceNumber;}
    public String getName() {return this.name;}
    public String getNameTag() {return this.nameTag;}
    public String getTeam() {return this.team;}
    /**
     * Returns the stored Date object itself, so changes a caller makes to it show up in this
     * driver.
     */
    public Date getBirthday() {return this.birthday;}
    public int getWins() {return this.wins;}
    public String getFlag() {return this.flag;}

    // Override
    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Null and objects of other classes fail this check and give false.
        if (!(obj instanceof Driver)) return false;
        Driver other = (Driver) obj;
        // A null name in the other driver throws NullPointerException, while a null name only in
        // this one makes the result false.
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
     * It is needed to create the final Driver object.
     */
    public static class Builder {

        private int position;
        private int raceNumber;
        private String name;
        private String nameTag;
        private String flag;
        private String team;
        private int points;
        private int wins;
        private Date birthday;

        /**
         * Only the position is required; fields whose setter never runs stay 0 or null in the
         * built driver.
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

        public Builder setNameTag(String nameTag) {
            this.nameTag = nameTag;
            return this;
        }

        public Builder setRaceNumber(int raceNumber) {
            this.raceNumber = raceNumber;
            return this;
        }

        public Builder setPoints(int points) {
            this.points = points;
            return this;
        }

        public Builder setTeam(String team) {
            this.team = team;
            return this;
        }

        public Builder setWins(int wins) {
            this.wins = wins;
            return this;
        }

        /**
         * Expects year, month and day joined by dashes. Text that fails to parse stores the
         * current date and time instead of throwing, so a bad birthday shows up as today.
         */
        public Builder setBirthday(String birthday) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                this.birthday = simpleDateFormat.parse(birthday);
            } catch (ParseException e) {
                this.birthday = new Date();
            }
            return this;
        }

        /**
         * Each call makes a new Driver from the builder's current values, so one builder can
         * produce several drivers.
         */
        public Driver build() {
            Driver instance = new Driver();
            instance.position = this.position;
            instance.flag = this.flag;
            instance.name = this.name;
            instance.nameTag = this.nameTag;
            instance.raceNumber = this.raceNumber;
            instance.team = this.team;
            instance.points = this.points;
            instance.wins = this.wins;
            instance.birthday = this.birthday;
            return instance;
        }
    }
}
