/*
 * Builds a single-server Redisson client from one RedisInfo, copying only the settings that pass
 * their guard so the rest keep the config's defaults. A host-and-port overload wraps the first
 * method.
 */
package com.github.brivenix.memory.cache;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.StringCodec;
import org.redisson.config.Config;
import org.redisson.config.SingleServerConfig;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
class RedissonFactory {

    public static RedissonClient create(RedisInfo redisInfo) {
        // 解析redis配置
        String host = redisInfo.getHost();
        int port = redisInfo.getPort();
        int database = redisInfo.getDatabase();
        long maxWaitMillis = redisInfo.getMaxWaitMillis();
        int maxIdle = redisInfo.getMaxIdle();
        int minIdle = redisInfo.getMinIdle();
        String password = redisInfo.getPassword();

        // 配置单实例redisson服务
        Config config = new Config();
        config.setCodec(StringCodec.INSTANCE);
        SingleServerConfig serverConfig = config.useSingleServer();
        serverConfig.setAddress("redis://" + host + ":" + port);
        if (StringUtils.isNotEmpty(password)) {
            serverConfig.setPassword(password);
        }
        // Zero is a valid database index, so only negative values are skipped.
        if (database >= 0) {
            serverConfig.setDatabase(database);
        }
        // One wait value sets both the response timeout and the connect timeout.
        if (maxWaitMillis > 0) {
            serverConfig.setTimeout((int) maxWaitMillis);
            serverConfig.setConnectTimeout((int) maxWaitMillis);
        }
        // maxIdle becomes the pool size, and the existing idle size is lowered to fit: maxIdle 5
        // leaves the idle size at 5 or lower.
        if (maxIdle > 0) {
            serverConfig.setConnectionPoolSize(maxIdle);
            serverConfig.setConnectionMinimumIdleSize(Math.min(serverConfig.getConnectionMinimumIdleSize(), maxIdle));
        }
        // This runs after the pool size is settled, so minIdle is capped by it: maxIdle 5 with
        // minIdle 10 yields 5 idle connections.
        if (minIdle > 0) {
            serverConfig.setConnectionMinimumIdleSize(Math.min(minIdle, serverConfig.getConnectionPoolSize()));
        }

        // 创建redisson客户端并返回
        return Redisson.create(config);
    }

    /**
     * The other fields keep whatever RedisInfo starts with and pass through the same guards.
     */
    public static RedissonClient create(String host, int port) {
        RedisInfo redisInfo = new RedisInfo();
        redisInfo.setHost(host);
        redisInfo.setPort(port);
        return create(redisInfo);
    }
}
