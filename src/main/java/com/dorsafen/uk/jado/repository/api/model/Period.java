/*
 * Gson model of a time window. The "start" and "end" keys fill two longs, and only duration has a
 * getter.
 */
package com.dorsafen.uk.jado.repository.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Period implements Serializable {

    @SerializedName("start")
    private long startTime;
    @SerializedName("end")
    private long endTime;
    private int duration;


    public int getDuration() {
        return duration;
    }
}
