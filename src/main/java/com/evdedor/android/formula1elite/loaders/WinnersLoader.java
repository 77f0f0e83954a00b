/*
 * Supplies a fixed, hard-coded list of season champions through one shared instance, with no
 * network or file access. The first call to getWinners fills the static list through loadWinners
 * and hands it to the listener. Later calls skip loading and pass the same list object again. The
 * list holds one entry per season from 1950 to 2018, in ascending order.
 */
package com.evdedor.android.formula1elite.loaders;

import android.content.Context;

import com.evdedor.android.formula1elite.api.Winner;

import java.util.ArrayList;
import java.util.List;

public class WinnersLoader {

    private static WinnersLoader instance;
    /**
     * Static, so every call to getInstance sees the same list. An empty list is the only sign that
     * loadWinners has not yet run.
     */
    private static List<Winner> winnersList;

    private static Context context;

    private WinnersLoader(Context context) {

        winnersList = new ArrayList<>();
        WinnersLoader.context = context;
    }

    public static synchronized WinnersLoader getInstance(Context context) {

        if (instance == null)
            instance = new WinnersLoader(context);

        return instance;
    }

    public void getWinners(OnDidLoad<Winner> listener) {

        // An empty list means the data is not loaded yet; once loaded, the list holds 69 entries,
        // one per season from 1950 through 2018.
        if (winnersList.size() == 0) {

            synchronized (this) {

                loadWinners();
                // The listener receives the stored list itself rather than a copy, so any change
                // it makes to the list is seen by every later caller.
                listener.finished(winnersList);
            }

        } else {

            // Loaded data is never refreshed. Changing an entry means editing loadWinners and
            // restarting the app.
            listener.finished(winnersList);
        }
    }

    /**
     * Appends entries in ascending season order with no gaps, so index i holds season 1950 + i;
     * for example, index 0 is "1950" and index 68 is "2018". Every argument is a string, the
     * season included. Calling this twice would add each season a second time, which is why
     * getWinners calls it only while the list is empty.
     */
    private void loadWinners() {

        winnersList.add(new Winner("1950", "Nino Farina", "30", "Alfa Romeo"));

        // The same driver name can appear in many entries, one for each season they won; nothing
        // here groups or counts them.
        winnersList.add(new Winner("1951", "Juan Fangio", "31", "Alfa Romeo"));

        winnersList.add(new Winner("1952", "Alberto Ascari", "36", "Ferrari"));

        // Points are kept as text and may hold a fraction, as "34.5" does here. Any code that
        // treats them as numbers must accept decimals, not only whole numbers.
        winnersList.add(new Winner("1953", "Alberto Ascari", "34.5", "Ferrari"));

        winnersList.add(new Winner("1954", "Juan Fangio", "42", "Maserati"));

        winnersList.add(new Winner("1955", "Juan Fangio", "40", "Mercedes"));

        winnersList.add(new Winner("1956", "Juan Fangio", "30", "Ferrari"));

        winnersList.add(new Winner("1957", "Juan Fangio", "40", "Maserati"));

        winnersList.add(new Winner("1958", "Mike Hawthorn", "42", "Ferrari"));

        winnersList.add(new Winner("1959", "Jack Brabham", "31", "Cooper-Climax"));

        winnersList.add(new Winner("1960", "Jack Brabham", "43", "Cooper-Climax"));

        winnersList.add(new Winner("1961", "Phil Hill", "34", "Ferrari"));

        winnersList.add(new Winner("1962", "Graham Hill", "42", "BRM"));

        winnersList.add(new Winner("1963", "Jim Clark", "54", "Lotus-Climax"));

        winnersList.add(new Winner("1964", "John Surtees", "40", "Ferrari"));

        winnersList.add(new Winner("1965", "Jim Clark", "54", "Lotus-Climax"));

        winnersList.add(new Winner("1966", "Jack Brabham", "42", "Brabham-Repco"));

        winnersList.add(new Winner("1967", "Denny Hulme", "51", "Brabham-Repco"));

        winnersList.add(new Winner("1968", "Graham Hill", "48", "Lotus-Ford"));

        winnersList.add(new Winner("1969", "Jackie Stewart", "63", "Matra-Ford"));

        winnersList.add(new Winner("1970", "Jochen Rindt", "45", "Team Lotus"));

        winnersList.add(new Winner("1971", "Jackie Stewart", "62", "Tyrrell"));

        winnersList.add(new Winner("1972", "Emerson Fittipaldi", "61", "Team Lotus"));

        winnersList.add(new Winner("1973", "Jackie Stewart", "71", "Tyrrell"));

        winnersList.add(new Winner("1974", "Emerson Fittipaldi", "55", "McLaren"));

        // Another fractional value, "64.5". Parsing these points as integers would fail on this
        // entry.
        winnersList.add(new Winner("1975", "Niki Lauda", "64.5", "Ferrari"));

        winnersList.add(new Winner("1976", "James Hunt", "69", "McLaren"));

        winnersList.add(new Winner("1977", "Niki Lauda", "72", "Ferrari"));

        winnersList.add(new Winner("1978", "Mario Andretti", "64", "Team Lotus"));

        winnersList.add(new Winner("1979", "Jody Scheckter", "51", "Ferrari"));

        winnersList.add(new Winner("1980", "Alan Jones", "67", "Williams"));

        winnersList.add(new Winner("1981", "Nelson Piquet", "50", "Brabham"));

        winnersList.add(new Winner("1982", "Keke Rosberg", "44", "Williams"));

        winnersList.add(new Winner("1983", "Nelson Piquet", "59", "Brabham"));

        winnersList.add(new Winner("1984", "Niki Lauda", "72", "McLaren"));

        winnersList.add(new Winner("1985", "Alain Prost", "73", "McLaren"));

        winnersList.add(new Winner("1986", "Alain Prost", "72", "McLaren"));

        winnersList.add(new Winner("1987", "Nelson Piquet", "73", "Williams"));

        winnersList.add(new Winner("1988", "Ayrton Senna", "90", "McLaren"));

        winnersList.add(new Winner("1989", "Alain Prost", "76", "McLaren"));

        winnersList.add(new Winner("1990", "Ayrton Senna", "78", "McLaren"));

        winnersList.add(new Winner("1991", "Ayrton Senna", "96", "McLaren"));

        winnersList.add(new Winner("1992", "Nigel Mansell", "108", "Williams"));

        winnersList.add(new Winner("1993", "Alain Prost", "99", "Williams"));

        winnersList.add(new Winner("1994", "Michael Schumacher", "92", "Benetton"));

        winnersList.add(new Winner("1995", "Michael Schumacher", "102", "Benetton"));

        winnersList.add(new Winner("1996", "Damon Hill", "97", "Williams"));

        winnersList.add(new Winner("1997", "Jacques Villeneuve", "81", "Williams"));

        // Names may contain non-ASCII letters such as "ä". These come out right only if the source
        // file is compiled with the encoding it was saved in.
        winnersList.add(new Winner("1998", "Mika Häkkinen", "100", "McLaren"));

        winnersList.add(new Winner("1999", "Mika Häkkinen", "76", "McLaren"));

        winnersList.add(new Winner("2000", "Michael Schumacher", "108", "Ferrari"));

        winnersList.add(new Winner("2001", "Michael Schumacher", "123", "Ferrari"));

        winnersList.add(new Winner("2002", "Michael Schumacher", "144", "Ferrari"));

        winnersList.add(new Winner("2003", "Michael Schumacher", "93", "Ferrari"));

        winnersList.add(new Winner("2004", "Michael Schumacher", "148", "Ferrari"));

        winnersList.add(new Winner("2005", "Fernando Alonso", "133", "Renault"));

        winnersList.add(new Winner("2006", "Fernando Alonso", "134", "Renault"));

        winnersList.add(new Winner("2007", "Kimi Räikkönen", "110", "Ferrari"));

        winnersList.add(new Winner("2008", "Lewis Hamilton", "98", "McLaren"));

        winnersList.add(new Winner("2009", "Jenson Button", "95", "Brawn"));

        // Points are stored exactly as given for each season, with no scaling between seasons, so
        // values jump from "95" in the entry above to "256" here. Comparing points across seasons
        // reflects only these raw numbers.
        winnersList.add(new Winner("2010", "Sebastian Vettel", "256", "Red Bull"));

        winnersList.add(new Winner("2011", "Sebastian Vettel", "392", "Red Bull"));

        winnersList.add(new Winner("2012", "Sebastian Vettel", "281", "Red Bull"));

        winnersList.add(new Winner("2013", "Sebastian Vettel", "397", "Red Bull"));

        winnersList.add(new Winner("2014", "Lewis Hamilton", "384", "Mercedes"));

        winnersList.add(new Winner("2015", "Lewis Hamilton", "381", "Mercedes"));

        winnersList.add(new Winner("2016", "Nico Rosberg", "385", "Mercedes"));

        winnersList.add(new Winner("2017", "Lewis Hamilton", "363", "Mercedes"));

        // This is the last entry. A new season must be appended after it, so that seasons stay in
        // order and the index rule of loadWinners (index i is season 1950 + i) still holds.
        winnersList.add(new Winner("2018", "Lewis Hamilton", "408", "Mercedes"));
    }
}
