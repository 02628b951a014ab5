/*
 * Declares the string and hash cache operations. The implementations override the two-argument
 * hmset and take the other hmset overloads from their RedisServiceImpl parent.
 */
package com.github.brivenix.memory.cache;

import java.util.Map;

public interface RedisService {

    Long hset(String key, String field, String value);

    String hget(String key, String field);

    Map<String, String> hgetAll(String key);

    Boolean hmset(String key, Map<String, String> paramMap);

    Boolean hmset(String key, Map<String, String> paramMap, String versionField, Long versionValue, Integer ttlSeconds);

    Boolean hmset(String key, Map<String, String> paramMap, String versionField, Long versionValue);

    Boolean hmset(String key, Map<String, String> paramMap, Integer ttlSeconds);

    Boolean exists(String key);

    Boolean set(String key, String value);

    Boolean set(String key, String value, Integer ttlSeconds);

    String get(String key);

    void del(String key);
}
