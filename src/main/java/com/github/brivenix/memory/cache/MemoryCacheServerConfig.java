/*
 * Binds the cache server list from properties under spring.redis. After binding, it validates the
 * list and logs it, or fails startup with IllegalArgumentException. Validation walks each server
 * in order. The name must be non-empty. The mode must resolve through ServerModeEnum.find to
 * CLUSTER or MULTIPLE. The node list must be non-empty, and each node needs a non-blank host, a
 * positive port and non-negative numeric settings. The cluster bean configuration reads the
 * validated list through the generated getter.
 */
package com.github.brivenix.memory.cache;

import com.google.common.collect.Lists;

import jakarta.annotation.PostConstruct;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Slf4j
@Setter
@Getter
@Configuration
@ConfigurationProperties(prefix = "spring.redis")
class MemoryCacheServerConfig {


    /**
     * 缓存服务集合
     */
    private List<CacheServer> cacheServers = Lists.newArrayList();

    /**
     * @description 初始化加载
     */
    @PostConstruct
    public void init() {
        // 检测
        checkCacheServers();
        // 打印
        log.info("cache servers: {}", cacheServers);
    }

    /**
     * @description 是否是单机模式
     * @param serverMode
     * @return boolean
     */
    private boolean isMultipleMode(String serverMode) {
        // Enum constants are compared by identity, so any mode string that find does not map to
        // MULTIPLE gives false.
        return ServerModeEnum.MULTIPLE == ServerModeEnum.find(serverMode);
    }

    /**
     * @description 是否是集群模式
     * @param serverMode
     * @return boolean
     */
    private boolean isClusterMode(String serverMode) {
        return ServerModeEnum.CLUSTER == ServerModeEnum.find(serverMode);
    }

    /**
     * The first failing check throws and later servers are not inspected. Every failure carries
     * the same exception message, so only the log line shows which rule broke.
     */
    private void checkCacheServers() {
        if (CollectionUtils.isEmpty(cacheServers)) {
            log.error("memory cache config error:  cacheServers Cannot Be Empty or Null. Please check.");
            throw new IllegalArgumentException("memory cache config error");
        }
        /* 过滤掉空和null的子项 */
        List<CacheServer> newCacheServers = cacheServers.stream().filter(ObjectUtils::isNotEmpty).collect(Collectors.toList());
        // ObjectUtils.isNotEmpty treats a plain object as empty only when it is null. A size
        // change therefore means the bound list held a null entry. The filtered copy is used only
        // for this comparison.
        if (CollectionUtils.isEmpty(newCacheServers) || newCacheServers.size() != cacheServers.size()) {
            log.error("memory cache config error:  cacheServers Cannot Be Empty or Null. Please check.");
            throw new IllegalArgumentException("memory cache config error");
        }

        // Iterates the original list, which is known at this point to contain no nulls.
        cacheServers.forEach(cacheServer -> {
            String serverName = cacheServer.getServerName();
            String serverMode = cacheServer.getServerMode();
            List<RedisInfo> redisInfos = cacheServer.getServerMemory();
            // 校验serverName
            checkName(serverName);
            // 校验serverMode
            checkMode(serverMode);
            // 判断redisInfos
            checkMemory(redisInfos);
        });

    }

    /**
     * Rejects a null or empty name. Duplicate names across servers are not checked here.
     */
    private void checkName(String serverName) {
        // 判断serverName
        if (ObjectUtils.isEmpty(serverName)) {
            log.error("memory cache config error. serverName Cannot Be Empty or Null. Please check.");
            throw new IllegalArgumentException("memory cache config error");
        }
    }

    private void checkMemory(List<RedisInfo> redisInfos) {
        // A null or empty node list fails here, before any element is read.
        if (CollectionUtils.isEmpty(redisInfos)) {
            log.error("memory cache config error:  redisInfos Cannot Be Empty or Null. Please check.");
            throw new IllegalArgumentException("memory cache config error");
        }
        /*  过滤掉空和null的子项 */
        List<RedisInfo> newRedisInfos = redisInfos.stream().filter(ObjectUtils::isNotEmpty).collect(Collectors.toList());
        // Same null-entry check as for servers, so the per-node loop below never dereferences
        // null.
        if (CollectionUtils.isEmpty(newRedisInfos) || newRedisInfos.size() != redisInfos.size()) {
            log.error("memory cache config error:  redisInfos Cannot Be Empty or Null. Please check.");
            throw new IllegalArgumentException("memory cache config error");
        }
        redisInfos.forEach(redisInfo -> {
            // Only the port must be positive; database, pool and timeout fields may be 0. For
            // example, host h and port 6379 with everything else 0 passes, while port 0 or maxIdle
            // -1 fails. maxActive and scanInterval are not part of this check.
            if (StringUtils.isBlank(redisInfo.getHost()) || redisInfo.getPort() <= 0 || redisInfo.getDatabase() < 0 ||
                    redisInfo.getMaxWaitMillis() < 0 || redisInfo.getMaxTotal() < 0 || redisInfo.getMinIdle() < 0 ||
                    redisInfo.getMaxIdle() < 0 || redisInfo.getTimeout() < 0) {
                log.error("memory cache config error. Redis Host Cannot Be Empty or Null, Others Cannot Be less than 0. Please check.");
                throw new IllegalArgumentException("memory cache config error");
            }
        });
    }

    /**
     * @description 校验serverMode
     * @param serverMode
     */
    private void checkMode(String serverMode) {
        // A null or empty mode is rejected before ServerModeEnum.find is consulted.
        if (ObjectUtils.isEmpty(serverMode)) {
            log.error("memory cache config error. serverMode Cannot Be Empty or Null. Please check.");
            throw new IllegalArgumentException("memory cache config error");
        }

        // A mode must map to exactly one of the two accepted constants, and the log line names
        // both values.
        if (!isClusterMode(serverMode) && !isMultipleMode(serverMode)) {
            log.error("memory cache config error. serverMode Should Be {} or {}. Please check.", ServerModeEnum.CLUSTER.getValue(), ServerModeEnum.MULTIPLE.getValue());
            throw new IllegalArgumentException("memory cache config error");
        }
    }
}
