/*
 * Declares the string and hash cache operations. The shown implementations override only the
 * two-argument hmset, so since those classes are concrete, the other hmset overloads must come
 * from their RedisServiceImpl parent.
 */
package com.github.brivenix.memory.cache;

import java.util.Map;

public interface RedisService {

    Long hset(String key, String field, String value);

    String hget(String key, String field);

    Map<String, String> hgetAll(String key);

    Boolean hmset(String key, Map<String, String> paramMap);

    Boolean hmset(String key, Map<String, String> paramMap, String prefix, Long expire, Integer limit);

    Boolean hmset(String key, Map<String, String> paramMap, String prefix, Long expire);

    Boolean hmset(String key, Map<String, String> paramMap, Integer limit);

    Boolean exists(String key);

    Boolean set(String key, String value);

    Boolean set(String key, String value, Integer ttlSeconds);

    String get(String key);

    void del(String key);
}
