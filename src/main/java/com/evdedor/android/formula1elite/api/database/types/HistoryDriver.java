/*
 * Defines the Room entity for one driver's standing in a given year, stored in table HistoryDriver
 * with one column per public field.
 */
package com.evdedor.android.formula1elite.api.database.types;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = HistoryDriver.TABLE_NAME)
public class HistoryDriver {

	/**
	 * The DAO queries spell out "HistoryDriver" themselves, so changing this value also means
	 * changing those SQL strings.
	 */
	public static final String TABLE_NAME = "HistoryDriver";

	@PrimaryKey(autoGenerate = true)
	@ColumnInfo(index = true, name = "dirverId")
	public int driverId;


	@ColumnInfo(name = "position")
	public int position;

	@ColumnInfo(name = "name")
	public String name;

	@ColumnInfo(name = "flag")
	public String flag;

	@ColumnInfo(name = "nameTag")
	public String nameTag;

	@ColumnInfo(name = "team")
	public String team;

	@ColumnInfo(name = "raceNumber")
	public int raceNumber;

	@ColumnInfo(name = "points")
	public int points;

	@ColumnInfo(name = "wins")
	public int wins;

	@ColumnInfo(name = "birthday")
	public String birthday;

	@ColumnInfo(name = "tag")
	public String tag;

	@ColumnInfo(name = "year")
	public int year;

}
