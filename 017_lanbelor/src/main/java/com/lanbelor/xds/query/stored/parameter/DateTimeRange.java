package com.lanbelor.xds.query.stored.parameter;

import com.lanbelor.xds.util.DateFormater;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Query time range whose bounds are stored already formatted as strings. The constructors never
 * set date_time_attribute, so it stays null unless setDateTimeAttribute is called.
 */
public class DateTimeRange {

    private String date_time_attribute = null;

    private String date_from = null;
    private String date_to   = null;

    /**
     * Definition of a time range that can be used in queries for a given time attribute
     *
     * @param date_from Date that defines the beginning of a time range
     * @param date_to Date that defines the end of a time range
     */
    public DateTimeRange(Date date_from, Date date_to) {
        // Both bounds are formatted once, at construction. Later changes to the Date objects do
        // not affect this range.
        this.date_from = DateFormater.formatDate(date_from);
        this.date_to   = DateFormater.formatDate(date_to);
    }

    /**
     * Definition of a time range that can be used in queries for a given time attribute
     *
     * @param date_from Calendar that defines the beginning of a time range
     * @param date_to Calendar that defines the end of a time range
     */
    public DateTimeRange(Calendar date_from, Calendar date_to) {
        this.date_from = DateFormater.formatDate(date_from);
        this.date_to   = DateFormater.formatDate(date_to);
    }

    /**
     * Definition of a time range that can be used in queries for a given time attribute
     * parsing the date strings with TimeZone.getDefault().getID()
     *
     * @param date_from String that defines the beginning of a time range
     * @param date_to String that defines the end of a time range
     */
    public DateTimeRange(String date_from, String date_to) {
        // Strings are parsed in the JVM's default time zone and then reformatted. The same input
        // can give different bounds on hosts with different zone settings.
        this.date_from = DateFormater.formatDate(DateFormater.parseDate(date_from, TimeZone.getDefault().getID()));
        this.date_to   = DateFormater.formatDate(DateFormater.parseDate(date_to, TimeZone.getDefault().getID()));
    }

    /**
     * Method to set the name of the time attribute
     *
     * @param date_time_attribute name of the attribute
     */
    protected void setDateTimeAttribute(String date_time_attribute) {
        // Protected, so only subclasses and classes in this package can name the time attribute.
        this.date_time_attribute = date_time_attribute;
    }

    /**
     * Method to get the name of the time attribute
     *
     * @return String name of the time attribute
     */
    public String getDateTimeAttribute() {
        return date_time_attribute;
    }

    /**
     * Method to get the date from value for the time range
     *
     * @return String that represents the formatted date from attribute
     */
    public String getDateFrom() {
        // Query builders treat a null bound as open and skip it.
        return this.date_from;
    }

    /**
     * Method to get the date to value for the time range
     *
     * @return String that represents the formatted date to attribute
     */
    public String getDateTo() {
        return this.date_to;
    }

    @Override
    public String toString() {
        return "DateTimeRange{" +
                "date_time_attribute='" + date_time_attribute + '\'' +
                ", date_from='" + date_from + '\'' +
                ", date_to='" + date_to + '\'' +
                '}';
    }
}
