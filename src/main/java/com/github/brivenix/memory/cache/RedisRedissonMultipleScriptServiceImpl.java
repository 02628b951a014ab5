/*
 * Runs Lua script commands through a Redisson client tied to one Redis node. The key parameter is
 * ignored everywhere: eval and evalsha use the Redisson overloads that take no routing key.
 * Scripts are loaded with scriptLoad and then called by the returned digest through evalsha.
 */
package com.github.brivenix.memory.cache;

import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RScript;
import org.redisson.api.RedissonClient;

@Slf4j
public class RedisRedissonMultipleScriptServiceImpl implements RedisScriptService {

    protected RedissonClient redissonClient;

    public RedisRedissonMultipleScriptServiceImpl(RedissonClient redissonClient) {
        this.redissonClient = redissonClient;
    }

    @Override
    public Object eval(String key, String script, List<String> keys, List<String> args) {
        RScript rScript = redissonClient.getScript();
        // This overload takes no routing key and runs on the client's server; keys are converted
        // to List<Object> and args to varargs as Redisson requires.
        return rScript.eval(RScript.Mode.READ_WRITE, script, RScript.ReturnType.VALUE, Arrays.asList(keys.toArray()), args.toArray());
    }

    @Override
    public Object evalsha(String key, String sha1, List<String> keys, List<String> args) {
        RScript rScript = redissonClient.getScript();
        return rScript.evalSha(RScript.Mode.READ_WRITE, sha1, RScript.ReturnType.VALUE, Arrays.asList(keys.toArray()), args.toArray());
    }

    @Override
    public String scriptLoad(String script, String key) {
        RScript rScript = redissonClient.getScript();
        // Returns the script's SHA1 digest, the input that evalsha and scriptExists expect.
        return rScript.scriptLoad(script);
    }

    @Override
    public Boolean scriptExists(String sha1, String key) {
        RScript rScript = redissonClient.getScript();
        // Only one digest is passed, so the single element of the returned list is the answer.
        return rScript.scriptExists(sha1).get(0);
    }

}
