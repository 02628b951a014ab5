/*
 * Implements the cache operations on one Redis node reached through a PoolWrapper of Jedis
 * connections. Every method hands the wrapper a lambda that runs one Jedis command; useThenReturn
 * passes the command's reply back, and use is for calls with no result. The constructor puts a
 * script service built on the same wrapper into the inherited redisScriptService field, so scripts
 * run on the same node.
 */
package com.github.brivenix.memory.cache;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import redis.clients.jedis.Jedis;

@Slf4j
public class RedisJedisMultipleServiceImpl extends RedisServiceImpl implements RedisService {

    private PoolWrapper<Jedis> poolWrapper;

    public RedisJedisMultipleServiceImpl(PoolWrapper<Jedis> poolWrapper) {
        // Script calls made through this object share the same pool and node as the data commands.
        this.redisScriptService = new RedisJedisMultipleScriptServiceImpl(poolWrapper);
        this.poolWrapper = poolWrapper;
    }

    @Override
    public Long hset(String key, String field, String value) {
        return poolWrapper.useThenReturn(jedis -> {
            return jedis.hset(key, field, value);
        });
    }

    @Override
    public String hget(String key, String field) {
        return poolWrapper.useThenReturn(jedis -> {
            return jedis.hget(key, field);
        });
    }

    @Override
    public Map<String, String> hgetAll(String key) {
        return poolWrapper.useThenReturn(jedis -> {
            return jedis.hgetAll(key);
        });
    }

    @Override
    public Boolean hmset(String key, Map<String, String> paramMap) {
        String result = poolWrapper.useThenReturn(jedis -> {
            return jedis.hmset(key, paramMap);
        });
        // The status reply OK becomes true; any other reply, including null, becomes false.
        return "ok".equalsIgnoreCase(result);
    }

    @Override
    public Boolean exists(String key) {
        return poolWrapper.useThenReturn(jedis -> {
            return jedis.exists(key);
        });
    }

    @Override
    public Boolean set(String key, String value) {
        String result = poolWrapper.useThenReturn(jedis -> {
            return jedis.set(key, value);
        });
        return "ok".equalsIgnoreCase(result);
    }

    @Override
    public Boolean set(String key, String value, Integer ttlSeconds) {
        String result = poolWrapper.useThenReturn(jedis -> {
            // SETEX takes the TTL before the value and writes value and expiry in one command.
            return jedis.setex(key, ttlSeconds, value);
        });
        return "ok".equalsIgnoreCase(result);
    }

    @Override
    public String get(String key) {
        return poolWrapper.useThenReturn(jedis -> {
            return jedis.get(key);
        });
    }

    @Override
    public void del(String key) {
        // Uses the no-result form of the wrapper because DEL's count of removed keys is discarded.
        poolWrapper.use(jedis -> {
            jedis.del(key);
        });
    }
}
