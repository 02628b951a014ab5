/*
 * Builds a Spring bean that maps each configured server name to one Redisson client. Only cache
 * servers whose mode resolves to CLUSTER are included. Unlike the MULTIPLE configurations, all of
 * a server's RedisInfo entries go into a single client through RedissonClusterFactory.
 */
package com.github.brivenix.memory.cache;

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
class RedisRedissonClusterConfiguration {

    @Autowired
    private MemoryCacheServerConfig memoryCacheServerConfig;

    @Bean("memoryCacheRedissonClusterClientMap")
    public Map<String, RedissonClient> memoryCacheRedissonClusterClientMap() {
        List<CacheServer> cacheServers = memoryCacheServerConfig.getCacheServers();
        Map<String, RedissonClient> memoryCacheRedissonClusterClientMap = Maps.newHashMap();
        cacheServers.stream()
                .filter(cacheServer -> ServerModeEnum.CLUSTER == ServerModeEnum.find(cacheServer.getServerMode()))
                .forEach(cacheServer -> {
                    String serverName = cacheServer.getServerName();
                    List<RedisInfo> redisInfos = cacheServer.getServerMemory();
                    // One client covers the whole list of node entries, rather than one client per
                    // node.
                    RedissonClient memoryCacheRedissonClient = RedissonClusterFactory.create(redisInfos);
                    // A repeated server name replaces the earlier entry; with no CLUSTER servers
                    // the map is empty.
                    memoryCacheRedissonClusterClientMap.put(serverName, memoryCacheRedissonClient);
                });
        return memoryCacheRedissonClusterClientMap;
    }
}
