/*
 * Runs Lua script commands on one Redis node by taking a Jedis connection from a PoolWrapper for
 * each call through useThenReturn. The key parameter of every method is ignored; every call goes
 * to the node behind the wrapper.
 */
package com.github.brivenix.memory.cache;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import redis.clients.jedis.Jedis;

@Slf4j
public class RedisJedisMultipleScriptServiceImpl implements RedisScriptService {

    private PoolWrapper<Jedis> poolWrapper;

    public RedisJedisMultipleScriptServiceImpl(PoolWrapper<Jedis> poolWrapper) {
        this.poolWrapper = poolWrapper;
    }

    @Override
    public Object eval(String key, String script, List<String> keys, List<String> args) {
        // The lambda runs with a Jedis connection from the wrapper, and its result is passed back
        // as this method's result.
        return poolWrapper.useThenReturn(jedis -> {
            return jedis.eval(script, keys, args);
        });
    }

    @Override
    public Object evalsha(String key, String sha1, List<String> keys, List<String> args) {
        return poolWrapper.useThenReturn(jedis -> {
            return jedis.evalsha(sha1, keys, args);
        });
    }

    @Override
    public String scriptLoad(String script, String key) {
        return poolWrapper.useThenReturn(jedis -> {
            // The reply is the script's SHA1 digest, which evalsha and scriptExists take as input.
            return jedis.scriptLoad(script);
        });
    }

    @Override
    public Boolean scriptExists(String sha1, String key) {
        return poolWrapper.useThenReturn(jedis -> {
            // Single-argument SCRIPT EXISTS yields one Boolean for the given digest.
            return jedis.scriptExists(sha1);
        });
    }

}
