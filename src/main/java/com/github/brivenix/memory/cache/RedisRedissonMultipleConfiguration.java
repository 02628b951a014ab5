/*
 * Builds a Spring bean that maps each configured server name to a list of Redisson clients. Only
 * cache servers whose mode resolves to MULTIPLE are included. Each RedisInfo entry becomes its own
 * client through RedissonFactory, so the list holds one independent client per node, in
 * configuration order.
 */
package com.github.brivenix.memory.cache;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@Slf4j
class RedisRedissonMultipleConfiguration {
    @Autowired
    private MemoryCacheServerConfig memoryCacheServerConfig;

    @Bean("memoryCacheRedissonClientListMap")
    public Map<String, List<RedissonClient>> memoryCacheRedissonClientListMap() {
        List<CacheServer> cacheServers = memoryCacheServerConfig.getCacheServers();
        Map<String, List<RedissonClient>> memoryCacheRedissonClientListMap = Maps.newHashMap();
        cacheServers.stream()
                .filter(cacheServer -> ServerModeEnum.MULTIPLE == ServerModeEnum.find(cacheServer.getServerMode()))
                .forEach(cacheServer -> {
                    String serverName = cacheServer.getServerName();
                    List<RedisInfo> redisInfos = cacheServer.getServerMemory();
                    // A server with no node entries still gets an entry holding an empty list.
                    List<RedissonClient> redissonClientList = Lists.newArrayList();
                    redisInfos.forEach(redisInfo -> {
                        // Each node gets its own client, unlike the cluster configuration, which
                        // builds one client for all entries.
                        RedissonClient redissonClient = RedissonFactory.create(redisInfo);
                        redissonClientList.add(redissonClient);
                    });
                    // A repeated server name replaces the earlier list.
                    memoryCacheRedissonClientListMap.put(serverName, redissonClientList);
                });
        return memoryCacheRedissonClientListMap;
    }
}
