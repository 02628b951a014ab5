/*
 * Runs Lua script commands through a Redisson client backed by a cluster. eval and evalsha pass
 * the key to Redisson, which uses it to choose the cluster node that runs the script. scriptLoad
 * and scriptExists ignore their key argument.
 */
package com.github.brivenix.memory.cache;

import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RScript;
import org.redisson.api.RedissonClient;

@Slf4j
public class RedisRedissonClusterScriptServiceImpl implements RedisScriptService {

    private RedissonClient redissonClusterClient;

    public RedisRedissonClusterScriptServiceImpl(RedissonClient redissonClusterClient) {
        this.redissonClusterClient = redissonClusterClient;
    }

    @Override
    public Object eval(String key, String script, List<String> keys, List<String> args) {
        RScript rScript = redissonClusterClient.getScript();
        // Arrays.asList(keys.toArray()) turns the List<String> into the List<Object> this Redisson
        // signature takes, and args become varargs values; ReturnType.VALUE returns the script's
        // reply as one value.
        return rScript.eval(key, RScript.Mode.READ_WRITE, script, RScript.ReturnType.VALUE, Arrays.asList(keys.toArray()), args.toArray());
    }

    @Override
    public Object evalsha(String key, String sha1, List<String> keys, List<String> args) {
        RScript rScript = redissonClusterClient.getScript();
        return rScript.evalSha(key, RScript.Mode.READ_WRITE, sha1, RScript.ReturnType.VALUE, Arrays.asList(keys.toArray()), args.toArray());
    }

    @Override
    public String scriptLoad(String script, String key) {
        RScript rScript = redissonClusterClient.getScript();
        return rScript.scriptLoad(script);
    }

    @Override
    public Boolean scriptExists(String sha1, String key) {
        RScript rScript = redissonClusterClient.getScript();
        // scriptExists returns one Boolean per digest it is given; only one digest is passed here,
        // so element 0 is its answer.
        return rScript.scriptExists(sha1).get(0);
    }

}
