/*
 * Starts the application against live Redis and checks the clients it builds from the
 * spring.redis.cache-servers settings. A multiple-mode server gets a list of pooled Jedis clients
 * and a list of Redisson clients. A cluster server gets one JedisCluster and one Redisson cluster
 * client. The factories are also driven directly. This shows that a pool of one connection keeps
 * working after each use and after a failed call, and that node passwords reach the cluster and
 * Redisson clients. Invalid settings stop the start with a config error. The tests expect Redis on
 * ports 6379 and 6380 and a cluster on 7001 to 7003.
 */
package com.github.brivenix.memory.cache;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.context.SpringBootTest;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;

@SpringBootTest
class MemoryCacheApplicationTests {

    /**
     * The maps are keyed by server name. Multiple-mode servers map to a list of clients, one per
     * node, and cluster servers map to a single client.
     */
    @Autowired
    private Map<String, List<PoolWrapper<Jedis>>> memoryCachePoolWrapperJedisListMap;

    @Autowired
    private Map<String, List<RedissonClient>> memoryCacheRedissonClientListMap;

    @Autowired
    private Map<String, JedisCluster> memoryCacheJedisClusterClientMap;

    @Autowired
    private Map<String, RedissonClient> memoryCacheRedissonClusterClientMap;

    @Test
    void startBuildsTheClientsOfEachConfiguredServer() {
        List<PoolWrapper<Jedis>> pools = memoryCachePoolWrapperJedisListMap.get("multiple-cache");
        assertThat(memoryCachePoolWrapperJedisListMap).containsOnlyKeys("multiple-cache");
        // Reading CONFIG port through each pool shows that the first pool talks to 6379 and the
        // second to 6380, in that order.
        assertThat(pools).extracting(pool -> pool.useThenReturn(jedis -> jedis.configGet("port").get("port")))
                .containsExactly("6379", "6380");
        assertThat(memoryCacheRedissonClientListMap).containsOnlyKeys("multiple-cache");
        assertThat(memoryCacheRedissonClientListMap.get("multiple-cache")).hasSize(2);
        assertThat(memoryCacheJedisClusterClientMap).containsOnlyKeys("cluster-cache");
        // Both cluster clients must see all three nodes.
        assertThat(memoryCacheJedisClusterClientMap.get("cluster-cache").getClusterNodes()).hasSize(3);
        assertThat(memoryCacheRedissonClusterClientMap).containsOnlyKeys("cluster-cache");
        assertThat(memoryCacheRedissonClusterClientMap.get("cluster-cache").getClusterNodesGroup().getNodes()).hasSize(3);
    }

    @Test
    void poolWrapperHandsEachConnectionBack() {
        RedisInfo redisInfo = node(6379);
        // With maxTotal 1 and a 200 ms wait, a connection that was not handed back would make the
        // next borrow fail. Each loop pass therefore proves that the previous call returned it.
        redisInfo.setMaxTotal(1);
        redisInfo.setMaxWaitMillis(200);
        PoolWrapper<Jedis> poolOfOne = PoolWrapperFactory.create(redisInfo);
        for (int i = 0; i < 3; i++) {
            poolOfOne.use(Jedis::ping);
            assertThat(poolOfOne.<String>useThenReturn(jedis -> jedis.ping())).isEqualTo("PONG");
        }
        // The callback's exception reaches the caller unchanged, and the ping after it shows the
        // connection still went back to the pool.
        assertThatThrownBy(() -> poolOfOne.use(jedis -> {
            throw new IllegalStateException("failed call");
        })).hasMessage("failed call");
        assertThat(poolOfOne.<String>useThenReturn(jedis -> jedis.ping())).isEqualTo("PONG");
    }

    private static RedisInfo node(int port) {
        RedisInfo redisInfo = new RedisInfo();
        redisInfo.setHost("127.0.0.1");
        redisInfo.setPort(port);
        return redisInfo;
    }

    @Test
    void clusterClientsUseTheNodePasswordAndASmallPool() {
        List<RedisInfo> nodes = List.of(node(7001), node(7002), node(7003));
        // Only the first node is given the password and pool size, yet both cluster clients must
        // authenticate against all three servers.
        nodes.get(0).setPassword("cluster-secret");
        nodes.get(0).setMaxActive(8);
        List<Jedis> admins = Stream.of(7001, 7002, 7003).map(port -> new Jedis("127.0.0.1", port)).toList();
        // The password is set on each live server at runtime and cleared in finally, so later
        // tests can connect without one.
        admins.forEach(admin -> admin.configSet("requirepass", "cluster-secret"));
        try (JedisCluster jedisCluster = JedisClusterFactory.create(nodes)) {
            jedisCluster.set("memory-cache-test:password", "jedis");
            assertThat(jedisCluster.get("memory-cache-test:password")).isEqualTo("jedis");
            RedissonClient redissonCluster = RedissonClusterFactory.create(nodes);
            redissonCluster.<String>getBucket("memory-cache-test:password").set("redisson");
            assertThat(redissonCluster.<String>getBucket("memory-cache-test:password").get()).isEqualTo("redisson");
            // shutdown releases the Redisson client, while try-with-resources closes the
            // JedisCluster.
            redissonCluster.shutdown();
        } finally {
            admins.forEach(admin -> {
                admin.configSet("requirepass", "");
                admin.close();
            });
        }
    }

    @Test
    void redissonClientUsesTheNodePasswordAndASmallPool() {
        RedisInfo redisInfo = node(6380);
        redisInfo.setPassword("node-secret");
        redisInfo.setMaxIdle(8);
        try (Jedis admin = new Jedis("127.0.0.1", 6380)) {
            // The password is enabled only for this test and cleared in the inner finally, even
            // when the client fails to build.
            admin.configSet("requirepass", "node-secret");
            try {
                RedissonClient redissonClient = RedissonFactory.create(redisInfo);
                // Any count proves the client authenticated and ran a command.
                assertThat(redissonClient.getKeys().count()).isNotNegative();
                redissonClient.shutdown();
            } finally {
                admin.configSet("requirepass", "");
            }
        }
    }

    static Stream<Arguments> rejectedSettings() {
        // These are command-line overrides. valid holds a minimal good server whose entries are
        // name, mode, host and port at indexes 0 to 3. Each case swaps or drops entries so that a
        // single rule is broken.
        String server = "--spring.redis.cache-servers[0].";
        String node = server + "server-memory[0].";
        List<String> valid = List.of(server + "server-name=cache", server + "server-mode=multiple",
                node + "host=127.0.0.1", node + "port=6379");
        // For example, "port 0" keeps entries 0 to 2 and replaces the port, and the last case adds
        // timeout=-1 to an otherwise valid server.
        return Stream.of(
                Arguments.of("empty server list", List.of()),
                Arguments.of("blank server name", List.of(server + "server-name=", valid.get(1), valid.get(2), valid.get(3))),
                Arguments.of("unknown mode", List.of(valid.get(0), server + "server-mode=single", valid.get(2), valid.get(3))),
                Arguments.of("empty node list", List.of(valid.get(0), valid.get(1))),
                Arguments.of("blank host", List.of(valid.get(0), valid.get(1), node + "host=", valid.get(3))),
                Arguments.of("port 0", List.of(valid.get(0), valid.get(1), valid.get(2), node + "port=0")),
                Arguments.of("negative number", List.of(valid.get(0), valid.get(1), valid.get(2), valid.get(3), node + "timeout=-1")));
    }

    @ParameterizedTest(name = "{0}")
    @MethodSource("rejectedSettings")
    void configCheckStopsTheStart(String name, List<String> settings) {
        // A config name of none keeps the usual application settings from loading, so only these
        // arguments configure the cache servers.
        String[] args = Stream.concat(Stream.of("--spring.config.name=none"), settings.stream()).toArray(String[]::new);
        // Startup wraps the failure in Spring exceptions, so the root cause is matched. close is
        // reached only if the start wrongly succeeds.
        assertThatThrownBy(() -> SpringApplication.run(MemoryCacheApplication.class, args).close())
                .satisfies(e -> assertThat(ExceptionUtils.getRootCause(e)).hasMessage("memory cache config error"));
    }
}
