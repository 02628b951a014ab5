/*
 * Builds a Redisson client for a Redis cluster from a list of per-node settings. Every entry
 * becomes a seed address, and the scattered tuning values are merged into one cluster-wide config.
 * That config takes the first non-empty password, the smallest positive scan interval, connect
 * timeout, response timeout and pool size, and the largest positive minimum idle size.
 * Non-positive values count as unset and leave the config's existing values in place. Each call
 * creates its own worker pool and event loop group.
 */
package com.github.brivenix.memory.cache;

import io.netty.channel.nio.NioEventLoopGroup;

import java.util.List;
import java.util.OptionalInt;
import java.util.OptionalLong;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;
import org.redisson.config.ReadMode;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
class RedissonClusterFactory {

    public static RedissonClient create(List<RedisInfo> redisInfos) {
        // The pool has four threads per available processor, for example 32 on an 8-core host.
        ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 4);
        Config config = new Config();
        config.setExecutor(executorService);
        config.setEventLoopGroup(new NioEventLoopGroup());
        config.setCodec(StringCodec.INSTANCE);
        // StringCodec sends keys and values as plain strings, and script caching lets Redisson
        // send scripts by their SHA digest after the first load.
        config.setUseScriptCache(true);

        // 集群服务信息配置
        ClusterServersConfig serverConfig = config.useClusterServers();
        // 读取模式
        serverConfig.setReadMode(ReadMode.MASTER_SLAVE);
        // 长连接配置
        serverConfig.setKeepAlive(true);
        // 增加节点信息
        redisInfos.forEach(redisInfo -> {
            String host = redisInfo.getHost();
            int port = redisInfo.getPort();
            String nodeAddress = "redis://" + host.trim() + ":" + port;
            serverConfig.addNodeAddress(nodeAddress);
        });
        // Only the first non-empty password in list order is used, and it applies to the whole
        // cluster.
        redisInfos.stream().map(RedisInfo::getPassword).filter(StringUtils::isNotEmpty).findFirst().ifPresent(serverConfig::setPassword);
        // 最小间隔时间，小于1为无效配置
        OptionalInt scanIntervalOptional = redisInfos.stream().mapToInt(RedisInfo::getScanInterval).filter(value -> value > 0).min();
        if (scanIntervalOptional.isPresent()) {
            serverConfig.setScanInterval(scanIntervalOptional.getAsInt());
        }
        // 最小连接失败间隔时间，小于1为无效配置
        OptionalLong maxWaitMillisOptional = redisInfos.stream().mapToLong(RedisInfo::getMaxWaitMillis).filter(value -> value > 0).min();
        if (maxWaitMillisOptional.isPresent()) {
            serverConfig.setConnectTimeout((int) maxWaitMillisOptional.getAsLong());
        }
        // 最小响应间隔时间，小于1为无效配置
        OptionalInt timeoutOptional = redisInfos.stream().mapToInt(RedisInfo::getTimeout).filter(value -> value > 0).min();
        // One timeout drives four settings. For example, timeouts 0, 3000 and 2000 give 2000 for
        // the response timeout, retry interval, DNS monitoring interval and ping interval.
        if (timeoutOptional.isPresent()) {
            serverConfig.setTimeout(timeoutOptional.getAsInt());
            serverConfig.setRetryInterval(timeoutOptional.getAsInt());
            serverConfig.setDnsMonitoringInterval(timeoutOptional.getAsInt());
            serverConfig.setPingConnectionInterval(timeoutOptional.getAsInt());
        }
        // 最大最小空闲连接数,小于1为无效配置
        OptionalInt minIdleOptional = redisInfos.stream().mapToInt(RedisInfo::getMinIdle).filter(value -> value > 0).max();
        if (minIdleOptional.isPresent()) {
            serverConfig.setMasterConnectionMinimumIdleSize(minIdleOptional.getAsInt());
            serverConfig.setSlaveConnectionMinimumIdleSize(minIdleOptional.getAsInt());
        }
        // 最小连接池总数，小于1为无效配置
        OptionalInt maxActiveOptional = redisInfos.stream().mapToInt(RedisInfo::getMaxActive).filter(value -> value > 0).min();
        // This step must run after the idle step, because the pool size caps the idle size chosen
        // there. For example, a largest minIdle of 10 and a smallest maxActive of 8 give a pool of
        // 8 with 8 idle connections. The same number also sets the Netty and Redisson thread
        // counts.
        if (maxActiveOptional.isPresent()) {
            serverConfig.setMasterConnectionPoolSize(maxActiveOptional.getAsInt());
            serverConfig.setSlaveConnectionPoolSize(maxActiveOptional.getAsInt());
            serverConfig.setMasterConnectionMinimumIdleSize(Math.min(serverConfig.getMasterConnectionMinimumIdleSize(), maxActiveOptional.getAsInt()));
            serverConfig.setSlaveConnectionMinimumIdleSize(Math.min(serverConfig.getSlaveConnectionMinimumIdleSize(), maxActiveOptional.getAsInt()));
            config.setNettyThreads(maxActiveOptional.getAsInt()).setThreads(maxActiveOptional.getAsInt());
        }

        return Redisson.create(config);
    }
}
