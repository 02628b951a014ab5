/*
 * Builds one JedisCluster client from a list of node settings. Each node's host and port becomes a
 * seed node, and duplicate pairs collapse in the set. The per-node pool settings are merged into
 * one shared pool config, and only positive values take part in the merge. Where no node gives a
 * positive value, the library default is kept.
 */
package com.github.brivenix.memory.cache;

import com.google.common.collect.Sets;

import java.time.Duration;
import java.util.List;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.Set;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.Protocol;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
class JedisClusterFactory {

    /**
     * @description 创建redis集群连接池
     * @param redisInfos    节点信息列表
     * @return redis.clients.jedis.JedisCluster
     */
    public static JedisCluster create(List<RedisInfo> redisInfos) {
        Set<HostAndPort> nodes = Sets.newHashSet();
        redisInfos.forEach(redisInfo -> {
            String host = redisInfo.getHost();
            int port = redisInfo.getPort();
            HostAndPort node = new HostAndPort(host, port);
            nodes.add(node);
        });

        GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
        // The smallest positive maxActive becomes the pool's max total. For example, values 8, 0
        // and 16 give 8, because 0 is filtered out.
        OptionalInt maxActiveOptional = redisInfos.stream().mapToInt(RedisInfo::getMaxActive).filter(value -> value > 0).min();
        if (maxActiveOptional.isPresent()) {
            poolConfig.setMaxTotal(maxActiveOptional.getAsInt());
        }
        // Unlike the other limits, the minimum idle count takes the largest positive value. For
        // example, 2, 0 and 5 give 5.
        OptionalInt minIdleOptional = redisInfos.stream().mapToInt(RedisInfo::getMinIdle).filter(value -> value > 0).max();
        if (minIdleOptional.isPresent()) {
            poolConfig.setMinIdle(minIdleOptional.getAsInt());
        }
        OptionalInt maxIdleOptional = redisInfos.stream().mapToInt(RedisInfo::getMaxIdle).filter(value -> value > 0).min();
        if (maxIdleOptional.isPresent()) {
            poolConfig.setMaxIdle(maxIdleOptional.getAsInt());
        }
        OptionalLong maxWaitMillisOptional = redisInfos.stream().mapToLong(RedisInfo::getMaxWaitMillis).filter(value -> value > 0).min();
        if (maxWaitMillisOptional.isPresent()) {
            poolConfig.setMaxWait(Duration.ofMillis(maxWaitMillisOptional.getAsLong()));
        }
        // The smallest positive timeout, or Protocol.DEFAULT_TIMEOUT if there is none, is passed
        // as both connection and socket timeout.
        int timeout = redisInfos.stream().mapToInt(RedisInfo::getTimeout).filter(value -> value > 0).min().orElse(Protocol.DEFAULT_TIMEOUT);
        // The first non-empty password in list order is used for the whole cluster. If there is
        // none, null is passed.
        String password = redisInfos.stream().map(RedisInfo::getPassword).filter(StringUtils::isNotEmpty).findFirst().orElse(null);
        return new JedisCluster(nodes, timeout, timeout, JedisCluster.DEFAULT_MAX_ATTEMPTS, password, poolConfig);
    }


}
