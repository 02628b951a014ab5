/*
 * Implements the cache operations on a Redis cluster through a Redisson client, using an RMap for
 * hash commands and an RBucket for plain string keys. Each call obtains the map or bucket object
 * for the key and then runs the operation on it. The constructor puts a cluster script service on
 * the same client into the inherited redisScriptService field. Redisson does not give Redis status
 * replies, so the write methods return true when no exception occurs instead of checking a reply.
 */
package com.github.brivenix.memory.cache;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RBucket;
import org.redisson.api.RMap;
import org.redisson.api.RedissonClient;

@Slf4j
public class RedisRedissonClusterServiceImpl extends RedisServiceImpl implements RedisService {
    protected RedissonClient redissonClusterClient;

    public RedisRedissonClusterServiceImpl(RedissonClient redissonClusterClient) {
        this.redisScriptService = new RedisRedissonClusterScriptServiceImpl(redissonClusterClient);
        this.redissonClusterClient = redissonClusterClient;
    }

    @Override
    public Long hset(String key, String field, String value) {
        // getMap only creates a handle for the hash key; the server is contacted by the call that
        // follows.
        RMap<String, String> rMap = redissonClusterClient.getMap(key);
        // Like Redis HSET: 1 for a new field, 0 when an existing one is overwritten
        return rMap.fastPut(field, value) ? 1L : 0L;
    }

    @Override
    public String hget(String key, String field) {
        RMap<String, String> rMap = redissonClusterClient.getMap(key);
        return rMap.get(field);
    }

    @Override
    public Map<String, String> hgetAll(String key) {
        RMap<String, String> rMap = redissonClusterClient.getMap(key);
        Map<String, String> result = new HashMap<>();
        // readAllEntrySet fetches every field of the hash in one call; the entries are copied into
        // a plain HashMap, so callers get a local map, and a missing key gives an empty one.
        rMap.readAllEntrySet().forEach(e -> {
            result.put(e.getKey(), e.getValue());
        });
        return result;
    }

    @Override
    public Boolean hmset(String key, Map<String, String> paramMap) {
        RMap<String, String> rMap = redissonClusterClient.getMap(key);
        rMap.putAll(paramMap);
        // Always true; a failed write comes back as an exception, not as false.
        return true;
    }

    @Override
    public Boolean exists(String key) {
        // An Object-typed bucket is used only to check that the key exists, whatever type of value
        // it holds.
        RBucket<Object> rBucket = redissonClusterClient.getBucket(key);
        return rBucket.isExists();
    }

    @Override
    public Boolean set(String key, String value) {
        RBucket<String> rBucket = redissonClusterClient.getBucket(key);
        rBucket.set(value);
        return true;
    }

    @Override
    public Boolean set(String key, String value, Integer ttlSeconds) {
        RBucket<String> rBucket = redissonClusterClient.getBucket(key);
        // Value and TTL are written in one command.
        rBucket.set(value, Duration.ofSeconds(ttlSeconds));
        return true;
    }

    @Override
    public String get(String key) {
        RBucket<String> rBucket = redissonClusterClient.getBucket(key);
        return rBucket.get();
    }

    @Override
    public void del(String key) {
        RBucket<String> rBucket = redissonClusterClient.getBucket(key);
        // The delete is done through a bucket handle for the key, and its Boolean result is
        // dropped.
        rBucket.delete();
    }

}
