package com.dorsafen.uk.jado.repository.api.model;

/**
 * No fields, so a "Rating" object is parsed but none of its values are kept.
 */
public class RailsRatings {
}
