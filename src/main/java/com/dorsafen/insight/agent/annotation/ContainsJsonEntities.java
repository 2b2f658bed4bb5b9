package com.dorsafen.insight.agent.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of an AbstractJsonEntity that holds an entity, or a list or map of entities.
 * AbstractJsonEntity.toJson writes such a field as nested JSON objects.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ContainsJsonEntities {
}
