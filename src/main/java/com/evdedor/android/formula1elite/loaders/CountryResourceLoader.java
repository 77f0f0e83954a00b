/*
 * Maps country names and nationality adjectives to drawable flag ids and to localized country-name
 * string ids. Both tables are built lazily on the first lookup and then reused. Lookups are exact,
 * case-sensitive matches, and an unknown key falls back to the "None" entry.
 */
package com.evdedor.android.formula1elite.loaders;

import com.evdedor.android.formula1elite.R;

import java.util.HashMap;
import java.util.Map;

public class CountryResourceLoader {

    /**
     * Keyed by both forms, so "Spain" and "Spanish" give the same drawable. It stays null until
     * the first lookup or wakeUpInstances.
     */
    private static Map<String, Integer> flagResources;
    /**
     * Holds country names only, so a nationality such as "Spanish" gets the "None" string.
     */
    private static Map<String, Integer> countryNames;

    /**
     * Returns a drawable resource id. Unknown keys resolve to the "None" flag rather than to a
     * missing entry.
     */
    public static int getFlagsResources(String country) {

        // The null check decides construction, so the table is filled once and then only read.
        if (flagResources == null) {
            flagResources = new HashMap<>();

            flagResources.put("Australia", R.drawable.ic_au);
            flagResources.put("British", R.drawable.ic_gb);
            flagResources.put("UK", R.drawable.ic_gb);
            flagResources.put("Irish", R.drawable.ic_gb);
            flagResources.put("German", R.drawable.ic_de);
            flagResources.put("Germany", R.drawable.ic_de);
            flagResources.put("Finnish", R.drawable.ic_fi);
            flagResources.put("Dutch", R.drawable.ic_nl);
            flagResources.put("Australian", R.drawable.ic_au);
            flagResources.put("Mexican", R.drawable.ic_mx);
            flagResources.put("Mexico", R.drawable.ic_mx);
            flagResources.put("Danish", R.drawable.ic_dk);
            flagResources.put("Spanish", R.drawable.ic_es);
            flagResources.put("Spain", R.drawable.ic_es);
            flagResources.put("French", R.drawable.ic_fr);
            flagResources.put("France", R.drawable.ic_fr);
            flagResources.put("Italian", R.drawable.ic_it);
            flagResources.put("Italy", R.drawable.ic_it);
            flagResources.put("Monegasque", R.drawable.ic_mc);
            flagResources.put("Monaco", R.drawable.ic_mc);
            flagResources.put("Indonesian", R.drawable.ic_mc);
            flagResources.put("Canadian", R.drawable.ic_ca);
            flagResources.put("Canada", R.drawable.ic_ca);
            flagResources.put("Thai", R.drawable.ic_th);
            flagResources.put("Polish", R.drawable.ic_pl);
            flagResources.put("Russian", R.drawable.ic_ru);
            flagResources.put("Bahrain", R.drawable.ic_bh);
            flagResources.put("China", R.drawable.ic_cn);
            flagResources.put("Azerbaijan", R.drawable.ic_az);
            flagResources.put("Austria", R.drawable.ic_at);
            flagResources.put("Austrian", R.drawable.ic_at);
            flagResources.put("Hungary", R.drawable.ic_hu);
            flagResources.put("Hungarian", R.drawable.ic_hu);
            flagResources.put("Belgium", R.drawable.ic_be);
            flagResources.put("Belgian", R.drawable.ic_be);
            flagResources.put("Singapore", R.drawable.ic_sg);
            flagResources.put("Russia", R.drawable.ic_ru);
            flagResources.put("USA", R.drawable.ic_us);
            flagResources.put("American", R.drawable.ic_us);
            flagResources.put("Brazil", R.drawable.ic_br);
            flagResources.put("Brazilian", R.drawable.ic_br);
            flagResources.put("Japan", R.drawable.ic_jp);
            flagResources.put("Japanese", R.drawable.ic_jp);
            flagResources.put("Colombia", R.drawable.ic_co);
            flagResources.put("Colombian", R.drawable.ic_co);
            flagResources.put("Swedish", R.drawable.ic_se);
            flagResources.put("New Zealander", R.drawable.ic_nz);
            flagResources.put("Venezuelan", R.drawable.ic_ve);
            flagResources.put("UAE", R.drawable.ic_ae);
            flagResources.put("India", R.drawable.ic_in);
            flagResources.put("Indian", R.drawable.ic_in);
            flagResources.put("Swiss", R.drawable.ic_ch);
            flagResources.put("Portuguese", R.drawable.ic_pt);
            flagResources.put("Czech", R.drawable.ic_cz);
            flagResources.put("Argentine",  R.drawable.ic_ar);
            flagResources.put("South African", R.drawable.ic_sa);
            flagResources.put("Rhodesian", R.drawable.ic_sa);
            // Fallback for every unmatched key. The lookup below depends on this entry existing.
            flagResources.put("None", R.drawable.ic_flag);
        }

        // The containsKey check keeps a missing key from unboxing a null Integer. Misses,
        // including a null argument and a key in other letter case such as "spain", return the
        // generic flag.
        if (flagResources.containsKey(country)) {
            return flagResources.get(country);
        } else {
            return flagResources.get("None");
        }
    }

    /**
     * Returns a string resource id for a country name, with the same fallback rule as the flag
     * lookup.
     */
    public static int getCountryNameLocalized(String country) {

        if (countryNames == null) {
            countryNames = new HashMap<>();

            countryNames.put("Australia", R.string.australia);
            countryNames.put("Bahrain", R.string.bahrain);
            countryNames.put("China", R.string.china);
            countryNames.put("Azerbaijan", R.string.azerbaijan);
            countryNames.put("Spain", R.string.spain);
            countryNames.put("Monaco", R.string.monaco);
            countryNames.put("Canada", R.string.canada);
            countryNames.put("France", R.string.france);
            countryNames.put("Austria", R.string.austria);
            countryNames.put("UK", R.string.uk);
            countryNames.put("Germany", R.string.germany);
            countryNames.put("Hungary", R.string.hungary);
            countryNames.put("Belgium", R.string.belgium);
            countryNames.put("Italy", R.string.italy);
            countryNames.put("Singapore", R.string.singapore);
            countryNames.put("Russia", R.string.russia);
            countryNames.put("Japan", R.string.japan);
            countryNames.put("Mexico", R.string.mexico);
            countryNames.put("USA", R.string.usa);
            countryNames.put("Brazil", R.string.brazil);
            countryNames.put("UAE", R.string.uae);
            // Fallback string for unmatched names, read by the lookup below.
            countryNames.put("None", R.string.no);
        }

        // For example, "USA" yields R.string.usa, while "American" and null both yield
        // R.string.no.
        if (countryNames.containsKey(country)) {
            return countryNames.get(country);
        } else {
            return countryNames.get("None");
        }
    }

    /**
     * Builds both tables ahead of the first real lookup, so later calls only read the maps.
     */
    public static void wakeUpInstances() {
        // The argument only triggers construction and its lookup result is discarded. Each table
        // is built only if it is still null.
        if (flagResources == null) { getFlagsResources(""); }
        if (countryNames == null) { getCountryNameLocalized(""); }
    }
}
