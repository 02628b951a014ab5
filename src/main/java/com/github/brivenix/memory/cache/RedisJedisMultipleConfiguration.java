/*
 * Builds a Spring bean that maps each configured server name to a list of Jedis pool wrappers, one
 * per node. Only cache servers whose mode resolves to MULTIPLE are included. Each RedisInfo entry
 * becomes its own pool through PoolWrapperFactory, so the list holds independent single-node pools
 * in configuration order.
 */
package com.github.brivenix.memory.cache;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import redis.clients.jedis.Jedis;

@Configuration
@Slf4j
class RedisJedisMultipleConfiguration {
    @Autowired
    private MemoryCacheServerConfig memoryCacheServerConfig;

    @Bean("memoryCachePoolWrapperJedisListMap")
    public Map<String, List<PoolWrapper<Jedis>>> memoryCachePoolWrapperJedisListMap() {
        List<CacheServer> cacheServers = memoryCacheServerConfig.getCacheServers();
        Map<String, List<PoolWrapper<Jedis>>> memoryCachePoolWrapperJedisListMap = Maps.newHashMap();
        // Servers in any other mode are skipped here; an empty server list yields an empty map.
        cacheServers.stream()
                .filter(cacheServer -> ServerModeEnum.MULTIPLE == ServerModeEnum.find(cacheServer.getServerMode()))
                .forEach(cacheServer -> {
                    String serverName = cacheServer.getServerName();
                    List<RedisInfo> redisInfos = cacheServer.getServerMemory();
                    // A server with no node entries still gets an entry holding an empty list.
                    List<PoolWrapper<Jedis>> poolWrapperList = Lists.newArrayList();
                    redisInfos.forEach(redisInfo -> {
                        PoolWrapper<Jedis> poolWrapper = PoolWrapperFactory.create(redisInfo);
                        poolWrapperList.add(poolWrapper);
                    });
                    // If two servers share a name, the later one in the list replaces the earlier
                    // entry.
                    memoryCachePoolWrapperJedisListMap.put(serverName, poolWrapperList);
                });
        return memoryCachePoolWrapperJedisListMap;
    }
}
