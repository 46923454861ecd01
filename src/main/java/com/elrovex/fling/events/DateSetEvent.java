package com.elrovex.fling.events;

/**
 * Posted by the birthday picker: the date as the form shows it (date and displayDate) and as the
 * API expects it (apiDate, yyyy-MM-dd).
 */
public class DateSetEvent {

    public final String date;
    public final String displayDate;
    public final String apiDate;

    public DateSetEvent(String date, String displayDate, String apiDate) {
        this.date = date;
        this.displayDate = displayDate;
        this.apiDate = apiDate;
    }
}
