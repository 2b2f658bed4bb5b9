/*
 * Gson model of one suggestion document: each field is filled from the JSON key named in its
 * annotation, and any key absent from the JSON leaves its field null. UrlBuilder reads the scope,
 * entity, id and content of an element to choose image paths and content types for it.
 */
package com.dorsafen.uk.jado.googleassist.model;

import com.google.gson.annotations.SerializedName;

public class SuggestionElement {

    @SerializedName("id")    
	private String id;

    @SerializedName("locale")
    private String locale;

    @SerializedName("scope")
    private String scope;

    @SerializedName("entity")
	private String entity;

    @SerializedName("series")
    private String series;

    @SerializedName("title")
    private String title;

    @SerializedName("description")
    private String description;

    @SerializedName("synopsis")
    private String synopsis;

    @SerializedName("year")
    private String year;

    @SerializedName("content")
    private String content;

    public String getId() {
        return id;
    }

    public String getScope() {
        return scope;
    }

    public String getEntity() {
        return entity;
    }

    public String getTitle() {
        return title;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getYear() {
        return year;
    }

    public String getContent() {
        return content;
    }
    /**
     * Lists every field except content, each wrapped in single quotes, so a null field prints as
     * 'null'.
     */
    @Override
	public String toString() {
		return "SuggestionElement{" +
				"id='" + id + '\'' +
				", locale='" + locale + '\'' +
				", scope='" + scope + '\'' +
				", entity='" + entity + '\'' +
				", series='" + series + '\'' +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", synopsis='" + synopsis + '\'' +
				", year='" + year + '\'' +
				'}';
	}
}
