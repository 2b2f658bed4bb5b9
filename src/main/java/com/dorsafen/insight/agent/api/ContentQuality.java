/*
 * Picture quality carried in samples and written by constant name.
 */
package com.dorsafen.insight.agent.api;

public enum ContentQuality {
    SD,
    HD,
    Q4K,
    Q8K,
    UNKNOWN
}
