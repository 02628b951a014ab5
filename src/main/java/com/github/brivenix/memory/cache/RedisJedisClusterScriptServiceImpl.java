/*
 * Implements script operations by delegating to one JedisCluster client. eval and evalsha ignore
 * the key argument and route by the keys list. scriptLoad and scriptExists pass the key, so the
 * script is loaded on, or checked against, the node that owns that key. evalsha needs the script
 * loaded first on the node its keys route to.
 */
package com.github.brivenix.memory.cache;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import redis.clients.jedis.JedisCluster;

@Slf4j
public class RedisJedisClusterScriptServiceImpl implements RedisScriptService {

    private JedisCluster jedisClusterClient;

    public RedisJedisClusterScriptServiceImpl(JedisCluster jedisClusterClient) {
        this.jedisClusterClient = jedisClusterClient;
    }

    @Override
    public Object eval(String key, String script, List<String> keys, List<String> args) {
        return jedisClusterClient.eval(script,keys,args);
    }

    @Override
    public Object evalsha(String key,String sha1, List<String> keys, List<String> args) {
        return jedisClusterClient.evalsha(sha1,keys,args);
    }

    @Override
    public String scriptLoad(String script,String key) {
        return jedisClusterClient.scriptLoad(script,key);
    }

    @Override
    public Boolean scriptExists(String sha1,String key) {
        return jedisClusterClient.scriptExists(sha1,key);
    }
}
