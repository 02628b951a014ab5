/*
 * Implements the cache operations by handing each one straight to a JedisCluster client, which
 * sends each key to the cluster node that owns it. The constructor also builds a cluster script
 * service around the same client and stores it in the inherited redisScriptService field, so plain
 * commands and scripts share one cluster connection. Write commands that answer with a status
 * reply are turned into a Boolean by comparing that reply with "ok", ignoring case.
 */
package com.github.brivenix.memory.cache;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import redis.clients.jedis.JedisCluster;

@Slf4j
public class RedisJedisClusterServiceImpl extends RedisServiceImpl implements RedisService {

    private JedisCluster jedisClusterClient;

    public RedisJedisClusterServiceImpl(JedisCluster jedisClusterClient) {
        // Stores the script service in the inherited field, so script calls made through this
        // object use the same cluster client.
        this.redisScriptService = new RedisJedisClusterScriptServiceImpl(jedisClusterClient);
        this.jedisClusterClient = jedisClusterClient;
    }

    @Override
    public Long hset(String key, String field, String value) {
        return jedisClusterClient.hset(key, field, value);
    }

    @Override
    public String hget(String key, String field) {
        return jedisClusterClient.hget(key, field);
    }

    @Override
    public Map<String, String> hgetAll(String key) {
        return jedisClusterClient.hgetAll(key);
    }

    @Override
    public Boolean hmset(String key, Map<String, String> paramMap) {
        String result = jedisClusterClient.hmset(key, paramMap);
        // Redis answers OK on success; any other reply, including null, gives false because
        // equalsIgnoreCase on a null argument returns false.
        return "ok".equalsIgnoreCase(result);
    }

    @Override
    public Boolean exists(String key) {
        return jedisClusterClient.exists(key);
    }

    @Override
    public Boolean set(String key, String value) {
        String result = jedisClusterClient.set(key, value);
        return "ok".equalsIgnoreCase(result);
    }

    @Override
    public Boolean set(String key, String value, Integer ttlSeconds) {
        // SETEX takes the TTL before the value, the reverse of this method's argument order, and
        // sets value and expiry in one command.
        String result = jedisClusterClient.setex(key, ttlSeconds, value);
        return "ok".equalsIgnoreCase(result);
    }

    @Override
    public String get(String key) {
        return jedisClusterClient.get(key);
    }

    @Override
    public void del(String key) {
        jedisClusterClient.del(key);
    }

}
