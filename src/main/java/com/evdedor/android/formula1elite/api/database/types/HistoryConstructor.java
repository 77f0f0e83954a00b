package com.evdedor.android.formula1elite.api.database.types;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = HistoryConstructor.TABLE_NAME)
public class HistoryConstructor {

	public static final String TABLE_NAME = "HistoryConstructor";

	/**
	 * Zero means not yet stored: insertion binds 0 as NULL so a new id is assigned.
	 */
	@PrimaryKey(autoGenerate = true)
	@ColumnInfo(index = true, name = "constructorId")
	public int constructorId;

	@ColumnInfo(name = "position")
	public int position;

	@ColumnInfo(name = "name")
	public String name;

	@ColumnInfo(name = "flag")
	public String flag;

	@ColumnInfo(name = "points")
	public int points;

	@ColumnInfo(name = "wins")
	public int wins;

	@ColumnInfo(name = "year")
	public int year;

}
