/*
 * Gson model of a rail's properties, holding only the value of the JSON key "default".
 */
package com.dorsafen.uk.jado.repository.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PropertyRails implements Serializable {

    @SerializedName(value = "default")
    @Expose
    private String data ;
}
