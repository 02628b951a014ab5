/*
 * Lists server modes, each with a numeric code and a text value, and resolves either one back to
 * its constant. The static block fills two lookup maps from values() once, and every lookup
 * returns INVALID for a code or value it does not find.
 */
package com.github.brivenix.memory.cache;

import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum ServerModeEnum {

    INVALID(0, "invalid"),
    MULTIPLE(1, "multiple"),
    CLUSTER(2, "cluster");

    private static final ImmutableMap<String, ServerModeEnum> valueMapping;

    private static final ImmutableMap<Integer, ServerModeEnum> codeMapping;

    static {
        Map<String, ServerModeEnum> valueMap = new HashMap<>();
        Map<Integer, ServerModeEnum> codeMap = new HashMap<>();
        for (ServerModeEnum value : values()) {
            valueMap.put(value.getValue(), value);
            codeMap.put(value.getCode(), value);
        }
        valueMapping = ImmutableMap.copyOf(valueMap);
        codeMapping = ImmutableMap.copyOf(codeMap);
    }

    /**
     * Code 2 resolves to CLUSTER, while code 5 falls back to INVALID, just as code 0 does.
     */
    public static ServerModeEnum find(Integer code) {
        return codeMapping.getOrDefault(code, INVALID);
    }

    /**
     * The text match is case-sensitive: "cluster" gives CLUSTER, but "Cluster" gives INVALID.
     */
    public static ServerModeEnum find(String value) {
        return valueMapping.getOrDefault(value, INVALID);
    }

    private Integer code;

    private String value;

}
