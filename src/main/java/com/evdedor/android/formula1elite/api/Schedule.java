/*
 * Describes one scheduled race and derives the moments shown for it. The builder keeps the date
 * and time as raw text; getDateTime parses them together, getQualiDateTime moves that result one
 * day back, and the zoned variants then add the device's zone and daylight offset in minutes.
 * Every derived method works through one Calendar held by the object and sets its time before
 * reading it, so the order of steps inside each method matters. Equality and hashing use only the
 * circuit name.
 */
package com.evdedor.android.formula1elite.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This class contains all the information of a scheduled race.
 * Usually, this class is created using the Builder pattern provided
 * by the static class "Builder".
 */
public class Schedule {

    private String circuitname;
    private String locality;
    private String country;
    private double latitude;
    private double longitude;
    private int round;
    private String raceName;
    private String date;
    private String time;

    /**
     * Shared scratch calendar. getTZOffset reads it without setting a time, so callers must set
     * the instant whose offset they want before calling it.
     */
    private Calendar calendar;
    /**
     * The pattern has no zone field, so the parsed text is read as a clock time in the default
     * zone.
     */
    private SimpleDateFormat sdf;

    /**
     * Builder.build calls this, so every Schedule gets its own calendar and formatter.
     */
    private Schedule() {
        this.calendar = Calendar.getInstance(Locale.getDefault());
        this.sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    }

    // Getters
    public double getLatitude() {return this.latitude;}
    public double getLongitude() {return this.longitude;}
    public int getRound() {return this.round;}
    public String getCountry() {return this.country;}
    public String getCircuitname() {return this.circuitname;}
    public String getDate() {return this.date;}

    /**
     * Formats the day before the race with no offset added, so a race on a Sunday gives that
     * Saturday's year, month and day.
     */
    public String getQualifyingDate() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(getQualiDateTime());
    }

    public String getTime() {return this.time;}
    public String getLocality() {return this.locality;}
    public String getRaceName() {return this.raceName;}

    // Local time zone offset (including DST) in minutes
    private int getTZOffset() {
        // Counted in minutes, so a +5:30 zone, 19,800,000 ms, gives 330.
        return (this.calendar.get(Calendar.ZONE_OFFSET) + this.calendar.get(Calendar.DST_OFFSET)) / (1000 * 60);
    }

    /**
     * Joins date and time with the literal T the pattern expects. If date or time is unset, the
     * text reads "nullTnull", fails to parse, and the current moment comes back instead.
     */
    public Date getDateTime() {
        try {
            // DateFormat.parse need not use the whole string, so characters after the seconds,
            // such as a trailing zone letter, are ignored rather than rejected.
            return this.sdf.parse(this.getDate() + "T" + this.getTime());
        } catch (ParseException e) {
            return new Date();
        }
    }

    public Date getQualiDateTime() {
        // Adding -1 to the DATE field keeps the clock time, so a race at 14:00 gives 14:00 on the
        // day before.
        this.calendar.setTime(this.getDateTime());
        this.calendar.add(Calendar.DATE, -1);
        return this.calendar.getTime();
    }

    /**
     * Adds the device's offset to the parsed time. For example, with a +2 h offset, 13:00 becomes
     * 15:00, and with +5:30 it becomes 18:30.
     */
    public Date getZonedDateTime() {
        // Setting the time before getTZOffset runs makes the daylight part of the offset come from
        // the race's own moment, not from whatever the calendar held before.
        this.calendar.setTime(this.getDateTime());
        this.calendar.add(Calendar.MINUTE, getTZOffset());
        return this.calendar.getTime();
    }

    public Date getQualiZonedDateTime() {
        // The offset is taken at the qualifying moment, so if daylight saving changes between the
        // two days, the added minutes differ from those in getZonedDateTime.
        this.calendar.setTime(this.getQualiDateTime());
        this.calendar.add(Calendar.MINUTE, getTZOffset());
        return this.calendar.getTime();
    }

    // Override
    @Override
    public String toString() {
        return this.circuitname;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof Schedule)) return false;
        Schedule other = (Schedule) obj;
        // A null circuit name in the other race throws NullPointerException, while a null name
        // only in this one gives false.
        return other.circuitname.equals(this.circuitname);
    }

    /**
     * Built from the circuit name alone, the one field equals compares, so equal races hash alike.
     */
    @Override
    public int hashCode() {
        return circuitname != null ? circuitname.hashCode() : 0;
    }

    /**
     * As specified, this class is a work of the Builder pattern.
     * It is needed to create the final Schedule object.
     */
    public static class Builder {

        private String circuitname;
        private String locality;
        private String country;
        private double latitude;
        private double longitude;
        private int round;
        private String raceName;
        private String date;
        private String time;

        /**
         * Only the round is required; unset text fields stay null and coordinates stay 0.
         */
        public Builder(int round) {
            this.round = round;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setCircuitname(String circuitname) {
            this.circuitname = circuitname;
            return this;
        }

        public Builder setDate(String date) {
            this.date = date;
            return this;
        }

        public Builder setTime(String time) {
            this.time = time;
            return this;
        }

        public Builder setLatitude(double latitude) {
            this.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude) {
            this.longitude = longitude;
            return this;
        }

        public Builder setLocality(String locality) {
            this.locality = locality;
            return this;
        }

        public Builder setRaceName(String raceName) {
            this.raceName = raceName;
            return this;
        }

        /**
         * The calendar and formatter are not copied from the builder; each new Schedule creates
         * its own in the private constructor.
         */
        public Schedule build() {
            Schedule instance = new Schedule();
            instance.round = this.round;
            instance.raceName = this.raceName;
            instance.circuitname = this.circuitname;
            instance.latitude = this.latitude;
            instance.longitude = this.longitude;
            instance.locality = this.locality;
            instance.country = this.country;
            instance.date = this.date;
            instance.time = this.time;
            return instance;
        }
    }

}
