/*
 * Empty Gson target for a channel object; Gson ignores all of its JSON keys.
 */
package com.dorsafen.uk.jado.repository.api.model;

import java.io.Serializable;

public class Channel implements Serializable {
}
