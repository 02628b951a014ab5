/*
 * Implements the cache operations on one Redis node through a Redisson client, with an RMap for
 * hash commands and an RBucket for plain string keys. Each method gets the map or bucket object
 * for the key and runs one operation on it. The constructor puts a script service on the same
 * client into the inherited redisScriptService field. The write methods return true whenever no
 * exception is thrown, because Redisson gives no status reply to check.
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
public class RedisRedissonMultipleServiceImpl extends RedisServiceImpl implements RedisService {

    protected RedissonClient redissonClient;

    public RedisRedissonMultipleServiceImpl(RedissonClient redissonClient) {
        this.redisScriptService = new RedisRedissonMultipleScriptServiceImpl(redissonClient);
        this.redissonClient = redissonClient;
    }

    @Override
    public Long hset(String key, String field, String value) {
        // getMap returns a handle only; the server is reached by the call on it.
        RMap<String, String> rMap = redissonClient.getMap(key);
        // Like Redis HSET: 1 for a new field, 0 when an existing one is overwritten
        return rMap.fastPut(field, value) ? 1L : 0L;
    }

    @Override
    public String hget(String key, String field) {
        RMap<String, String> rMap = redissonClient.getMap(key);
        return rMap.get(field);
    }

    @Override
    public Map<String, String> hgetAll(String key) {
        RMap<String, String> rMap = redissonClient.getMap(key);
        Map<String, String> result = new HashMap<>();
        // All fields are read in one call and copied into a local HashMap; a missing hash gives an
        // empty map.
        rMap.readAllEntrySet().forEach(e -> {
            result.put(e.getKey(), e.getValue());
        });
        return result;
    }

    @Override
    public Boolean hmset(String key, Map<String, String> paramMap) {
        RMap<String, String> rMap = redissonClient.getMap(key);
        rMap.putAll(paramMap);
        // Always true; a failed write comes back as an exception.
        return true;
    }

    @Override
    public Boolean exists(String key) {
        // An Object-typed bucket checks that the key exists, whatever type of value it holds.
        RBucket<Object> rBucket = redissonClient.getBucket(key);
        return rBucket.isExists();
    }

    @Override
    public Boolean set(String key, String value) {
        RBucket<String> rBucket = redissonClient.getBucket(key);
        rBucket.set(value);
        return true;
    }

    @Override
    public Boolean set(String key, String value, Integer ttlSeconds) {
        RBucket<String> rBucket = redissonClient.getBucket(key);
        // Value and TTL are written in one command.
        rBucket.set(value, Duration.ofSeconds(ttlSeconds));
        return true;
    }

    @Override
    public String get(String key) {
        RBucket<String> rBucket = redissonClient.getBucket(key);
        return rBucket.get();
    }

    @Override
    public void del(String key) {
        RBucket<String> rBucket = redissonClient.getBucket(key);
        // The delete's Boolean result is discarded.
        rBucket.delete();
    }

}
