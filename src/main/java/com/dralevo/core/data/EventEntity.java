/*
 * Serializable pair of a String key and an arbitrary Object value.
 */
package com.dralevo.core.data;

import java.io.Serializable;

public class EventEntity implements Serializable {

    public String key;
    public Object value;

    public EventEntity(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
