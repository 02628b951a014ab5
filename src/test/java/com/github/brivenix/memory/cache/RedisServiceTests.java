/*
 * Runs the same cache and script checks against four back ends: Jedis and Redisson for the
 * multiple-mode server, and Jedis and Redisson for the cluster server. For multiple mode, one
 * client is picked from the server's list by hashing KEY, so each run talks to a single node. The
 * PER_CLASS lifecycle lets the non-static method sources read the autowired maps. Every test
 * deletes its keys in finally.
 */
package com.github.brivenix.memory.cache;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import org.junit.jupiter.api.Named;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;

@SpringBootTest
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class RedisServiceTests {

    /**
     * The random suffix keeps runs from sharing data. Because the node choice hashes this key, the
     * multiple-mode node used can differ from run to run.
     */
    private static final String KEY = "memory-cache-test:" + UUID.randomUUID();

    @Autowired
    private Map<String, List<PoolWrapper<Jedis>>> memoryCachePoolWrapperJedisListMap;

    @Autowired
    private Map<String, List<RedissonClient>> memoryCacheRedissonClientListMap;

    @Autowired
    private Map<String, JedisCluster> memoryCacheJedisClusterClientMap;

    @Autowired
    private Map<String, RedissonClient> memoryCacheRedissonClusterClientMap;

    private final ConsistentHashAlgorithm consistentHashAlgorithm = new ConsistentHashAlgorithmImpl();

    /**
     * Hashes KEY to an index from 0 to size minus 1 and returns the client at that index.
     */
    private <T> T node(List<T> nodes) {
        return nodes.get(consistentHashAlgorithm.get(KEY, nodes.size()));
    }

    Stream<Named<RedisService>> services() {
        return Stream.of(
                Named.of("jedis multiple", new RedisJedisMultipleServiceImpl(node(memoryCachePoolWrapperJedisListMap.get("multiple-cache")))),
                Named.of("redisson multiple", new RedisRedissonMultipleServiceImpl(node(memoryCacheRedissonClientListMap.get("multiple-cache")))),
                Named.of("jedis cluster", new RedisJedisClusterServiceImpl(memoryCacheJedisClusterClientMap.get("cluster-cache"))),
                Named.of("redisson cluster", new RedisRedissonClusterServiceImpl(memoryCacheRedissonClusterClientMap.get("cluster-cache"))));
    }

    Stream<Named<RedisScriptService>> scriptServices() {
        return Stream.of(
                Named.of("jedis multiple", new RedisJedisMultipleScriptServiceImpl(node(memoryCachePoolWrapperJedisListMap.get("multiple-cache")))),
                Named.of("redisson multiple", new RedisRedissonMultipleScriptServiceImpl(node(memoryCacheRedissonClientListMap.get("multiple-cache")))),
                Named.of("jedis cluster", new RedisJedisClusterScriptServiceImpl(memoryCacheJedisClusterClientMap.get("cluster-cache"))),
                Named.of("redisson cluster", new RedisRedissonClusterScriptServiceImpl(memoryCacheRedissonClusterClientMap.get("cluster-cache"))));
    }

    private long ttl(RedisService service, String key) {
        // Reads TTL through the script service held by RedisServiceImpl, so the check runs on the
        // same client and node as the service. The reply type can differ between clients, so it is
        // turned into a string before parsing.
        Object ttl = ((RedisServiceImpl) service).redisScriptService.eval(key, "return redis.call('TTL', KEYS[1])", List.of(key), List.of());
        return Long.parseLong(String.valueOf(ttl));
    }

    @ParameterizedTest
    @MethodSource("services")
    void cacheCalls(RedisService service) {
        String key = KEY + ":string";
        String hashKey = KEY + ":hash";
        try {
            assertThat(service.exists(key)).isFalse();
            assertThat(service.set(key, "v1")).isTrue();
            assertThat(service.get(key)).isEqualTo("v1");
            assertThat(service.exists(key)).isTrue();
            // A TTL of -1 means the key has no expiry, so the plain set must not add one.
            assertThat(ttl(service, key)).isEqualTo(-1);
            assertThat(service.set(key, "v2", 60)).isTrue();
            assertThat(service.get(key)).isEqualTo("v2");
            // The 60-second overwrite both replaces the value and gives a TTL from 1 to 60.
            assertThat(ttl(service, key)).isBetween(1L, 60L);
            service.del(key);
            assertThat(service.exists(key)).isFalse();

            // hset returns 1 for a new field and 0 when it overwrites an existing one.
            assertThat(service.hset(hashKey, "a", "1")).isEqualTo(1L);
            assertThat(service.hset(hashKey, "a", "2")).isEqualTo(0L);
            assertThat(service.hget(hashKey, "a")).isEqualTo("2");
            assertThat(service.hmset(hashKey, Map.of("b", "3", "c", "4"))).isTrue();
            assertThat(service.hgetAll(hashKey)).isEqualTo(Map.of("a", "2", "b", "3", "c", "4"));
        } finally {
            service.del(key);
            service.del(hashKey);
        }
    }

    @ParameterizedTest
    @MethodSource("services")
    void scriptedHashWrites(RedisService service) {
        String expiring = KEY + ":expiring";
        String versioned = KEY + ":versioned";
        String versionedExpiring = KEY + ":versioned-expiring";
        try {
            // The hash write with a time sets both the fields and an expiry of up to 60 seconds.
            assertThat(service.hmset(expiring, Map.of("a", "1", "b", "2"), 60)).isTrue();
            assertThat(service.hgetAll(expiring)).isEqualTo(Map.of("a", "1", "b", "2"));
            assertThat(ttl(service, expiring)).isBetween(1L, 60L);

            // A versioned write applies only when its version is greater than the hash's stored
            // version field. 5 on an empty hash succeeds, 4 and an equal 5 are refused and change
            // nothing, and 6 then writes both a and version.
            assertThat(service.hmset(versioned, Map.of("a", "1"), "version", 5L)).isTrue();
            assertThat(service.hmset(versioned, Map.of("a", "old"), "version", 4L)).isFalse();
            assertThat(service.hmset(versioned, Map.of("a", "same"), "version", 5L)).isFalse();
            assertThat(service.hgetAll(versioned)).isEqualTo(Map.of("a", "1", "version", "5"));
            assertThat(service.hmset(versioned, Map.of("a", "new"), "version", 6L)).isTrue();
            assertThat(service.hgetAll(versioned)).isEqualTo(Map.of("a", "new", "version", "6"));
            // A versioned write without a time sets no expiry.
            assertThat(ttl(service, versioned)).isEqualTo(-1);

            assertThat(service.hmset(versionedExpiring, Map.of("a", "1"), "version", 5L, 60)).isTrue();
            // The refused write keeps the earlier data, and the expiry set by the first write is
            // still in place.
            assertThat(service.hmset(versionedExpiring, Map.of("a", "old"), "version", 5L, 60)).isFalse();
            assertThat(service.hgetAll(versionedExpiring)).isEqualTo(Map.of("a", "1", "version", "5"));
            assertThat(ttl(service, versionedExpiring)).isBetween(1L, 60L);
        } finally {
            service.del(expiring);
            service.del(versioned);
            service.del(versionedExpiring);
        }
    }

    @ParameterizedTest
    @MethodSource("scriptServices")
    void scriptCalls(RedisScriptService scriptService) {
        String key = KEY + ":script";
        String script = "return redis.call('GET', KEYS[1])";
        try {
            scriptService.eval(key, "return redis.call('SET', KEYS[1], ARGV[1])", List.of(key), List.of("value"));
            assertThat(scriptService.eval(key, script, List.of(key), List.of())).isEqualTo("value");
            // scriptLoad returns the script's SHA1 digest, which scriptExists and evalsha then
            // use.
            String sha1 = scriptService.scriptLoad(script, key);
            assertThat(scriptService.scriptExists(sha1, key)).isTrue();
            assertThat(scriptService.scriptExists("0000000000000000000000000000000000000000", key)).isFalse();
            assertThat(scriptService.evalsha(key, sha1, List.of(key), List.of())).isEqualTo("value");
        } finally {
            // The cleanup deletes through a script, so the test needs nothing but the script
            // service.
            scriptService.eval(key, "return redis.call('DEL', KEYS[1])", List.of(key), List.of());
        }
    }
}
